/*
 * Shows a paged list of hotels for a city or around a position, and lets the user narrow it by
 * dates, sort order, price and type, area, keywords and city. Each search runs on a worker thread:
 * it builds a query URL from the shared filter fields and enqueues it with the activity as the
 * result listener. onResult parses the JSON, adds a distance to every hotel and posts a numbered
 * message to messageHandler, which updates the list, footer and dialogs on the main thread. Paging
 * state (page, noMoreData, canLoadMore) is shared by the scroll listener, the runnables and the
 * handler, and every fresh search resets page to 1. Favourite toggles and area tag lists go
 * through HotelFetchTask, whose results come back in onCollectResult.
 */
package com.solravik.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.activity.adapter.TabAdapter;
import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.fragment.AreaFragment;
import com.solravik.activity.model.ApiConfig;
import com.solravik.activity.model.LocationResult;
import com.solravik.activity.view.AutoRadioGroup;
import com.solravik.anim.Rotate3dAnimation;
import com.solravik.callback.ResultListener;
import com.solravik.net.HotelInquiresNet;
import com.solravik.net.TcpConnectionThread;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AirportTable;
import com.solravik.util.AnimationHelper;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DateUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.BaseFunction;
import com.solravik.util.DialogUtil;
import com.solravik.util.DistanceUtil;
import com.solravik.util.ImageLoader;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TcpConnectionThread delivers hotel query replies to onResult and transport failures to onError
 * through ResultListener. Most fixed buttons are routed through onClick by view id.
 */
public class HotelListActivity extends BaseActivity implements View.OnClickListener, ResultListener {

	/**
	 * Created lazily in showLoadingDialog. loadHotelsRunnable reads it, so a loading dialog must
	 * be shown before message 4 starts the count query; parseIntentExtras does this by showing the
	 * dialog before the first search.
	 */
	private HotelInquiresNet hotelQueryService;
	private LayoutInflater inflater;
	private ScaledDialog loadingDialog;// 加载对话框
	private int lastScrollTop = 0;
	private boolean isScrolling = false;
	private AbsListView.OnScrollListener listScrollListener;
	private ImageLoader imageCache;
	private EditText keywordsEdit;
	private ViewGroup contentLayout;
	private LinearLayout listBottomLayout;
	private TextView cityNameTv;
	private TextView hotelsCountText;
	private TextView cityNameText;
	private LinearLayout hotelViewLayout;
	private TextView checkInOutTimeText;
	private ListView hotelListView;
	private TextView noHotelsText;
	private ImageView scrollTopImage;
	private ImageButton mapToggleButton;
	private LinearLayout centerLayout;
	private Button showMyPositionButton;
	private RelativeLayout listLayout;
	private RelativeLayout mapContentLayout;
	/**
	 * Holds whatever array setHotelsArray last received, with no copy. Message 4 passes it to
	 * onHotelsLoaded.
	 */
	private JSONArray checkInDaysArray = new JSONArray();
	/**
	 * The array the adapter shows. It is null until the first reply parses, replaced by each fresh
	 * search, extended by each load-more page and swapped for the sorted copy by message 10.
	 */
	private JSONArray hotelsArray = null;
	/**
	 * Reused buffer for one load-more page. onResult writes it with put(i, ...) from index 0, so
	 * only the first newHotelCount entries belong to the latest page.
	 */
	private JSONArray newHotelsArray = new JSONArray();
	private JSONArray sortedHotelsArray = new JSONArray();
	private int newHotelCount;
	/**
	 * The page number the next query sends. searchRunnable forces 1, message 4 leaves it at 2
	 * after the first page, and each full load-more page of 20 advances it by one.
	 */
	private int page = 1;

	private HotelAdapter hotelAdapter;
	private HashMap<String, String> cityData;
	private String cityName = "";
	private String cityCode = "";
	private String cityProvinceCode = "1";
	private String provinceCode = "";
	/** 1 按城市搜索，其他按周边搜索 */
	private int inquireType;
	private String areaId = "";
	private String hotelClass = "";
	private String keywords = "";
	/**
	 * Both bounds are sent as given. submitTypeFilter copies them from priceValues, and the intent
	 * may preset them.
	 */
	private String minPrice = "0";
	private String maxPrice = "";
	/**
	 * Empty for city searches, "-2" for inquireType 2, otherwise the id of a chosen area tag.
	 * getView recomputes distances from the intent position only when tagId is neither empty nor
	 * "-2".
	 */
	private String tagId = "";
	private String tagName = "";
	private int hotelCount = 0;
	private boolean isMapMode = false;
	/**
	 * While true, messageHandler drops every message. Each runnable clears it when it starts.
	 * cancelRequests sets it, and so does closing the loading dialog during a load-more or nearby
	 * search.
	 */
	private boolean isCancelled = false;
	/**
	 * Set by showSortLoadingDialog and cleared if that dialog is cancelled. Message 10 applies the
	 * client-side sort only while it is true.
	 */
	private boolean isSortLoading = false;
	/**
	 * Stops the scroll listener from starting a second load-more while one is pending. The
	 * listener clears it before starting a load. A parsed page, message 3 and message 5 set it
	 * again.
	 */
	private boolean canLoadMore = true;
	/**
	 * Set when a load-more page has fewer than 20 hotels. It blocks further automatic loads until
	 * message 4 clears it for a new result set.
	 */
	private boolean noMoreData = false;
	/**
	 * These three flags record which kind of search is running. Messages 3 and 4 use them to
	 * choose between a plain tip dialog and the showDialogFinish variant.
	 */
	private boolean isFilterResult = false;
	private boolean isNearbySearch = false;
	private boolean isLoadingMore = false;
	private double unusedLatA = 0.0;
	private double unusedLngA = 0.0;
	/**
	 * Position of a pending nearby search. Message 4 copies it into App only when that search
	 * returns hotels.
	 */
	private double searchLatitude;
	private double searchLongitude;
	private String pendingCityName;
	private String pendingAreaId;
	private String currentAddress;
	/**
	 * 1 for Wi-Fi, 2 for mobile, 3 for mobile whose extra info is "cmnet". getNetworkType keeps
	 * the previous value when it cannot decide.
	 */
	public int networkType = 1;
	private double unusedLatB = 0.0;
	private double unusedLngB = 0.0;
	private double currentLatitude = 0.0;// 当前纬度
	private double currentLongitude = 0.0;// 当前经度
	/**
	 * Server-side sort sent as sortBy and sortDir. The pair -1/0 is the default order, which the
	 * sort dialog's fourth choice restores.
	 */
	private int sortBy = -1;
	private int sortDir = 0;
	private String apiVersion = "1.0";
	private TextView footerLoadingText;
	private ProgressBar footerProgressBar;
	private ProgressBar footerProgressBarLeft;
	private RelativeLayout footerLayout;
	private TextView footerLoadingAt;
	private TextView footerCutLine;
	private View sortView;
	private View typeView;
	private View areaView;
	private LinearLayout screenLayout, sortLayout, conditionLayout, priceSortLayout, areaSortLayout;
	private LinearLayout needMoreLayout;
	private TextView needMoreText;
	private LinearLayout blackBgLayout;
	private LinearLayout typeLayout;
	private LinearLayout dateBackdropLayout;
	private LinearLayout datePanelLayout;
	private ImageView historyButton;
	/**
	 * Records which header panel was last opened: 1 sort, 2 price and type, 3 area, 0 before any.
	 * Closing the panel does not reset it.
	 */
	private int sortType = 0;
	private TextView sortHeadText, priceHeadText, areaHeadText;
	private ImageView sortHeadImage, priceHeadImage, areaHeadImage;
	private Intent intent;
	private AnimationHelper viewAnimator;
	private int delayTime = 1000;
	private int retryTimes = 0;
	private int screenHeight = 0;
	private LinearLayout tagsLayout;
	private RadioGroup tagRadioGroup, tagRadioGroupSecond;
	private RadioGroup headTagRadioGroup, headTagRadioGroupSecond;
	private static int tagSelection;
	/**
	 * Indices into priceLabels and priceValues set by the seek bar. The defaults 0 and 5 cover the
	 * whole range, sending minPrice "0" and maxPrice "9999".
	 */
	private int priceLowIndex = 0;
	private int priceHighIndex = 5;
	private SeekBarPressure typeSeekBar;
	/**
	 * Pending type choice from the type panel. submitTypeFilter copies typeCode into hotelClass.
	 * The defaults match the last radio button, which has an empty code.
	 */
	private String typeCode = "";
	private String typeText = "不限";
	private String[] hotelTypeNames = {"经济酒店", "客栈旅店", "青年旅社", "酒店公寓", "不限", "普通酒店", "精品酒店"};
	/**
	 * Parallel to priceValues at the same index. The label is shown in the price header and the
	 * value is sent, so the last position shows its label but sends "9999".
	 */
	private String[] priceLabels = {"0", "50", "100", "200", "500", "不限"};
	private String[] priceValues = {"0", "50", "100", "200", "500", "9999"};
	/**
	 * 1 when the intent carried a real position in lng/lat, 0 when it fell back to the destination
	 * coordinates. getView uses it to pick the distance prefix.
	 */
	private int locationMode = 1;
	private int hasLocation = 0;
	private TextView checkInText, checkOutText, nightsText;
	private LinearLayout checkInLayout, checkOutLayout;
	private Button dateSureButton;
	private Calendar checkInCalendar = null;
	private Calendar checkOutCalendar = null;
	private Calendar todayCalendar = null;
	private String keywordsFromIntent = "";
	/**
	 * areaWords is the label shown in the area header. A non-empty areaIdSearch is sent as areaId
	 * instead of as tagId.
	 */
	private String areaWords = "";
	private String areaIdSearch = "";
	/**
	 * Indexed by Avgcomment / 2, so grades 0 to 11 land on one of the six entries. For example, a
	 * grade of 7 gives index 3, the fourth drawable.
	 */
	private int[] starDrawables = new int[] {
			R.drawable.icon_star1,
			R.drawable.icon_star2,
			R.drawable.icon_star3,
			R.drawable.icon_star4,
			R.drawable.icon_star5,
			R.drawable.icon_star6,
	};
	private TextView checkInShortText;
	private TextView checkOutShortText;
	private TextView nearbyText;
	private LinearLayout dateLayout;
	private LayoutInflater headInflater;
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread. Worker
	 * threads and the reply callback never touch views directly; they post one of these codes.
	 * Every code is ignored while isCancelled is true.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isCancelled) {
				switch (msg.what) {
					case 1:// 继续查寻更多酒店
						// Points checkInDaysArray at the new page before the page is appended to
						// the list.
						setHotelsArray(newHotelsArray);
						// 将继续查询的加到原来的里面去
						for (int i = 0; i < newHotelCount; i++) {
							try {
								// Only the first newHotelCount entries are copied, so leftovers
								// from an earlier, longer page in the reused buffer are skipped.
								hotelsArray.put(newHotelsArray.get(i));
							} catch (JSONException e) {
								DebugLog2.logDebug("HotelListActivity", e.toString());
							}
						}
						clearSortedHotels(newHotelsArray);
						// Puts the footer back into its idle state once the page has arrived.
						footerProgressBar.setVisibility(View.GONE);
						footerLoadingAt.setVisibility(View.GONE);
						footerLoadingText.setVisibility(View.VISIBLE);
						footerProgressBarLeft.setVisibility(View.VISIBLE);
						dismissLoadingDialog();
						if (hotelsArray.length() > 0) {
							DebugLog2.logDebug("HotelListActivity",
									"1->data:" + hotelsArray.length() + ",page:" + page
											+ "more:" + newHotelCount);
							// A page shorter than 20 means there is nothing more to load. For
							// example, page 3 returning 12 hotels hides the footer, disables the
							// bottom button and sets noMoreData. A full page of 20 advances page,
							// so the next request asks for page 4.
							if (newHotelCount < 20) {
								footerLayout.setVisibility(View.GONE);
								footerLoadingText.setVisibility(View.GONE);
								footerProgressBarLeft.setVisibility(View.GONE);
								footerCutLine.setVisibility(View.GONE);
								needMoreLayout.setClickable(false);
								needMoreLayout.setBackgroundResource(R.drawable.bottom_btn_disable);
								needMoreText.setTextColor(getResources().getColor(R.color.need_more_disable_bg));
								noMoreData = true;
							} else {
								noMoreData = false;
								page++;
							}
							hotelAdapter.notifyDataSetChanged();
						}
						break;
					case 2:// 显示无gps不能搜索
						dismissLoadingDialog();
						DialogUtil.showDialogFinish(HotelListActivity.this,
								getString(R.string.tips), getString(R.string.gps_is_not_able_to_use),
								R.drawable.infoicon);
						break;
					// A failure during a filter, load-more or nearby search keeps the current list
					// and shows a plain tip. A failure on a plain first search uses
					// DialogUtil.showDialogFinish instead.
					case 3:// 显示错误提示
						canLoadMore = true;
						dismissLoadingDialog();
						if (isFilterResult || isLoadingMore || isNearbySearch) {
							DialogUtil.showDialog(HotelListActivity.this,
									getString(R.string.tips),
									getString(R.string.none_error),
									R.drawable.infoicon);
						} else {
							DialogUtil.showDialogFinish(HotelListActivity.this,
									getString(R.string.tips),
									getString(R.string.none_error),
									R.drawable.infoicon);
						}
						break;
					case 4:// 搜索酒店
						dismissLoadingDialog();
						// Still null when no reply has parsed into a list yet.
						if (hotelsArray == null) {
							if (isFilterResult || isNearbySearch) {
								DialogUtil.showDialog(HotelListActivity.this,
										getString(R.string.tips),
										getString(R.string.none_error),
										R.drawable.infoicon);
							} else {
								DialogUtil.showDialogFinish(HotelListActivity.this,
										getString(R.string.tips),
										getString(R.string.none_error),
										R.drawable.infoicon);
							}
							break;
						}
						// An empty result sets the count to zero. Filter and nearby results show
						// the empty-state text in place of the list, while a plain search keeps
						// the list visible and shows a tip instead.
						if (hotelsArray.length() == 0) {
							hotelCount = 0;
							if (isFilterResult) {
								noHotelsText.setVisibility(View.VISIBLE);
								hotelListView.setVisibility(View.GONE);
								onHotelsLoaded(hotelsArray);
							} else if (isNearbySearch) {
								noHotelsText.setVisibility(View.VISIBLE);
								hotelListView.setVisibility(View.GONE);
								onHotelsLoaded(hotelsArray);
								DialogUtil.showDialog(HotelListActivity.this,
										getString(R.string.tips),
										getString(R.string.around_no_hotel),
										R.drawable.infoicon);
							} else {
								noHotelsText.setVisibility(View.GONE);
								hotelListView.setVisibility(View.VISIBLE);
								DialogUtil.showDialog(HotelListActivity.this,
										getString(R.string.tips),
										getString(R.string.hotel_inquires_is_null),
										R.drawable.infoicon);
							}

							// Message 8 refreshes the count text and the footer for the empty
							// result. Returning here skips the paging setup below.
							messageHandler.sendEmptyMessage(8);
							return;
						}
						DebugLog2.logDebug("HotelListActivity_mhandler", "4");
						// A nearby search becomes the active search only once it returns hotels.
						// The pending coordinates, city and keyword are then copied into the
						// shared App fields, and inquireType becomes 2 so later paging and counts
						// use the around query.
						if (isNearbySearch) {
							App.latitude = searchLatitude;
							App.longitude = searchLongitude;
							inquireType = 2;
							cityName = pendingCityName;
							App.searchKeyword = pendingAreaId;

							if (!cityName.equals("")) {
								cityNameText.setText(cityName);
								// cityCode is looked up again through AirportTable for the newly
								// committed city name.
								cityCode = AirportTable.resolveCityId(cityCode, cityName);
							}
						}

						// A fresh result set restarts paging. Page 1 is what just arrived, and the
						// increment below makes the next load-more ask for page 2.
						page = 1;
						noMoreData = false;
						noHotelsText.setVisibility(View.GONE);
						hotelListView.setVisibility(View.VISIBLE);
						// A new adapter bound to hotelsArray is installed, so later load-more
						// pages appended to hotelsArray show up after notifyDataSetChanged.
						hotelAdapter = new HotelAdapter(HotelListActivity.this,
								hotelsArray);
						hotelListView.setAdapter(hotelAdapter);
						setHotelsArray(hotelsArray);
						DebugLog2.logDebug("HotelListActivity_mhandler", "5.5");
						onHotelsLoaded(checkInDaysArray);
						DebugLog2.logDebug("HotelListActivity_mhandler", "6");
						page++;
						// The total count is fetched on its own thread. It ends by posting message
						// 8, which relies on page already being 2.
						new Thread(loadHotelsRunnable).start(); // 更新当前查寻数量
						break;
					// Load-more could not start because the network was down. canLoadMore is
					// restored so the user can try again.
					case 5:// 加载更多失败
						canLoadMore = true;
						footerProgressBar.setVisibility(View.GONE);
						footerLoadingAt.setVisibility(View.GONE);
						footerLoadingText.setVisibility(View.VISIBLE);
						footerProgressBarLeft.setVisibility(View.VISIBLE);
						dismissLoadingDialog();
						DialogUtil.showDialog(HotelListActivity.this,
								getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
						break;
					case 6:
						dismissLoadingDialog();
						break;
					// An empty load-more page hides the footer indicators but leaves noMoreData
					// and the bottom button as they were.
					case 7:// 所有内容加载完毕了
						footerProgressBar.setVisibility(View.GONE);
						footerLoadingAt.setVisibility(View.GONE);
						footerLoadingText.setVisibility(View.GONE);
						footerProgressBarLeft.setVisibility(View.GONE);
						dismissLoadingDialog();
						break;
					// By now page is one past the last page received, so fewer than 20 * (page -
					// 1) hotels means the last page was short. After a first search page is 2: 15
					// hotels are fewer than 20, so the footer is hidden and the bottom button
					// disabled, while exactly 20 shows and enables them.
					case 8:// 更新酒店的数目
						String str1 = String.format(
								getString(R.string.hotels_count), "" + hotelCount);
						hotelsCountText.setText(str1);
						DebugLog2.logDebug("HotelListActivity",
								"8->data:" + hotelsArray.length() + ",num*page:" + 20 * page);
						if (hotelsArray.length() < 20 * (page - 1)) {
							footerLayout.setVisibility(View.GONE);
							footerCutLine.setVisibility(View.GONE);
							needMoreLayout.setClickable(false);
							needMoreLayout.setBackgroundResource(R.drawable.bottom_btn_disable);
							needMoreText.setTextColor(getResources().getColor(R.color.need_more_disable_bg));
						} else {
							footerLayout.setVisibility(View.VISIBLE);
							footerCutLine.setVisibility(View.VISIBLE);
							needMoreLayout.setClickable(true);
							needMoreLayout.setBackgroundResource(R.drawable.bottom_btn_click_bg);
							needMoreText.setTextColor(getResources().getColor(R.color.white));
						}
						break;
					// Sent at the start of every fresh search so the footer and the bottom button
					// look disabled while the query runs. Message 8 decides again once the count
					// arrives.
					case 9:// 获得新的酒店之前的一些设置
						footerLayout.setVisibility(View.GONE);
						footerCutLine.setVisibility(View.GONE);
						needMoreLayout.setBackgroundResource(R.drawable.bottom_btn_disable);
						needMoreText.setTextColor(getResources().getColor(R.color.need_more_disable_bg));
						break;
					// The sorted copy replaces hotelsArray, so later load-more pages append to the
					// sorted list.
					case 10:// 客户端排序完成
						dismissLoadingDialog();
						if (isSortLoading) {
							hotelsArray = sortedHotelsArray;
							hotelAdapter = new HotelAdapter(HotelListActivity.this,
									hotelsArray);
							hotelListView.setAdapter(hotelAdapter);
						}
						break;
					default:
						break;
				}
			}
		}
	};
	/**
	 * 1 when the searched city equals the location saved in AppPrefs. In that case city queries
	 * use App.destLatitude and App.destLongitude as the distance origin.
	 */
	private int localCityFlag = 1;
	/**
	 * Optional intent extra, passed through unchanged to every hotel query.
	 */
	private String queryHotelType = "";
	/**
	 * Runs on a worker thread after each fresh search to get the total count with the current
	 * filters. The count is 0 when offline. For inquireType 1 it is the city count; otherwise it
	 * is the count within radius "6000" around App's coordinates.
	 */
	private Runnable loadHotelsRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetworkUtil.isNetworkDisconnected(HotelListActivity.this)) {
				hotelCount = 0;
			} else if (inquireType == 1) {// 按城市搜索
				hotelCount = hotelQueryService.fetchCurrentHotelCount(
						cityCode, provinceCode,
						App.checkInDate, App.checkOutDate, keywords,
						areaId, hotelClass);
			} else {// 按周边搜索
				hotelCount = hotelQueryService
						.fetchAroundHotelCount("" + App.longitude, "" + App.latitude,
								"6000", App.checkInDate,
								App.checkOutDate, keywords, areaId, hotelClass);
			}
			// 更新酒店数量
			messageHandler.sendEmptyMessage(8);
		}
	};
	/**
	 * Only switches the flags into nearby mode and reports an error when offline; it sends no
	 * query of its own.
	 */
	private Runnable nearbySearchRunnable = new Runnable() {
		@Override
		public void run() {
			isNearbySearch = true;
			isLoadingMore = false;
			isFilterResult = false;
			isCancelled = false;
			if (NetworkUtil.isNetworkDisconnected(HotelListActivity.this)) {
				messageHandler.sendEmptyMessage(3);
			}
		}
	};
	/**
	 * Starts a fresh search on a worker thread. It posts 9 to disable the footer, clears
	 * isCancelled and isLoadingMore so onResult treats the reply as a replacement list, and resets
	 * page to 1. Every filter field is read at this moment, so callers set them before starting
	 * the thread.
	 */
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			messageHandler.sendEmptyMessage(9);
			isCancelled = false;
			isLoadingMore = false;
			if (NetworkUtil.isNetworkDisconnected(HotelListActivity.this)) {
				messageHandler.sendEmptyMessage(3);
			} else {
				page = 1;
				String url = "";
				// A city search first sets App's coordinates from AirportTable's entry for the
				// city: element 0 is longitude and element 1 is latitude. The destination
				// coordinates go into the URL. For the user's local city, the branch below moves
				// App's coordinates to the destination as well. App's coordinates matter because
				// onResult measures every hotel's Distance from them.
				if (inquireType == 1) {// 按城市搜索
					App.longitude = Double.valueOf(AirportTable.findCoordinates(cityName)[0]);
					App.latitude = Double.valueOf(AirportTable.findCoordinates(cityName)[1]);
					url = "http://api.hotel-booking.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
							+ provinceCode + "&cityId=" + cityCode + "&areaId=";
					url += areaId + "&sdate=" + App.checkInDate + "&edate=" + App.checkOutDate + "&price=";
					// pagesize is fixed at 20, and the handler's checks against 20 depend on it.
					// keywords is already URL-encoded where it is set; the other values are
					// inserted as they are.
					url += "&keys=" + keywords + "&hotelclass=" + hotelClass + "&pageindex=" + page + "&pagesize=20&minprice="
							+ minPrice + "&maxprice=" + maxPrice + "&tagid=" + tagId + "&queryHotelType=" + queryHotelType + "&lat=" + App.destLatitude + "&lon=" + App.destLongitude + "&sortBy=" + sortBy + "&sortDir=" + sortDir + "&versions=" + apiVersion + "&restCard=" + restCard;
					if (localCityFlag == 1) {
						App.longitude = App.destLongitude;
						App.latitude = App.destLatitude;
						url = "http://api.hotel-booking.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
								+ provinceCode + "&cityId=" + cityCode + "&areaId=";
						url += areaId + "&sdate=" + App.checkInDate + "&edate=" + App.checkOutDate + "&price=";
						url += "&keys=" + keywords + "&hotelclass=" + hotelClass + "&pageindex=" + page + "&pagesize=20&minprice="
								+ minPrice + "&maxprice=" + maxPrice + "&tagid=" + tagId + "&queryHotelType=" + queryHotelType + "&lat=" + App.latitude + "&lon=" + App.longitude + "&sortBy=" + sortBy + "&sortDir=" + sortDir + "&versions=" + apiVersion + "&restCard=" + restCard;
					}
					DebugLog2.logTransition("HotelListActivity", "inquiringHotels->" + url);
				} else {// 按当前位置搜索
					// An around search uses the destination coordinates both in the URL and as the
					// origin for distances.
					App.longitude = App.destLongitude;
					App.latitude = App.destLatitude;
					url = "http://api.hotel-booking.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
							+ provinceCode + "&cityId=" + cityCode + "&areaId=";
					url += areaId + "&sdate=" + App.checkInDate + "&edate=" + App.checkOutDate + "&price=";
					url += "&keys=" + keywords + "&hotelclass=" + hotelClass + "&pageindex=" + page + "&pagesize=20&minprice="
							+ minPrice + "&maxprice=" + maxPrice + "&tagid=" + tagId + "&queryHotelType=" + queryHotelType + "&lat=" + App.latitude + "&lon=" + App.longitude + "&sortBy=" + sortBy + "&sortDir=" + sortDir + "&versions=" + apiVersion + "&restCard=" + restCard;
					DebugLog2.logTransition("HotelListActivity", "inquiringHotels->" + url);
				}
				// The activity is the listener, so the reply returns through onResult or onError.
				TcpConnectionThread.getInstance().enqueue(url, "", HotelListActivity.this, true);
			}
		}
	};
	/**
	 * Requests the next page using the current page number and the filters of the last search.
	 * Setting isLoadingMore makes onResult fill newHotelsArray instead of replacing hotelsArray.
	 * Outside the local-city branch it leaves App's coordinates as the last search set them.
	 */
	private Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			isLoadingMore = true;
			isCancelled = false;
			try {
				if (NetworkUtil.isNetworkDisconnected(HotelListActivity.this)) {
					messageHandler.sendEmptyMessage(5);//5是加载更多错误！
				} else {
					String url = "";
					if (inquireType == 1) {// 按城市搜索
						url = "http://api.hotel-booking.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
								+ provinceCode + "&cityId=" + cityCode + "&areaId=";
						url += areaId + "&sdate=" + App.checkInDate + "&edate=" + App.checkOutDate + "&price=";
						url += "&keys=" + keywords + "&hotelclass=" + hotelClass + "&pageindex=" + page + "&pagesize=20&minprice="
								+ minPrice + "&maxprice=" + maxPrice + "&tagid=" + tagId + "&queryHotelType=" + queryHotelType + "&lat=" + App.destLatitude + "&lon=" + App.destLongitude + "&sortBy=" + sortBy + "&sortDir=" + sortDir + "&versions=" + apiVersion + "&restCard=" + restCard;
						if (localCityFlag == 1) {
							App.longitude = App.destLongitude;
							App.latitude = App.destLatitude;
							url = "http://api.hotel-booking.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
									+ provinceCode + "&cityId=" + cityCode + "&areaId=";
							url += areaId + "&sdate=" + App.checkInDate + "&edate=" + App.checkOutDate + "&price=";
							url += "&keys=" + keywords + "&hotelclass=" + hotelClass + "&pageindex=" + page + "&pagesize=20&minprice="
									+ minPrice + "&maxprice=" + maxPrice + "&tagid=" + tagId + "&queryHotelType=" + queryHotelType + "&lat=" + App.latitude + "&lon=" + App.longitude + "&sortBy=" + sortBy + "&sortDir=" + sortDir + "&versions=" + apiVersion + "&restCard=" + restCard;
						}
						TcpConnectionThread.getInstance().enqueue(url, "", HotelListActivity.this, true);
					} else {// 按当前地址搜索
						url = "http://api.hotel-booking.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
								+ provinceCode + "&cityId=" + cityCode + "&areaId=";
						url += areaId + "&sdate=" + App.checkInDate + "&edate=" + App.checkOutDate + "&price=";
						url += "&keys=" + keywords + "&hotelclass=" + hotelClass + "&pageindex=" + page + "&pagesize=20&minprice="
								+ minPrice + "&maxprice=" + maxPrice + "&tagid=" + tagId + "&queryHotelType=" + queryHotelType + "&lat=" + App.latitude + "&lon=" + App.longitude + "&sortBy=" + sortBy + "&sortDir=" + sortDir + "&versions=" + apiVersion + "&restCard=" + restCard;
						TcpConnectionThread.getInstance().enqueue(url, "", HotelListActivity.this, true);
					}

				}
			} catch (Exception e) {
				DebugLog2.logDebug("HotelListActivity", "inquiringMoreHotels error!");
			}

		}
	};
	/**
	 * Parallel arrays: the radio button at index i sends typeCodes[i] as hotelclass. For example,
	 * the fourth button sends "9". The last button, checked by default, sends an empty code,
	 * meaning no type filter.
	 */
	private String[] typeDisplayNames = {"普通酒店", "经济酒店", "客栈旅店", "青年旅社", "酒店公寓", "精品酒店", "不限"};
	private String[] typeCodes = {"1", "2", "3", "9", "5", "17", ""};
	/**
	 * Parallel arrays for the area panel's tabs. A tab's title selects the type code sent to the
	 * tag endpoint; the first tab sends an empty type.
	 */
	private String[] areaTabNames = {"热门位置", "景点", "商业圈", "行政区", "机场/火车站"};
	private String[] areaTabCodes = {"", "2", "3", "4", "5"};
	private ArrayList<Fragment> areaFragments;
	private TabAdapter areaTabAdapter;
	private int areaTabIndex = 0;
	private int resultTabIndex = 0;
	private String selectedAreaCode = "";
	/**
	 * Comma-prefixed list of tab indexes whose tags were already requested, for example ",0,3".
	 */
	private String loadedTabs = "";
	private int unusedCount = 16;
	private ImageView likeButton;
	private Boolean isLoggedIn = false;
	/**
	 * Path of the latest HotelFetchTask request. onInit and onCollectResult branch on it, and each
	 * task restores its own copy before its result is handled.
	 */
	private String currentRequestUrl = "";
	private String addCollectPath = "users.asmx/AddUserColl";
	private String delCollectPath = "users.asmx/DelUserColl";
	private String tagApiPath = "hotels.asmx/getTagJson";
	/**
	 * Sent with every hotel query. It stays empty unless the user was logged in when the activity
	 * started.
	 */
	private String restCard = "";

	private void toggleMap() {
	}

	/**
	 * Called from onDestroy. Setting isCancelled makes the handler drop replies that arrive
	 * afterwards. The adapter's row images and the image cache entries for the current list are
	 * then released.
	 */
	private void cancelRequests() {
		isCancelled = true;

		dismissLoadingDialog();
		messageHandler.removeCallbacks(searchRunnable);
		messageHandler.removeCallbacks(loadMoreRunnable);
		messageHandler.removeCallbacks(nearbySearchRunnable);
		messageHandler.removeCallbacks(loadHotelsRunnable);

		if (hotelsArray != null && imageCache != null) {
			hotelAdapter.recycleImages();
			imageCache.recycleByJsonKeys(hotelsArray, "HotelBiglogo");
		}
	}

	/**
	 * Binds one hotel JSON object to each row. It keeps the array it was built with, so a new
	 * search or sort installs a new adapter, while load-more appends to the same array and only
	 * notifies. Constructing it replaces the activity's imageCache and sets inflater if there is
	 * none yet.
	 */
	class HotelAdapter extends BaseAdapter {
		private Context context;
		private JSONArray hotelArray = null;
		String currentImageUrl = "";
		private HashMap<String, ImageView> imageViews = new HashMap<>();
		private HashMap<String, Bitmap> bitmaps = new HashMap<>();

		public HotelAdapter(Context context, JSONArray hotelArray) {
			this.context = context;
			if (inflater == null)
				inflater = LayoutInflater.from(context);
			this.hotelArray = hotelArray;
			imageCache = new ImageLoader();
		}

		@Override
		public int getCount() {

			// A missing array is shown as an empty list.
			if (hotelArray == null) {
				return 0;
			}

			return hotelArray.length();
		}

		@Override
		public Object getItem(int i) {
			try {
				return hotelArray.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Resets row images to the default background and recycles cached bitmaps, finding each
		 * one by the HotelBiglogo URL of the hotel at the same index. A failure on any entry is
		 * ignored and the loop moves on.
		 */
		private void recycleImages() {
			for (int i = 0; i < imageViews.size(); i++) {
				try {
					String desc = new JSONObject(hotelArray
							.get(i).toString()).getString("HotelBiglogo");
					ImageView image = imageViews.get(desc);
					image.setImageResource(R.drawable.default_image_background);
					imageViews.remove(desc);
				} catch (Exception e) {
				}
			}

			for (int i = 0; i < bitmaps.size(); i++) {
				try {
					String desc = new JSONObject(hotelArray
							.get(i).toString()).getString("HotelBiglogo");
					Bitmap bitmap = bitmaps.get(desc);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmaps.remove(desc);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			HotelItemHolder holder;
			View view2 = view;
			if (view2 == null || view2.getTag() == null) {
				holder = new HotelItemHolder();
				view2 = inflater.inflate(R.layout.hotel_list_item_2019, null);

				holder.hotelImage = (ImageView) view2.findViewById(R.id.hotel_main_image);
				holder.nameText = (TextView) view2.findViewById(R.id.tv_hotel_name);
				holder.gradeImage = (ImageView) view2.findViewById(R.id.hotel_grade);
				holder.areaText = (TextView) view2.findViewById(R.id.hotel_area);
				holder.priceText = (TextView) view2.findViewById(R.id.tv_hotel_price);
				holder.distanceText = (TextView) view2.findViewById(R.id.hotel_distance);
				holder.gradeText = (TextView) view2.findViewById(R.id.tv_hotel_grade);
				holder.commentText = (TextView) view2.findViewById(R.id.tv_hotel_pinglun);
				holder.addressText = (TextView) view2.findViewById(R.id.tv_hotel_address_detail);
				holder.nameImage = (ImageView) view2.findViewById(R.id.img_list_name);
				holder.itemLayout = (LinearLayout) view2.findViewById(R.id.line_hotel_list);
				holder.bazheImage = (ImageView) view2.findViewById(R.id.iv_hotel_bazhe);
				holder.lingliImage = (ImageView) view2.findViewById(R.id.iv_hotel_lingli);
				holder.libaoImage = (ImageView) view2.findViewById(R.id.iv_hotel_libao);
				holder.zhongqiuImage = (ImageView) view2.findViewById(R.id.iv_hotel_zhongqiu);
				holder.guoqingImage = (ImageView) view2.findViewById(R.id.iv_hotel_guoqing);
				holder.impressLayout = (LinearLayout) view2.findViewById(R.id.line_hotel_impress_line);
				holder.recommendImage = (ImageView) view2.findViewById(R.id.img_hotel_recommend);
				holder.likeImage = (ImageView) view2.findViewById(R.id.img_hotel_like);
				holder.ybText = (TextView) view2.findViewById(R.id.tv_hotel_yb);
				holder.tjText = (TextView) view2.findViewById(R.id.tv_hotel_tj);
				view2.setTag(holder);
			} else {
				holder = (HotelItemHolder) view2.getTag();
			}

			try {
				// This is a parsed copy, so changes made to it, such as the cityname added on
				// click, do not reach the list. The list's own object is stored on the like button
				// instead.
				JSONObject item = new JSONObject(hotelArray.get(index).toString());

				// The URL is kept in currentImageUrl so the OutOfMemoryError handler below can
				// retry it. No image is loaded once the activity is cancelled or when the URL is
				// empty.
				String imagePath = this.currentImageUrl = item.getString("HotelBiglogo");
				if (!isCancelled && !imagePath.equals("")) {
					loadImage(imagePath, holder.hotelImage);
				}

				String hotelName = item.getString("Hotelname");
				holder.nameText.setText(hotelName);

				int grade1 = item.getInt("Avgcomment");
				holder.gradeImage.setImageResource(starDrawables[(grade1 / 2)]);
				String gradeText = "";
				// A grade of 0 leaves the score text empty instead of showing zero.
				if (grade1 > 0) {
					String gradeLabel = String.format(getString(R.string.hotel_grade), grade1 + "");
					gradeText = gradeLabel + "|";
				}
				holder.gradeText.setText(gradeText);

				int commentCount = item.getInt("CommentCount");
				if (commentCount > 0) {
					String strComCount = String.format(getString(R.string.hotel_list_pinglun), item.getString("CommentCount"));
					holder.commentText.setText(strComCount);
				} else {
					holder.commentText.setText("暂无评论");
				}
				String hotelAd = item.getString("HotelAD");
				// An empty ad, or the fixed placeholder sentence, counts as no ad. In that case
				// the hotel class name is shown here, and the same test hides the recommend badge
				// further down.
				if (hotelAd.equals("") || hotelAd.equals("在这里输入一句话广告，25个字以内")) {
					holder.areaText.setText(item.getString("HotelClassName"));
				} else {
					holder.areaText.setText(item.getString("HotelAD"));
				}
				if (item.getInt("IsYeXiao") == 1) {
					holder.tjText.setVisibility(View.VISIBLE);
				} else {
					holder.tjText.setVisibility(View.GONE);
				}
				JSONArray impress = item.getJSONArray("Impress");
				// Impression labels are rebuilt for each bind. When there are none, a non-empty ad
				// text is shown as a single label instead.
				if (impress.length() > 0) {
					holder.impressLayout.removeAllViews();
					for (int i = 0; i < impress.length(); i++) {
						View impressView = getLayoutInflater().inflate(R.layout.hotel_list_item_2019_tv, null);
						TextView textView = (TextView) impressView.findViewById(R.id.tv_hotel_impress);
						textView.setText(impress.getString(i));
						holder.impressLayout.addView(impressView);
					}
				} else {
					if (!hotelAd.equals("")) {
						holder.impressLayout.removeAllViews();
						View impressView = getLayoutInflater().inflate(R.layout.hotel_list_item_2019_tv, null);
						TextView textView = (TextView) impressView.findViewById(R.id.tv_hotel_impress);
						textView.setText(hotelAd);
						holder.impressLayout.addView(impressView);
					}
				}
				if (hotelAd.equals("") || hotelAd.equals("在这里输入一句话广告，25个字以内")) {
					holder.recommendImage.setVisibility(View.GONE);
				} else {
					holder.recommendImage.setVisibility(View.VISIBLE);
				}

				int isCollect = item.getInt("IsCollect");
				if (isCollect == 1) {
					holder.likeImage.setImageDrawable(getDrawable(R.drawable.icon_hotel_collect));
				} else {
					holder.likeImage.setImageDrawable(getDrawable(R.drawable.icon_hotel_uncollect));
				}
				// Rows are recycled, so a local collect state in tag_fff is dropped when the row
				// now shows a different HotelId. For the same hotel it overrides IsCollect,
				// keeping the result of a collect request visible.
				if (!item.getString("HotelId").equals(holder.likeImage.getTag(R.id.tag_ff))) {
					holder.likeImage.setTag(R.id.tag_fff, null);// 行换了酒店，不沿用上一家的收藏状态
				}
				if (holder.likeImage.getTag(R.id.tag_fff) != null) {
					if (holder.likeImage.getTag(R.id.tag_fff).toString().equals("1")) {
						holder.likeImage.setImageDrawable(getDrawable(R.drawable.icon_hotel_collect));
					} else {
						holder.likeImage.setImageDrawable(getDrawable(R.drawable.icon_hotel_uncollect));
					}
				}
				// These tags are read by clickLike: tag_f holds the server state, tag_ff the hotel
				// id, and tag_ffff the list's own JSON object, which onCollectResult updates.
				holder.likeImage.setTag(R.id.tag_f, "" + isCollect);//存储是1否0
				holder.likeImage.setTag(R.id.tag_ff, item.getString("HotelId"));//酒店id
				holder.likeImage.setTag(R.id.tag_ffff, hotelArray.get(index));//行的酒店，收藏状态随它保存
				holder.likeImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						clickLike(view);
					}
				});
				// The row click passes this parsed copy to onHotelItemClick.
				holder.itemLayout.setTag(R.id.tag_f, item);//存储酒店id，城市名称等信息
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onHotelItemClick((JSONObject) view.getTag(R.id.tag_f));
					}
				});

				holder.addressText.setText(item.getString("Address"));
				String priceText1 = String.format(getString(R.string.hotel_low_price), item.getString("Price"));
				holder.priceText.setText(item.getString("Price"));

				// onResult added Distance. Values above 200, including the 99999.99 given to
				// hotels without coordinates, show nothing. Below 1 the value is multiplied by
				// 1000 and truncated, so 0.4567 gives 456 with the distance_mi suffix. Otherwise
				// the raw value is shown with distance_gongli.
				Double distanceDouble = item.getDouble("Distance");
				String distance = "";
				if (distanceDouble > 200) {
					distance = "";
				} else {
					if (distanceDouble < 1) {
						int distanceDouble2 = (int) (distanceDouble * 1000);
						distance = getString(R.string.distance_junin) + distanceDouble2 + getString(R.string.distance_mi);
					} else {
						distance = getString(R.string.distance_junin) + distanceDouble + getString(R.string.distance_gongli);
					}

				}
				holder.distanceText.setText(distance);
				// With an area tag chosen, the distance is recomputed from the intent position
				// (currentLongitude, currentLatitude) to the hotel's stored coordinates. It
				// replaces the text set above and is likewise blanked above 200.
				if (!tagId.equals("") && !tagId.equals("-2")) {
					Double longitude = item.getDouble("Longitude");
					Double latitude = item.getDouble("Latitude");
					DebugLog2.logDebug("HotelListActivity_",
							"酒店经wei度:" + longitude + "," + latitude);
					Double realDis = DistanceUtil.calculateDistance(currentLongitude, currentLatitude, longitude, latitude);
					DebugLog2.logDebug("HotelListActivity_",
							"当前经wei度:" + currentLongitude + "," + currentLatitude);
					DebugLog2.logDebug("HotelListActivity_",
							"当前距离:" + realDis);
					if (locationMode == 1) {
						distance = getString(R.string.distance_jumubiao) + realDis + getString(R.string.distance_gongli);
					} else {
						distance = getString(R.string.distance_junin)
								+ realDis + getString(R.string.distance_gongli);
						if (!tagId.equals("")) {
							distance = getString(R.string.distance_jumubiao)
									+ realDis + getString(R.string.distance_gongli);
						}
					}
					if (realDis > 200) {
						distance = "";
					}
				}
				holder.distanceText.setText(distance);
				if (item.getInt("Ensure") == 1) {
					holder.ybText.setVisibility(View.VISIBLE);

				} else {
					holder.ybText.setVisibility(View.GONE);
				}
				// A cashback hotel shows the cashback badge and at most one holiday badge chosen
				// by App.holidayType: 1 and 2 each pick one badge, and any other value hides both.
				if (item.getInt("ReturnCash") > 0) {
					holder.bazheImage.setVisibility(View.VISIBLE);
					if (App.holidayType == 0) {
						holder.zhongqiuImage.setVisibility(View.GONE);
						holder.guoqingImage.setVisibility(View.GONE);
					} else if (App.holidayType == 1) {
						holder.zhongqiuImage.setVisibility(View.VISIBLE);
						holder.guoqingImage.setVisibility(View.GONE);
					} else if (App.holidayType == 2) {
						holder.zhongqiuImage.setVisibility(View.GONE);
						holder.guoqingImage.setVisibility(View.VISIBLE);
					} else {
						holder.zhongqiuImage.setVisibility(View.GONE);
						holder.guoqingImage.setVisibility(View.GONE);
					}

				} else {
					holder.bazheImage.setVisibility(View.GONE);
					holder.zhongqiuImage.setVisibility(View.GONE);
					holder.guoqingImage.setVisibility(View.GONE);
				}
				// IsYiYuan is optional. When it is absent, the badge keeps whatever visibility the
				// recycled row already had.
				if (item.has("IsYiYuan")) {
					Boolean isYiyuan = Boolean.valueOf(item.getBoolean("IsYiYuan"));
					if (isYiyuan) {
						holder.lingliImage.setVisibility(View.VISIBLE);
					} else {
						holder.lingliImage.setVisibility(View.GONE);
					}
				}
				if (item.has("Activity")) {//是否有礼包
					String hasLibao = item.getString("Activity");
					if (hasLibao.equals("1")) {
						holder.libaoImage.setVisibility(View.GONE);
					} else {
						holder.libaoImage.setVisibility(View.GONE);
					}
				}

			} catch (JSONException jsone) {
				DebugLog2.logDebug("HotelListActivity", jsone.toString());
			} catch (OutOfMemoryError oute) {
				DebugLog2.logDebug("HotelListActivity", oute.toString());
				loadImage(currentImageUrl, holder.hotelImage);
			}
			return view2;
		}
	}

	/**
	 * Cached child views of one row. The holder is stored as the row's tag so getView can skip
	 * findViewById when the row is reused.
	 */
	private class HotelItemHolder {
		LinearLayout itemLayout;
		ImageView hotelImage;
		TextView nameText;
		ImageView gradeImage;
		TextView areaText;
		TextView priceText;
		TextView distanceText;
		TextView gradeText;
		TextView commentText;
		TextView addressText;
		ImageView nameImage;
		ImageView bazheImage;
		ImageView zhongqiuImage;
		ImageView guoqingImage;
		ImageView lingliImage;
		ImageView libaoImage;
		LinearLayout impressLayout;
		ImageView likeImage;
		ImageView recommendImage;
		TextView tjText;
		TextView ybText;
	}

	/**
	 * Animates the dim background and the filter panel out, then turns the arrow of the header
	 * that opened the panel back down. sortType keeps its value.
	 */
	private void hideConditionPanel() {
		viewAnimator.fadeOut(blackBgLayout, 500L, 0L);
		viewAnimator.slideOutToTop(conditionLayout, 2, 400L, 0L);
		conditionLayout.setVisibility(View.GONE);
		if (sortType == 1) {
			rotateArrowDown(sortHeadImage);
		} else if (sortType == 2) {
			rotateArrowDown(priceHeadImage);
		} else if (sortType == 3) {
			rotateArrowDown(areaHeadImage);
		}
	}

	/**
	 * Applies the price range and type chosen in the type panel and starts a fresh search. For
	 * example, indices 1 and 5 give the header "[50-不限]" followed by the type text, with minPrice
	 * "50" and maxPrice "9999".
	 */
	private void submitTypeFilter() {
		String label = "[" + priceLabels[priceLowIndex] + "-" + priceLabels[priceHighIndex] + "]";
		minPrice = priceValues[priceLowIndex];
		maxPrice = priceValues[priceHighIndex];
		hotelClass = typeCode;
		showLoadingDialog();
		new Thread(searchRunnable).start();
		priceHeadText.setText(label + " / " + typeText);
		priceHeadText.setTextColor(getResources().getColor(R.color.green_little_index));
		priceHeadImage.setImageDrawable(getDrawable(R.drawable.icon_hotel_tab_down_select));
	}

	/**
	 * Returns the hour of the day, 0 to 23, from the device clock using the "HH" pattern.
	 */
	private int getCurrentHour() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		return Integer.parseInt(sdf.format(new Date(System.currentTimeMillis())));
	}

	/**
	 * Loads App's check-in and check-out strings into calendars and redraws both date labels.
	 * updateCheckInDate may move the check-out date, which is why it runs before
	 * updateCheckOutDate.
	 */
	private void initDates() {
		DebugLog2.logDebug("HotelListActivity", "inidate");
		checkInCalendar = DateUtil.parseIsoDate(App.checkInDate);
		todayCalendar = Calendar.getInstance();
		getCurrentHour();
		checkOutCalendar = DateUtil.parseIsoDate(App.checkOutDate);
		updateCheckInDate();
		updateCheckOutDate();
	}

	/**
	 * Writes both calendars back to App and keeps the stay between 1 and 28 nights. A check-out on
	 * or before check-in, or more than 28 nights later, becomes the day after check-in. Calendar
	 * is lenient by default, so day + 1 rolls over month ends: 31 January becomes 1 February.
	 */
	private void updateCheckInDate() {
		DebugLog2.logDebug("HotelListActivity", "updateInDate");
		App.checkInDate = DateUtil.formatIsoDate(checkInCalendar);
		App.checkOutDate = DateUtil.formatIsoDate(checkOutCalendar);
		int daysBetween = DateUtil.daysBetween(checkInCalendar, checkOutCalendar);
		if (daysBetween <= 0 || daysBetween > 28) {
			checkOutCalendar.set(Calendar.YEAR, checkInCalendar.get(Calendar.YEAR));
			checkOutCalendar.set(Calendar.MONTH, checkInCalendar.get(Calendar.MONTH));
			checkOutCalendar.set(Calendar.DATE, checkInCalendar.get(Calendar.DATE) + 1);
			updateCheckOutDate();
		}

		String hotelCheckInDay1 = DateUtil.formatChineseDate(checkInCalendar);
		checkInText.setText(hotelCheckInDay1);
		String hotelCheckInDay = App.checkInDate.substring(5);
		checkInShortText.setText(hotelCheckInDay);
		daysBetween = DateUtil.daysBetween(checkInCalendar, checkOutCalendar);
		nightsText.setText("共" + daysBetween + "晚");
	}

	/**
	 * Writes the check-out calendar to App and refreshes the long label, the short label and the
	 * night count.
	 */
	private void updateCheckOutDate() {
		App.checkOutDate = DateUtil.formatIsoDate(checkOutCalendar);
		String hotelCheckOutDay1 = DateUtil.formatChineseDate(checkOutCalendar);
		checkOutText.setText(hotelCheckOutDay1);
		String hotelCheckOutDay = App.checkOutDate.substring(5);
		checkOutShortText.setText(hotelCheckOutDay);
		int daysBetween = DateUtil.daysBetween(checkInCalendar, checkOutCalendar);
		nightsText.setText("共" + daysBetween + "晚");
	}

	/**
	 * The dim backdrop fades in while the date panel slides down from the top.
	 */
	private void showDatePanel() {
		viewAnimator.fadeIn(dateBackdropLayout, 500L, 0L);
		viewAnimator.slideInFromTop(datePanelLayout, 8, 500L, 0L);
	}

	private void hideDatePanel() {
		viewAnimator.fadeOut(dateBackdropLayout, 500L, 0L);
		viewAnimator.slideOutToTop(datePanelLayout, 8, 500L, 0L);
	}

	/**
	 * First half of the list/map flip. It rotates contentLayout about its centre from fromDegrees
	 * to toDegrees in 300 ms. When it ends, FlipAnimationListener posts a FlipRunnable that swaps
	 * the visible layout and plays the second half. Any exception here sends the user to the home
	 * screen.
	 */
	private void startFlipAnimation(int direction, float fromDegrees, float toDegrees) {
		try {
			final float centerX = contentLayout.getWidth() / 2.0f;
			final float centerY = contentLayout.getHeight() / 2.0f;
			final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, 310.0f, true);
			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new FlipAnimationListener(direction));
			contentLayout.startAnimation(rotation);
		} catch (Exception e) {
			App.openHomeActivity(this);
		}
	}

	/**
	 * Second half of the flip. A direction above -1 returns to the list, rotating from 90 to 0
	 * degrees, and reattaches the scroll listener. A direction of -1 shows the map, rotating from
	 * 270 to 360 degrees, and detaches the listener so the hidden list cannot trigger load-more.
	 */
	private final class FlipRunnable implements Runnable {
		private final int direction;

		public FlipRunnable(int direction) {
			this.direction = direction;
		}

		@Override
		public void run() {
			final float centerX = contentLayout.getWidth() / 2.0f;
			final float centerY = contentLayout.getHeight() / 2.0f;
			final Rotate3dAnimation rotation;

			if (direction > -1) {
				hotelListView.requestFocus();
				hotelListView.setOnScrollListener(listScrollListener);
				listLayout.setVisibility(View.VISIBLE);
				mapContentLayout.setVisibility(View.GONE);
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			} else {
				hotelListView.setOnScrollListener(null);
				listLayout.setVisibility(View.GONE);
				mapContentLayout.setVisibility(View.VISIBLE);
				mapContentLayout.requestFocus();

				rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			contentLayout.startAnimation(rotation);
		}
	}

	/**
	 * Posting to contentLayout runs the swap after the finished animation's callback has returned.
	 */
	private final class FlipAnimationListener implements Animation.AnimationListener {
		private final int direction;

		private FlipAnimationListener(int direction) {
			this.direction = direction;
		}

		@Override
		public void onAnimationEnd(Animation unused) {
			contentLayout.post(new FlipRunnable(direction));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Binds the header row's three tabs. Codes 1, 2 and 3 open the sort panel, the price/type
	 * panel and the area panel through onSortHeaderClick.
	 */
	private void bindSortHeader(View topLine) {
		sortHeadText = (TextView) topLine.
				findViewById(R.id.tv_list_head_sort);
		priceHeadText = (TextView) topLine.
				findViewById(R.id.tv_list_head_price);
		areaHeadText = (TextView) topLine.
				findViewById(R.id.tv_list_head_area);
		sortHeadImage = (ImageView) topLine.
				findViewById(R.id.img_list_head_sort);
		priceHeadImage = (ImageView) topLine.
				findViewById(R.id.img_list_head_price);
		areaHeadImage = (ImageView) topLine.
				findViewById(R.id.img_list_head_area);

		LinearLayout lineSort = (LinearLayout) topLine.findViewById(R.id.line_list_head_sort);
		LinearLayout linePrice = (LinearLayout) topLine.findViewById(R.id.line_list_head_price);
		LinearLayout lineArea = (LinearLayout) topLine.findViewById(R.id.line_list_head_area);

		lineSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSortHeaderClick(1);
			}
		});
		linePrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSortHeaderClick(2);
			}
		});
		lineArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSortHeaderClick(3);
			}
		});
	}

	/**
	 * Passes the whole hotel JSON, the current city name and the hotel id as extras. Any failure
	 * is only logged.
	 */
	private void openHotelDetail(JSONObject item) {
		intent = new Intent(HotelListActivity.this, HotelDetailsRoomsActivity.class);
		try {
			String hotelid = item.getString("HotelId");
			Bundle cityName = new Bundle();
			cityName.putString("hoteldata", item.toString());
			DebugLog2.logTransition("HotelListActivity",
					this.cityName);
			cityName.putString("cityname", this.cityName);
			cityName.putString("hotelid", hotelid);
			intent.putExtras(cityName);
			startActivity(intent);
		} catch (Exception e) {
			DebugLog2.logDebug("HotelListActivity_to_detail", e.toString());
		}
	}

	private void clearSortedHotels(JSONArray hotelJSONArr) {

	}

	/**
	 * Adds cityname to the hotel, moves the hotel to the front of the stored browsing history,
	 * then opens its details. Any failure sends the user to the home screen.
	 */
	private void onHotelItemClick(JSONObject item) {
		DebugLog2.logDebug("HotelListActivity_item_click", "1");
		try {
			item.put("cityname", cityName);
			String existingHistory = AppPrefs.getHistory(this);
			// History is a comma-joined list of hotel JSON strings, newest first. A leading comma
			// is added so a match always has one before it, and that comma is removed together
			// with the old copy. For example, with history "A,B" and a click on B: ",A,B" finds B
			// at index 3, part1 is ",A" and part2 is "", giving "B,A". Only an identical JSON
			// string counts as the same entry.
			if (existingHistory.equals("")) {
				existingHistory = "";
			} else {
				existingHistory = "," + existingHistory;
				String newHistoryItem = item.toString();
				int oldHistoryItemIndex = existingHistory.indexOf(newHistoryItem);
				if (oldHistoryItemIndex > 0) {
					// 去掉已有的同一条记录
					String part1 = existingHistory.substring(0, oldHistoryItemIndex - 1);
					String part2 = existingHistory.substring
							(oldHistoryItemIndex + newHistoryItem.length(), existingHistory.length());
					DebugLog2.logDebug("HotelListActivity", part1);
					DebugLog2.logDebug("HotelListActivity", part2);
					existingHistory = part1 + part2;
				}
			}
			// With empty history the result is just this hotel, with no trailing comma.
			String newHistory = item.toString() + existingHistory;
			AppPrefs.saveHistory(HotelListActivity.this, newHistory);
			DebugLog2.logDebug("HotelListActivity_item_click", "3");
			openHotelDetail(item);
			DebugLog2.logDebug("HotelListActivity_item_click", "4");
		} catch (Exception ex) {
			App.openHomeActivity(this);
		}
	}

	//点击顶部通用筛选条件
	private void onSortHeaderClick(int code) {
		// Clicking the header whose panel is open closes the panel. Clicking another header while
		// the panel is open turns the old arrow down and swaps the content without animating the
		// panel. With the panel closed, the content is set and the panel animates in. Each panel
		// is inflated on first use and kept afterwards.
		if (conditionLayout.getVisibility() == (View.VISIBLE)) {
			if (code == 1) {
				if (sortType == 1) {
					hideConditionPanel();
					return;
				} else if (sortType == 2) {
					rotateArrowDown(priceHeadImage);
				} else if (sortType == 3) {
					rotateArrowDown(areaHeadImage);
				}
				if (sortView == null) {
					initSortView();
				}
				showConditionView(sortView);
				sortType = 1;
				rotateArrowUp(sortHeadImage);
			} else if (code == 2) {
				if (sortType == 2) {
					hideConditionPanel();
					return;
				} else if (sortType == 1) {
					rotateArrowDown(sortHeadImage);
				} else if (sortType == 3) {
					rotateArrowDown(areaHeadImage);
				}
				if (typeView == null) {
					initTypeView();
				}
				showConditionView(typeView);
				sortType = 2;
				rotateArrowUp(priceHeadImage);
			} else if (code == 3) {
				if (sortType == 3) {
					hideConditionPanel();
					return;
				} else if (sortType == 1) {
					rotateArrowDown(sortHeadImage);
				} else if (sortType == 2) {
					rotateArrowDown(priceHeadImage);
				}
				if (areaView == null) {
					initAreaView();
				}
				showConditionView(areaView);
				sortType = 3;
				rotateArrowUp(areaHeadImage);
			}
		} else {
			if (code == 1) {
				if (sortView == null) {
					initSortView();
				}
				showConditionView(sortView);
				showConditionPanel();
				sortType = 1;
				rotateArrowUp(sortHeadImage);
			} else if (code == 2) {
				if (typeView == null) {
					initTypeView();
				}
				showConditionView(typeView);
				showConditionPanel();
				sortType = 2;
				rotateArrowUp(priceHeadImage);
			} else if (code == 3) {
				if (areaView == null) {
					initAreaView();
				}
				showConditionView(areaView);
				showConditionPanel();
				sortType = 3;
				rotateArrowUp(areaHeadImage);
			}
		}
	}

	/**
	 * The panel holds one view at a time, so the previous one is removed first.
	 */
	private void showConditionView(View view) {
		conditionLayout.removeAllViews();
		conditionLayout.addView(view);
	}

	/**
	 * 180 degrees points the arrow up while its panel is open; rotateArrowDown returns it to 0.
	 */
	private void rotateArrowUp(ImageView imageView) {
		imageView.animate().rotation(180);
	}

	private void rotateArrowDown(ImageView imageView) {
		imageView.animate().rotation(0);
	}

	private void showConditionPanel() {
		viewAnimator.fadeIn(blackBgLayout, 500L, 0L);
		viewAnimator.slideInFromTop(conditionLayout, 2, 400L, 0L);
	}

	/**
	 * Leaves checkInDaysArray referring to the given array; no copy is made.
	 */
	private void setHotelsArray(JSONArray checkOutDaysJSONArray) {
		if (checkInDaysArray != null && checkInDaysArray.length() > 0) {
			checkInDaysArray = new JSONArray();
		}
		checkInDaysArray = checkOutDaysJSONArray;
	}

	/**
	 * Called from onCreate after setContentView. Reads the search from the intent (city, keywords,
	 * codes, prices, tag and an optional position), then builds the views, shows the loading
	 * dialog and starts the first search. initViews runs only after inquireType, localCityFlag and
	 * currentAddress are set, because it reads them. The dialog is shown before the search so
	 * hotelQueryService exists when message 4 starts the count query.
	 */
	private void parseIntentExtras() {
		intent = getIntent();
		final Bundle bundle = intent.getExtras();
		cityName = bundle.getString("check_in_city");
		keywords = bundle.getString("key_words");
		try {
			// Keywords are encoded once here because searchRunnable inserts them into the query
			// unescaped.
			keywords = URLEncoder.encode(keywords, "UTF-8");
			if (bundle.containsKey("tagid")) {
				tagId = bundle.getString("tagid");
				tagName = bundle.getString("tagname");
			}
			if (bundle.containsKey("lng")) {
				//是否带上当前经纬度
				hasLocation = 1;
				// A missing position ("", "0" or "0.0") falls back to the destination coordinates
				// with locationMode 0. Otherwise lng and lat are parsed and locationMode is 1.
				if (bundle.getString("lng").equals("") || bundle.getString("lng").equals("0") || bundle.getString("lng").equals("0.0")) {
					locationMode = 0;
					currentLongitude = App.destLongitude;
					currentLatitude = App.destLatitude;
					DebugLog2.logDebug("HotelListActivity_show0,本地经度", "" + currentLongitude);
				} else {
					locationMode = 1;
					currentLongitude = Double.parseDouble(bundle.getString("lng"));
					currentLatitude = Double.parseDouble(bundle.getString("lat"));
					DebugLog2.logDebug("HotelListActivity_show1,当前经度", "" + currentLongitude);
				}

			}
			if (bundle.containsKey("queryHotelType")) {
				queryHotelType = bundle.getString("queryHotelType");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cityCode = bundle.getString("CITY_CODE");
		provinceCode = bundle.getString("PRO_CODE");
		// getInt returns 0 when the extra is absent, which the query code treats like any type
		// other than 1, that is, as an around search.
		inquireType = bundle.getInt("inquire_type");

		hotelClass = bundle.getString("hotelclass");
		minPrice = bundle.getString("minprice");
		maxPrice = bundle.getString("maxprice");
		currentAddress = bundle.getString("dangqiandizhi");
		String localCityName = AppPrefs.getLocation(this);
		DebugLog2.logDebug("HotelListActivity",
				"搜索：" + cityName + ",本地：" + localCityName);
		// Decides localCityFlag by comparing the searched city with the location saved in
		// AppPrefs.
		if (cityName.equals(localCityName)) {
			localCityFlag = 1;
		} else {
			localCityFlag = 0;
		}
		// City searches clear any tag, and type 2 uses "-2", which getView treats like no tag.
		// initViews, called next, may set tagId again from an area search in the intent.
		switch (inquireType) {
			case 1:// 按当前城市搜索
				tagId = "";
				break;
			case 2:
				tagId = "-2";
				break;
		}
		initViews();
		setupPlaceholder();
		getNetworkType();
		isLoggedIn = AppPrefs.hasLogined(this);
		// The rest card is read only when the user is logged in; otherwise restCard stays empty in
		// every query.
		if (isLoggedIn) {
			restCard = App.appConfig.restCard;
		}
		contentLayout.setPersistentDrawingCache(1);
		cityNameText.setText(cityName);
		checkInOutTimeText.setText(String.format(getString(R.string.check_in_and_departure_time), App.checkInDate,
				App.checkOutDate));
		showLoadingDialog();
		// The first search starts before initDates; it reads App's date strings directly, not the
		// calendars.
		new Thread(searchRunnable).start();
		initDates();
	}

	/**
	 * Finds and wires every view. It must run after parseIntentExtras has filled cityName,
	 * inquireType, localCityFlag and currentAddress.
	 */
	private void initViews() {
		cityNameText = (TextView) findViewById(R.id.hotel_view_city_name);
		checkInOutTimeText = (TextView) findViewById(R.id.check_in_and_departure_time);
		hotelsCountText = (TextView) findViewById(R.id.hotels_count);
		hotelListView = (ListView) findViewById(R.id.lv_hotels_list);
		hotelListView.setDivider(null);
		noHotelsText = (TextView) findViewById(R.id.no_hotels_tv);
		listBottomLayout = (LinearLayout) findViewById(R.id.list_bottom_layout);
		checkOutShortText = (TextView) findViewById(R.id.tv_list_top_lidian);
		checkInShortText = (TextView) findViewById(R.id.tv_list_top_ruzhu);
		dateLayout = (LinearLayout) findViewById(R.id.line_list_top_riqi);
		keywordsEdit = (EditText) findViewById(R.id.etv_list_top_keywords);
		ImageButton backImgBtn = (ImageButton) findViewById(R.id.btn_list_back);
		backImgBtn.setOnClickListener(this);
		checkInText = (TextView) findViewById(R.id.tv_hotel_ruzhu);
		checkOutText = (TextView) findViewById(R.id.tv_hotel_lidian);
		nightsText = (TextView) findViewById(R.id.tv_hotel_gongjiwan);
		checkInLayout = (LinearLayout) findViewById(R.id.line_hotel_ruzhu);
		checkOutLayout = (LinearLayout) findViewById(R.id.line_hotel_lidian);

		dateBackdropLayout = (LinearLayout) findViewById(R.id.line_black_date);
		datePanelLayout = (LinearLayout) findViewById(R.id.line_list_date_panel);
		dateSureButton = (Button) findViewById(R.id.btn_date_sure);


		checkInLayout.setOnClickListener(this);
		checkOutLayout.setOnClickListener(this);
		dateBackdropLayout.setOnClickListener(this);
		dateSureButton.setOnClickListener(this);
		historyButton = (ImageView) findViewById(R.id.img_hotels_jilu);
		scrollTopImage = (ImageView) findViewById(R.id.img_list_scroll_top);
		historyButton.setOnClickListener(this);

		scrollTopImage.setOnClickListener(this);
		ImageView historyNewButton = (ImageView) findViewById(R.id.img_list_history_new);
		historyNewButton.setOnClickListener(this);
		cityNameTv = (TextView) findViewById(R.id.tv_list_city_name);
		cityNameTv.setOnClickListener(this);
		cityNameTv.setText(cityName);
		conditionLayout = (LinearLayout) findViewById(R.id.line_list_condition);
		viewAnimator = new AnimationHelper();
		try {
			String showCheckInText = App.checkInDate.substring(5);
			checkInShortText.setText(showCheckInText);
			String showCheckOutText = App.checkOutDate.substring(5);
			checkOutShortText.setText(showCheckOutText);
			dateLayout.setOnClickListener(this);
			tagsLayout = (LinearLayout) findViewById(R.id.line_list_tags);
			tagSelection = 0;
			tagRadioGroup = (RadioGroup) findViewById(R.id.rdg_hotel_tags);
			tagRadioGroupSecond = (RadioGroup) findViewById(R.id.rdg_hotel_tagst);
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				keywordsFromIntent = bundle.getString("key_words");
			}
			// The raw text from the intent is shown with the cursor at its end; the encoded copy
			// is kept in keywords.
			if (!keywordsFromIntent.equals("")) {
				keywordsEdit.setText(keywordsFromIntent);
				//光标定位
				keywordsEdit.setSelection(keywordsFromIntent.length());
			}
			//搜索区域中
			if (bundle.containsKey("areawords")) {
				// An area search from the intent brings its label, an optional area id and a tag
				// id. Further down, a non-empty area id replaces the tag.
				areaWords = bundle.getString("areawords");
				if (intent.getExtras().containsKey("areaid_search")) {
					areaIdSearch = bundle.getString("areaid_search");
				}
				if (intent.getExtras().containsKey("tagid")) {
					tagId = bundle.getString("tagid");
				}
			}
		} catch (Exception e) {
			DebugLog2.logDebug("HotelListActivity_initView", e.toString());
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keywordsEdit.getWindowToken(), 0);
		// Enter on key-down reads the edit text, URL-encodes it and starts a fresh search.
		// Returning true consumes the key so it is not handled a second time.
		keywordsEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				DebugLog2.logDebug("HotelListActivity", "keyCode:" + i + ",action:" + keyEvent.getAction());
				if ((KeyEvent.KEYCODE_ENTER == i) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
					keywords = keywordsEdit.getText().toString();
					try {
						keywords = URLEncoder.encode(keywords, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					showLoadingDialog();
					new Thread(searchRunnable).start();

					return true;
				}
				return false;
			}
		});
		// A tap on the field opens HotelSearchActivity under request 107 with the city and the raw
		// text. onActivityResult takes the returned keywords from there.
		keywordsEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent searchIntent = new Intent(HotelListActivity.this, HotelSearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("CITY_CODE", cityCode);
				bundle.putString("keywords", keywordsEdit.getText().toString());
				bundle.putString("check_in_city", cityName);
				searchIntent.putExtras(bundle);
				startActivityForResult(searchIntent, 107);
			}
		});
		final WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		screenHeight = display.getHeight();

		// Same history update as onHotelItemClick, but reading the hotel from the adapter item at
		// the clicked position.
		hotelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject obj = new JSONObject();
				DebugLog2.logDebug("HotelListActivity_item_click", "1");
				try {
					obj = new JSONObject(parent.getItemAtPosition(position).toString());
					obj.put("cityname", cityName);
					DebugLog2.logDebug("HotelListActivity_hotel", obj.toString());
					DebugLog2.logDebug("HotelListActivity_item_click", "2");
					String existingHistory = AppPrefs.getHistory(HotelListActivity.this);
					if (existingHistory.equals("")) {
						existingHistory = "";
					} else {
						existingHistory = "," + existingHistory;
						String newHistoryItem = obj.toString();
						int oldHistoryItemIndex = existingHistory.indexOf(newHistoryItem);
						if (oldHistoryItemIndex > 0) {
							// 去掉已有的同一条记录
							String part1 = existingHistory.substring(0, oldHistoryItemIndex - 1);
							String part2 = existingHistory.substring
									(oldHistoryItemIndex + newHistoryItem.length(), existingHistory.length());
							DebugLog2.logDebug("HotelListActivity", part1);
							DebugLog2.logDebug("HotelListActivity", part2);
							existingHistory = part1 + part2;
						}
					}
					String newHistory = obj.toString() + existingHistory;
					AppPrefs.saveHistory(HotelListActivity.this, newHistory);
					DebugLog2.logDebug("HotelListActivity_item_click", "3");
					openHotelDetail(obj);
					DebugLog2.logDebug("HotelListActivity_item_click", "4");
				} catch (Exception ex) {
					App.openHomeActivity(HotelListActivity.this);
				}
			}
		});
		hotelListView.setOnScrollListener(listScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// The scroll-to-top button appears once the first visible row is past 50.
				if (firstVisibleItem > 50) {
					scrollTopImage.setVisibility(View.VISIBLE);
				} else {
					scrollTopImage.setVisibility(View.GONE);
				}

				if (firstVisibleItem > lastScrollTop || firstVisibleItem < lastScrollTop) {
					lastScrollTop = firstVisibleItem;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// 当不滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
						// 判断滚动到底部
						isScrolling = false;
						// Load-more starts only when scrolling stops with the last row, the
						// footer, visible. It also needs a first page to exist (page > 1), more
						// data to be possible and no load pending. canLoadMore is cleared first so
						// repeated idle events do not start a second load.
						if (hotelListView.getLastVisiblePosition() == (hotelListView.getCount() - 1)
								&& page > 1 && !noMoreData && canLoadMore) {
							canLoadMore = false;
							new Thread(loadMoreRunnable).start();
						}

						if (hotelListView.getFirstVisiblePosition() != 0) {
							hotelListView.getFirstVisiblePosition();
						}
						break;
					}
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						isScrolling = true;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						isScrolling = false;
						break;
				}
			}
		});
		hotelListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});

		new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headInflater = LayoutInflater.from(this);
		View tagsHeadLayout = headInflater.inflate(R.layout.list_tags_head, null);
		headTagRadioGroup = (RadioGroup) tagsHeadLayout.findViewById(R.id.rdg_hotel_tags);
		headTagRadioGroupSecond = (RadioGroup) tagsHeadLayout.findViewById(R.id.rdg_hotel_tagst);
		nearbyText = (TextView) tagsHeadLayout.findViewById(R.id.tv_list_nearby);
		// For the local city the label shows the current address when there is one, otherwise the
		// city name. A tag name from the intent overrides both.
		if (localCityFlag == 1) {
			if (!currentAddress.equals("")) {
				nearbyText.setVisibility(View.VISIBLE);
				currentAddress = String.format(getString(R.string.hotel_list_dangqian), currentAddress);
				nearbyText.setText(currentAddress);
			} else {
				nearbyText.setText(String.format(getString(R.string.hotel_list_dangqian), cityName));
			}
			nearbyText.setVisibility(View.VISIBLE);
		} else {
			nearbyText.setVisibility(View.VISIBLE);
			nearbyText.setText(String.format(getString(R.string.hotel_list_dangqian), cityName));
		}
		try {
			if (intent.getExtras().containsKey("tagid"))
				nearbyText.setText(String.format(getString(R.string.hotel_list_dangqian), tagName));
		} catch (Exception e) {
		}
		headInflater.inflate(R.layout.list_sorts_head, null);
		LinearLayout listheadLayout = (LinearLayout) findViewById(R.id.line_list_lv_head);
		LinearLayout listsortheadLayout = (LinearLayout) findViewById(R.id.line_list_sort);
		View view = LayoutInflater.from(this).inflate(R.layout.list_sorts_head, null);
		bindSortHeader(view);
		// Only city searches show the sort header. Type 2 sorts by sortBy 3 with sortDir 0
		// instead, and because this runs before the first search starts, that query already uses
		// it.
		if (inquireType == 1) {
			listsortheadLayout.removeAllViews();
			listsortheadLayout.addView(view);
		} else if (inquireType == 2) {
			sortBy = 3;
			sortDir = 0;
		}
		// An area label from the intent goes into the area header. An area id from the intent
		// becomes areaId and clears tagId.
		if (!areaWords.equals("")) {
			areaHeadText.setText(areaWords);
			areaHeadText.setTextColor(getResources().getColor(R.color.green_little_index));
			areaHeadImage.setImageDrawable(getDrawable(R.drawable.icon_hotel_tab_down_select));
			if (!areaIdSearch.equals("")) {
				areaId = areaIdSearch;
				tagId = "";
			}
			DebugLog2.logDebug("HotelListActivity", "tvHeadArea-1" + areaWords + ",id:" + areaId);
		}

		inflater = LayoutInflater.from(this);
		View moreLayoutView = inflater.inflate(R.layout.inquires_more_hotels, null);
		footerProgressBar = (ProgressBar) moreLayoutView
				.findViewById(R.id.inquires_more_hotels_progress);
		footerProgressBarLeft = (ProgressBar) moreLayoutView
				.findViewById(R.id.pgb_more_left);
		footerLoadingText = (TextView) moreLayoutView
				.findViewById(R.id.inquires_more_hotels_text);
		footerLoadingAt = (TextView) moreLayoutView
				.findViewById(R.id.inquiring_more_hotels_at);
		footerLayout = (RelativeLayout) moreLayoutView
				.findViewById(R.id.inquires_more_layout);
		footerLayout.setOnClickListener(this);
		footerCutLine = (TextView) moreLayoutView
				.findViewById(R.id.inquires_cut_line);
		// The footer holds the load-more indicators that the handler messages show and hide.
		hotelListView.addFooterView(moreLayoutView);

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
		hotelViewLayout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));

		if (inquireType == 1) {
			hotelListView.requestFocus();
		}

		// The activity starts on the list; the map layout stays hidden until the map button flips
		// to it.
		listLayout.setVisibility(View.VISIBLE);
		mapContentLayout.setVisibility(View.GONE);

		mapToggleButton.setImageResource(R.drawable.map_top_icon_map);
		isMapMode = false;

		screenLayout = (LinearLayout) findViewById(R.id.screen_layout);
		screenLayout.setOnClickListener(this);
		sortLayout = (LinearLayout) findViewById(R.id.sort_layout);
		sortLayout.setOnClickListener(this);
		priceSortLayout = (LinearLayout) findViewById(R.id.line_sort_price);
		priceSortLayout.setOnClickListener(this);
		areaSortLayout = (LinearLayout) findViewById(R.id.line_sort_quyu);
		areaSortLayout.setOnClickListener(this);
		needMoreLayout = (LinearLayout) findViewById(R.id.need_more_layout);
		needMoreLayout.setOnClickListener(this);
		needMoreText = (TextView) findViewById(R.id.need_more_txt);
		// The bottom button stays unclickable until message 8 finds a full page.
		needMoreLayout.setClickable(false);
		blackBgLayout = (LinearLayout) findViewById(R.id.line_hotel_black_bg);
		typeLayout = (LinearLayout) findViewById(R.id.line_hotel_leixing);
		blackBgLayout.setOnClickListener(this);
	}

	private void setupPlaceholder() {
	}

	/**
	 * Also creates hotelQueryService on first use. The dialog is built again after each dismiss,
	 * because dismissLoadingDialog drops it. Its close icon and cancel handler set isCancelled,
	 * making the handler ignore the reply, only during a load-more or nearby search.
	 */
	private void showLoadingDialog() {
		if (hotelQueryService == null) {
			hotelQueryService = HotelInquiresNet.getInstance();
		}
		if (loadingDialog == null) {
			loadingDialog = new ScaledDialog(HotelListActivity.this, R.layout.solravik_loading_dialog,
					R.style.FullHeightDialog);
			TextView infoText = (TextView) loadingDialog.findViewById(R.id.load_info_text);
			infoText.setText(StringUtil.getLoadingTips(this));
			ImageView closeDialogIcon = (ImageView) loadingDialog.findViewById(R.id.close_dialog_icon);
			closeDialogIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isLoadingMore || isNearbySearch) {
						isCancelled = true;
						dismissLoadingDialog();
					}
				}
			});
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (isLoadingMore || isNearbySearch) {
						isCancelled = true;
						dismissLoadingDialog();
					}
				}
			});
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}
		loadingDialog.show();
	}

	/**
	 * Marks a client-side sort as pending. If the dialog is created here, closing or cancelling it
	 * clears isSortLoading so message 10 discards the sorted copy.
	 */
	private void showSortLoadingDialog() {
		isSortLoading = true;
		if (loadingDialog == null) {
			loadingDialog = new ScaledDialog(HotelListActivity.this, R.layout.solravik_loading_dialog,
					R.style.FullHeightDialog);
			TextView infoText = (TextView) loadingDialog.findViewById(R.id.load_info_text);
			infoText.setText(StringUtil.getLoadingTips(this));
			ImageView closeDialogIcon = (ImageView) loadingDialog.findViewById(R.id.close_dialog_icon);
			closeDialogIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isSortLoading = false;
					dismissLoadingDialog();
				}
			});
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					isSortLoading = false;
					dismissLoadingDialog();
				}
			});
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}
		loadingDialog.show();
	}

	/**
	 * Also hides the date backdrop, so a search started from the date panel removes that dim
	 * background when it ends. Repeated calls find loadingDialog null and only hide the backdrop.
	 */
	void dismissLoadingDialog() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			dateBackdropLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			DebugLog2.logDebug("HotelListActivity", e.toString());
		}
	}

	/**
	 * The no-title feature has to be requested before the content view is set, and
	 * parseIntentExtras needs the layout in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_list_new);

		DebugLog2.logDebug("HotelListActivity", "onCreate");
		AppManager.getInstance().addActivity(this);
		parseIntentExtras();
	}

	@Override
	protected void onDestroy() {
		cancelRequests();
		super.onDestroy();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onPause() {
		com.umeng.analytics.MobclickAgent.onPause(this);

		if (hotelsArray != null && imageCache != null) {
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		com.umeng.analytics.MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Wi-Fi gives 1. Mobile gives 3 when the extra info is "cmnet" in any case and 2 for other
	 * non-empty extra info. No active network, empty extra info or any other type keeps the
	 * previous value.
	 */
	public int getNetworkType() {
		ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();

		if (networkInfo == null) {
			// 没有可用网络时沿用上一次的类型
			return networkType;
		}

		int type = networkInfo.getType();

		if (type == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();

			if (extraInfo != null && !extraInfo.equals("")) {
				networkType = extraInfo.toLowerCase().equals("cmnet") ? 3 : 2;
			}
		} else if (type == ConnectivityManager.TYPE_WIFI) {
			networkType = 1;
		}

		return networkType;
	}

	/**
	 * Dispatches the fixed buttons by view id. The date confirm and the sort choices start fresh
	 * searches. The footer and the bottom button request the next page. The list/map button plays
	 * the flip in the matching direction.
	 */
	@Override
	public void onClick(View v) {
		Thread t1;
		switch (v.getId()) {
			case R.id.btn_date_sure:
				showLoadingDialog();
				t1 = new Thread(searchRunnable);
				t1.start();
				break;
			case R.id.btn_list_back:
				finish();
				break;
			case R.id.center_layout:
				toggleMap();
				break;
			case R.id.img_hotels_jilu:
				intent = new Intent(HotelListActivity.this,
						HotelHistoryActivity.class);
				startActivity(intent);
				break;
			case R.id.img_list_history_new:
				intent = new Intent(HotelListActivity.this, HotelHistoryActivity.class);
				startActivity(intent);
				break;
			case R.id.img_list_scroll_top:
				hotelListView.setSelection(0);
				break;
			case R.id.inquires_more_layout:
				showLoadingDialog();
				t1 = new Thread(loadMoreRunnable);
				t1.start();
				break;
			case R.id.line_black_date:
				hideDatePanel();
				break;
			case R.id.line_hotel_black_bg:
				hideConditionPanel();
				break;
			// The check-out picker gets the check-in time as its earliest selectable date.
			case R.id.line_hotel_lidian:
				CalendarActivity.startWithMinDate(this,
						true,
						checkOutCalendar, 1, checkInCalendar.getTimeInMillis());
				break;
			case R.id.line_hotel_ruzhu:
				CalendarActivity.start(this,
						true,
						checkInCalendar, 1);
				break;
			case R.id.line_list_top_riqi:
				if (dateBackdropLayout.getVisibility() == View.VISIBLE) {
					hideDatePanel();
				} else {
					showDatePanel();
				}
				break;
			case R.id.line_sort_quyu:
				Intent searchIntent = new Intent(this, HotelSearchActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("CITY_CODE", cityCode);
				bundle1.putString("keywords", "");
				bundle1.putString("showHistory", "no");
				bundle1.putString("check_in_city", cityName);
				searchIntent.putExtras(bundle1);
				startActivityForResult(searchIntent, 107);
				break;
			case R.id.list_map_btn:
				if (!isMapMode) {
					isMapMode = true;
					startFlipAnimation(-1, 0, 90);
					mapToggleButton.setImageResource(R.drawable.map_top_icon_list);
					toggleMap();
				} else {
					isMapMode = false;
					startFlipAnimation(0, 360, 270);
					mapToggleButton.setImageResource(R.drawable.map_top_icon_map);
				}
				break;
			case R.id.need_more_layout:
				showLoadingDialog();
				t1 = new Thread(loadMoreRunnable);
				t1.start();
				break;
			case R.id.screen_layout:
				intent = new Intent(this, HotelScreenActivity.class);
				Bundle cityName = new Bundle();
				cityName.putString("cityname", this.cityName);
				cityName.putString("cityid", this.cityCode);
				intent.putExtras(cityName);
				startActivityForResult(intent, 1);
				break;
			// Client-side sorts run on a worker thread over the hotels already loaded and report
			// through message 10.
			case R.id.sort_by_distance:
				showSortLoadingDialog();
				new Thread() {
					@Override
					public void run() {
						sortedHotelsArray = StringUtil.sortByDistance(hotelsArray);
						messageHandler.sendEmptyMessage(10);
					}
				}.start();
				break;
			case R.id.sort_by_grade:
				showSortLoadingDialog();
				new Thread() {
					@Override
					public void run() {
						sortedHotelsArray = StringUtil.sortByAvgComment(hotelsArray);
						messageHandler.sendEmptyMessage(10);
					}
				}.start();
				break;
			case R.id.sort_by_price:
				showSortLoadingDialog();
				new Thread() {
					@Override
					public void run() {
						sortedHotelsArray = StringUtil.sortByPrice(hotelsArray);
						messageHandler.sendEmptyMessage(10);
					}
				}.start();
				break;
			// Server-side sort choices: items 0 to 3 set sortBy/sortDir to 1/0, 2/1, 3/0 and -1/0,
			// then start a fresh search from page 1.
			case R.id.sort_layout:
				AlertDialog.Builder dialog = new AlertDialog.Builder(HotelListActivity.this);
				dialog.setTitle(getResources().getString(R.string.sort)).setItems(
						getResources().getStringArray(R.array.sort_item),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Thread t1;
								switch (which) {
									case 0:
										sortBy = 1;
										sortDir = 0;
										showLoadingDialog();
										t1 = new Thread(searchRunnable);
										t1.start();
										break;
									case 1:
										sortBy = 2;
										sortDir = 1;
										showLoadingDialog();
										t1 = new Thread(searchRunnable);
										t1.start();
										break;
									case 2:
										sortBy = 3;
										sortDir = 0;
										showLoadingDialog();
										t1 = new Thread(searchRunnable);
										t1.start();
										break;
									case 3:
										sortBy = -1;
										sortDir = 0;
										showLoadingDialog();
										t1 = new Thread(searchRunnable);
										t1.start();
										break;
									default:
										break;
								}
							}
						});
				dialog.show();
				break;
			case R.id.tv_list_city_name:
				intent = new Intent(this, CityListActivity.class);
				startActivityForResult(intent, 100);
				break;

			default:
				break;
		}
	}

	/**
	 * Requests 1 (screen filter), 107 (keyword search) and 109 (keywords only) read the returned
	 * intent directly. The switch below handles the date pickers (111, 222) and the city list
	 * (100), and needs a non-null extras bundle. Request 109 stores the new keywords without
	 * starting a search.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Thread t1;
		if (requestCode == 1) {
			if (data != null) {
				isNearbySearch = false;
				isFilterResult = true;
				int areaIdInt = data.getIntExtra("areaId", 0);
				hotelClass = data.getStringExtra("class");
				// An areaId of 0 means no area and is sent as an empty string.
				areaId = areaIdInt == 0 ? "" : (areaIdInt + "");
				showLoadingDialog();
				t1 = new Thread(searchRunnable);
				t1.start();
			}
		} else if (requestCode == 107) {
			if (data != null) {
				keywords = data.getStringExtra("keywords");
				// The edit box shows the raw text; only the copy used in the query is encoded
				// below.
				keywordsEdit.setText(keywords);
				tagId = "";
				tagName = "";
				areaHeadText.setText(getString(R.string.list_head_area));
				areaHeadText.setTextColor(getResources().getColor(R.color.black_bg_xs));
				DebugLog2.logDebug("HotelListActivity",
						"onActivity_tvHeadArea2" + keywords);
				try {
					keywords = URLEncoder.encode(keywords, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				showLoadingDialog();
				t1 = new Thread(searchRunnable);
				t1.start();
			}
		} else if (requestCode == 109) {
			if (data != null) {
				keywords = data.getStringExtra("keywords");
				DebugLog2.logDebug("HotelListActivity",
						"onActivity_tvHeadArea3" + keywords);
				try {
					keywords = URLEncoder.encode(keywords, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		Bundle bundle = data == null ? null : data.getExtras();

		if (bundle != null) {

			switch (requestCode) {

				case 111:
					// parseResult returns -1 when the picker's result was not applied, and then
					// the labels stay as they are.
					if (CalendarActivity.parseResult(requestCode, resultCode, bundle, checkInCalendar) != -1) {
						updateCheckInDate();
					}
					break;
				case 222:
					if (CalendarActivity.parseResult(requestCode, resultCode, bundle, checkOutCalendar) != -1) {
						updateCheckOutDate();
					}
					break;
				case 100:
					cityData = (HashMap<String, String>) bundle.get("cityData");

					String temp = cityData.get("MAP_VALUE");
					// A MAP_VALUE with a comma after its first character is cut between the first
					// "(" and the last ",", so "X(Y,Z)" gives "Y". If that substring fails,
					// CP_NAME is used. CITY_NAME_NEW and CITY_ID_NEW, when present, override the
					// name and the code.
					if (temp.indexOf(",") > 0) {
						try {
							temp = temp.substring(temp.indexOf("(") + 1, temp
									.lastIndexOf(","));
						} catch (Exception e) {
							temp = cityData.get("CP_NAME");
						}
					}
					cityName = temp;
					App.selectedCity = cityName;
					cityCode = cityData.get("CITY_CODE");
					if (cityData.containsKey("CITY_NAME_NEW")) {
						cityName = cityData.get("CITY_NAME_NEW");
						App.selectedCity = cityName;
						if (cityData.containsKey("CITY_ID_NEW")) {
							cityCode = cityData.get("CITY_ID_NEW");
						}
					}
					DebugLog2.logDebug("HotelListActivity_onAct",
							"cityid:" + cityCode + ", cityname:" + cityName);
					cityProvinceCode = cityData.get("PRO_CODE");
					// The province code from the city list replaces provinceCode for later
					// queries.
					provinceCode = cityProvinceCode;
					cityNameTv.setText(cityName);
					showLoadingDialog();
					new Thread(searchRunnable).start();
					break;
			}
		}

	}

	/**
	 * Runs one request to the REST paths (collect add, collect remove or area tags) off the main
	 * thread. Its fields capture areaTabIndex, currentRequestUrl and likeButton when the task is
	 * created on the main thread. onRequestResult restores them just before onCollectResult, so a
	 * request started in the meantime cannot make this result update the wrong tab or button.
	 */
	private class HotelFetchTask extends AsyncTask<String, Integer, LocationResult> {
		private final int tabIndex = areaTabIndex;
		private final String requestUrl = currentRequestUrl;
		private final ImageView button = likeButton;

		@Override
		protected void onPreExecute() {
			onInit();
		}

		@Override
		protected LocationResult doInBackground(String... params) {
			return doRequest(params);
		}

		@Override
		protected void onPostExecute(LocationResult result) {
			onRequestResult(result);
		}

		/**
		 * params hold the path first, followed by that path's arguments, as buildRequest expects.
		 */
		protected LocationResult doRequest(String... params) {
			return buildRequest(params);
		}

		protected void onRequestResult(LocationResult result) {
			hideLoading2();
			// Restores this task's own context before onCollectResult reads the shared fields.
			resultTabIndex = tabIndex;
			currentRequestUrl = requestUrl;
			likeButton = button;
			onCollectResult(parseResult(result));
		}
	}

	/**
	 * Each sort choice is matched by its text against sortby_item to take sortBy and sortDir from
	 * the parallel integer arrays at the same index, then a fresh search starts. Text that matches
	 * nothing leaves the previous sort in place.
	 */
	private void initSortView() {
		sortView = LayoutInflater.from(this).inflate(R.layout.hotel_list_sort, null);
		RadioGroup rgListSortby = (RadioGroup) sortView
				.findViewById(R.id.rdg_list_sortby);

		rgListSortby
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton) group
								.findViewById(checkedId);
						String[] sortby_items = getResources().getStringArray(R.array.sortby_item);
						int[] sortby_item_by = getResources().getIntArray(R.array.sortby_item_by);
						int[] sortby_item_dir = getResources().getIntArray(R.array.sortby_item_dir);
						String typeText = rb.getText().toString();
						//跳转到排序
						for (int i = 0; i < sortby_items.length; i++) {
							if (typeText.equals(sortby_items[i])) {
								sortBy = sortby_item_by[i];
								sortDir = sortby_item_dir[i];
							}
						}
						showLoadingDialog();
						Thread t1 = new Thread(searchRunnable);
						t1.start();
						sortHeadText.setText(typeText);
						sortHeadText.setTextColor(getResources().getColor(R.color.green_little_index));
						sortHeadImage.setImageDrawable(getDrawable(R.drawable.icon_hotel_tab_down_select));
						hideConditionPanel();

					}
				});

	}

	/**
	 * Builds one radio button per typeDisplayNames entry and checks the last one before the
	 * listener is attached, so the default empty typeCode is kept. Changing the type or moving the
	 * price slider only records the choice; the submit row applies both through submitTypeFilter.
	 * The slider starts at the stored indices, so reopening the panel shows the last range.
	 */
	private void initTypeView() {
		typeView = LayoutInflater.from(this).inflate(R.layout.hotel_list_type, null);
		AutoRadioGroup rgListType = (AutoRadioGroup) typeView.findViewById(R.id.rdg_list_type);
		for (int i = 0; i < typeDisplayNames.length; i++) {
			RadioButton radioButton = new RadioButton(this);
			radioButton.setButtonDrawable(R.color.translucent_all);
			radioButton.setBackgroundResource(R.color.translucent_all);
			radioButton.setText(typeDisplayNames[i]);
			radioButton.setTextColor(getResources().getColorStateList(R.color.xml_radio_green));
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
			radioButton.setPadding(0, 0, 0, 30);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					BaseFunction.dp2px(HotelListActivity.this, 100),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rgListType.addView(radioButton, params);
		}
		((RadioButton) rgListType.getChildAt(rgListType.getChildCount() - 1)).setChecked(true);
		rgListType.setOnCheckedChangeListener(new AutoRadioGroup.OnAutoCheckedChangeListener() {

			@Override
			public void onCheckedChanged(AutoRadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) group
						.findViewById(checkedId);

				typeText = rb.getText().toString();
				logInfo("type_check", typeText);
				for (int i = 0; i < typeDisplayNames.length; i++) {
					if (typeText.equals(typeDisplayNames[i])) {
						typeCode = typeCodes[i];
					}
				}
			}
		});
		LinearLayout typeSubmitLayout = (LinearLayout) typeView.findViewById(R.id.line_list_type_submit);
		typeSubmitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitTypeFilter();
				hideConditionPanel();
			}
		});
		typeSeekBar = (SeekBarPressure) typeView.findViewById(R.id.skb_hotel_leixing);
		typeSeekBar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBarPressure seekBar, double signTitle,
										  double titlePrice, int jindex, int cindex,
										  double jvalue, double cvalue) {
				priceLowIndex = jindex;
				priceHighIndex = cindex;
			}
		});
		typeSeekBar.setProgressLowInt(priceLowIndex);
		typeSeekBar.setProgressHighInt(priceHighIndex);
	}

	/**
	 * Builds a tab pager with one AreaFragment per areaTabNames entry, all kept alive by the
	 * offscreen limit. Selecting a tab fetches its tags once through HotelFetchTask, and
	 * onCollectResult fills that tab's fragment with the result. The submit row clears the area
	 * and tag filters and searches again.
	 */
	private void initAreaView() {
		areaView = LayoutInflater.from(this).inflate(R.layout.hotel_list_area, null);
		final ViewPager areaViewPager = (ViewPager) areaView.findViewById(R.id.vp_list_area);
		final TabLayout areaTabLayout = (TabLayout) areaView.findViewById(R.id.tabl_list_area);
		LinearLayout typeSubmitLayout = (LinearLayout) areaView.findViewById(R.id.line_list_area_submit);
		typeSubmitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				areaHeadText.setText(getString(R.string.list_head_area));
				areaHeadText.setTextColor(getResources().getColor(R.color.black_bg_xs));
				tagId = "";
				areaId = "";
				DebugLog2.logDebug("HotelListActivity",
						"tvHeadArea-2" + tagId + ",id:" + areaId);
				//根据前面的条件筛选
				showLoadingDialog();
				new Thread(searchRunnable).start();
				hideConditionPanel();
			}
		});
		areaTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				areaTabIndex = tab.getPosition();
				String indext = "," + areaTabIndex;
				// 每个标签只加载一次
				if ((loadedTabs + ",").indexOf(indext + ",") < 0) {
					loadedTabs += indext;
					for (int i = 0; i < areaTabNames.length; i++) {
						if (tab.getText().toString().equals(areaTabNames[i])) {
							String tag = areaTabCodes[i];
							currentRequestUrl = tagApiPath;
							String[] params = new String[]{currentRequestUrl, tag};
							new HotelFetchTask().execute(params);
						}
					}
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		areaFragments = new ArrayList<>();
		for (int i = 0; i < areaTabNames.length; i++) {
			AreaFragment area = AreaFragment.newInstance(i);
			areaFragments.add(area);
		}
		areaViewPager.setOffscreenPageLimit(areaTabNames.length);
		areaTabAdapter = new TabAdapter(getSupportFragmentManager(), areaFragments, areaTabNames);
		areaViewPager.setAdapter(areaTabAdapter);
		areaTabLayout.setupWithViewPager(areaViewPager);
	}

	/**
	 * params[0] is the path. The tag path sends cityId and type params[1]. The add and remove
	 * paths send restcard params[1] and hotelid params[2]. Any other path sends an empty map. The
	 * URL is ApiConfig.baseUrl followed by the path.
	 */
	public LocationResult buildRequest(String[] params) {
		Map map = new HashMap<>();
		if (!params[0].equals(addCollectPath) && !params[0].equals(delCollectPath)) {
			if (params[0].equals(tagApiPath)) {
				map.put("cityId", cityCode);
				map.put("type", params[1]);
			}
		} else {
			map.put("restcard", params[1]);
			map.put("hotelid", params[2]);
		}
		return requestData(ApiConfig.baseUrl + params[0], map);
	}

	/**
	 * Handles a tap on an area entry whose tags tag_f to tag_fffff carry the name, id, province
	 * code, city code and area type. An entry with an id is recorded in the keyword history and
	 * becomes the active filter. A fresh search then starts and the panel closes.
	 */
	public void clickAreaItem(View view) {
		String areaName = view.getTag(R.id.tag_f).toString().trim();
		String areaIdTag = view.getTag(R.id.tag_ff).toString().trim();
		String provinceCodeT = view.getTag(R.id.tag_fff).toString().trim();
		String cityCodeT = view.getTag(R.id.tag_ffff).toString().trim();
		String areaTypeStr = view.getTag(R.id.tag_fffff).toString().trim();
		selectedAreaCode = areaTabCodes[areaTabIndex];
		if (!areaIdTag.equals("")) {
			String all = AppPrefs.getKeywords(HotelListActivity.this);
			String newArea = areaName + "%" + areaIdTag + "%" + provinceCodeT + "%" + cityCodeT + "%" +
					(selectedAreaCode.equals("") ? "0" : selectedAreaCode);
			// The "|"-separated history gets a new "name%id%province%city%type" record at the
			// front, with type "0" for the first tab. This is skipped when the exact record, the
			// bare name, or any record starting with the name and "%" is already stored.
			if (("|" + all).indexOf("|" + newArea + "|") < 0) {
				if (("|" + all).indexOf("|" + areaName + "|") < 0) {
					if (("|" + all).indexOf("|" + areaName + "%") < 0) {
						all = newArea + "|" + all;
						AppPrefs.saveKeywords(HotelListActivity.this, all);
					}
				}
			}
			// Areas of type "4", either from the tab with code "4" or flagged on the item, are
			// searched by areaId with tagId cleared. Other areas are searched by tagId with areaId
			// empty.
			if (selectedAreaCode.equals("4") || areaTypeStr.equals("4")) {
				areaIdSearch = areaIdTag;
			} else {
				areaIdSearch = "";
			}
			areaWords = areaName;
			tagId = areaIdTag;
		}
		if (!areaWords.equals("")) {
			areaHeadText.setText(areaWords);
			areaHeadText.setTextColor(getResources().getColor(R.color.green_little_index));
			areaHeadImage.setImageDrawable(getDrawable(R.drawable.icon_hotel_tab_down_select));
		}
		if (!areaIdSearch.equals("")) {
			areaId = areaIdSearch;
			tagId = "";
		} else {
			areaId = "";
		}
		DebugLog2.logDebug("HotelListActivity",
				"tvHeadArea-1" + areaWords + ",id:" + areaId);
		showLoadingDialog();
		new Thread(searchRunnable).start();
		hideConditionPanel();
	}

	/**
	 * Receives hotel query replies. The XML declaration is stripped so the rest parses as a JSON
	 * array. Each hotel's "lng,lat" Coord becomes Longitude and Latitude, and Distance is measured
	 * from App.longitude and App.latitude. isLoadingMore decides whether the page goes into
	 * newHotelsArray (messages 1 or 7) or replaces hotelsArray (message 4). Any parse error posts
	 * 3.
	 */
	@Override
	public void onResult(String message) {

		try {
			message = message.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
			DebugLog2.logDebug("HotelListActivity_parseResult", message);
			if (isLoadingMore) {
				JSONArray jarray = new JSONArray();
				jarray = new JSONArray(message);
				newHotelCount = 0;
				newHotelCount = jarray.length();
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject job = jarray.getJSONObject(i);
					String coord = job.getString("Coord");
					// Hotels without coordinates get 99999.99, which is above getView's 200
					// cut-off, so no distance is shown for them.
					if (coord.equals("")) {
						job.put("Distance", 99999.99);
						job.put("Longitude", 0);
						job.put("Latitude", 0);
					} else {
						String[] ar2 = coord.split(",");
						job.put("Distance", DistanceUtil.calculateDistance(App.longitude, App.latitude,
								Double.parseDouble(ar2[0]), Double.parseDouble(ar2[1])));
						job.put("Longitude", Double.parseDouble(ar2[0]));
						job.put("Latitude", Double.parseDouble(ar2[1]));
					}
					newHotelsArray.put(i, job);
				}
				// The load finished, so the scroll listener may start the next one.
				canLoadMore = true;
				if (newHotelCount > 0) {
					messageHandler.sendEmptyMessage(1);
				} else {
					messageHandler.sendEmptyMessage(7);
				}
			} else {
				DebugLog2.logDebug("HotelListActivity_parseResult", "1");
				// Replaces the list outright; message 4 then installs a new adapter for it.
				hotelsArray = new JSONArray();
				hotelsArray = new JSONArray(message);
				double distance;
				for (int i = 0; i < hotelsArray.length(); i++) {
					JSONObject job = hotelsArray.getJSONObject(i);
					String coord = job.getString("Coord");
					if (coord.equals("")) {
						job.put("Distance", 99999.99);
						job.put("Longitude", 0);
						job.put("Latitude", 0);
					} else {
						String[] ar2 = coord.split(",");
						distance = DistanceUtil.calculateDistance(App.longitude, App.latitude,
								Double.parseDouble(ar2[0]), Double.parseDouble(ar2[1]));
						job.put("Distance", distance);
						job.put("Longitude", Double.parseDouble(ar2[0]));
						job.put("Latitude", Double.parseDouble(ar2[1]));
					}
					hotelsArray.put(i, job);
				}
				DebugLog2.logDebug("HotelListActivity_parseResult", "2");
				messageHandler.sendEmptyMessage(4);
			}
		} catch (Exception e) {
			DebugLog2.logDebug("HotelListActivity_parseResult", e.toString());
			messageHandler.sendEmptyMessage(3);
		}
	}

	public void onHotelsLoaded(JSONArray checkInDaysJSONArray) {

	}

	/**
	 * Transport failures reuse message 3, whose dialog depends on the search-mode flags.
	 */
	@Override
	public void onError(String message) {
		DebugLog2.logDebug("HotelListActivity_onError", message);
		messageHandler.sendEmptyMessage(3);
	}

	/**
	 * Routes a HotelFetchTask result by currentRequestUrl, which the task has just restored. For
	 * add and remove, a Result of 1 gives the button the new state; any other value keeps the old
	 * state. IsCollect is then written into the list's JSON object so rebinding keeps the state.
	 * For the tag path, the result fills the fragment of the tab that started the request. Empty
	 * results stop here, and parse errors are only logged.
	 */
	public void onCollectResult(String result) {
		try {
			if (currentRequestUrl.equals(addCollectPath)) {//添加收藏
				if (result.equals("")) {
					return;
				}
				JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
				int resultCode = jsonObject.getInt("Result");
				if (resultCode == 1) {
					likeButton.setTag(R.id.tag_fff, "1");
					likeButton.setImageDrawable(getDrawable(R.drawable.icon_hotel_collect));
				} else {
					likeButton.setTag(R.id.tag_fff, "0");
					likeButton.setImageDrawable(getDrawable(R.drawable.icon_hotel_uncollect));
				}
				((JSONObject) likeButton.getTag(R.id.tag_ffff)).put("IsCollect", Integer.parseInt(likeButton.getTag(R.id.tag_fff).toString()));
				hotelAdapter.notifyDataSetChanged();
				showToast(jsonObject.getString("ErrMsg"));

			} else if (currentRequestUrl.equals(delCollectPath)) {//取消收藏
				if (result.equals("")) {
					return;
				}
				JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
				int resultCode = jsonObject.getInt("Result");
				if (resultCode == 1) {
					likeButton.setTag(R.id.tag_fff, "0");
					likeButton.setImageDrawable(getDrawable(R.drawable.icon_hotel_uncollect));
				} else {
					likeButton.setTag(R.id.tag_fff, "1");
					likeButton.setImageDrawable(getDrawable(R.drawable.icon_hotel_collect));
				}
				((JSONObject) likeButton.getTag(R.id.tag_ffff)).put("IsCollect", Integer.parseInt(likeButton.getTag(R.id.tag_fff).toString()));
				hotelAdapter.notifyDataSetChanged();
				showToast(jsonObject.getString("ErrMsg"));
			} else if (currentRequestUrl.equals(tagApiPath)) {
				AreaFragment areaFragment = (AreaFragment) areaTabAdapter.getItem(resultTabIndex);
				if (result.equals("")) {
					areaFragment.hideLoadingView();
					return;
				}
				JSONArray tagsArray = new JSONArray(result);
				areaFragment.setData(tagsArray);
			}
		} catch (Exception e) {
			DebugLog2.logDebug("HotelListActivity_AfterData", e.toString());
		}
	}


	/**
	 * Chooses add or remove from the row's state: the local tag_fff after an earlier toggle,
	 * otherwise the server's IsCollect in tag_f. For example, IsCollect "1" with no local state
	 * sends the remove path. Logged-out users only get a toast.
	 */
	public void clickLike(View view) {
		isLoggedIn = AppPrefs.hasLogined(HotelListActivity.this);
		if (isLoggedIn) {
			try {
				likeButton = (ImageView) view;
				String isLike = view.getTag(R.id.tag_f).toString();
				String hotelId = view.getTag(R.id.tag_ff).toString();
				currentRequestUrl = (isLike.equals("1") ? delCollectPath : addCollectPath);
				if (view.getTag(R.id.tag_fff) != null) {
					currentRequestUrl = view.getTag(R.id.tag_fff).toString().equals("1") ? delCollectPath : addCollectPath;
				}
				String[] params1 = new String[]{currentRequestUrl, App.appConfig.restCard, hotelId};
				new HotelFetchTask().execute(params1);
			} catch (Exception e) {
				DebugLog2.logDebug("HotelListActivity_like", e.toString());
			}
		} else {
			showToast("请先登录再收藏酒店！");
		}
	}

	/**
	 * Called from HotelFetchTask.onPreExecute. Only collect requests call initLayout, so tag
	 * fetches start without it.
	 */
	@Override
	public void onInit() {
		if (currentRequestUrl.equals(addCollectPath) || currentRequestUrl.equals(delCollectPath)) {
			initLayout();
		}
	}
}
