/*
 * Shows the user's saved hotels in a paged list and lets them delete entries. LoadTask runs
 * requestServer on a worker thread, then hands the reply to handleResponse on the main thread,
 * which parses it according to currentAction. The first page replaces hotels and builds a new
 * adapter. Later pages, requested from the footer, are appended to the same array, and the footer
 * hides once a page comes back short. The header button toggles an edit mode in which rows show a
 * delete icon. Confirming a delete sends a delete request and, on success, rebuilds the list
 * without that hotel.
 */
package com.solravik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.activity.base.BaseActivity;
import com.solravik.net.HttpManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DialogUtil;
import com.solravik.util.AppManager;
import com.solravik.util.StringUtil;
import com.solravik.util.DebugLog2;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserCollectionActivity 我的收藏列表
 */
public class UserCollectionActivity extends BaseActivity {

	private String TAG = "UserCollectionActivity";
	private LayoutInflater inflater;
	private Intent intent;

	private LinearLayout collectionLayout;
	private TextView emptyText;
	private ListView listView;
	private HotelAdapter adapter;

	private Button rightButton;

	private String restCard = "";

	private boolean isLoadingMore = false;

	/**
	 * Holds every hotel loaded so far. The adapter is built on this same array object, so pages
	 * appended to it show up after notifyDataSetChanged.
	 */
	private JSONArray hotels = null;
	private JSONArray pageData = null;
	/**
	 * Next page number to request. It starts at 1 and rises after a non-empty first page and after
	 * each appended page. For example, a first page of 20 makes it 2; a second page of 15 gives 35
	 * < 2*20, so the footer hides and it becomes 3.
	 */
	private int pageIndex = 1;
	/**
	 * handleResponse compares pageIndex with this to tell the first load from a later page.
	 */
	private int initialPage = 1;
	private int total = 0;

	private RelativeLayout footerLayout;
	private TextView showMoreText;
	private View footerView;
	private boolean footerClicked = false;

	/**
	 * Set when a delete is confirmed, and read by handleResponse to drop the matching row once the
	 * server reports success.
	 */
	private String deletingHotelId;

	/**
	 * Action names are appended to the base URL in requestServer and compared against
	 * currentAction in handleResponse.
	 */
	private String actionDelete = "DelUserColl";
	private String actionGetCollection = "GetUserCollHotel";

	private String currentAction = "";

	/**
	 * Mode 0 fades the delete icons in over 300 ms and shows them; any other value hides them. It
	 * reaches the icons through the row views that getView recorded in adapter.views.
	 */
	private void setDeleteMode(int mode) {
		if (listView != null && adapter != null) {
			int count = adapter.views.size();
			for (int i = 0; i < count; i++) {
				ImageView img = (ImageView) adapter.views.get(i).findViewById(
						R.id.img_item_del);
				if (mode == 0) {
					img.animate().setDuration(300).alpha(1);
					img.setVisibility(View.VISIBLE);
				} else {
					img.animate().setDuration(300).alpha(0);
					img.setVisibility(View.GONE);
				}

			}
		}
	}

	/**
	 * Reads the restCard extra, which every request sends, wires the header and the load-more
	 * footer, and starts loading the first page.
	 */
	private void initViews() {
		View head = findViewById(R.id.ind_head);
		((TextView) head.findViewById(R.id.tv_head_title)).setText("酒店收藏");
		ImageView back = (ImageView) head.findViewById(R.id.img_head_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton = (Button) head.findViewById(R.id.btn_head_right);
		rightButton.setText("编辑");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView btn = (TextView) v;
				String rightBtnText = btn.getText().toString();
				// The button label doubles as the edit-mode state, and getView reads the same
				// label to decide whether new or recycled rows show their delete icon.
				if (rightBtnText.equals("编辑")) {
					setDeleteMode(0);
					btn.setText("取消");
				} else {
					setDeleteMode(1);
					btn.setText("编辑");
				}
			}
		});

		intent = getIntent();
		restCard = intent.getStringExtra("restCard");

		collectionLayout = (LinearLayout) findViewById(R.id.user_coll_layout);
		collectionLayout
				.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));

		emptyText = (TextView) findViewById(R.id.tv_user_coll_null);

		listView = (ListView) findViewById(R.id.lv_user_coll);
		listView.setDivider(null);
		inflater = LayoutInflater.from(this);

		footerView = inflater.inflate(R.layout.show_more_comments, null);

		showMoreText = (TextView) footerView
				.findViewById(R.id.show_more_comments_text);
		showMoreText.setText(getString(R.string.need_more));
		footerLayout = (RelativeLayout) footerView
				.findViewById(R.id.show_more_comments_layout);
		// A footer click requests the current pageIndex, which handleResponse has already moved
		// past the last page loaded.
		footerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isLoadingMore = false;
				footerClicked = true;
				new LoadTask().execute(actionGetCollection, "" + pageIndex);

			}
		});

		// The footer is added before any adapter is set, which older platform versions require for
		// ListView.
		listView.addFooterView(footerView);

		// pageIndex still equals initialPage here, so handleResponse treats this reply as the
		// first page.
		new LoadTask().execute(actionGetCollection, "" + pageIndex);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A window feature must be requested before the content view is set, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_collection);

		DebugLog2.logDebug(TAG, "onCreate");
		AppManager.getInstance().addActivity(this);

		initViews();
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class HotelItemHolder {
		ImageView hotelImage;
		TextView hotelName;
		ImageView hotelGrade;
		TextView hotelArea;
		TextView lowPrice;
		TextView distance;// 距离

		TextView gradeText;
		TextView commentText;

		TextView addressText;
		ImageView nameIcon;
		LinearLayout itemLayout;
		LinearLayout zhoubianLayout;
		ImageView bazheIcon;
		ImageView lingliIcon;
		ImageView libaoIcon;
		TextView zhoubianText;
		ImageView recommendIcon; // 推荐标记
		
		ImageView deleteIcon;
	}

	/**
	 * Binds the rows to a JSON array of hotel objects. The views list collects each row view that
	 * getView returns, so setDeleteMode can reach their delete icons.
	 */
	class HotelAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private JSONArray items;
		public ArrayList<View> views;

		public HotelAdapter(JSONArray items) {
			this.items = items;
			this.inflater = LayoutInflater.from(UserCollectionActivity.this);
			views = new ArrayList<View>();
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			// Clicks never go through getItem; each row carries its hotel id and JSON in view tags
			// set in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HotelItemHolder holder = null;
			// A fresh row is inflated when there is no recycled view or the recycled one carries
			// no holder.
			if (convertView == null || convertView.getTag() == null) {
				holder = new HotelItemHolder();

				convertView = inflater.inflate(
						R.layout.hotel_list_item_2019_normal, null);
				holder.hotelImage = (ImageView) convertView
						.findViewById(R.id.hotel_main_image);
				holder.hotelName = (TextView) convertView
						.findViewById(R.id.hotel_name);
				holder.hotelGrade = (ImageView) convertView
						.findViewById(R.id.hotel_grade);
				holder.hotelArea = (TextView) convertView
						.findViewById(R.id.hotel_area);
				holder.lowPrice = (TextView) convertView
						.findViewById(R.id.hotel_low_price);
				holder.distance = (TextView) convertView
						.findViewById(R.id.hotel_distance);

				holder.gradeText = (TextView) convertView
						.findViewById(R.id.tv_hotel_grade);
				holder.commentText = (TextView) convertView
						.findViewById(R.id.tv_hotel_pinglun);
				holder.addressText = (TextView) convertView
						.findViewById(R.id.tv_hotel_address_detail);
				holder.nameIcon = (ImageView) convertView
						.findViewById(R.id.img_list_name);

				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.line_hotel_list);
				holder.bazheIcon = (ImageView) convertView
						.findViewById(R.id.iv_hotel_bazhe);
				holder.lingliIcon = (ImageView) convertView
						.findViewById(R.id.iv_hotel_lingli);
				holder.libaoIcon = (ImageView) convertView
						.findViewById(R.id.iv_hotel_libao);
				holder.zhoubianText = (TextView) convertView
						.findViewById(R.id.tv_hotel_zhoubian);
				holder.zhoubianLayout = (LinearLayout) convertView
						.findViewById(R.id.line_hotel_zhoubian);
				holder.recommendIcon = (ImageView) convertView
						.findViewById(R.id.img_hotel_recommend);

				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.img_item_del);

				convertView.setTag(holder);
			}

			holder = (HotelItemHolder) convertView.getTag();

			// Recycled rows are reset here because these parts are never shown on this screen.
			holder.zhoubianLayout.setVisibility(View.GONE);
			holder.distance.setVisibility(View.GONE);

			// Edit mode is read from the header label, so rows created while editing show their
			// icon at once.
			boolean editing = rightButton.getText().toString().equals("取消");
			holder.deleteIcon.setAlpha(editing ? 1 : 0);
			holder.deleteIcon.setVisibility(editing ? View.VISIBLE : View.GONE);

			try {
				JSONObject hotel = new JSONObject(items.get(position)
						.toString());

				String hotelName = hotel.getString("HotelName");
				holder.hotelName.setText(hotelName);

				int Avgcomment = hotel.getInt("Avgcomment");
				// For example, Avgcomment 4 gives the hotel_grade text filled with "4", while 0 or
				// less leaves the grade text empty.
				String gradeStr = Avgcomment > 0 ? String.format(
						getString(R.string.hotel_grade), "" + Avgcomment) : "";
				holder.gradeText.setText(gradeStr);
				int commentCount = hotel.getInt("CommentCount");
				// For example, CommentCount 12 gives "|" followed by the formatted count; 0 shows
				// the no-comments text instead.
				String countStr = commentCount > 0 ? ("|" + String.format(
						getString(R.string.hotel_list_pinglun),
						hotel.getString("CommentCount"))) : "暂无评论";
				holder.commentText.setText(countStr);

				String ad = hotel.getString("HotelAD");

				if (ad.equals("") || ad.equals("在这里输入一句话广告，25个字以内")) {
					holder.recommendIcon.setVisibility(View.GONE);
				} else {
					holder.recommendIcon.setVisibility(View.VISIBLE);
				}

				// The placeholder ad sentence is blanked here, as for the recommend icon above.
				holder.hotelArea
						.setText(ad.equals("")
								|| ad.equals("在这里输入一句话广告，25个字以内") ? ""
								: hotel.getString("HotelAD"));

				// NearestTagInfo is optional, and an absent key gives an empty address line.
				String hotelAddress = hotel.has("NearestTagInfo") ? hotel
						.getString("NearestTagInfo") : "";

				holder.addressText.setText(hotelAddress);

				String priceLow = String.format(
						getString(R.string.hotel_low_price),
						hotel.getString("ZdPrice"));
				holder.lowPrice.setText(StringUtil.formatStartingPrice(priceLow));

				String biglogo = hotel.getString("HotelBiglogo");
				if (!biglogo.equals("")) {
					loadImage(biglogo, holder.hotelImage);
				}

				// 酒店相关数据设置
				final String hotelId = hotel.getString("HotelId");
				
				// The id and name travel as tags on the icon, so the click listener reads them
				// from the clicked view.
				holder.deleteIcon.setTag(R.id.tag_f, hotelId);
				holder.deleteIcon.setTag(R.id.tag_ff, hotelName);
				
				holder.deleteIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						final String hotelId = v.getTag(R.id.tag_f).toString();
						final String hotelName = v.getTag(R.id.tag_ff).toString();
						
						// The positive button is labelled cancel and does nothing; the negative
						// button, labelled ok, starts the delete.
						new AlertDialog.Builder(
								UserCollectionActivity.this).setTitle(hotelName)
								.setMessage(getString(R.string.user_coll_del_sure_not))
								.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										return;
									}
								})
								.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// handleResponse uses this id to drop the row once the server
										// confirms the delete.
										deletingHotelId = hotelId;
										new LoadTask().execute(actionDelete,hotelId);
									}
								})
								.show();
					}
				});

				// The id and the whole hotel JSON are passed on as the "hotelid" and "hoteldata"
				// extras for the details screen.
				holder.itemLayout.setTag(R.id.tag_f, hotelId);
				holder.itemLayout.setTag(R.id.tag_ff, hotel.toString());
				holder.itemLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						intent = new Intent(UserCollectionActivity.this,
								HotelDetailsRoomsActivity.class);
						Bundle bundle_client = new Bundle();
						String hotelid = v.getTag(R.id.tag_f).toString();
						bundle_client.putString("hoteldata", v.getTag(
								R.id.tag_ff).toString());
						bundle_client.putString("hotelid", hotelid);
						intent.putExtras(bundle_client);
						startActivity(intent);
					}
				});

			} catch (JSONException e) {
				DebugLog2.logDebug(TAG, e.toString());
			} catch (OutOfMemoryError e) {
				DebugLog2.logDebug(TAG, e.toString());
			}

			// Every call appends to views, so a recycled row view can appear in the list more than
			// once.
			views.add(convertView);
			return convertView;
		}
	}

	/**
	 * Runs on the LoadTask worker thread. LoadTask sets currentAction to this request's action on
	 * the main thread before handleResponse, which uses it to pick how the reply is parsed. Any
	 * exception turns into the "hosterror" result.
	 */
	public String requestServer(String action, String data) {
		String ret = "";
		Map<String, String> params = HttpManager.init(this);
		// restCard goes with both actions; other actions send only the base parameters plus this.
		params.put("restcard", restCard);
		if (action.equals(actionDelete)) {
			params.put("hotelid", data);
		} else if (action.equals(actionGetCollection)) {

			String pageIndex = data;
			params.put("pageIndex", pageIndex);
			params.put("city", "0");
			// Page size 20 must match the 20 that handleResponse uses to detect the last page.
			params.put("pageSize", "20");
		}
		try {
			// The endpoint is the base URL followed directly by the action name.
			String url = HttpManager.baseUrl + action;
			ret = HttpManager.post(url, params);
			DebugLog2.logDebug(TAG + "_url",
					HttpManager.appendQuery(url, params));
			DebugLog2.logDebug(TAG + "_result", ret);
		} catch (Exception e) {
			// This marker string is what onPostExecute checks to show an error toast instead of
			// parsing.
			ret = "hosterror";
			DebugLog2.logDebug(TAG + "_http", e.toString());
		}
		return ret;
	}

	/**
	 * params[0] is the action, and params[1] is either the hotel id to delete or the page number
	 * to load. The loading indicator is shown before the request and hidden after it.
	 */
	public class LoadTask extends AsyncTask<String, Integer, String> {
		private String action;

		@Override
		protected String doInBackground(String... params) {
			// The action is kept in a field so onPostExecute, on the main thread, can pass it on
			// through currentAction.
			action = params[0];
			return requestServer(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			hideLoading2();
			if (!result.equals("hosterror") && result != "hosterror") {
				currentAction = action;
				handleResponse(result);
			} else {
				Toast.makeText(UserCollectionActivity.this,
						getString(R.string.result_error), Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading();
		}
	}

	/**
	 * URL-decodes the reply and strips the XML wrapper to leave JSON array text, then branches on
	 * currentAction. Errors outside the page branch are only logged.
	 */
	public void handleResponse(String result) {
		try {
			String resultCode = URLDecoder.decode(result,
					"UTF-8");
			String isOkStr = resultCode
					.replace(
							"<string xmlns=\"http://tempuri.org/\">",
							"")
					.replace(
							"<string xmlns=\"http://jf.solravik.com/\">",
							"")
					.replace("</string>", "")
					.replace(
							"<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");

			JSONArray json_array = new JSONArray(isOkStr);
			if (currentAction.equals(actionDelete)) {
				JSONObject json = json_array.getJSONObject(0);
				// A Result of 1 means the hotel was removed, and the server's ErrMsg is toasted in
				// either case.
				int retCode = json.getInt("Result");
				if (retCode == 1) {
					JSONArray newData = new JSONArray();
					// Builds a new array without the deleted hotel; each HotelId is read as an int
					// and turned into a string before comparing.
					for (int i = 0; i < hotels.length(); i++) {
						String id = ""+hotels.getJSONObject(i).getInt("HotelId");
						if (!deletingHotelId.equals(id)) {
							newData.put(hotels.getJSONObject(i));
						}
					}
					hotels = newData;
					// A fresh adapter starts a new views list, and its rows take their icon state
					// from the label, which is reset to "编辑" so the icons come back hidden.
					adapter = new HotelAdapter(hotels);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					rightButton.setText("编辑");
				}
				Toast.makeText(UserCollectionActivity.this,
						json.getString("ErrMsg"), Toast.LENGTH_LONG).show();
			} else if (currentAction.equals(actionGetCollection)) {
				try {
					if (pageIndex == initialPage) {
						hotels = json_array;
						// A first page shorter than the 20-item page size means there are no more
						// pages, so the footer is hidden.
						if (hotels.length() < 20) {
							footerView.setVisibility(View.GONE);
						}
						// On an empty first page the empty text replaces the list, and pageIndex
						// stays at the first page.
						if (hotels.length() < 1) {
							emptyText.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							emptyText.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							pageIndex++;
							adapter = new HotelAdapter(hotels);
							listView.setAdapter(adapter);
						}
					} else {
						// Later pages are appended to hotels, the array the adapter already holds,
						// so a notify is enough to show them.
						pageData = json_array;
						for (int i = 0; i < pageData.length(); i++) {
							hotels.put(pageData.getJSONObject(i));
						}

						if (hotels.length() < pageIndex * 20) {
							footerView.setVisibility(View.GONE);
						}

						pageIndex++;
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Any failure while applying a collection page shows a network-error dialog.
					DialogUtil.showDialogFinish(this,
							getString(R.string.tips),
							getString(R.string.network_error), R.drawable.infoicon);
					DebugLog2.logDebug(TAG, e.getMessage());
				}
			}
		} catch (Exception e) {
			DebugLog2.logDebug(TAG + "_afterData", e.toString());
		}

	}

	public void showLoading() {
		showLoading2();
	}

}
