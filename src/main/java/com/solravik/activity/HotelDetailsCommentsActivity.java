/*
 * Shows a hotel's user comments in a list. Each page is fetched on a background thread and drawn
 * on the main thread through a Handler. onResume starts the first fetch when nothing is loaded and
 * no loading dialog is up; its result arrives as message 3 and bindAdapter wraps it. The list
 * footer fetches the next page, whose result arrives as message 1 and is appended to the same
 * array. The page counter, the cancelled and loadingMore flags and the single loading dialog are
 * shared by the tasks, the handler and the dialog listeners.
 */
package com.solravik.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solravik.activity.base.BaseActivity;
import com.solravik.net.HotelDetailsNet;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 用户评论
 * 
 */
public class HotelDetailsCommentsActivity extends BaseActivity {

	private Intent intent;
	private Bundle extras;
	
	private LinearLayout hotelCommentsLayout;
	private TextView noCommentsText;
	private ListView commentsList;
	private LayoutInflater inflater;
	/**
	 * Holds every comment shown so far; the adapter keeps a reference to this same array, so
	 * entries appended here appear after notifyDataSetChanged.
	 */
	private JSONArray comments = null;
	/**
	 * Holds only the latest page fetched by the footer task, waiting to be merged into comments.
	 */
	private JSONArray moreComments = null;
	private CommentAdapter commentAdapter = null;
	
	private TextView showMoreText;
	private RelativeLayout showMoreLayout;
	
	private HotelDetailsNet commentService;
	private String hotelId;
	
	/**
	 * Next page number to request: it starts at 1 and grows by one after each successful bind or
	 * append, so after the first load it is 2.
	 */
	private int page = 1;
	
	/**
	 * When true the handler skips all UI work; set by cancelling the dialog or destroying the
	 * activity, cleared on resume and on each footer click.
	 */
	private boolean cancelled = false;
	/**
	 * Once a load-more has begun this stays true, and from then on cancelling the dialog only
	 * closes it instead of finishing the activity.
	 */
	private boolean loadingMore = false;
	/**
	 * Keeps a second footer task from starting while one is still running.
	 */
	private boolean moreRunning = false;

	/**
	 * Message codes: 1 more-page success, 2 first-load failure, 3 first-load success, 4 more-page
	 * failure.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// moreRunning is released before the cancelled check, so a load-more that finished
			// while cancelled still lets the footer start another.
			if(msg.what == 1 || msg.what == 4){
				moreRunning = false;
			}
			if(!cancelled){
				switch(msg.what){
				case 1:
					dismissLoadingDialog();
					appendMoreComments();
					break;
				case 2:
					dismissLoadingDialog();
					// A first-load failure uses showDialogFinish, while the load-more failure in
					// case 4 uses showDialog.
					DialogUtil.showDialogFinish(HotelDetailsCommentsActivity.this, 
							getString(R.string.tips), 
							getString(R.string.network_error), R.drawable.infoicon);
					break;
				case 3:
					dismissLoadingDialog();
					if(comments.length() == 0){
						noCommentsText.setVisibility(View.VISIBLE);
					}
					
					// A first page with fewer than 10 comments is treated as the last, so the
					// footer is hidden; for example, 7 comments give 7 rows and no footer.
					if(comments.length() < 10){
						showMoreLayout.setVisibility(View.GONE);
					}
					
					bindAdapter();
					break;
				case 4:
					dismissLoadingDialog();
					DialogUtil.showDialog(HotelDetailsCommentsActivity.this, 
							getString(R.string.tips), 
							getString(R.string.network_error), R.drawable.infoicon);
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Runs on a worker thread. A disconnected network, a null result or any exception all end as
	 * message 2; success stores the array in comments and sends 3.
	 */
	private Runnable loadCommentsTask = new Runnable(){
		public void run(){
			try{
				if(NetworkUtil.isNetworkDisconnected(HotelDetailsCommentsActivity.this)){
					handler.sendEmptyMessage(2);
					return;
				}
				
				comments = commentService.fetchHotelComments(hotelId, page);
				if(comments != null){
					DebugLog2.logDebug("HotelCommentsActivity->_data", comments.toString());
					handler.sendEmptyMessage(3);
				} else{
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
				DebugLog2.logTransition("HotelCommentsActivity->", "getComments error!");
			}
		}
	};

	/**
	 * Same shape as loadCommentsTask, but it writes moreComments, sends 1 on success and 4 on any
	 * failure, and requests the page value left by the last bind or append.
	 */
	private Runnable loadMoreCommentsTask = new Runnable(){
		public void run(){
			try{
				if(NetworkUtil.isNetworkDisconnected(HotelDetailsCommentsActivity.this)){
					handler.sendEmptyMessage(4);
					return;
				}
				
				moreComments = commentService.fetchHotelComments(hotelId, page);
				if(moreComments != null){
					DebugLog2.logDebug("HotelCommentsActivity->_moreData", moreComments.toString());
					handler.sendEmptyMessage(1);
				} else{
					handler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(4);
				DebugLog2.logTransition("HotelCommentsActivity->", "getMoreComments error");
			}
		}
	};
	
	private void initViews() {
		intent = this.getIntent();
		extras = intent.getExtras();
		
		View header = findViewById(R.id.ind_head);
		TextView title = (TextView)header.findViewById(R.id.tv_head_title);
		title.setText("酒店点评");
		ImageView backIcon = (ImageView)header.findViewById(R.id.img_head_back);
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		try{
			// hoteldata is a JSON string; if it fails to parse or lacks HotelId, the error is only
			// logged and hotelId stays null for the fetches.
			JSONObject hotelJson = new JSONObject(extras.getString("hoteldata"));
			hotelId = hotelJson.getString("HotelId");
		} catch(JSONException e){
			DebugLog2.logDebug("HotelCommentsActivity->", e.getMessage());
		}

		hotelCommentsLayout = (LinearLayout) findViewById(R.id.hotel_comments_layout);
		hotelCommentsLayout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));
		noCommentsText = (TextView) findViewById(R.id.no_comments_tv);
		commentsList = (ListView) findViewById(R.id.hotel_comments_list);
		commentsList.setDivider(null);
		inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.show_more_comments, null);

		showMoreText = (TextView) view.findViewById(R.id.show_more_comments_text);
		showMoreLayout = (RelativeLayout) view.findViewById(R.id.show_more_comments_layout);

		// Each click reopens the loading dialog, but a thread starts only when no load-more is
		// running; clearing cancelled lets the new result be handled.
		showMoreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelled = false;
				loadingMore = true;
				showLoadingDialog();
				if(!moreRunning){
					moreRunning = true;
					new Thread(loadMoreCommentsTask).start();
				}
			}
		});

		// The footer is added here, before bindAdapter sets any adapter.
		commentsList.addFooterView(view);
	}

	private ScaledDialog loadingDialog;
	
	/**
	 * Builds a fresh dialog on every call and overwrites loadingDialog. It also creates
	 * commentService lazily, and both callers run it before starting a task thread, so the tasks
	 * see a non-null service.
	 */
	private void showLoadingDialog() {
		loadingDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);

		TextView tipsText = (TextView) loadingDialog.findViewById(R.id.load_info_text);
		tipsText.setText(StringUtil.getLoadingTips(this));

		ImageView cancel = (ImageView) loadingDialog.findViewById(R.id.close_dialog_icon);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the dialog leaves the thread running but makes the handler ignore its
				// result; the screen itself closes only if no load-more has started.
				cancelled = true;
				dismissLoadingDialog();
				if(!loadingMore){
					HotelDetailsCommentsActivity.this.finish();
				}
			}
		});

		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelled = true;
				if(!loadingMore){
					HotelDetailsCommentsActivity.this.finish();
				}
			}
		});
		loadingDialog.show();
		if (commentService == null) {
			commentService = HotelDetailsNet.getInstance();
		}
	}
	
	private void dismissLoadingDialog() {
		try {
			// Nulling the field lets onResume start a load again only while no dialog is showing
			// and comments is still null.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			DebugLog2.logDebug("HotelCommentsActivity->", e.getMessage());
		}
	}

	/**
	 * Runs only after the first successful load; page goes from 1 to 2, so the footer requests
	 * page 2 next.
	 */
	private void bindAdapter(){
		page ++;
		this.commentAdapter = new CommentAdapter(comments);
		this.commentsList.setAdapter(this.commentAdapter);
	}
	
	/**
	 * Appends the new page onto comments. The last page is detected when the total falls short of
	 * page * 10: with page 2, 10 + 7 = 17 is below 20, so the footer and its text are hidden. A
	 * full page gives 20, keeping the footer, and page becomes 3.
	 */
	private void appendMoreComments() {
		try {
			for(int i = 0; i < moreComments.length(); i++){
				comments.put(moreComments.getJSONObject(i));
			}

			if(comments.length() < page * 10){
				showMoreLayout.setVisibility(View.GONE);
				showMoreText.setVisibility(View.GONE);
			}

			page ++;
			
			// Enough on its own because the adapter holds this same comments array.
			commentAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			DebugLog2.logDebug("HotelCommentsActivity->", e.getMessage());
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, and initViews must follow it
		// because it looks up views in the hotel_comments layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_comments);
		DebugLog2.logDebug("HotelCommentsActivity->", "onCreate");
		AppManager.getInstance().addActivity(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Stops any message still to come from a running thread from touching the destroyed views.
		cancelled = true;
		handler.removeCallbacks(loadCommentsTask);
		handler.removeCallbacks(loadMoreCommentsTask);
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * comments stays null until a fetch returns data; a resume while the loading dialog is up
	 * starts no further load.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		cancelled = false;
		if (this.comments == null && loadingDialog == null) {
			showLoadingDialog();
			new Thread(loadCommentsTask) {
			}.start();
		}
	}

	/**
	 * Holds a row's text views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class CommentViewHolder{
		TextView userName;
		TextView date;
		TextView content;
		TextView title;
		TextView recommend;
	}
	
	class CommentAdapter extends BaseAdapter{
		private JSONArray comments;
		
		public CommentAdapter(JSONArray comments){
			this.comments = comments;
			if(inflater == null){
				inflater = LayoutInflater.from(HotelDetailsCommentsActivity.this);
			}
		}
		
		public int getCount() {
			// Counts straight from the shared array, so appended comments enlarge the list without
			// a new adapter.
			return this.comments == null ? 0 : this.comments.length();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CommentViewHolder holder = null;
			// A recycled view without a holder tag is inflated anew rather than cast.
			if((convertView == null) || (convertView.getTag() == null)){
				convertView = inflater.inflate(R.layout.hotel_comment_item, null);
				holder = new CommentViewHolder();
				holder.userName = (TextView)convertView.findViewById(R.id.hotel_comment_user_name);
				holder.date = (TextView)convertView.findViewById(R.id.hotel_comment_date);
				holder.content = (TextView)convertView.findViewById(R.id.hotel_comment_content);
				holder.title = (TextView)convertView.findViewById(R.id.hotel_commnet_title);
				holder.recommend = (TextView)convertView.findViewById(R.id.hotel_recommend);
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder)convertView.getTag();
			}
			
			try {
				JSONObject commentJson = comments.getJSONObject(position);
				// &nbsp; becomes a plain space. Only an empty name falls back to the
				// comment_person text.
				String name = commentJson.optString("CommentName").replaceAll("&nbsp;", " ");
				if(name.equals("")){
					holder.userName.setText(getString(R.string.comment_person));
				} else{
					holder.userName.setText(name);
				}

				holder.date.setText(commentJson.optString("CommentDate"));
				holder.content.setText(commentJson.optString("CommentContent"));
				holder.title.setText(commentJson.optString("CommentTitle"));
				
				// Only an IsTj value equal to the recommend_no text after trimming shows the
				// not-recommended badge; any other value, empty included, shows the recommended
				// one.
				String recommend = commentJson.optString("IsTj").trim();
				if(recommend.equals(getString(R.string.recommend_no))){
					holder.recommend.setBackgroundResource(R.drawable.hotelcomment_icon_tuijian_no);
					holder.recommend.setText(getString(R.string.recommend_no));
				} else{
					holder.recommend.setBackgroundResource(R.drawable.hotelcomment_icon_tuijian_yes);
					holder.recommend.setText(getString(R.string.recommend_yes));
				}
			} catch (JSONException e) {
				DebugLog2.logDebug("HotelCommentsActivity->", e.getMessage());
			}
			
			return convertView;
		}
	}
}
