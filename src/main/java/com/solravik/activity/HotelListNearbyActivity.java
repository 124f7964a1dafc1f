/*
 * Shows a paged list of hotels around a location and lets the user narrow it by sort order, tag,
 * area, keyword, price range, hotel type and dates. Each search or page request builds a query URL
 * from the filter fields and queues it on TcpConnectionThread with this activity as the
 * ResultListener. onResult parses the JSON array and adds Distance, Longitude and Latitude to
 * every hotel, then posts a numbered message to the handler. The handler either rebinds a new
 * HotelAdapter or appends a page to the shared hotels array. A count thread then fills hotelCount,
 * and message 8 shows it and enables or disables the more controls. pageIndex, hotels, the
 * loadingMore/nearbyMode/areaSearch flags and the requestCancelled gate are shared by the worker
 * threads, the reply callbacks and the handler.
 */
package com.solravik.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.anim.Rotate3dAnimation;
import com.solravik.callback.ResultListener;
import com.solravik.net.HotelInquiresNet;
import com.solravik.net.HttpManager;
import com.solravik.net.TcpConnectionThread;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AirportTable;
import com.solravik.util.AnimationHelper;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DateUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.DistanceUtil;
import com.solravik.util.ImageLoader;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearby hotel list. The first page loads on entry. Further pages of 20 load from scrolling or the
 * bottom button, and sort, tag, area, price and type changes start a new first-page search.
 * Replies arrive through ResultListener (onResult, onError) and reach the views only through
 * handler messages.
 */
public class HotelListNearbyActivity extends BaseActivity implements
		OnClickListener, ResultListener {

	/**
	 * Inflates the tag header and both sort headers in initViews.
	 */
	private LayoutInflater headerInflater;

	/**
	 * Static, so it outlives a single instance. initViews resets it to 0. It holds the view id of
	 * the tag RadioButton last checked in either tag group, so the other group's handler can
	 * uncheck it.
	 */
	private static int checkedTagId = 0;// 用户已选位置

	private RelativeLayout moreHotelsLayout;

	/**
	 * popupDuration and popupOffset are passed unchanged to every filterPanel slide-in and
	 * slide-out call.
	 */
	private int popupDuration = 1000;// 滑动时长
	private int popupOffset = 0;
	/**
	 * True only while the list is in SCROLL_STATE_TOUCH_SCROLL; the idle and fling states set it
	 * back to false.
	 */
	private boolean isTouchScrolling = false;// 是否正在滚动
	/**
	 * onScroll compares against this to log the scroll direction. An unchanged first position
	 * returns before it is updated.
	 */
	private int lastFirstVisible = 0;// 列表上次第一个可见位置
	private int screenHeight = 0;// 屏幕高度

	private TextView moreHotelsCutLine;

	private TextView cityNameText;
	private ViewGroup contentLayout;
	private LinearLayout hotelViewLayout;
	private RelativeLayout listLayout;
	private TextView hotelsCountText, checkInDateText, checkOutDateText;
	private RelativeLayout mapContentLayout;

	private AnimationHelper filterPanel;// 弹出动画

	private String cityCode = "";// 城市编码
	private String provinceCode = "";// 省份编码
	private String areaCode = "";

	/**
	 * Stays null until the first reply is parsed. Each first-page reply replaces it, and message 1
	 * appends later pages to the same object. The adapter holds that same reference.
	 */
	private JSONArray hotels = null;// 接口返回的值
	private JSONArray mapHotels = new JSONArray();// 地图中显示的酒店列表
	/**
	 * Reused for every further page. onResult writes indices 0..n-1 with put(i, ...), so slots
	 * past the newest page's length keep hotels from an earlier, longer page. moreCount limits how
	 * many are appended.
	 */
	private JSONArray moreHotels = new JSONArray();// 更多酒店
	/**
	 * Written by a sort worker thread and read by message 10 only.
	 */
	private JSONArray sortedHotels = new JSONArray();// 排序后的结果

	private HotelAdapter hotelAdapter;

	private ImageLoader imageLoader;

	/**
	 * Comes from the "inquire_type" extra. 1 takes the distance origin from the check-in city and
	 * adds the sort header to the list. 2 forces tagId "-2" and sortBy 3.
	 */
	private int inquireType;// 查询类型

	/**
	 * After any load this is the next page to request. searchRunnable resets it to 1, message 4
	 * leaves it at 2, and message 1 advances it only after a full page of 20.
	 */
	private int pageIndex = 1;// 页码

	private String checkInCity = "";
	private String searchKeywords = "";
	private String hotelClass = "";
	/**
	 * Filled by countRunnable on a worker thread and shown by message 8.
	 */
	private int hotelCount = 0;// 酒店数量
	private String minPrice = "0";
	private String maxPrice = "";
	/**
	 * "" means no tag, and "-2" is forced for inquireType 2. Other values come from a tag button's
	 * TagID. getView recomputes distances from currentLng/currentLat only when tagId is neither ""
	 * nor "-2".
	 */
	private String tagId = "";
	private String tagName = "";

	/**
	 * When true the handler drops every message, so no late reply touches the views.
	 * cancelRequests sets it, and so does closing the loading dialog during a further-page or
	 * nearby load. Each runnable clears it when it starts.
	 */
	private boolean requestCancelled = false;

	/**
	 * Set by showSortLoading and cleared when that dialog is closed or cancelled. Message 10 swaps
	 * in the sorted list only while it is still true.
	 */
	private boolean sortLoading = false; // 是否为排序加载

	/**
	 * Keeps scroll-triggered loads from overlapping. It is cleared before loadMoreRunnable starts
	 * and set true again on a reply, a parse failure, onError or an offline check.
	 */
	private boolean canLoadMore = true;
	/**
	 * Set once a further page holds fewer than 20 hotels or a first search comes back empty. While
	 * true, the idle-scroll check starts no further page.
	 */
	private boolean noMoreData = false;
	/**
	 * Created lazily by showLoading or showSortLoading. dismissLoading nulls it, so the next show
	 * builds a new dialog with the listeners of whichever method created it.
	 */
	private ScaledDialog loadingDialog;

	/**
	 * Set only by a result from the filter screen (request code 1). Together with loadingMore and
	 * nearbyMode, it makes failures show a plain dialog instead of the showDialogFinish variant.
	 */
	private boolean areaSearch = false;

	/**
	 * Set by locateRunnable and cleared by a filter-screen result. In message 4 it makes the
	 * pending location and city become current.
	 */
	private boolean nearbyMode = false;

	/**
	 * Chooses between appending a page and replacing the list in onResult. loadMoreRunnable sets
	 * it, and searchRunnable and the single-hotel nearby search clear it.
	 */
	private boolean loadingMore = false;

	/**
	 * detectNetworkType sets 1 for Wi-Fi, 3 for a mobile network whose extra info is "cmnet" in
	 * any case, and 2 for other mobile networks with extra info. Other cases leave the previous
	 * value.
	 */
	public int networkType = 1;

	private LayoutInflater inflater;
	private ImageView historyImage;
	private ImageView scrollTopImage;
	private ProgressBar moreProgress, moreLeftProgress;
	private TextView moreHotelsText;
	private TextView moreHotelsAtText;

	/**
	 * sortBy and sortDir go into every query URL. The sort dialogs map choices 0..3 to (1,0),
	 * (2,1), (3,0) and (-1,0).
	 */
	private int sortBy = -1;

	private int sortDir = 0;

	/**
	 * Number of hotels in the last further page. It bounds the append loop in message 1 and
	 * decides whether another page is requested.
	 */
	private int moreCount = 0;

	private String apiVersion = "1.0";

	/**
	 * priceLowIndex and priceHighIndex index both priceLabels and priceValues, each six long, so
	 * the valid range is 0..5. With 2 and 4, the label is "[100-500]" and minPrice/maxPrice become
	 * "100"/"500". The defaults 0 and 5 give "0" and "9999".
	 */
	private int priceLowIndex = 0;
	private int priceHighIndex = 5;
	/**
	 * selectHotelType pairs each code with a name index: "2"→0, "3"→1, "9"→2, "5"→3, ""→4, "1"→5,
	 * "17"→6. It reaches the query only when applyTypeFilter copies it into hotelClass.
	 */
	private String hotelTypeCode = "";
	private String hotelTypeName = "不限";
	private String[] hotelTypeNames = new String[] { "经济酒店", "客栈旅店", "青年旅社",
			"酒店公寓", "不限", "普通酒店", "精品酒店" };

	/**
	 * priceLabels is the text shown on the filter label, and priceValues holds the values sent.
	 * They differ only at index 5.
	 */
	private String[] priceLabels = new String[] { "0", "50", "100", "200",
			"500", "不限" };// 价格滑动条显示

	private String[] priceValues = new String[] { "0", "50", "100", "200",
			"500", "9999" };

	private TextView sortHeadText, priceHeadText, areaHeadText;
	private TextView checkInText, checkOutText;
	private LinearLayout priceSortLayout;
	private LinearLayout areaSortLayout;

	/**
	 * 0 when the intent's lng extra is "", "0" or "0.0", in which case the current coordinates
	 * fall back to App.destLongitude/destLatitude. 1 when lng and lat are parsed from the intent.
	 */
	private int locationMode = 1;
	/**
	 * Set to 1 when the intent carries a "lng" extra at all, whatever its value.
	 */
	private int hasLocation = 0;// 是否有经纬度

	private String currentAddress;

	private TextView nearbyLabel;
	private LinearLayout dateLayout, tagsLayout;

	private EditText keywordsEdit;

	/* 日历 */
	private Calendar checkInCalendar = null;
	private Calendar checkOutCalendar = null;
	private Calendar nowCalendar = null;
	private LinearLayout checkInLayout;
	private LinearLayout checkOutLayout;
	private TextView nightsText;
	private LinearLayout dateBlackLayout;
	private Button dateSureButton;
	/**
	 * keywords holds the raw text shown in the box. areaWords and areaId restore an area chosen
	 * before this screen opened.
	 */
	private String keywords = "";
	private String areaWords = "";
	private String areaId = "";

	private SeekBarPressure priceSeekBar;

	private TextView economyTypeText;
	private TextView innTypeText;
	private TextView youthTypeText;
	private TextView apartmentTypeText;
	private TextView unlimitedTypeText;
	private TextView normalTypeText;
	private TextView boutiqueTypeText;

	private LinearLayout screenLayout, sortLayout;
	private LinearLayout centerLayout;// 中间按钮

	private LinearLayout listBottomLayout;

	private LinearLayout typeLayout;
	private LinearLayout typeBlackLayout;

	private Button typeCancelButton;
	private Button typeSureButton;
	private TextView typeText;

	/**
	 * Indexed by Avgcomment / 2, so averages 0..11 map to the six icons. For example, 7 / 2 = 3
	 * picks icon_star4.
	 */
	private int[] starIcons = new int[] { R.drawable.icon_star1, R.drawable.icon_star2,
			R.drawable.icon_star3, R.drawable.icon_star4, R.drawable.icon_star5,
			R.drawable.icon_star6, };

	private boolean mapShown = false;

	private Button showMyPositionButton;

	/**
	 * currentLat/currentLng are the origin for tag-mode distances in getView. nearbyLat/nearbyLng
	 * are set by a single-hotel row. The pending values become current in message 4 when
	 * nearbyMode is on.
	 */
	private double positionLat = 0;
	private double positionLng = 0;
	private double currentLat = 0;
	private double currentLng = 0;
	private double nearbyLng = 0;
	private double nearbyLat = 0;
	private double pendingLat;
	private double pendingLng;
	private String pendingCheckInCity;
	private String pendingAreaName;
	private TextView needMoreText;

	private LinearLayout needMoreLayout;
	private ImageButton mapToggleButton;
	private TextView noHotelsText;
	private RadioGroup tagGroupTop, tagGroupBottom, tagGroupTop2,
			tagGroupBottom2;

	private TextView dateRangeText;

	private ListView hotelListView;
	private OnScrollListener listScrollListener;
	private Intent intent;

	private int listRequestCode = 16;

	/**
	 * Created by showLoading. countRunnable calls it, so showLoading must run before the first
	 * count.
	 */
	private HotelInquiresNet hotelService;

	/**
	 * A Handler built while the activity is constructed uses that thread's looper, the main one,
	 * so every view update from the worker threads and reply callbacks is funnelled through here.
	 * The codes are: 1 page appended, 2 GPS dialog, 3 failure, 4 first page parsed, 5 offline
	 * during page load, 6 close dialog, 7 empty further page, 8 count and more controls, 9 hide
	 * more controls, 10 sorted list ready.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Checked before the switch, so every code, including 8 and 10, is dropped after a
			// cancel.
			if (requestCancelled == true) {
				return;
			}

			switch (msg.what) {
			case 1:
				// Only the first moreCount entries are appended, because moreHotels can still hold
				// leftover hotels from a longer earlier page.
				setMapHotels(moreHotels);
				for (int i = 0; i < moreCount; i++) {
					try {
						hotels.put(moreHotels.get(i));
					} catch (JSONException e) {
						DebugLog2.logDebug("HotelListNearbyActivity",
								e.toString());
					}
				}
				onHotelsParsed(moreHotels);

				moreProgress.setVisibility(View.GONE);
				moreHotelsAtText.setVisibility(View.GONE);
				moreHotelsText.setVisibility(View.VISIBLE);
				moreLeftProgress.setVisibility(View.VISIBLE);

				dismissLoading();

				// Example with pageIndex 2: a page of 20 moves it to 3 and keeps loading on. A
				// page of 7 leaves it at 2, hides and disables the more controls, and sets
				// noMoreData.
				if (hotels.length() > 0) {
					DebugLog2.logDebug("HotelListNearbyActivity", "1->data:"
							+ hotels.length() + ",page:" + pageIndex + "more:"
							+ moreCount);
					if (moreCount < 20) {
						moreHotelsLayout.setVisibility(View.GONE);
						moreHotelsText.setVisibility(View.GONE);
						moreLeftProgress.setVisibility(View.GONE);
						moreHotelsCutLine.setVisibility(View.GONE);
						needMoreLayout.setClickable(false);
						needMoreLayout
								.setBackgroundResource(R.drawable.bottom_btn_disable);
						needMoreText.setTextColor(getResources().getColor(
								R.color.need_more_disable_bg));
						noMoreData = true;

					} else {
						noMoreData = false;
						pageIndex++;
					}
					// The adapter holds the same hotels array that was just appended to, so
					// notifying is enough and no new adapter is needed.
					hotelAdapter.notifyDataSetChanged();
				}

				break;
			case 2:// gps is not able to use
				dismissLoading();
				DialogUtil.showDialogFinish(HotelListNearbyActivity.this,
						getString(R.string.tips),
						getString(R.string.gps_is_not_able_to_use),
						R.drawable.infoicon);

				break;
			case 3:// error(network error)
				dismissLoading();
				// The variant without Finish is used while a further page, an area search or a
				// nearby search runs, so those failures keep the current list. Any other failure,
				// such as the entry load, uses showDialogFinish.
				if (areaSearch || loadingMore || nearbyMode) {
					DialogUtil.showDialog(HotelListNearbyActivity.this,
							getString(R.string.tips),
							getString(R.string.none_error),
							R.drawable.infoicon);
				} else {
					DialogUtil.showDialogFinish(HotelListNearbyActivity.this,
							getString(R.string.tips),
							getString(R.string.none_error),
							R.drawable.infoicon);
				}

				break;
			case 4:
				dismissLoading();
				if (hotels == null) {
					if (areaSearch || nearbyMode) {
						DialogUtil.showDialog(HotelListNearbyActivity.this,
								getString(R.string.tips),
								getString(R.string.none_error),
								R.drawable.infoicon);

					} else {

						DialogUtil.showDialogFinish(
								HotelListNearbyActivity.this,
								getString(R.string.tips),
								getString(R.string.none_error),
								R.drawable.infoicon);
					}
					break;
				}

				// An empty first page takes one of three paths. Area search shows the no-hotels
				// text. Nearby mode shows the same text plus an "around no hotel" dialog. Any
				// other search keeps the list visible and shows the empty-inquiry dialog.
				if (hotels.length() == 0) {

					hotelCount = 0;
					if (areaSearch) {
						noHotelsText.setVisibility(View.VISIBLE);
						hotelListView.setVisibility(View.GONE);
						onHotelsUpdated(hotels);
					} else if (nearbyMode) {
						noHotelsText.setVisibility(View.VISIBLE);
						hotelListView.setVisibility(View.GONE);
						onHotelsUpdated(hotels);
						DialogUtil.showDialog(
								HotelListNearbyActivity.this,
								getString(R.string.tips),
								getString(R.string.around_no_hotel),
								R.drawable.infoicon);
					} else {
						noHotelsText.setVisibility(View.GONE);
						hotelListView.setVisibility(View.VISIBLE);
						DialogUtil.showDialog(
								HotelListNearbyActivity.this,
								getString(R.string.tips),
								getString(R.string.hotel_inquires_is_null),
								R.drawable.infoicon);
					}
					// hotelCount was set to 0 above. pageIndex is advanced past the first page as
					// on a shown page, so message 8 writes the count to the label and disables
					// the more controls, because 0 < (pageIndex - 1) * 20 whenever pageIndex is
					// 2 or more.
					pageIndex++;
					noMoreData = true;
					handler.sendEmptyMessage(8);

					break;
				}

				DebugLog2.logDebug("HotelListNearbyActivity_mhandler", "4");
				// A successful nearby search commits the pending location into App, switches to
				// inquireType 2, and takes the pending city. It resolves cityCode from that city
				// when the city is not empty.
				if (nearbyMode) {
					App.latitude = pendingLat;
					App.longitude = pendingLng;
					inquireType = 2;
					checkInCity = pendingCheckInCity;
					App.nearbyAreaName = pendingAreaName;
					if (!checkInCity.equals("")) {
						cityNameText.setText(checkInCity);
						cityCode = AirportTable.resolveCityId(cityCode,
								checkInCity);

					}

				}

				// hotels was replaced in onResult, so a new adapter is bound rather than notified.
				// pageIndex goes 1 then 2, making page 2 the next request.
				pageIndex = 1;
				noMoreData = false;
				noHotelsText.setVisibility(View.GONE);
				hotelListView.setVisibility(View.VISIBLE);
				hotelAdapter = new HotelAdapter(HotelListNearbyActivity.this,
						hotels);

				hotelListView.setAdapter(hotelAdapter);

				setMapHotels(hotels);
				DebugLog2.logDebug("HotelListNearbyActivity_mhandler", "5.5");
				onHotelsUpdated(mapHotels);
				DebugLog2.logDebug("HotelListNearbyActivity_mhandler", "6");
				pageIndex++;
				// Started after the list is bound, because message 8 reads hotels.length() and the
				// count call blocks on the network.
				new Thread(countRunnable).start();
				break;
			case 5:
				moreProgress.setVisibility(View.GONE);
				moreHotelsAtText.setVisibility(View.GONE);
				moreHotelsText.setVisibility(View.VISIBLE);
				moreLeftProgress.setVisibility(View.VISIBLE);

				dismissLoading();
				DialogUtil.showDialog(HotelListNearbyActivity.this,
						getString(R.string.tips),
						getString(R.string.network_error), R.drawable.infoicon);
				break;
			case 6:
				dismissLoading();
				break;
			case 7:// 加载无更多

				moreProgress.setVisibility(View.GONE);
				moreHotelsAtText.setVisibility(View.GONE);
				moreHotelsText.setVisibility(View.GONE);
				moreLeftProgress.setVisibility(View.GONE);
				dismissLoading();
				break;
			case 8:
				// Runs after every first-page count. The empty-result path also posts it.
				hotelsCountText
						.setText(String.format(
								getString(R.string.hotels_count), ""
										+ hotelCount));
				DebugLog2.logDebug("HotelListNearbyActivity",
						"8->data:" + hotels.length()
								+ ",num*page:"
								+ (pageIndex) * 20);
				// The threshold is the number of hotels that full pages would give. After a first
				// page pageIndex is 2, so the limit is 20: 13 hotels hide the more controls and 20
				// show and enable them. After a full second page the limit is 40.
				if (hotels.length() < (((pageIndex - 1) * 20))) {

					moreHotelsLayout.setVisibility(View.GONE);
					moreHotelsCutLine.setVisibility(View.GONE);
					needMoreLayout.setClickable(false);
					needMoreLayout
							.setBackgroundResource(R.drawable.bottom_btn_disable);
					needMoreText.setTextColor(getResources().getColor(
							R.color.need_more_disable_bg));
					return;
				}

				moreHotelsLayout.setVisibility(View.VISIBLE);
				moreHotelsCutLine.setVisibility(View.VISIBLE);
				needMoreLayout.setClickable(true);
				needMoreLayout
						.setBackgroundResource(R.drawable.bottom_btn_click_bg);
				needMoreText.setTextColor(getResources().getColor(
						R.color.white));
				break;

			case 9:// 隐藏"加载更多布局"
				// Posted at the start of every new search, so the old more controls stay hidden
				// until message 8 decides again.
				moreHotelsLayout.setVisibility(View.GONE);
				moreHotelsCutLine.setVisibility(View.GONE);
				needMoreLayout
						.setBackgroundResource(R.drawable.bottom_btn_disable);
				needMoreText.setTextColor(getResources().getColor(
						R.color.need_more_disable_bg));
				break;
			case 10:
				dismissLoading();
				// If the user closed the sort dialog, sortLoading is false and the sorted result
				// is dropped, leaving the current list.
				if (sortLoading) {
					hotels = sortedHotels;
					hotelAdapter = new HotelAdapter(HotelListNearbyActivity.this,
							hotels);
					hotelListView.setAdapter(hotelAdapter);
				}
				break;
			default:
				break;
			}
		}
	};

	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on its own worker thread, started with new Thread. The view work goes through
			// message 9 instead of touching the views here.
			handler.sendEmptyMessage(9);
			requestCancelled = false;
			// loadingMore is cleared so onResult replaces the list instead of appending.
			// areaSearch and nearbyMode are left as they are and keep shaping later error
			// handling.
			loadingMore = false;
			if (NetworkUtil.isNetworkDisconnected(HotelListNearbyActivity.this)) {
				handler.sendEmptyMessage(3);
				return;
			} else {
				pageIndex = 1;
				String url = "";
				// App.longitude/App.latitude set here are also the origin for every Distance
				// computed in onResult. For type 1, findCoordinates(checkInCity) gives longitude at
				// [0] and latitude at [1].
				if (inquireType == 1) {
					App.longitude = Double.valueOf(AirportTable
							.findCoordinates(checkInCity)[0]);
					App.latitude = Double.valueOf(AirportTable
							.findCoordinates(checkInCity)[1]);
					url = "http://m.api.hotels.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
							+ provinceCode + "&cityId=" + cityCode + "&areaId="
							+ areaCode + "&sdate=" + App.checkInDate + "&edate="
							+ App.checkOutDate + "&price=&keys="
							+ searchKeywords + "&hotelclass=" + hotelClass
							+ "&pageindex=" + pageIndex + "&pagesize=20" + "&minprice="
							+ minPrice + "&maxprice=" + maxPrice + "&tagid="
							+ tagId + "&lat=" + App.destLatitude + "&lon="
							+ App.destLongitude + "&sortBy=" + sortBy
							+ "&sortDir=" + sortDir + "&versions=" + apiVersion;
					// For the user's own city, the distance origin becomes the destination
					// coordinates. The URL is rebuilt with those same values as lat/lon.
					if (isLocalCity == 1) {
						App.longitude = App.destLongitude;
						App.latitude = App.destLatitude;
						url = "http://m.api.hotels.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
								+ provinceCode + "&cityId=" + cityCode + "&areaId="
								+ areaCode + "&sdate=" + App.checkInDate
								+ "&edate=" + App.checkOutDate + "&price=&keys="
								+ searchKeywords + "&hotelclass=" + hotelClass
								+ "&pageindex=" + pageIndex + "&pagesize=20" + "&minprice="
								+ minPrice + "&maxprice=" + maxPrice + "&tagid="
								+ tagId + "&lat=" + App.latitude + "&lon="
								+ App.longitude + "&sortBy=" + sortBy + "&sortDir="
								+ sortDir + "&versions=" + apiVersion;
					}
					DebugLog2.logTransition("HotelListNearbyActivity", "inquiringHotels->"
							+ url);
				} else {
					// For inquireType 2, the destination coordinates are both the distance origin
					// and the query's lat/lon.
					App.longitude = App.destLongitude;
					App.latitude = App.destLatitude;
					url = "http://m.api.hotels.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId=" + provinceCode
							+ "&cityId=" + cityCode + "&areaId=" + areaCode
							+ "&sdate=" + App.checkInDate + "&edate="
							+ App.checkOutDate + "&price=&keys=" + searchKeywords
							+ "&hotelclass=" + hotelClass + "&pageindex=" + pageIndex
							+ "&pagesize=20" + "&minprice=" + minPrice
							+ "&maxprice=" + maxPrice + "&tagid=" + tagId
							+ "&lat=" + App.latitude + "&lon=" + App.longitude
							+ "&sortBy=" + sortBy + "&sortDir=" + sortDir
							+ "&versions=" + apiVersion;

					DebugLog2.logTransition("HotelListNearbyActivity",
							"inquiringHotels->" + url);
				}

				// The request is queued with this activity as the ResultListener. The reply comes
				// back through onResult or onError, not on this thread.
				TcpConnectionThread.getInstance().enqueue(url, "",
						HotelListNearbyActivity.this, true);
			}
		}
	};

	private Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			// loadingMore makes onResult append the reply as a further page. It also keeps a
			// failure from closing the activity.
			loadingMore = true;
			requestCancelled = false;
			try {
				if (NetworkUtil.isNetworkDisconnected(HotelListNearbyActivity.this)) {
					// canLoadMore is restored so a later scroll can retry once the network is
					// back.
					canLoadMore = true;
					handler.sendEmptyMessage(5);
				} else {
					String url = "";

					// For inquireType 1 outside the user's city, the request sends lon=0 and
					// lat=0. It reuses the current pageIndex, which messages 1 and 4 advance.
					if (inquireType == 1) {
						url = "http://m.api.hotels.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
								+ provinceCode + "&cityId=" + cityCode
								+ "&areaId=" + areaCode + "&sdate="
								+ App.checkInDate + "&edate="
								+ App.checkOutDate + "&price=&keys="
								+ searchKeywords + "&hotelclass=" + hotelClass
								+ "&pageindex=" + pageIndex + "&pagesize=20"
								+ "&minprice=" + minPrice + "&maxprice="
								+ maxPrice + "&tagid=" + tagId
								+ "&lon=0&lat=0" + "&sortBy=" + sortBy
								+ "&sortDir=" + sortDir + "&versions="
								+ apiVersion;

						// For the user's own city, the distance origin and the query coordinates
						// both become the destination coordinates, as in searchRunnable.
						if (isLocalCity == 1) {
							App.longitude = App.destLongitude;
							App.latitude = App.destLatitude;
							url = "http://m.api.hotels.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
									+ provinceCode + "&cityId=" + cityCode
									+ "&areaId=" + areaCode + "&sdate="
									+ App.checkInDate + "&edate="
									+ App.checkOutDate + "&price=&keys="
									+ searchKeywords + "&hotelclass="
									+ hotelClass + "&pageindex=" + pageIndex
									+ "&pagesize=20" + "&minprice=" + minPrice
									+ "&maxprice=" + maxPrice + "&tagid="
									+ tagId + "&lat=" + App.latitude + "&lon="
									+ App.longitude + "&sortBy=" + sortBy
									+ "&sortDir=" + sortDir + "&versions="
									+ apiVersion;
						}
						TcpConnectionThread.getInstance().enqueue(url, "",
								HotelListNearbyActivity.this, true);

					} else {
						url = "http://m.api.hotels.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
								+ provinceCode + "&cityId=" + cityCode
								+ "&areaId=" + areaCode + "&sdate="
								+ App.checkInDate + "&edate="
								+ App.checkOutDate + "&price=&keys="
								+ searchKeywords + "&hotelclass=" + hotelClass
								+ "&pageindex=" + pageIndex + "&pagesize=20"
								+ "&minprice=" + minPrice + "&maxprice="
								+ maxPrice + "&tagid=" + tagId + "&lat="
								+ App.latitude + "&lon=" + App.longitude
								+ "&sortBy=" + sortBy + "&sortDir=" + sortDir
								+ "&versions=" + apiVersion;
						TcpConnectionThread.getInstance().enqueue(url, "",
								HotelListNearbyActivity.this, true);
					}
				}
			} catch (Exception e) {
				DebugLog2.logDebug("HotelListNearbyActivity",
						"inquiringMoreHotels error!");
			}

		}
	};

	/**
	 * Switches the flags to nearby mode so a failure keeps the list open. It only checks
	 * connectivity, posting message 3 when offline.
	 */
	private Runnable locateRunnable = new Runnable() {
		@Override
		public void run() {
			nearbyMode = true;
			loadingMore = false;
			areaSearch = false;
			requestCancelled = false;
			if (NetworkUtil.isNetworkDisconnected(HotelListNearbyActivity.this)) {
				handler.sendEmptyMessage(3);
				return;
			}
		}
	};

	/**
	 * 1 when checkInCity equals the location saved in AppPrefs. It picks the distance origin in
	 * the searches and whether rows show their distance.
	 */
	private int isLocalCity = 1;// 是否为本地

	/* 查询当前条件下的酒店数量 */
	private Runnable countRunnable = new Runnable() {
		// Makes blocking count calls, so it runs on a worker thread. It writes hotelCount and then
		// posts message 8. Offline gives 0. inquireType 1 counts by city and area, and other types
		// count around App.longitude/App.latitude.
		@Override
		public void run() {
			if (NetworkUtil.isNetworkDisconnected(HotelListNearbyActivity.this)) {
				hotelCount = 0;
			} else {

				if (inquireType == 1) {
					hotelCount = hotelService.fetchCurrentHotelCount(cityCode,
							provinceCode, App.checkInDate,
							App.checkOutDate, searchKeywords, areaCode,
							hotelClass);
				} else {
					hotelCount = hotelService.fetchAroundHotelCount(""
							+ App.longitude, "" + App.latitude, "6000",
							App.checkInDate, App.checkOutDate,
							searchKeywords, areaCode, hotelClass);
				}
			}

			handler.sendEmptyMessage(8);
		}
	};

	/**
	 * requestWindowFeature has to come before setContentView, because Android rejects window
	 * features once content has been added.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 不显示程序的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_view_nogood);


		DebugLog2.logDebug("HotelListNearbyActivity", "onCreate");
		AppManager.getInstance().addActivity(this);

		initFromIntent();

	}

	@Override
	public void onResume() {
		com.umeng.analytics.MobclickAgent.onResume(this);
		App.openHomeActivity(HotelListNearbyActivity.this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		com.umeng.analytics.MobclickAgent.onPause(this);
		if (hotels != null) {
			if (imageLoader != null) {
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling first makes the handler ignore any reply that is still queued for this
		// destroyed activity.
		cancelRequests();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 酒店列表取消所有的请求
	private void cancelRequests() {
		// The gate is set before anything else, so a message already in the queue is ignored even
		// if it is handled before the callbacks are removed.
		requestCancelled = true;
		dismissLoading();

		handler.removeCallbacks(searchRunnable);
		handler.removeCallbacks(loadMoreRunnable);
		handler.removeCallbacks(locateRunnable);
		handler.removeCallbacks(countRunnable);

		// do clear cache
		if (hotels != null && imageLoader != null) {
			hotelAdapter.recycleCache();
			imageLoader.recycleByJsonKeys(hotels, "Hotellogo");
		}
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("deprecation")
	private void initFromIntent() {
		// 初始化头部
		View mainHead = findViewById(R.id.ind_head);
		TextView headTitle = (TextView) mainHead
				.findViewById(R.id.tv_head_title);
		headTitle.setText("附近酒店");
		ImageView headBackImage = (ImageView) mainHead
				.findViewById(R.id.img_head_back);
		headBackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The dialog is shown before any view is bound. showLoading also creates hotelService,
		// which countRunnable needs later.
		showLoading();

		// Reads the search parameters from the intent extras before any view is bound. The order
		// matters: isLocalCity, inquireType, tagId and currentAddress must be set before initViews
		// reads them. The first search thread starts only after initViews has bound the views its
		// messages touch.
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		checkInCity = bundle.getString("check_in_city");
		searchKeywords = bundle.getString("key_words");
		try {
			// Keywords are URL-encoded once here, and the runnables put searchKeywords into the
			// URL as-is.
			searchKeywords = URLEncoder.encode(searchKeywords, "UTF-8");

			if (bundle.containsKey("tagid")) {
				tagId = bundle.getString("tagid");// 标签类型
				tagName = bundle.getString("tagname");

			}

			if (bundle.containsKey("lng")) {
				hasLocation = 1;
				// "", "0" and "0.0" all count as "no location given". Distances then fall back to
				// the destination coordinates and locationMode 0.
				if (bundle.getString("lng").equals("")
						|| bundle.getString("lng").equals("0")
						|| bundle.getString("lng").equals("0.0")) {
					locationMode = 0;
					currentLng = App.destLongitude;
					currentLat = App.destLatitude;
					DebugLog2.logDebug(
							"HotelListNearbyActivity_show0," + "本地经度",
							"" + currentLng);

				} else {
					locationMode = 1;
					currentLng = Double.parseDouble(bundle.getString("lng"));
					currentLat = Double.parseDouble(bundle.getString("lat"));
					DebugLog2.logDebug("HotelListNearbyActivity_show1,"
							+ "当前经度", "" + currentLng);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cityCode = bundle.getString("CITY_CODE");
		provinceCode = bundle.getString("PRO_CODE");
		inquireType = bundle.getInt("inquire_type");// 搜索类型
		hotelClass = bundle.getString("hotelclass");
		minPrice = bundle.getString("minprice");// 最低价格
		maxPrice = bundle.getString("maxprice");// 最高价格
		currentAddress = bundle.getString("dangqiandizhi");

		String loc = AppPrefs.getLocation(this);
		DebugLog2.logDebug("HotelListNearbyActivity", "搜索：" + checkInCity
				+ ",本地：" + loc);
		// Equality with the saved location decides whether distances are shown on rows and which
		// coordinates serve as the distance origin.
		if (checkInCity.equals(loc)) {
			isLocalCity = 1;
		} else {
			isLocalCity = 0;
		}

		// This overrides any "tagid" extra read above. initViews can still restore a tagId when an
		// "areawords" extra is present, and getView treats "-2" the same as "".
		if(inquireType == 2){
			tagId = "-2";
		}else if(inquireType == 1){
			tagId = "";
		}

		initViews();
		initPlaceholder();

		detectNetworkType();

		// Value 1 is ViewGroup.PERSISTENT_ANIMATION_CACHE, which keeps child drawing caches after
		// animations such as the list/map flip.
		contentLayout.setPersistentDrawingCache(1);

		cityNameText.setText(checkInCity);
		dateRangeText.setText(String.format(
				getString(R.string.check_in_and_departure_time),
				App.checkInDate, App.checkOutDate));// 显示头部信息

		// 加载列表第一页数据
		new Thread(searchRunnable).start();

		// 初始日期
		initDates();
	}

	/* 初始化控件 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		/* 初始化头部控件 */
		cityNameText = (TextView) findViewById(R.id.hotel_view_city_name);
		dateRangeText = (TextView) findViewById(R.id.check_in_and_departure_time);

		hotelsCountText = (TextView) findViewById(R.id.hotels_count);

		// Binds views and installs their listeners. bindSortHeaders must run before areaHeadText
		// is written below, and the footer views must exist before any handler message that
		// changes their visibility.
		hotelListView = (ListView) findViewById(R.id.lv_hotels_list);
		hotelListView.setDivider(null);

		noHotelsText = (TextView) findViewById(R.id.no_hotels_tv);
		listBottomLayout = (LinearLayout) findViewById(R.id.list_bottom_layout);

		checkOutText = (TextView) findViewById(R.id.tv_list_top_lidian);
		checkInText = (TextView) findViewById(R.id.tv_list_top_ruzhu);
		dateLayout = (LinearLayout) findViewById(R.id.line_list_top_riqi);
		keywordsEdit = (EditText) findViewById(R.id.etv_list_top_keywords);

		ImageButton backButton = (ImageButton) findViewById(R.id.btn_list_back);
		backButton.setOnClickListener(HotelListNearbyActivity.this);

		checkInDateText = (TextView) findViewById(R.id.tv_hotel_ruzhu);
		checkOutDateText = (TextView) findViewById(R.id.tv_hotel_lidian);
		nightsText = (TextView) findViewById(R.id.tv_hotel_gongjiwan);
		checkInLayout = (LinearLayout) findViewById(R.id.line_hotel_ruzhu);
		checkOutLayout = (LinearLayout) findViewById(R.id.line_hotel_lidian);
		dateBlackLayout = (LinearLayout) findViewById(R.id.line_black_date);
		dateSureButton = (Button) findViewById(R.id.btn_date_sure);
		checkInLayout.setOnClickListener(this);
		checkOutLayout.setOnClickListener(this);
		dateBlackLayout.setOnClickListener(this);
		dateSureButton.setOnClickListener(this);

		historyImage = (ImageView) findViewById(R.id.img_hotels_jilu);
		scrollTopImage = (ImageView) findViewById(R.id.img_list_scroll_top);
		historyImage.setOnClickListener(this);
		scrollTopImage.setOnClickListener(this);

		filterPanel = new AnimationHelper();

		try {
			// substring(5) keeps everything after the fifth character of the stored date. A
			// shorter string throws, and the surrounding catch only logs it.
			String ruzhuDate = App.checkInDate.substring(5);
			checkInText.setText(String.format(
					getString(R.string.hotel_list_zhu), ruzhuDate));
			String lidianDate = App.checkOutDate.substring(5);
			checkOutText.setText(String.format(
					getString(R.string.hotel_list_li), lidianDate));
			dateLayout.setOnClickListener(this);

			tagsLayout = (LinearLayout) findViewById(R.id.line_list_tags);

			// Resetting the static id keeps a stale button id from an earlier instance from being
			// unchecked by the tag handlers.
			checkedTagId = 0;

			tagGroupTop2 = (RadioGroup) findViewById(R.id.rdg_hotel_tags);
			tagGroupBottom2 = (RadioGroup) findViewById(R.id.rdg_hotel_tagst);

			// The raw, unencoded keywords are shown in the box; only searchKeywords is encoded.
			keywords = intent.getExtras().getString("key_words");
			if (!keywords.equals("")) {
				keywordsEdit.setText(keywords);
				keywordsEdit.setSelection(keywords.length());
			}

			// An area chosen before this screen is restored from areawords, areaid_search and
			// tagid. At 1159 a non-empty areaId becomes areaCode and clears tagId.
			if (intent.getExtras().containsKey("areawords")) {
				areaWords = intent.getExtras().getString("areawords");

				if (intent.getExtras().containsKey("areaid_search")) {
					areaId = intent.getExtras().getString("areaid_search");
				}
				if (intent.getExtras().containsKey("tagid")) {
					tagId = intent.getExtras().getString("tagid");
				}
			}

		} catch (Exception e) {
			DebugLog2.logDebug("HotelListNearbyActivity_initView", e.toString());
		}

		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(keywordsEdit.getWindowToken(), 0);
		keywordsEdit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				DebugLog2.logDebug("HotelListNearbyActivity", "keyCode:"
						+ keyCode + ",action:" + event.getAction());
				// Enter on key-down re-encodes the box text and starts a new first-page search.
				// Returning true consumes the key, so no newline is inserted.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					searchKeywords = keywordsEdit.getText().toString();

					try {
						searchKeywords = URLEncoder.encode(searchKeywords,
								"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					showLoading();
					new Thread(searchRunnable).start();
					return true;
				}
				return false;
			}
		});

		keywordsEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the box opens the search screen with request code 107. onActivityResult
				// takes the keywords it returns and searches again.
				Intent searchIntent = new Intent(HotelListNearbyActivity.this,
						HotelSearchActivity.class);
				Bundle dateBundle = new Bundle();
				dateBundle.putString("CITY_CODE", cityCode);
				dateBundle.putString("keywords",
						keywordsEdit.getText().toString());
				dateBundle.putString("check_in_city", checkInCity);
				searchIntent.putExtras(dateBundle);
				startActivityForResult(searchIntent, 107);
			}
		});

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenHeight = display.getHeight();

		hotelListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				JSONObject sltHotel = new JSONObject();
				try {
					// The row object is re-parsed from its string form and given a cityname before
					// it is saved and passed on. Any exception here, including a position with no
					// hotel, leads to App.openHomeActivity.
					sltHotel = new JSONObject(parent.getItemAtPosition(position)
							.toString());
					sltHotel.put("cityname", checkInCity);
					DebugLog2.logDebug("HotelListNearbyActivity_hotel",
							sltHotel.toString());

					// 保存当前酒店
					String history = AppPrefs.getHistory(HotelListNearbyActivity.this);
					// History is a comma-joined string of hotel JSON, newest first. Example:
					// stored "A,B" and B is tapped. The string becomes ",A,B", B is found at 3,
					// front is ",A", behind is "", and "B" is placed in front to give "B,A".
					if (history.equals("")) {
						history = "";
					} else {
						history = "," + history;
						String newHotel = sltHotel.toString();
						int sltIndex = history.indexOf(newHotel);
						// The leading comma means a match is always at index 1 or later, so > 0
						// just means "found". front drops that comma. For stored "A,B" with A
						// tapped, front is "" and behind is ",B", which gives "A,B".
						if (sltIndex > 0) {
							String front = history.substring(0, sltIndex - 1);
							String behind = history.substring(sltIndex
									+ newHotel.length());
							DebugLog2.logDebug("HotelListNearbyActivity", front);
							DebugLog2.logDebug("HotelListNearbyActivity", behind);

							history = front + behind;
						}
					}
					history = sltHotel.toString() + history;
					AppPrefs.saveHistory(HotelListNearbyActivity.this, history);
					openHotelDetail(sltHotel);

				} catch (Exception e) {
					App.openHomeActivity(HotelListNearbyActivity.this);
					return;
				}

			}
		});

		listScrollListener = new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				DebugLog2.logDebug("HotelListNearbyActivity_onscroll",
						"first:" + firstVisibleItem + ",visibleCount:" + visibleItemCount
								+ ",totalCount:" + totalItemCount);
				// The scroll-to-top icon appears once the first visible row is past position 50.
				if (firstVisibleItem > 50) {
					scrollTopImage.setVisibility(View.VISIBLE);
				} else {
					scrollTopImage.setVisibility(View.GONE);
				}

				if (firstVisibleItem > lastFirstVisible) {
					DebugLog2.logDebug("HotelListNearbyActivity", "手指向上滑");
				} else if (firstVisibleItem < lastFirstVisible) {
					DebugLog2.logDebug("HotelListNearbyActivity", "手指向下滑");
				} else {
					return;
				}
				lastFirstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:

					DebugLog2.logDebug("HotelListNearbyActivity", "空闲状态  ");
					isTouchScrolling = false;

					// 判断滚动到底部
					if (hotelListView.getLastVisiblePosition() == (hotelListView
							.getCount() - 1)) {
						// 判断该分页时候有更多数据
						if (pageIndex > 1 && !noMoreData && canLoadMore) {
							// The bottom check compares against getCount(), which includes the
							// header and footer views. pageIndex > 1 requires a first page to be
							// shown. canLoadMore is cleared before the thread starts, so a second
							// idle event cannot start a duplicate load.
							canLoadMore = false;
							new Thread(loadMoreRunnable).start();

						}
					}

					if (hotelListView.getFirstVisiblePosition() == 0) {

						break;
					}

					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					isTouchScrolling = false;
					DebugLog2.logDebug("HotelListNearbyActivity", "滚动状态  ");
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isTouchScrolling = true;
					DebugLog2.logDebug("HotelListNearbyActivity触摸后滚动", "触摸后滚动，滚动时");
					break;
				default:
					break;
				}
			}
		};
		hotelListView.setOnScrollListener(listScrollListener);

		hotelListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		headerInflater = LayoutInflater.from(this);

		// tagGroupTop and tagGroupBottom come from this inflated header, not from the activity
		// layout groups bound to tagGroupTop2/tagGroupBottom2. parseTags fills these header
		// groups.
		View headerView = headerInflater.inflate(R.layout.list_tags_head, null);

		tagGroupTop = (RadioGroup) headerView.findViewById(R.id.rdg_hotel_tags);
		tagGroupBottom = (RadioGroup) headerView
				.findViewById(R.id.rdg_hotel_tagst);
		nearbyLabel = (TextView) headerView.findViewById(R.id.tv_list_nearby);
		tagsLayout.addView(headerView, headParams);

		// A local city with an address shows that address in the hotel_list_dangqian format;
		// otherwise the city name is used. A "tagid" extra then replaces the text with tagName.
		if (isLocalCity == 1) {
			if (!currentAddress.equals("")) {
				nearbyLabel.setVisibility(View.VISIBLE);
				currentAddress = String.format(
						getString(R.string.hotel_list_dangqian), currentAddress);
				nearbyLabel.setText(currentAddress);

			} else {
				nearbyLabel.setText(String.format(
						getString(R.string.hotel_list_dangqian), checkInCity));
			}
			nearbyLabel.setVisibility(View.VISIBLE);
		} else {
			nearbyLabel.setVisibility(View.VISIBLE);
			nearbyLabel.setText(String.format(
					getString(R.string.hotel_list_dangqian), checkInCity));
		}
		
		try{
			if (intent.getExtras().containsKey("tagid")) {
				nearbyLabel.setText(String.format(
						getString(R.string.hotel_list_dangqian), tagName));
			}
			
		}catch(Exception e){
			
		}

		// sortView becomes a scrolling list header only for inquireType 1. headSortView2 sits in
		// the fixed lv_head area, and only headSortView2 gets the sort, price and area listeners.
		View sortView = headerInflater.inflate(R.layout.list_sorts_head, null);

		LinearLayout lv_head = (LinearLayout) findViewById(R.id.line_list_lv_head);
		View headSortView2 = headerInflater.inflate(R.layout.list_sorts_head,
				null);
		bindSortHeaders(headSortView2);

		if (inquireType == 1) {
			hotelListView.addHeaderView(sortView);
			lv_head.addView(headSortView2);
		} else if (inquireType == 2) {
			// Nearby searches default to sortBy 3 with sortDir 0, the same pair as the third sort
			// choice.
			sortBy = 3;
			sortDir = 0;
		}

		if (!areaWords.equals("")) {
			areaHeadText.setText(areaWords);
			areaHeadText.setTextColor(getResources().getColor(
					R.color.new_font_green));
			if (!areaId.equals("")) {
				areaCode = areaId;
				tagId = "";
			}

			DebugLog2.logDebug("HotelListNearbyActivity", "tvHeadArea-1"
					+ areaWords + ",id:" + areaCode);

		}

		inflater = LayoutInflater.from(this);
		// The footer holds the progress bars, texts and cut line that messages 1, 5, 7, 8 and 9
		// show or hide.
		View moreHotelsHead = inflater.inflate(R.layout.inquires_more_hotels,
				null);
		moreProgress = (ProgressBar) moreHotelsHead
				.findViewById(R.id.inquires_more_hotels_progress);
		moreLeftProgress = (ProgressBar) moreHotelsHead
				.findViewById(R.id.pgb_more_left);
		moreHotelsText = (TextView) moreHotelsHead
				.findViewById(R.id.inquires_more_hotels_text);
		moreHotelsAtText = (TextView) moreHotelsHead
				.findViewById(R.id.inquiring_more_hotels_at);
		moreHotelsLayout = (RelativeLayout) moreHotelsHead
				.findViewById(R.id.inquires_more_layout);
		moreHotelsLayout.setOnClickListener(this);
		moreHotelsCutLine = (TextView) moreHotelsHead
				.findViewById(R.id.inquires_cut_line);

		hotelListView.addFooterView(moreHotelsHead);

		mapToggleButton = (ImageButton) findViewById(R.id.list_map_btn);
		mapToggleButton.setOnClickListener(this);

		centerLayout = (LinearLayout) findViewById(R.id.center_layout);
		centerLayout.setOnClickListener(this);

		showMyPositionButton = (Button) findViewById(R.id.show_my_position);
		showMyPositionButton.setOnClickListener(this);

		contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		mapContentLayout = (RelativeLayout) findViewById(R.id.map_content_layout);
		listLayout = (RelativeLayout) findViewById(R.id.list_layout);
		hotelViewLayout = (LinearLayout) findViewById(R.id.hotel_view_layout);
		hotelViewLayout.setBackgroundDrawable(BitmapUtil
				.createTiledBackground(this));

		if (inquireType == 1) {
			hotelListView.requestFocus();
		}

		listLayout.setVisibility(View.VISIBLE);
		mapContentLayout.setVisibility(View.GONE);
		mapToggleButton.setImageResource(R.drawable.map_top_icon_map);
		mapShown = false;

		screenLayout = (LinearLayout) findViewById(R.id.screen_layout);
		screenLayout.setOnClickListener(this);
		sortLayout = (LinearLayout) findViewById(R.id.sort_layout);
		sortLayout.setOnClickListener(this);

		priceSortLayout = (LinearLayout) findViewById(R.id.line_sort_price);
		priceSortLayout.setOnClickListener(this);

		areaSortLayout = (LinearLayout) findViewById(R.id.line_sort_quyu);
		areaSortLayout.setOnClickListener(this);

		needMoreLayout= (LinearLayout) findViewById(R.id.need_more_layout);
		needMoreLayout.setOnClickListener(this);

		needMoreText = (TextView) findViewById(R.id.need_more_txt);

		// The bottom button stays disabled until message 8 finds at least a full page.
		// HotelTagsTask then loads the tags in the background.
		needMoreLayout.setClickable(false);

		// 调用异步任务加载标签
		(new HotelTagsTask()).execute();

		typeText = (TextView) findViewById(R.id.tv_hotel_leixing);

		typeBlackLayout = (LinearLayout) findViewById(R.id.line_hotel_black_bg);
		typeLayout = (LinearLayout) findViewById(R.id.line_hotel_leixing);
		typeBlackLayout.setOnClickListener(this);

	}

	private void showLoading() {
		// Also creates hotelService, which countRunnable needs, so any search path that shows this
		// dialog first has the service ready.
		if (hotelService == null) {
			hotelService = HotelInquiresNet.getInstance();
		}

		if (loadingDialog == null) {
			loadingDialog = new ScaledDialog(this,
					R.layout.solravik_loading_dialog,
					R.style.FullHeightDialog);

			((TextView)loadingDialog.findViewById(R.id.load_info_text)).setText(StringUtil.getLoadingTips(this));
			ImageView closeDialogIcon = (ImageView) loadingDialog
					.findViewById(R.id.close_dialog_icon);
			closeDialogIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing the dialog cancels only a further-page or nearby load. For other
					// searches, the close icon does nothing.
					if (loadingMore || nearbyMode) {
						requestCancelled = true;
						dismissLoading();
					}
				}
			});
			// Back cancels the dialog, which hides it. dismissLoading is called only in the two
			// modes above, so otherwise the field keeps the hidden dialog and the next showLoading
			// shows it again.
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (loadingMore || nearbyMode) {
						requestCancelled = true;
						dismissLoading();
					}
				}
			});
			loadingDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}
		loadingDialog.show();
	}

	private void initPlaceholder() {
	}

	/* 排序中对话框 */
	private void showSortLoading() {
		// sortLoading is set before the dialog appears so message 10 knows the sort is still
		// wanted. If a dialog already exists from showLoading, its listeners stay and do not clear
		// sortLoading.
		sortLoading = true;

		if (loadingDialog == null) {
			loadingDialog = new ScaledDialog(this,
					R.layout.solravik_loading_dialog,
					R.style.FullHeightDialog);

			((TextView)loadingDialog.findViewById(R.id.load_info_text)).setText(StringUtil.getLoadingTips(this));
			ImageView closeDialogIcon = (ImageView) loadingDialog
					.findViewById(R.id.close_dialog_icon);
			closeDialogIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sortLoading = false;
					dismissLoading();
				}
			});
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					sortLoading = false;
					dismissLoading();
				}
			});
			loadingDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}
		loadingDialog.show();
	}

	private void onCenterClick() {
	}

	// 关闭加载框和日期面板
	void dismissLoading() {
		// Nulling the field makes the next show build a new dialog. Every message that closes the
		// loading dialog also hides the date panel. The catch covers a call made before
		// dateBlackLayout is bound.
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			dateBlackLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			DebugLog2.logDebug("HotelListNearbyActivity", e.toString());
		}
	}

	/**
	 * Replaces the shared intent field. A hotel without HotelId throws JSONException, which is
	 * logged, and no screen opens.
	 */
	private void openHotelDetail(JSONObject hotel) {
		intent = new Intent(this, HotelDetailsRoomsActivity.class);
		try {
			String hotelId = hotel.getString("HotelId");
			Bundle bundle = new Bundle();
			bundle.putString("hoteldata", hotel.toString());
			DebugLog2.logTransition("HotelListNearbyActivity", checkInCity);
			bundle.putString("cityname", checkInCity);
			bundle.putString("hotelid", hotelId);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			DebugLog2.logDebug("HotelListNearbyActivity_to_detail", e.toString());
		}
	}

	/**
	 * Binds the type buttons each time the panel opens, slides it up over the dim background, and
	 * restores the seek bar from the stored indices. The seek listener only records indices;
	 * minPrice and maxPrice change when the panel is applied.
	 */
	@SuppressWarnings("deprecation")
	private void showTypeFilter() {
		typeCancelButton = (Button) findViewById(R.id.btn_leixing_cancel);
		typeSureButton = (Button) findViewById(R.id.btn_leixing_sure);
		economyTypeText = (TextView) findViewById(R.id.tv_leixing_jingji);
		innTypeText = (TextView) findViewById(R.id.tv_leixing_kezhan);
		youthTypeText = (TextView) findViewById(R.id.tv_leixing_qinglv);
		apartmentTypeText = (TextView) findViewById(R.id.tv_leixing_gongyu);
		unlimitedTypeText = (TextView) findViewById(R.id.tv_leixing_buxian);
		normalTypeText = (TextView) findViewById(R.id.tv_leixing_putong);
		boutiqueTypeText = (TextView) findViewById(R.id.tv_leixing_jingpin);
		typeCancelButton.setOnClickListener(this);
		typeSureButton.setOnClickListener(this);
		economyTypeText.setOnClickListener(this);
		innTypeText.setOnClickListener(this);
		youthTypeText.setOnClickListener(this);
		apartmentTypeText.setOnClickListener(this);
		unlimitedTypeText.setOnClickListener(this);
		normalTypeText.setOnClickListener(this);
		boutiqueTypeText.setOnClickListener(this);

		filterPanel.slideInFromBottom(typeLayout, popupDuration, popupOffset);
		typeBlackLayout.setVisibility(View.VISIBLE);

		priceSeekBar = (SeekBarPressure) findViewById(R.id.skb_hotel_leixing);
		priceSeekBar
				.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBarPressure seekBar,
							double progressLow, double progressHigh,
							int progressLowInt, int progressHighInt,
							double max_width, double max_height) {

						priceLowIndex = progressLowInt;
						priceHighIndex = progressHighInt;
					}
				});
		// 设置progress
		priceSeekBar.setProgressLowInt(priceLowIndex);
		priceSeekBar.setProgressHighInt(priceHighIndex);

		// Highlights the type matching hotelTypeCode. A code outside the seven listed leaves every
		// button as it is.
		if (hotelTypeCode.equals("2")) {
			economyTypeText
					.setBackgroundResource(R.drawable.btn_leixing_two_press);
			unlimitedTypeText
					.setBackgroundResource(R.drawable.btn_leixing_three_normal);
		} else if (hotelTypeCode.equals("3")) {
			innTypeText
					.setBackgroundResource(R.drawable.btn_leixing_two_press);
			unlimitedTypeText
					.setBackgroundResource(R.drawable.btn_leixing_three_normal);
		} else if (hotelTypeCode.equals("9")) {
			youthTypeText
					.setBackgroundResource(R.drawable.btn_leixing_two_press);
			unlimitedTypeText
					.setBackgroundResource(R.drawable.btn_leixing_three_normal);
		} else if (hotelTypeCode.equals("5")) {
			apartmentTypeText
					.setBackgroundResource(R.drawable.btn_leixing_two_press);
			unlimitedTypeText
					.setBackgroundResource(R.drawable.btn_leixing_three_normal);
		} else if (hotelTypeCode.equals("")) {
			unlimitedTypeText
					.setBackgroundResource(R.drawable.btn_leixing_three_press);
		} else if (hotelTypeCode.equals("1")) {
			normalTypeText
					.setBackgroundResource(R.drawable.btn_leixing_one_press);
			unlimitedTypeText
					.setBackgroundResource(R.drawable.btn_leixing_three_normal);
		} else if (hotelTypeCode.equals("17")) {
			boutiqueTypeText
					.setBackgroundResource(R.drawable.btn_leixing_two_press);
			unlimitedTypeText
					.setBackgroundResource(R.drawable.btn_leixing_three_normal);
		}

	}

	/**
	 * Replies are turned into handler messages and never touch views directly. loadingMore decides
	 * whether the reply fills moreHotels for an append or replaces hotels.
	 */
	@Override
	public void onResult(String vResponse) {
		try {
			// The XML declaration is stripped so the rest parses as a JSON array.
			vResponse = vResponse.replace(
					"<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
			DebugLog2.logDebug("HotelListNearbyActivity_parseResult", vResponse);
			if (loadingMore) {
				JSONArray hotels2 = new JSONArray();
				hotels2 = new JSONArray(vResponse);
				moreCount = 0;
				moreCount = hotels2.length();
				for (int i = 0; i < hotels2.length(); i++) {

					JSONObject hotel = hotels2.getJSONObject(i);
					// Coord is "lng,lat". Distance is measured from App.longitude/App.latitude,
					// which the runnable set before queueing. A missing Coord key throws and ends
					// in message 3.
					String hotelCoord = hotel.getString("Coord");
					if (hotelCoord.equals("")) {
						// An empty Coord gets 99999.99 and zero coordinates. getView treats any
						// distance over 200 as unknown and leaves the text blank.
						hotel.put("Distance", 99999.990);
						hotel.put("Longitude", 0);
						hotel.put("Latitude", 0);
					} else {
						String[] coordinate = hotelCoord.split(",");
						hotel.put(
								"Distance",
								DistanceUtil.calculateDistance(App.longitude,
										App.latitude,
										Double.parseDouble(coordinate[0]),
										Double.parseDouble(coordinate[1])));
						hotel.put("Longitude",
								Double.parseDouble(coordinate[0]));
						hotel.put("Latitude", Double.parseDouble(coordinate[1]));
					}
					moreHotels.put(i, hotel);
				}

				// 允许更多加载
				canLoadMore = true;

				// An empty further page posts 7, which hides the footer progress, instead of 1.
				if (moreCount > 0) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(7);
				}
			} else {
				DebugLog2.logDebug("HotelListNearbyActivity_parseResult", "1");
				hotels = new JSONArray();
				hotels = new JSONArray(vResponse);
				for (int i = 0; i < hotels.length(); i++) {
					JSONObject hotel = hotels.getJSONObject(i);

					String hotelCoord = hotel.getString("Coord");
					if (hotelCoord.equals("")) {
						hotel.put("Distance", 99999.990);
						hotel.put("Longitude", 0);
						hotel.put("Latitude", 0);
					} else {
						String[] coordinate = hotelCoord.split(",");
						hotel.put(
								"Distance",
								DistanceUtil.calculateDistance(App.longitude,
										App.latitude,
										Double.parseDouble(coordinate[0]),
										Double.parseDouble(coordinate[1])));
						hotel.put("Longitude",
								Double.parseDouble(coordinate[0]));
						hotel.put("Latitude", Double.parseDouble(coordinate[1]));
					}

					hotels.put(i, hotel);
				}
				DebugLog2.logDebug("HotelListNearbyActivity_parseResult", "2");
				handler.sendEmptyMessage(4);
			}
		} catch (Exception e) {
			DebugLog2.logDebug("HotelListNearbyActivity_parseResult",
					e.toString());
			canLoadMore = true;
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onError(String vError) {
		DebugLog2.logDebug("HotelListNearbyActivity_onError", vError);
		canLoadMore = true;
		handler.sendEmptyMessage(3);
	}

	private void onHotelsParsed(JSONArray hotels) {

	}

	public void onHotelsUpdated(JSONArray mapHotels) {

	}

	/**
	 * 設置地圖展示的酒店
	 * 
	 * @param mapHotels
	 *            the mapHotels to set
	 */
	private void setMapHotels(JSONArray mapHotels) {
		// this.mapHotels ends up as the very array passed in; assigning it shares the reference
		// and makes no copy.
		if (this.mapHotels != null && this.mapHotels.length() > 0) {
			this.mapHotels = new JSONArray();
		}
		this.mapHotels = mapHotels;
	}

	/**
	 * Wraps the hotels array it is given by reference, so appends made by message 1 appear after
	 * notifyDataSetChanged. Each construction replaces the activity's imageLoader with a new
	 * ImageLoader.
	 */
	class HotelAdapter extends BaseAdapter {
		private JSONArray hotels = null;// 酒店列表
		String bigLogoUrl = "";// 大图
		private HashMap<String, ImageView> logos = new HashMap<String, ImageView>();
		private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

		public HotelAdapter(Context context, JSONArray hotels) {
			if (inflater == null) {
				inflater = LayoutInflater.from(context);
			}
			this.hotels = hotels;
			imageLoader = new ImageLoader();
		}

		// 清空缓存
		private void recycleCache() {
			// Keys are taken by list position from each hotel's Hotellogo. Matching views are
			// reset to the default background and removed, and bitmaps are recycled unless already
			// recycled. Failures for a single entry are ignored.
			for (int i = 0; i < logos.size(); i++) {
				try {
					JSONObject json = new JSONObject(hotels.get(i).toString());
					String key = json.getString("Hotellogo");
					logos.get(key).setImageResource(
							R.drawable.default_image_background);
					logos.remove(key);
				} catch (Exception e) {
				}
			}

			for (int i = 0; i < bitmaps.size(); i++) {
				try {
					JSONObject json = new JSONObject(hotels.get(i).toString());
					String key = json.getString("Hotellogo");
					Bitmap bitmap = bitmaps.get(key);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmaps.remove(key);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public int getCount() {
			if (hotels == null) {
				return 0;
			} else {
				return hotels.length();
			}
		}

		@Override
		public Object getItem(int position) {
			try {
				return hotels.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a row only when it carries a HotelViewHolder tag, and inflates a new one
		 * otherwise. A JSONException or OutOfMemoryError while filling the row is logged, and the
		 * row is returned as filled so far.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HotelViewHolder holder = null;
			if (convertView == null
					|| convertView.getTag() == null) {
				holder = new HotelViewHolder();
				convertView = inflater.inflate(R.layout.hotel_list_item_2019_normal, null);
				holder.hotelImage = (ImageView) convertView
						.findViewById(R.id.hotel_main_image);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.hotel_name);
				holder.gradeImage = (ImageView) convertView
						.findViewById(R.id.hotel_grade);
				holder.areaText = (TextView) convertView
						.findViewById(R.id.hotel_area);
				holder.lowPriceText = (TextView) convertView
						.findViewById(R.id.hotel_low_price);
				holder.distanceText = (TextView) convertView
						.findViewById(R.id.hotel_distance);

				holder.gradeText = (TextView) convertView
						.findViewById(R.id.tv_hotel_grade);

				holder.commentText = (TextView) convertView
						.findViewById(R.id.tv_hotel_pinglun);

				holder.addressText = (TextView) convertView
						.findViewById(R.id.tv_hotel_address_detail);


				holder.ensureImage = (ImageView) convertView
						.findViewById(R.id.img_list_name);

				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.line_hotel_list);

				holder.bazheImage = (ImageView) convertView
						.findViewById(R.id.iv_hotel_bazhe);
				holder.lingliImage = (ImageView) convertView
						.findViewById(R.id.iv_hotel_lingli);
				holder.libaoImage = (ImageView) convertView
						.findViewById(R.id.iv_hotel_libao);
				holder.zhongqiuImage = (ImageView) convertView
						.findViewById(R.id.iv_hotel_zhongqiu);
				holder.guoqingImage = (ImageView) convertView
						.findViewById(R.id.iv_hotel_guoqing);

				holder.nearbyText = (TextView) convertView
						.findViewById(R.id.tv_hotel_zhoubian);
				holder.nearbyLayout = (LinearLayout) convertView
						.findViewById(R.id.line_hotel_zhoubian);

				holder.recommendImage = (ImageView) convertView.findViewById(R.id.img_hotel_recommend);

				convertView.setTag(holder);
			} else {
				holder = (HotelViewHolder) convertView.getTag();
			}

			try {
				JSONObject json = new JSONObject(hotels.get(position)
						.toString());

				// Names over 11 characters are cut to 11 plus "...". A 14-character name shows its
				// first 11 characters followed by the dots.
				String hotelName = json.getString("Hotelname");
				if (hotelName.length() > 11) {
					hotelName = hotelName.substring(0, 11) + "...";
				}
				holder.nameText.setText(hotelName);

				// 设置星级
				int grade = json.getInt("Avgcomment");// 平均分
				// Avgcomment above 11 would index past the six icons and throw. The score text is
				// shown only for a positive score.
				holder.gradeImage.setImageResource(starIcons[grade / 2]);
				String gradeStr = "";
				if (grade > 0) {
					gradeStr = String.format(
							getString(R.string.hotel_grade), grade + "");
				}
				holder.gradeText.setText(gradeStr);

				// 显示评论
				String commentStr = "";
				if (json.getInt("CommentCount") > 0) {
					commentStr = "|"
							+ String.format(
									getString(R.string.hotel_list_pinglun),
									json.getString("CommentCount"));
				} else {
					commentStr = "暂无评论";
				}
				holder.commentText.setText(commentStr);

				// 显示广告语或酒店类型
				String address = "";
				// An empty HotelAD, or one equal to the placeholder sentence, shows HotelClassName
				// instead and hides the recommend badge.
				String hotelAd = json.getString("HotelAD");
				if (hotelAd.equals("") || hotelAd.equals("在这里输入一句话广告，25个字以内")) {
					address = json.getString("HotelClassName");
					holder.areaText.setText(json.getString("HotelClassName"));
				} else {
					address = json.getString("HotelAD");
					holder.areaText.setText(json.getString("HotelAD"));
				}

				//是否显示推荐标签
				if(hotelAd.equals("") || hotelAd.equals("在这里输入一句话广告，25个字以内")){
					holder.recommendImage.setVisibility(View.GONE);
				}else{
					holder.recommendImage.setVisibility(View.VISIBLE);
				}

				//显示地址
				address = "";
				// The address line uses NearestTagInfo and falls back to Address only when that
				// key is present but empty. Without the key the line is blank.
				if(json.has("NearestTagInfo")){
					address = json.getString("NearestTagInfo");
					if(address.equals("")){
						address=json.getString("Address");
					}
				}
				holder.addressText.setText(address);

				// 显示价格
				String price = String.format(
						getString(R.string.hotel_low_price),
						json.getString("Price"));
				holder.lowPriceText.setText(StringUtil
						.formatStartingPrice(price));

				// Over 200 shows nothing. Under 1 is shown in whole units of a thousandth: 0.456
				// becomes 456 with the distance_mi suffix. Anything else is printed as the raw
				// double with distance_gongli, for example 3.2.
				Double distance = json.getDouble("Distance");
				if (distance > 200) {
					distance = 0.0;
					holder.distanceText.setText("");
				} else if (distance < 1) {
					Double distance2 = distance * 1000;
					int distance3 = (int) (double) distance2;
					holder.distanceText
							.setText(getString(R.string.distance_junin)
									+ distance3
									+ getString(R.string.distance_mi));
				} else {
					holder.distanceText
							.setText(getString(R.string.distance_junin)
									+ distance
									+ getString(R.string.distance_gongli));
				}

				if (isLocalCity == 1) {
					holder.distanceText.setVisibility(View.VISIBLE);
				} else {
					holder.distanceText.setVisibility(View.GONE);
				}

				// With a real tag, the distance is recomputed from the tag's or intent's
				// coordinates and forced visible even outside the local city. Since tagId is
				// non-empty inside this block, both locationMode branches end with the
				// distance_jumubiao prefix.
				if (!tagId.equals("") && !tagId.equals("-2")) {
					double lng = json.getDouble("Longitude");
					double lat = json.getDouble("Latitude");

					DebugLog2.logDebug("HotelListNearbyActivity_", "酒店经wei度:" + lng
							+ "," + lat);

					distance = DistanceUtil.calculateDistance(currentLng,
							currentLat, lng, lat);

					DebugLog2.logDebug("HotelListNearbyActivity_", "当前经wei度:"
							+ currentLng + "," + currentLat);

					DebugLog2.logDebug("HotelListNearbyActivity_", "当前距离:"
							+ distance);

					String distanceStr = "";
					if (locationMode == 1) {
						distanceStr = getString(R.string.distance_jumubiao)
								+ distance + getString(R.string.distance_gongli);

					} else {
						distanceStr = getString(R.string.distance_junin)
								+ distance + getString(R.string.distance_gongli);
						if (!tagId.equals("")) {
							distanceStr = getString(R.string.distance_jumubiao)
									+ distance
									+ getString(R.string.distance_gongli);

						}

					}
					if (distance > 200) {
						distance = 0.0;
						distanceStr = "";
					}
					holder.distanceText.setText(distanceStr);
					holder.distanceText.setVisibility(View.VISIBLE);

				}

				// 显示担保
				if (json.getInt("Ensure") == 1) {
					holder.ensureImage.setVisibility(View.VISIBLE);
				} else {
					holder.ensureImage.setVisibility(View.GONE);
				}

				// 显示返现标记
				if (json.getInt("ReturnCash") > 0) {
					holder.bazheImage.setVisibility(View.VISIBLE);

					// App.holidayType selects the badge here: 0 hides both images, 1 shows
					// zhongqiuImage, 2 shows guoqingImage, and any other value hides both.
					if (App.holidayType == 0) {
						holder.zhongqiuImage.setVisibility(View.GONE);
						holder.guoqingImage.setVisibility(View.GONE);
					} else {

						if (App.holidayType == 1) {
							holder.zhongqiuImage.setVisibility(View.VISIBLE);
							holder.guoqingImage.setVisibility(View.GONE);
						} else if (App.holidayType == 2) {
							holder.zhongqiuImage.setVisibility(View.GONE);
							holder.guoqingImage.setVisibility(View.VISIBLE);
						} else {
							holder.zhongqiuImage.setVisibility(View.GONE);
							holder.guoqingImage.setVisibility(View.GONE);
						}

					}
				} else {
					holder.bazheImage.setVisibility(View.GONE);
					holder.zhongqiuImage.setVisibility(View.GONE);
					holder.guoqingImage.setVisibility(View.GONE);
				}

				if (json.has("IsYiYuan")) {
					if (Boolean.valueOf(json.getBoolean("IsYiYuan"))) {
						holder.lingliImage.setVisibility(View.VISIBLE);
					} else {
						holder.lingliImage.setVisibility(View.GONE);
					}

				}
				// 是否显示礼包
				if (json.has("Activity")) {
					if (json.getString("Activity").equals("1")) {
						holder.libaoImage.setVisibility(View.GONE);
					} else {
						holder.libaoImage.setVisibility(View.GONE);
					}
				}

				bigLogoUrl = json.getString("HotelBiglogo");
				if (!bigLogoUrl.equals("")) {
					loadImage(bigLogoUrl, holder.hotelImage);
				}

				// A single-result list offers a "nearby" row. Tapping it searches around that
				// hotel's coordinates with keywords cleared and loadingMore off, so the reply
				// replaces the list. It queues the request straight from the main thread.
				if (getCount() == 1) {
					holder.nearbyLayout.setVisibility(View.VISIBLE);
					holder.nearbyText.setText(String.format(
							getString(R.string.hotel_list_zhoubian),
							json.getString("Hotelname")));
					nearbyLng = json.getDouble("Longitude");
					nearbyLat = json.getDouble("Latitude");
					holder.nearbyLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							com.umeng.analytics.MobclickAgent.onEvent(HotelListNearbyActivity.this,
									"hotel_nearby");
							handler.sendEmptyMessage(9);
							showLoading();

							requestCancelled = false;
							loadingMore = false;
							pageIndex = 1;

							searchKeywords = "";

							String url = "http://m.api.hotels.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
									+ provinceCode + "&cityId=" + cityCode
									+ "&areaId=" + areaCode + "&sdate="
									+ App.checkInDate + "&edate="
									+ App.checkOutDate + "&price=&keys="
									+ searchKeywords + "&hotelclass="
									+ hotelClass + "&pageindex=" + pageIndex
									+ "&pagesize=20" + "&minprice=" + minPrice
									+ "&maxprice=" + maxPrice + "&tagid="
									+ tagId + "&lon=" + nearbyLng + "&lat="
									+ nearbyLat + "&sortBy=" + sortBy
									+ "&sortDir=" + sortDir + "&versions="
									+ apiVersion;

							DebugLog2.logTransition("HotelListNearbyActivity",
									"inquiringHotels->" + url);
							TcpConnectionThread.getInstance().enqueue(url, "",
									HotelListNearbyActivity.this, true);

						}
					});
				} else {
					holder.nearbyLayout.setVisibility(View.GONE);
					holder.nearbyText.setText("");
				}

			} catch (JSONException e) {
				DebugLog2.logDebug("HotelListNearbyActivity", e.toString());
			} catch (OutOfMemoryError e) {
				DebugLog2.logDebug("HotelListNearbyActivity", e.toString());
			}
			return convertView;
		}
	}

	public void showTagLoading() {
	}

	/**
	 * Blocking HTTP call, run from HotelTagsTask.doInBackground. Any exception becomes the
	 * "hosterror" sentinel that onPostExecute checks.
	 */
	public String fetchTags() {
		Map<String, String> param = HttpManager
				.init(HotelListNearbyActivity.this);
		param.put("cityId", cityCode);
		param.put("type", "");
		String url = HttpManager.buildUrl(param);
		DebugLog2.logDebug("HotelListNearbyActivity_url", url);

		String result = "";

		try {
			result = HttpManager.post(HttpManager.baseUrl, param);
			DebugLog2.logDebug("HotelListNearbyActivity_result", result);
		} catch (Exception e) {
			// 服务器返回异常
			DebugLog2.logDebug("HotelListNearbyActivity_http", e.toString());
			result = "hosterror";
		}
		return result;
	}

	/**
	 * Runs on the main thread from onPostExecute. It builds one "All" button and one button per
	 * tag. Any failure, including a reply that is not a JSON array, is swallowed and leaves the
	 * groups as they are.
	 */
	public void parseTags(String vResponse) {
		try {
			JSONArray json = null;

			vResponse = URLDecoder.decode(vResponse, "UTF-8");
			vResponse = vResponse.replace(
					"<string xmlns=\"http://ns.hotels.example/\">", "");
			vResponse = vResponse.replace("</string>", "");
			vResponse = vResponse.replace(
					"<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
			json = new JSONArray(vResponse);
			// 先添加全部

			RadioButton radioAll = new RadioButton(HotelListNearbyActivity.this);
			radioAll.setBackgroundResource(R.drawable.xml_btn_list_radio);
			radioAll.setButtonDrawable(android.R.color.transparent);
			radioAll.setText(getString(R.string.new_hotel_list_all));
			radioAll.setTextColor(getResources().getColor(
					R.color.new_font_gray));
			radioAll.setGravity(Gravity.CENTER);

			// "All" carries tagId "" and coordinates "0", so picking it clears the tag and parses
			// 0 for both coordinates.
			radioAll.setTag(R.id.tag_f, "");
			radioAll.setTag(R.id.tag_ff, "0");
			radioAll.setTag(R.id.tag_fff, "0");

			RadioGroup.LayoutParams RadioLayoutParams = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			RadioLayoutParams.setMargins(0, 0, 10, 0);
			RadioLayoutParams.gravity = Gravity.CENTER;

			tagGroupTop.addView(radioAll, RadioLayoutParams);// 向RadioGroup中添加一个按钮，参数是LayoutParams

			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonCommon = json.getJSONObject(i);

				RadioButton tempButton = new RadioButton(
						HotelListNearbyActivity.this);// 新建一个单选按钮
				tempButton
						.setBackgroundResource(R.drawable.xml_btn_list_radio);
				tempButton.setButtonDrawable(android.R.color.transparent);
				tempButton.setText(jsonCommon.getString("TagName"));
				tempButton.setTextColor(getResources().getColor(
						R.color.new_font_gray));
				tempButton.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams RadioLayoutParams2 = new LinearLayout.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				RadioLayoutParams2.setMargins(0, 0, 12, 0);
				RadioLayoutParams2.gravity = Gravity.CENTER;

				RadioLayoutParams = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				RadioLayoutParams.setMargins(0, 0, 10, 0);
				RadioLayoutParams.gravity = Gravity.CENTER;

				// More than four tags are split by index. With 7 tags, 7 / 2 = 3, so indices 0..2
				// go to the top row after "All" and 3..6 to the bottom row. Four or fewer all go
				// on top.
				if (json.length() > 4) {

					if (i >= json.length() / 2) {
						tagGroupBottom.addView(tempButton, RadioLayoutParams);
					} else {
						tagGroupTop.addView(tempButton, RadioLayoutParams);
					}
				} else {
					tagGroupTop.addView(tempButton, RadioLayoutParams);
				}

				// TagID is stored as an int and Lng/Lat as doubles. The handlers read them back
				// through toString, so tagId becomes the decimal text of the int.
				tempButton.setTag(R.id.tag_f, jsonCommon.getInt("TagID"));
				tempButton.setTag(R.id.tag_ff, jsonCommon.getDouble("Lng"));
				tempButton.setTag(R.id.tag_fff, jsonCommon.getDouble("Lat"));
			}

			tagGroupTop
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// 获取变更后的选中项的ID
							try {

								// The buttons get generated ids when added to the RadioGroup, so
								// findViewById(checkedId) finds them. The two groups act as one: a
								// button left checked in either group is unchecked through
								// checkedTagId.
								RadioButton rb = (RadioButton) findViewById(checkedId);

								if (checkedTagId != 0) {
									((RadioButton) findViewById(checkedTagId))
											.setChecked(false);
								}

								DebugLog2.logDebug(
										"HotelListNearbyActivity-checkId",
										checkedId
												+ ",tag:"
												+ rb.getTag(R.id.tag_f) + ","
												+ rb.getText());
								tagId = rb.getTag(R.id.tag_f).toString();
								currentLng = Double.parseDouble(rb.getTag(
										R.id.tag_ff).toString());
								currentLat = Double.parseDouble(rb.getTag(
										R.id.tag_fff).toString());

								// A tag change starts a full first-page search, with the tag's
								// coordinates as the tag-mode distance origin in getView.
								showLoading();
								new Thread(searchRunnable).start();
								checkedTagId = checkedId;
								nearbyLabel.setText(String.format(
										getString(R.string.hotel_list_dangqian),
										rb.getText()));
							} catch (Exception e) {
							}

						}
					});

			// Same behaviour as the top group, so a choice in either row replaces the choice in
			// the other.
			tagGroupBottom
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// 获取变更后的选中项的ID
							try {

								RadioButton rb = (RadioButton) findViewById(checkedId);

								if (checkedTagId != 0) {
									((RadioButton) findViewById(checkedTagId))
											.setChecked(false);
								}
								DebugLog2.logDebug(
										"HotelListNearbyActivity-checkId",
										checkedId
												+ ",tag:"
												+ rb.getTag(R.id.tag_f) + ","
												+ rb.getText());
								tagId = rb.getTag(R.id.tag_f).toString();
								currentLng = Double.parseDouble(rb.getTag(
										R.id.tag_ff).toString());
								currentLat = Double.parseDouble(rb.getTag(
										R.id.tag_fff).toString());

								showLoading();
								new Thread(searchRunnable).start();
								checkedTagId = checkedId;
								nearbyLabel.setText(String.format(
										getString(R.string.hotel_list_dangqian),
										rb.getText()));
							} catch (Exception e) {
							}
						}
					});

		} catch (Exception e) {

		}
	}

	/**
	 * Fetches tags off the main thread and builds the buttons on it. A "hosterror" result shows a
	 * toast and adds no buttons.
	 */
	public class HotelTagsTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... param) {
			return fetchTags();
		}

		@Override
		protected void onPreExecute() {
			showTagLoading();
		}

		@Override
		protected void onPostExecute(String result) {
			// 收到结果
			if (result.equals("hosterror") || result == "hosterror") {
				Toast.makeText(HotelListNearbyActivity.this,
						getString(R.string.result_error), Toast.LENGTH_LONG)
						.show();
				return;
			}
			parseTags(result);
		}
	}

	public int detectNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = manager.getActiveNetworkInfo();

		// No active network keeps the previous value, which is 1 on first use.
		if (ni == null) {
			return networkType;
		}

		int netType = ni.getType();

		// A mobile connection with null or empty extra info also keeps the previous value.
		if (netType == ConnectivityManager.TYPE_MOBILE) {
			String netExtra = ni.getExtraInfo();
			if (netExtra != null && !netExtra.equals("")) {
				if (netExtra.toLowerCase().equals("cmnet")) {
					networkType = 3;// CMNET网络
				} else {
					networkType = 2;
				}
			}
		} else if (netType == ConnectivityManager.TYPE_WIFI) {
			networkType = 1;
		}
		return networkType;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The filter screen returns an int areaId, where 0 means no area, and a hotel class. It
		// turns on area-search error handling and starts a new search.
		if (requestCode == 1) {
			if (data != null) {

				nearbyMode = false;
				areaSearch = true;
				areaCode = "" + data.getIntExtra("areaId", 0);
				hotelClass = data.getStringExtra("class");
				if (areaCode.equals("0")) {
					areaCode = "";
				}
				showLoading();
				new Thread(searchRunnable).start();
			}
		} else if (requestCode == 107) {
			// The search screen result replaces the keywords, clears tag and area, resets the area
			// header and searches again. The box shows the raw text, and only searchKeywords is
			// encoded.
			if (data != null) {
				searchKeywords = data.getStringExtra("keywords");
				keywordsEdit.setText(searchKeywords);
				tagId = "";
				tagName = "";
				areaHeadText.setText(getString(R.string.list_head_area));
				areaHeadText.setTextColor(getResources().getColor(
						R.color.black_bg_xs));
				DebugLog2.logDebug("HotelListNearbyActivity", "onActivity_tvHeadArea2"
						+ searchKeywords);
				try {
					searchKeywords = URLEncoder.encode(searchKeywords, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				showLoading();

				new Thread(searchRunnable).start();
			}
		} else if (requestCode == 109) {

			// The area picker's result (request code 109) only stores the encoded keywords; it
			// starts no search.
			if (data != null) {
				searchKeywords = data.getStringExtra("keywords");
				DebugLog2.logDebug("HotelListNearbyActivity", "onActivity_tvHeadArea3"
						+ searchKeywords);
				try {
					searchKeywords = URLEncoder.encode(searchKeywords, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}

		Bundle bundle = null;
		if (data != null) { // data不是空，取出Bundle的值
			bundle = data.getExtras();
		}

		// Calendar results arrive under codes 111 and 222 and are written into the calendars. A
		// parseResult of -1 leaves the dates untouched.
		if (bundle != null) {
			switch (requestCode) {
			case 111:// 入住
				long chooseInTime = CalendarActivity.parseResult(requestCode,
						resultCode, bundle, checkInCalendar);
				if (chooseInTime != -1) {
					updateCheckInDate();
				}
				break;
			case 222:
				// 离店
				long chooseOutTime = CalendarActivity.parseResult(requestCode,
						resultCode, bundle, checkOutCalendar);
				if (chooseOutTime != -1) {
					updateCheckOutDate();
				}
				break;
			}

		}
	}

	/**
	 * Dispatches every click registered with this activity by view id. Loads of further pages,
	 * searches and sorts start their own threads here.
	 */
	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.btn_list_back:
			finish();
			break;
		// Same four sort choices as the header dialog, but this path keeps tagId and does not
		// update the header text.
		case R.id.sort_layout:
			new AlertDialog.Builder(HotelListNearbyActivity.this)
					.setTitle(
							getResources().getString(
									R.string.sort))
					.setItems(
							getResources().getStringArray(
									R.array.sort_item),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									switch (which) {
									case 0:
										sortBy = 1;
										sortDir = 0;
										showLoading();
										new Thread(searchRunnable).start();
										break;
									case 1:

										sortBy = 2;
										sortDir = 1;
										showLoading();
										new Thread(searchRunnable).start();
										break;

									case 2:

										sortBy = 3;
										sortDir = 0;
										showLoading();
										new Thread(searchRunnable).start();
										break;
									case 3:

										sortBy = -1;
										sortDir = 0;
										showLoading();
										new Thread(searchRunnable).start();
										break;

									}
								}
							}).show();
			break;
		case R.id.screen_layout:
			intent = new Intent(this, HotelScreenActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("cityname", checkInCity);
			bundle.putString("cityid", cityCode);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		case R.id.center_layout:
			onCenterClick();
			break;
		// Both the footer and the bottom button request the next page directly. Unlike the scroll
		// path, they do not check canLoadMore or noMoreData.
		case R.id.inquires_more_layout:
			showLoading();
			new Thread(loadMoreRunnable).start();
			break;
		case R.id.need_more_layout:
			showLoading();
			new Thread(loadMoreRunnable).start();
			break;
		// position -1 makes the flip end on the map, and 0 returns to the list. Only the first
		// half of the rotation angles is passed; FlipRunnable supplies the second.
		case R.id.list_map_btn:
			if (mapShown) {// 地圖
				mapShown = false;
				startFlipAnimation(0, 360, 270);
				mapToggleButton.setImageResource(R.drawable.map_top_icon_map);
			} else {//列表
				mapShown = true;
				startFlipAnimation(-1, 0, 90);
				mapToggleButton
						.setImageResource(R.drawable.map_top_icon_list);
				onCenterClick();
			}
			break;
		case R.id.img_hotels_jilu:
			intent = new Intent(this, HotelHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.img_list_scroll_top:
			hotelListView.setSelection(0);
			break;
		case R.id.line_list_top_riqi:
			showDatePanel();
			break;
		case R.id.line_hotel_ruzhu:
			CalendarActivity.start(HotelListNearbyActivity.this, true,
					checkInCalendar, 1);
			break;
		case R.id.line_hotel_lidian:
			// Check-out is picked with check-in's time as the minimum date.
			CalendarActivity.startWithMinDate(HotelListNearbyActivity.this, true,
					checkOutCalendar, 1, checkInCalendar.getTimeInMillis());
			break;
		case R.id.line_black_date:
			hideDatePanel();
			break;
		case R.id.btn_date_sure:
			showLoading();
			new Thread(searchRunnable).start();
			break;

		// Tapping the dim background stores the price range and closes the panel without
		// searching. The next search sends the new prices.
		case R.id.line_hotel_black_bg:
			applyPriceFilter();
			break;
		case R.id.btn_leixing_cancel:
			hidePriceFilter();
			break;
		case R.id.btn_leixing_sure:
			applyPriceFilter();
			applyTypeFilter();
			break;
		// The current code is passed in so tapping the selected type again switches back to
		// unlimited.
		case R.id.tv_leixing_jingji:
			selectHotelType(economyTypeText, hotelTypeCode);
			break;
		case R.id.tv_leixing_kezhan:
			selectHotelType(innTypeText, hotelTypeCode);
			break;
		case R.id.tv_leixing_qinglv:
			selectHotelType(youthTypeText, hotelTypeCode);
			break;
		case R.id.tv_leixing_gongyu:
			selectHotelType(apartmentTypeText, hotelTypeCode);
			break;
		case R.id.tv_leixing_buxian:
			selectHotelType(unlimitedTypeText, hotelTypeCode);
			break;
		case R.id.tv_leixing_putong:
			selectHotelType(normalTypeText, hotelTypeCode);
			break;
		case R.id.tv_leixing_jingpin:
			selectHotelType(boutiqueTypeText, hotelTypeCode);
			break;
		case R.id.line_sort_price:
			showTypeFilter();
			break;
		case R.id.line_sort_quyu:
			Intent searchIntent = new Intent(HotelListNearbyActivity.this,
					HotelSearchActivity.class);
			Bundle dateBundle = new Bundle();
			dateBundle.putString("CITY_CODE", cityCode);
			dateBundle.putString("keywords", "");
			dateBundle.putString("showHistory", "no");
			dateBundle.putString("check_in_city", checkInCity);
			searchIntent.putExtras(dateBundle);
			startActivityForResult(searchIntent, 107);

			break;

		// Sorting runs locally on the loaded hotels in a worker thread. Message 10 swaps the
		// result in only while sortLoading is still true.
		case R.id.sort_by_grade:
			showSortLoading();
			new Thread() {
				@Override
				public void run() {
					sortedHotels = StringUtil.sortByAvgComment(hotels);
					handler.sendEmptyMessage(10);
				}
			}.start();
			break;
		case R.id.sort_by_price:
			showSortLoading();
			new Thread() {
				@Override
				public void run() {
					sortedHotels = StringUtil.sortByPrice(hotels);
					handler.sendEmptyMessage(10);
				}
			}.start();
			break;
		case R.id.sort_by_distance:
			showSortLoading();
			new Thread() {
				@Override
				public void run() {
					sortedHotels = StringUtil.sortByDistance(hotels);
					handler.sendEmptyMessage(10);
				}
			}.start();
			break;
		}
	}

	/**
	 * Maps the seek-bar indices to a label and to minPrice/maxPrice. For example, 1 and 5 give
	 * "[50-不限]" with values "50" and "9999".
	 */
	private void applyPriceFilter() {
		filterPanel
				.slideOutToBottom(typeLayout, popupDuration, popupOffset);
		typeBlackLayout.setVisibility(View.GONE);

		String priceLable = "["+priceLabels[priceLowIndex] + "-"
				+ priceLabels[priceHighIndex] +"]";
		typeText.setText(priceLable+" / "+hotelTypeName);
		minPrice = priceValues[priceLowIndex];
		maxPrice = priceValues[priceHighIndex];

		priceHeadText.setText(priceLable+" / "+hotelTypeName);
		priceHeadText.setTextColor(getResources().getColor(
				R.color.new_font_green));

	}

	private void hidePriceFilter() {
		filterPanel
				.slideOutToBottom(typeLayout, popupDuration, popupOffset);
		typeBlackLayout.setVisibility(View.GONE);
	}

	/**
	 * The only place hotelTypeCode reaches hotelClass. It then starts a first-page search with the
	 * new price and type.
	 */
	private void applyTypeFilter() {
		String priceLable = "["+priceLabels[priceLowIndex] + "-"
				+ priceLabels[priceHighIndex] +"]";
		typeText.setText(priceLable+" / "+hotelTypeName);
		minPrice = priceValues[priceLowIndex];
		maxPrice = priceValues[priceHighIndex];
		hotelClass = hotelTypeCode;

		showLoading();
		new Thread(searchRunnable).start();

		priceHeadText.setText(priceLable+" / "+hotelTypeName);
		priceHeadText.setTextColor(getResources().getColor(
				R.color.new_font_green));
	}

	/**
	 * Toggles the tapped type. If value already equals that type's code, the type falls back to
	 * unlimited (code "", name index 4). Otherwise that type is pressed, the others are reset and
	 * its code is stored, for example "2" with name index 0 for economy.
	 */
	private void selectHotelType(TextView button, String value) {
		if (button == economyTypeText) {
			if (value.equals("2")) {
				economyTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_press);
				hotelTypeCode = "";
				hotelTypeName = hotelTypeNames[4];
			} else {
				economyTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two_press);
				innTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				youthTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				apartmentTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_normal);
				normalTypeText
						.setBackgroundResource(R.drawable.btn_leixing_one_normal);
				boutiqueTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				hotelTypeCode = "2";
				hotelTypeName = hotelTypeNames[0];
			}

		} else if (button == innTypeText) {
			if (value.equals("3")) {
				innTypeText.setBackgroundResource(R.drawable.btn_leixing_two);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_press);
				hotelTypeCode = "";
				hotelTypeName = hotelTypeNames[4];
			} else {
				economyTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				innTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two_press);
				youthTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				apartmentTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_normal);
				normalTypeText
						.setBackgroundResource(R.drawable.btn_leixing_one_normal);
				boutiqueTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				hotelTypeCode = "3";
				hotelTypeName = hotelTypeNames[1];
			}

		} else if (button == youthTypeText) {
			if (value.equals("9")) {
				youthTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_press);
				hotelTypeCode = "";
				hotelTypeName = hotelTypeNames[4];
			} else {
				economyTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				innTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				youthTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two_press);
				apartmentTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_normal);
				normalTypeText
						.setBackgroundResource(R.drawable.btn_leixing_one_normal);
				boutiqueTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				hotelTypeCode = "9";
				hotelTypeName = hotelTypeNames[2];
			}

		} else if (button == apartmentTypeText) {
			if (value.equals("5")) {
				apartmentTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_press);
				hotelTypeCode = "";
				hotelTypeName = hotelTypeNames[4];
			} else {
				economyTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				innTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				youthTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				apartmentTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two_press);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_normal);
				normalTypeText
						.setBackgroundResource(R.drawable.btn_leixing_one_normal);
				boutiqueTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				hotelTypeCode = "5";
				hotelTypeName = hotelTypeNames[3];
			}

		} else if (button == normalTypeText) {
			if (value.equals("1")) {
				normalTypeText
						.setBackgroundResource(R.drawable.btn_leixing_one_normal);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_press);
				hotelTypeCode = "";
				hotelTypeName = hotelTypeNames[4];
			} else {
				economyTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				innTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				youthTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				apartmentTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_normal);
				normalTypeText
						.setBackgroundResource(R.drawable.btn_leixing_one_press);
				boutiqueTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				hotelTypeCode = "1";
				hotelTypeName = hotelTypeNames[5];
			}

		} else if (button == boutiqueTypeText) {
			if (value.equals("17")) {
				boutiqueTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_press);
				hotelTypeCode = "";
				hotelTypeName = hotelTypeNames[4];
			} else {
				economyTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				innTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				youthTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				apartmentTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_normal);
				normalTypeText
						.setBackgroundResource(R.drawable.btn_leixing_one_normal);
				boutiqueTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two_press);
				hotelTypeCode = "17";
				hotelTypeName = hotelTypeNames[6];
			}

		} else if (button == unlimitedTypeText) {
			// Unlimited can't be toggled off: either branch leaves code "" and name index 4.
			if (value.equals("")) {
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_press);
				hotelTypeCode = "";
				hotelTypeName = hotelTypeNames[4];
			} else {
				economyTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				innTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				youthTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				apartmentTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				unlimitedTypeText
						.setBackgroundResource(R.drawable.btn_leixing_three_press);
				normalTypeText
						.setBackgroundResource(R.drawable.btn_leixing_one_normal);
				boutiqueTypeText
						.setBackgroundResource(R.drawable.btn_leixing_two);
				hotelTypeCode = "";
				hotelTypeName = hotelTypeNames[4];
			}

		}
	}

	private void showDatePanel() {
		dateBlackLayout.setVisibility(View.VISIBLE);
	}

	private void hideDatePanel() {
		dateBlackLayout.setVisibility(View.GONE);
	}

	/**
	 * Both calendars are parsed from the App date strings, and the two updates then write them
	 * back and refresh the labels.
	 */
	private void initDates() {
		DebugLog2.logDebug("HotelListNearbyActivity", "inidate");
		checkInCalendar = DateUtil.parseIsoDate(App.checkInDate);
		nowCalendar = Calendar.getInstance();
		currentHour();
		checkOutCalendar = DateUtil.parseIsoDate(App.checkOutDate);
		updateCheckInDate();
		updateCheckOutDate();
	}

	private void updateCheckInDate() {
		DebugLog2.logDebug("HotelListNearbyActivity", "updateInDate");
		App.checkInDate = DateUtil.formatIsoDate(checkInCalendar);
		App.checkOutDate = DateUtil.formatIsoDate(checkOutCalendar);
		int nights = DateUtil
				.daysBetween(checkInCalendar, checkOutCalendar);
		// Stays of 0 or fewer nights, or more than 28, reset check-out to the day after check-in.
		// The Calendar is lenient by default, so day 31 plus one rolls into the next month.
		if (nights <= 0 || nights > 28) {
			checkOutCalendar.set(Calendar.YEAR,
					checkInCalendar.get(Calendar.YEAR));
			checkOutCalendar.set(Calendar.MONTH,
					checkInCalendar.get(Calendar.MONTH));
			checkOutCalendar.set(Calendar.DAY_OF_MONTH,
					checkInCalendar.get(Calendar.DAY_OF_MONTH) + 1);
			updateCheckOutDate();
		}
		String s = DateUtil.formatChineseDate(checkInCalendar);
		checkInDateText.setText(s);
		s = App.checkInDate;
		s = s.substring(5);
		checkInText.setText(String.format(getString(R.string.hotel_list_zhu),
				s));
		// The night count is computed again because the check-out date may have just been reset.
		nights = DateUtil.daysBetween(checkInCalendar, checkOutCalendar);
		nightsText.setText("共" + nights + "晚");
	}

	private void updateCheckOutDate() {
		// Writes the check-out date back into App.checkOutDate, which the search runnables
		// send as edate.
		App.checkOutDate = DateUtil.formatIsoDate(checkOutCalendar);
		String s = DateUtil.formatChineseDate(checkOutCalendar);
		checkOutDateText.setText(s);
		s = App.checkOutDate;
		s = s.substring(5);
		checkOutText.setText(String.format(getString(R.string.hotel_list_li),
				s));
		int nights = DateUtil
				.daysBetween(checkInCalendar, checkOutCalendar);
		nightsText.setText("共" + nights + "晚");
	}

	/**
	 * "HH" gives the hour of the current time, 0 through 23.
	 */
	private int currentHour() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH");
		String s = formatter.format(new Date(System.currentTimeMillis()));
		return Integer.parseInt(s);
	}

	/**
	 * First half of the list/map flip. It rotates contentLayout about its centre for 300 ms with a
	 * depth of 310, then FlipAnimationListener posts the second half. Any failure calls
	 * App.openHomeActivity.
	 */
	private void startFlipAnimation(int position, float from, float to) {
		try {
			final float centerX = contentLayout.getWidth() / 2.0f;
			final float centerY = contentLayout.getHeight() / 2.0f;

			final Rotate3dAnimation rotation = new Rotate3dAnimation(from, to,
					centerX, centerY, 310.0f, true);
			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new FlipAnimationListener(position));

			contentLayout.startAnimation(rotation);
		} catch (Exception e) {
			App.openHomeActivity(HotelListNearbyActivity.this);
		}
	}

	/**
	 * Runs FlipRunnable on contentLayout's queue when the first half ends, carrying the position
	 * that decides which side is shown.
	 */
	private final class FlipAnimationListener implements
			Animation.AnimationListener {
		private final int position;

		private FlipAnimationListener(int position) {
			this.position = position;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			contentLayout.post(new FlipRunnable(position));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Swaps list and map while the view is edge-on. Showing the map removes the scroll listener so
	 * no page loads run behind it, and returning to the list restores it. Then it rotates 90→0 or
	 * 270→360.
	 */
	private final class FlipRunnable implements Runnable {
		private final int position;

		public FlipRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			final float centerX = contentLayout.getWidth() / 2.0f;
			final float centerY = contentLayout.getHeight() / 2.0f;

			Rotate3dAnimation rotation;
			if (position > -1) {
				hotelListView.setOnScrollListener(listScrollListener);
				hotelListView.requestFocus();
				listLayout.setVisibility(View.VISIBLE);
				mapContentLayout.setVisibility(View.GONE);
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY,
						310.0f, false);
			} else {
				hotelListView.setOnScrollListener(null);
				listLayout.setVisibility(View.GONE);
				mapContentLayout.setVisibility(View.VISIBLE);
				mapContentLayout.requestFocus();
				rotation = new Rotate3dAnimation(270, 360, centerX, centerY,
						310.0f, false);
			}
			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			contentLayout.startAnimation(rotation);
		}
	}

	/**
	 * Wires the fixed sort header. Sorting from here also clears tagId, except choice 2, which
	 * clears it only when an area is set. Price opens the type panel, and area opens the search
	 * screen under code 109.
	 */
	private void bindSortHeaders(View headSortView2) {
		sortHeadText = (TextView) headSortView2
				.findViewById(R.id.tv_list_head_sort);
		priceHeadText = (TextView) headSortView2
				.findViewById(R.id.tv_list_head_price);
		areaHeadText = (TextView) headSortView2
				.findViewById(R.id.tv_list_head_area);

		sortHeadText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(HotelListNearbyActivity.this)
						.setTitle(
								getResources()
										.getString(R.string.sort))
						.setItems(
								getResources().getStringArray(
										R.array.sort_item),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										switch (which) {
										case 0:
											sortBy = 1;
											sortDir = 0;
											tagId = "";
											showLoading();
											new Thread(searchRunnable).start();
											sortHeadText
													.setText(getResources()
															.getStringArray(
																	R.array.sort_item)[0]);
											break;
										case 1:
											sortBy = 2;
											sortDir = 1;
											tagId = "";
											showLoading();
											new Thread(searchRunnable).start();
											sortHeadText
													.setText(getResources()
															.getStringArray(
																	R.array.sort_item)[1]);
											break;
										case 2:
											sortBy = 3;
											sortDir = 0;
											if (!areaCode.equals("")) {
												tagId = "";
											}
											showLoading();
											new Thread(searchRunnable).start();

											sortHeadText
													.setText(getResources()
															.getStringArray(
																	R.array.sort_item)[2]);
											break;
										case 3:
											sortBy = -1;
											sortDir = 0;
											tagId = "";
											showLoading();
											new Thread(searchRunnable).start();

											sortHeadText
													.setText(getResources()
															.getStringArray(
																	R.array.sort_item)[3]);
											break;
										// An index outside 0..3 returns before the header colour
										// changes.
										default:
											return;
										}
										sortHeadText.setTextColor(getResources()
												.getColor(
														R.color.new_font_green));
									}
								}).show();
			}
		});

		priceHeadText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTypeFilter();
			}
		});

		areaHeadText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(HotelListNearbyActivity.this,
						HotelSearchActivity.class);
				Bundle dateBundle = new Bundle();
				dateBundle.putString("CITY_CODE", cityCode);
				dateBundle.putString("keywords", "");
				dateBundle.putString("showHistory", "no");
				dateBundle.putString("from", "area");
				dateBundle.putString("check_in_city", checkInCity);
				searchIntent.putExtras(dateBundle);
				startActivityForResult(searchIntent, 109);

			}
		});

	}

	/**
	 * Caches one row's views so getView skips findViewById on reused rows.
	 */
	class HotelViewHolder {
		ImageView hotelImage;
		TextView nameText;
		TextView addressText;
		ImageView gradeImage;
		TextView areaText;
		TextView lowPriceText;
		TextView distanceText;
		TextView gradeText;
		TextView commentText;
		ImageView ensureImage;
		LinearLayout itemLayout;
		ImageView bazheImage;
		ImageView lingliImage;
		ImageView libaoImage;
		ImageView zhongqiuImage;
		ImageView guoqingImage;
		LinearLayout nearbyLayout;
		TextView nearbyText;
		ImageView recommendImage;
	}
}
