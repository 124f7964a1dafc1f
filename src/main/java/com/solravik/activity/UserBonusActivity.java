/*
 * Shows a member's bonus balance with a transfer button, and on a second tab a paged list of bonus
 * records, using the "restCard" and "bonus" intent extras. Three runnables each run on a new
 * thread: balanceRunnable calls rechargeBonus, recordsRunnable fetches the first page and
 * moreRecordsRunnable the next page, all through UserMemberNet. Each posts a code to handler on
 * the main thread: 1/2 for the transfer, 3/4 for the first page, 5/6 for later pages. The workers
 * write balanceResponse, records and moreRecords, which the handler then reads; page and
 * loadCancelled tie the paging and the cancel handling together.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.StatisticsAgent;
import com.solravik.App;
import com.solravik.dialog.DialogHelper;
import com.solravik.net.UserMemberNet;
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

/** 用户的提成信息 */
public class UserBonusActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Stored as each row's tag so a recycled row reuses its looked-up views instead of searching
	 * the layout again.
	 */
	class BonusRecordHolder {
		public TextView title;
		public TextView date;
		public TextView amount;
		private TextView balance;
		private ImageView statusIcon;
	}
	
	/**
	 * Wraps the same JSONArray object as the activity's records field, so appendRecords can put
	 * rows into it in place and notifyDataSetChanged then shows them.
	 */
	class BonusRecordsAdapter extends BaseAdapter {
		private JSONArray records;
		private LayoutInflater inflater;
		
		public BonusRecordsAdapter(JSONArray records) {
			this.records = records;
			inflater = LayoutInflater.from(UserBonusActivity.this);
		}

		/**
		 * Counts only the records; the ListView adds the footer row on its own.
		 */
		public int getCount() {
			return records.length();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			BonusRecordHolder holder;

			// A null convertView means a new row: inflate it and bind a holder; otherwise reuse
			// the holder from its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_bonus_records_item, null);
				holder = new BonusRecordHolder();
				holder.title = (TextView) convertView.findViewById(R.id.bonus_records_title);
				holder.date = (TextView) convertView.findViewById(R.id.bonus_records_date);
				holder.amount = (TextView) convertView.findViewById(R.id.bonus_records_amount);
				holder.balance = (TextView) convertView.findViewById(R.id.bonus_records_balance);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.bonus_records_amount_status_icon);
				convertView.setTag(holder);
			} else {
				holder = (BonusRecordHolder) convertView.getTag();
			}
			try {
				JSONObject record = records.getJSONObject(position);
				// Each record has its own "Result" flag; when false the row stays in place but
				// shows blank text, keeping positions aligned with the array.
				if(record.getBoolean("Result")){
					holder.title.setText(record.getString("Type"));
					holder.date.setText(record.getString("Idate"));
					// The texts are resource prefixes followed by the raw "FSAmount" and
					// "YXAmount" strings.
					holder.amount.setText(getString(R.string.funds_happening_record) + record.getString("FSAmount"));
					holder.balance.setText(getString(R.string.funds_balance_record) + record.getString("YXAmount"));
				} else {
					holder.title.setText("");
					holder.date.setText("");
					holder.amount.setText("");
					holder.balance.setText("");
				}
			} catch (Exception e) {
				// A parse error in one record is only logged, and the row is returned with
				// whatever text it already had.
				DebugLog2.logDebug("UserBonusActivity", e.getMessage());
			}
			return convertView;
		}
	}
	
	private ListView recordsList;//记录列表
	private TextView balanceNumText, recordsEmptyText;//余额信息、记录为空
	private Button carryButton;//结转按钮
	private TextView balanceTab, recordsTab;//余额结转、记录查询标签
	private LinearLayout bonusLayout;//容器
	private LinearLayout balanceLayout, recordsLayout;//余额查询、记录查询标签内容布局
	private TextView balanceLine;//分割线
	private BonusRecordsAdapter recordsAdapter;//记录列表适配器
	private Intent intent;//意图
	private Bundle bundle;
	private String restCard;//用户会员卡号
	private String bonus;//用户余额
	/**
	 * Both are built lazily and set to null on dismiss; dismissLoadingDialogs closes whichever is
	 * open.
	 */
	private ScaledDialog balanceLoadingDialog, recordsLoadingDialog;//加载等待提示框
	private LayoutInflater inflater;
	private TextView showMoreText;
	private RelativeLayout showMoreLayout;
	private View showMoreView;
	
	/**
	 * Written by the transfer worker before it posts message 1.
	 */
	private String balanceResponse = null;//余额信息
	/**
	 * Set once a transfer succeeds; onDestroy reads it to report RESULT_OK.
	 */
	private boolean transferred = false;//是否转换成功
	/**
	 * Set by closing or cancelling the records dialog; the handler then ignores messages 3 to 6,
	 * so a late reply leaves the list untouched. Reset to false before each new records load.
	 */
	private boolean loadCancelled = false;//是否加载取消标识
	/**
	 * Becomes true once the first page is handled, so selecting the records tab again does not
	 * fetch it again.
	 */
	private boolean recordsLoaded = false;//是否记录列表被成功读取
	/**
	 * Next page to request; it only advances after a page is shown, so a failed or cancelled load
	 * asks for the same page again.
	 */
	private int page = 1;//分页参数
	/**
	 * True for loads started from the footer; cancelling one then only closes the dialog instead
	 * of finishing the activity.
	 */
	private boolean fromFooter = false;//更多提交
	private JSONArray records = null;//记录列表
	private JSONArray moreRecords = null;//更多的记录列表
	
	/** 初始化*/
	private void initViews(){
		//获取intent，以及数据信息
		intent = this.getIntent();
		bundle = intent.getExtras();
		restCard = bundle.getString("restCard");
		bonus = bundle.getString("bonus");
		bonusLayout = (LinearLayout) findViewById(R.id.bonus_layout);
		bonusLayout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));
		balanceTab = (TextView) findViewById(R.id.bonus_balance_tv);
		balanceTab.setOnClickListener(this);
		recordsTab = (TextView) findViewById(R.id.bonus_records_tv);
		recordsTab.setOnClickListener(this);
		balanceLayout = (LinearLayout) findViewById(R.id.bonus_balance_layout);
		recordsLayout = (LinearLayout) findViewById(R.id.bonus_records_layout);
		balanceLine = (TextView) findViewById(R.id.bonus_balance_line);
		balanceLine.setBackgroundDrawable(BitmapUtil.createTiledBackground(this, R.drawable.line_dotted));
		balanceNumText = (TextView) findViewById(R.id.bonus_balance_num_tv);
		carryButton = (Button) findViewById(R.id.bonus_balance_carry_btn);
		carryButton.setOnClickListener(this);
		recordsList = (ListView) findViewById(R.id.user_bonus_records_list);
		recordsEmptyText = (TextView) findViewById(R.id.bonus_records_null_tv);
		// Example: bonus "120" becomes "￥120.00" in the formatted text, which is then styled
		// between the "￥" and ".00" markers at size 30; the appended ".00" expects a whole-number
		// string, matching the parseInt check in onClick.
		String balanceText = String.format(getString(R.string.bonus_balance_num), "￥" + bonus + ".00");
		balanceNumText.setText(StringUtil.highlightSizedRange(balanceText, "￥", ".00", 30));
		recordsList.setDivider(null);//不显示分割线
		
		inflater=LayoutInflater.from(this);
		// The footer row is inflated once; tapping it loads the next page with fromFooter set.
		showMoreView = inflater.inflate(R.layout.show_more_comments, null);
		showMoreText = (TextView) showMoreView.findViewById(R.id.show_more_comments_text);
		showMoreText.setText(getString(R.string.need_more));
		showMoreLayout = (RelativeLayout)showMoreView.findViewById(R.id.show_more_comments_layout);
		showMoreLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 加载更多
				loadCancelled=false;
				fromFooter=true;
				// showRecordsLoading only shows the dialog, so the caller starts the thread,
				// unlike showBalanceLoading, which starts its own.
				showRecordsLoading();
				new Thread(moreRecordsRunnable).start();
			}
		});
		// Added here, before the handler sets the adapter, since older ListView versions accept
		// footers only before setAdapter.
		recordsList.addFooterView(showMoreView);
		
		//点击返回关闭此Activity
		ImageView backImage=(ImageView) findViewById(R.id.img_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Runs on the main thread because it is created there with the activity, so every view update
	 * from the workers goes through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case 1:{
					//隐藏对话框
					dismissLoadingDialogs();
					try {
						JSONArray jsonArray = new JSONArray(balanceResponse);
						JSONObject resultObj = jsonArray.getJSONObject(0);
						if(resultObj.getBoolean("Result")){
							if(!transferred){
								transferred=true;
							}
							// setResult marks the screen as changed for the caller right after a
							// successful transfer.
							setResult(RESULT_OK);
							//余额清零后重新显示
							bonus = "0";
							String balanceText = String.format(getString(R.string.bonus_balance_num), "￥" + bonus + ".00");
							balanceNumText.setText(StringUtil.highlightSizedRange(balanceText, "￥", ".00", 30));
							DialogUtil.showDialog(UserBonusActivity.this, getString(R.string.tips),
									getString(R.string.bonus_transfer_success), R.drawable.infoicon);
						}else{
							DialogUtil.showDialog(UserBonusActivity.this, getString(R.string.tips), 
									resultObj.getString("ErrorMsg"), R.drawable.infoicon);
						}
					} catch (JSONException e) {
						DialogUtil.showDialog(UserBonusActivity.this, getString(R.string.tips), 
								getString(R.string.network_error), R.drawable.infoicon);
						DebugLog2.logDebug("UserBonusActivity", e.getMessage());
					}
				}
				break;	
				case 2:{
					//隐藏对话框
					dismissLoadingDialogs();
					DialogUtil.showDialog(UserBonusActivity.this, getString(R.string.tips), 
							getString(R.string.network_error), R.drawable.infoicon);
				}
				break;
				case 3:{
					// Example: a first page of 12 records hides the footer; 20 keeps it, and page
					// becomes 2 so the footer asks for page 2.
					if(!loadCancelled){
						dismissLoadingDialogs();
						try {
							recordsLoaded = true;
							// An empty first page swaps the list for the empty-message text and
							// leaves page at 1.
							if(records.length()<1){
								//显示为空的消息
								recordsEmptyText.setVisibility(View.VISIBLE);
								recordsList.setVisibility(View.GONE);
							}else{
								if(records.length()<20){
									//隐藏查看更多
									showMoreView.setVisibility(View.GONE);
								}
								//显示消息列表，填充消息记录列表
								recordsEmptyText.setVisibility(View.GONE);
								recordsList.setVisibility(View.VISIBLE);
								recordsAdapter = new BonusRecordsAdapter(records);
								recordsList.setAdapter(recordsAdapter);
								page++;
							}
						} catch (Exception e) {
							DialogHelper.showAlertDialog(UserBonusActivity.this, getString(R.string.tips), 
									getString(R.string.network_error), R.drawable.infoicon);
							DebugLog2.logDebug("UserBonusActivity", e.getMessage());
						}
					}
				}
				break;
				case 4:{
					// Message 4 covers a failed first page and also a later page requested with no
					// network.
					if(!loadCancelled){
						dismissLoadingDialogs();
						DialogHelper.showAlertDialog(UserBonusActivity.this, getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
					}
				}
				break;
				case 5:
				{
					if(!loadCancelled){
						dismissLoadingDialogs();
						// appendRecords merges moreRecords into the shown list and moves page on.
						appendRecords();
					}
				}
				break;
				case 6:
					if(!loadCancelled){
						dismissLoadingDialogs();
						DialogUtil.showDialog(UserBonusActivity.this, getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
					}
					break;
			}
		}
	};
	
	private Runnable balanceRunnable = new Runnable() {
		public void run() {
			UserMemberNet userMemberNet = UserMemberNet.getInstance();
			if (!NetworkUtil.isNetworkDisconnected(UserBonusActivity.this)) {
				balanceResponse = userMemberNet.rechargeBonus(restCard);
				if (balanceResponse != null) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	};
	
	private Runnable recordsRunnable = new Runnable() {
		public void run() {
			UserMemberNet userMemberNet = UserMemberNet.getInstance();
			if (!NetworkUtil.isNetworkDisconnected(UserBonusActivity.this)) {
				try {
					// The reply is parsed as a JSON array; any exception, including a parse error,
					// posts 4.
					records = new JSONArray(userMemberNet.getBonusDetail(restCard, page));
					if(records==null){
						handler.sendEmptyMessage(4);
					}else{
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
				}
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	};
	
	private Runnable moreRecordsRunnable = new Runnable() {
		public void run() {
			UserMemberNet userMemberNet = UserMemberNet.getInstance();
			if (!NetworkUtil.isNetworkDisconnected(UserBonusActivity.this)) {
				try {
					// Same as the first-page fetch but with the current page value; a failure
					// posts 6.
					moreRecords = new JSONArray(userMemberNet.getBonusDetail(restCard, page));
					if(moreRecords==null){
						handler.sendEmptyMessage(6);
					}else{
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(6);
				}
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	};
	
	/** 设置提示框*/
	private void showBalanceLoading() {
		if (balanceLoadingDialog == null) {
			balanceLoadingDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog,
					R.style.FullHeightDialog);
			TextView textView = (TextView) balanceLoadingDialog.findViewById(R.id.load_info_text);
			textView.setText(StringUtil.getLoadingTips(this));
			ImageView closeView = (ImageView) balanceLoadingDialog.findViewById(R.id.close_dialog_icon);
			closeView.setVisibility(View.GONE);
			balanceLoadingDialog.setCancelable(false);//设置屏幕点击取消
		}
		balanceLoadingDialog.show();
		// Each call also starts the transfer thread; the dialog cannot be cancelled, so it stays
		// until the handler answers.
		new Thread(balanceRunnable).start();
	}
	
	/** 设置提示框*/
	private void showRecordsLoading() {
		if (recordsLoadingDialog == null) {
			recordsLoadingDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog,
					R.style.FullHeightDialog);
			TextView textView = (TextView) recordsLoadingDialog.findViewById(R.id.load_info_text);
			textView.setText(StringUtil.getLoadingTips(this));
			ImageView closeView = (ImageView) recordsLoadingDialog.findViewById(R.id.close_dialog_icon);
			// The close icon and a cancel both set loadCancelled and close both dialogs, and they
			// finish the activity only when the load did not come from the footer.
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击关闭窗口关闭此Activity
					loadCancelled = true;
					handler.removeCallbacks(recordsRunnable);
					dismissLoadingDialogs();
					if(!fromFooter)
						finish();
				}
			});
			// Cancelable, so the back key cancels it and runs the listener below.
			recordsLoadingDialog.setCancelable(true);//设置屏幕点击取消
			recordsLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// 屏幕点击问题时取消此线程
					loadCancelled = true;
					handler.removeCallbacks(recordsRunnable);
					dismissLoadingDialogs();
					if(!fromFooter)
						finish();
				}
			});
		}
		recordsLoadingDialog.show();
	}
	
	/**
	 * 追加消息列表
	 * */
	private void appendRecords(){
		try {
			// Puts each new record into the shared records array, which the adapter already holds.
			for(int i=0;i<moreRecords.length();i++){
				records.put(moreRecords.getJSONObject(i));
			}
			// Example: with page 2, 20 + 15 = 35 records is below 40, so the footer hides; 20 + 20
			// = 40 is not, so it stays and page becomes 3.
			if(records.length()<page*20){
				showMoreView.setVisibility(View.GONE);
			}
			page++;
			recordsAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			DebugLog2.logDebug("UserBonusActivity",e.getMessage());
		}
	}
	
	/** 隐藏加载提示框*/
	void dismissLoadingDialogs() {
		try {
			if (balanceLoadingDialog != null) {
				balanceLoadingDialog.dismiss();
				balanceLoadingDialog = null;
			}
			if (recordsLoadingDialog != null) {
				recordsLoadingDialog.dismiss();
				recordsLoadingDialog = null;
			}
		} catch (Exception e) {
			DebugLog2.logDebug("UserBonusActivity", e.getMessage());
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bonus_balance_carry_btn: {
				try {
					// A transfer needs a balance of at least 50; a value that is not an integer
					// string, such as "12.5", throws and is only logged, so nothing happens.
					if(Integer.parseInt(bonus)<50){
						DialogUtil.showToast(getString(R.string.bonus_transfer_less_error));
					}else{
						//显示提示框，提交转换请求
						showBalanceLoading();
					}
				} catch (Exception e) {
					DebugLog2.logDebug("UserBonusActivity", e.getMessage());
				}
			}
			break;
			case R.id.bonus_balance_tv: {
				balanceTab.setBackgroundResource(R.drawable.tab_bg_select_normal);
				balanceTab.setTextColor(0xff425336);
				recordsTab.setBackgroundResource(R.drawable.tab_bg_unselect_press);
				recordsTab.setTextColor(0xffaad889);
				balanceLayout.setVisibility(View.VISIBLE);
				// The hidden tab's layout is set INVISIBLE, not GONE, so it keeps its space in the
				// layout.
				recordsLayout.setVisibility(View.INVISIBLE);
			}
			break;
			case R.id.bonus_records_tv: {
				balanceTab.setBackgroundResource(R.drawable.tab_bg_unselect_press);
				balanceTab.setTextColor(0xffaad889);
				recordsTab.setBackgroundResource(R.drawable.tab_bg_select_normal);
				recordsTab.setTextColor(0xff425336);
				balanceLayout.setVisibility(View.INVISIBLE);
				recordsLayout.setVisibility(View.VISIBLE);
				// The first page is fetched only on the first visit to the records tab, or again
				// after a failed or cancelled first load.
				if(!recordsLoaded){
					loadCancelled=false;
					showRecordsLoading();
					new Thread(recordsRunnable).start();
				}
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_bonus);
		DebugLog2.logDebug("UserBonusActivity", "onCreate");
		AppManager.getInstance().addActivity(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(transferred){
			setResult(RESULT_OK);
		}
		handler.removeCallbacks(balanceRunnable);
		handler.removeCallbacks(recordsRunnable);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);//计时统计
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);//计时统计
		App.openHomeActivity(UserBonusActivity.this);
	}
}
