/*
 * Shows the user's stored hotel browsing history as a list and lets them clear it. On start, the
 * history string kept by AppPrefs is wrapped into a JSON array and handed to the main-thread
 * handler. That handler's numbered messages drive every UI change: loading a list, appending a
 * page, showing an error or switching the load-more controls. Search and paging runnables build
 * query URLs and queue them on the shared TcpConnectionThread. Its answers return through onResult
 * or onError, which add distance fields and post a message code. The shared state is hotelList,
 * pageIndex, searchType and the mode flags, and the handler ignores messages while isCancelled is
 * set.
 */
package com.solravik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.StatisticsAgent;
import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.anim.Rotate3dAnimation;
import com.solravik.callback.ResultListener;
import com.solravik.net.HotelInquiresNet;
import com.solravik.net.TcpConnectionThread;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AirportTable;
import com.solravik.util.AnimationHelper;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.DistanceUtil;
import com.solravik.util.ImageLoader;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultListener so that TcpConnectionThread can pass each queued request's answer back
 * to onResult or onError. Implements View.OnClickListener so the views registered with this
 * activity are dispatched by id in onClick.
 */
public class HotelHistoryActivity extends BaseActivity implements View.OnClickListener, ResultListener {

    /**
     * Static, so the value is shared by every instance of this activity. initViews resets it to 0
     * each time a screen is built.
     */
    private static int hotelTagMode;

    // loading
    private ScaledDialog loadingDialog;
    /**
     * Filled lazily in showLoadingDialog. searchHotelsTask dereferences it, so that task needs
     * showLoadingDialog to have run at least once beforehand.
     */
    private HotelInquiresNet hotelApi;
    private ProgressBar progressBar;
    private TextView loadingText;

    // list view
    private LayoutInflater inflater;
    /**
     * Replaced by a new loader every time a HotelAdapter is constructed. cancelAllRequests then
     * recycles images through whichever loader was created last.
     */
    private ImageLoader imageLoader;
    private AnimationHelper listCache;
    private ListView listView;
    private TextView footerText;
    private TextView moreHintText;

    private TextView emptyText;
    private TextView checkOutText;
    private TextView checkInText;
    private TextView dateText;
    private TextView hotelCountText;
    private TextView loadMoreText;
    private TextView cityNameView;

    // map view
    private ImageButton mapToggleButton;

    // top bar
    private EditText keywordsInput;
    private LinearLayout tagsLayout;
    private RadioGroup tagGroup;
    private RadioGroup tagGroupExtra;

    // bottom bar
    private LinearLayout bottomLayout;
    
    private LinearLayout dateLayout;

    private LinearLayout needMoreLayout;

    private RelativeLayout moreLayout;

    // anim/layout
    private ViewGroup rootLayout;
    /**
     * Shown or hidden together with mapPanel by FlipRunnable, in the middle of the flip animation.
     */
    private RelativeLayout listPanel;
    private RelativeLayout mapPanel;

    /**
     * Measured once in initViews from the default display's height.
     */
    private int screenHeight = 0;
    private boolean isMapMode = false;

    // param
    private double longitude;
    /**
     * After an around search succeeds, message 4 copies this pair into App's global coordinates.
     */
    private double latitude;
    /**
     * Restored into cityName when message 4 finishes an around search. savedAreaCode is written
     * into App.searchKeyword at the same point.
     */
    private String savedCityName;
    private String savedAreaCode;

    private String cityName = "";
    private String keywords = "";
    /**
     * Used in the city query URLs and passed on to the search and filter screens. After an around
     * search it is looked up again from the restored city name.
     */
    private String cityId = "";
    private String provinceId = "";
    private String areaId = "";
    private String hotelClass = "";
    private int resultCount = 0;// 当前筛选结果酒店总数
    private String minPrice = "0";// 筛选参数价格
    private String maxPrice = "9999";// 筛选参数价格
    private String tagId = "";// 筛选参数标签

    /**
     * 酒店列表数据
     */
    private JSONArray hotelList = null;
    /**
     * After cacheHotels runs, this refers to the same array object that was passed in, not to a
     * copy of it.
     */
    private JSONArray cachedHotels = new JSONArray();
    private JSONArray nearbyHotels = new JSONArray();
    private JSONArray sortedHotels = new JSONArray();
    private HotelAdapter adapter;
    /**
     * Page number the next request will ask for, with 20 hotels per page. Message 4 resets it to 1
     * and then raises it to 2 once the first page shows. Message 1 raises it after each appended
     * page.
     */
    private int pageIndex = 1;
    private int requestCount = 0;
    private Intent intent;
    /**
     * A value of 1 selects the city query URL, and any other value selects the around-location
     * URL. Message 4 sets it to 2 after a successful around search, so later paging stays on the
     * around query.
     */
    private int searchType;
    /**
     * While this is true the handler drops every message. It is set by the dialog cancel paths and
     * by cancelAllRequests, and each request runnable clears it when it starts.
     */
    private boolean isCancelled = false;
    /**
     * Message 10 installs the sorted list only while this is true. Closing or cancelling the sort
     * dialog clears it, so a sort that finishes later is thrown away.
     */
    private boolean isSorting = false;
    /**
     * Set when a filter result arrives. Together with isAroundSearch it decides whether a network
     * error shows a dialog that leaves the screen open rather than the finishing variant.
     */
    private boolean isDateSearch = false;
    private boolean isAroundSearch = false;
    /**
     * True while an extra page is loading. onResult then appends instead of replacing.
     */
    private boolean isNearbyQuery = false;
    /**
     * Coordinates of the hotel whose row offers the nearby query. getView fills them from that
     * hotel's Longitude and Latitude fields.
     */
    private double baseLongitude = 0;
    private double baseLatitude = 0;
    /**
     * Updated by getNetworkType. It starts at 1 and keeps its last value when no network type can
     * be read.
     */
    public int networkType = 1;// wifi
    // target point
    private double targetLatitude = 0;
    private double targetLongitude = 0;
    // 星级
    private int[] starIcons = {R.drawable.icon_star1, R.drawable.icon_star2,
            R.drawable.icon_star3, R.drawable.icon_star4, R.drawable.icon_star5,
            R.drawable.icon_star6};
    /**
     * Created with the no-argument Handler constructor while the activity instance is being
     * initialised, so it is bound to that thread's looper. Background threads and network
     * callbacks therefore only post a message code, and all view changes run on the UI thread. The
     * codes act as a small protocol: 1 appends a page, 3 and 5 report errors, 4 installs a full
     * list, 8 and 9 set the load-more controls and 10 installs a sorted list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every case is skipped once a cancel has been requested, so a reply that arrives late
            // cannot touch the views.
            if (!isCancelled) {
                switch (msg.what) {

                    // 周边酒店
                    case 1:
                        // cache nearby hotels, don't set adapter directly
                        cacheHotels(nearbyHotels);
                        for (int i = 0; i < nearbyHotels.length(); i++) {
                            try {
                                // hotelList is the same array the current adapter was built with,
                                // in message 4 or message 10. Appending here and then calling
                                // notifyDataSetChanged shows the new rows without building a new
                                // adapter.
                                hotelList.put(nearbyHotels.get(i));
                            } catch (JSONException e) {
                                DebugLog2.logDebug("HotelHistoryActivity", e.toString());
                            }
                        }
                        onNearbyLoaded(nearbyHotels);
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        dismissLoadingDialog();
                        if (hotelList.length() > 0) {
                            DebugLog2.logDebug("HotelHistoryActivity", "1->data:"
                                    + hotelList.length() + ",num*page:" + pageIndex * 20);
                            // A short page means there is nothing more to load. For example, with
                            // pageIndex 2 and 35 hotels held, 35 is less than 40, so the load-more
                            // controls are disabled and made unclickable.
                            if (hotelList.length() < pageIndex * 20) {
                                moreLayout.setVisibility(View.GONE);
                                footerText.setVisibility(View.GONE);
                                moreHintText.setVisibility(View.GONE);
                                needMoreLayout.setClickable(false);
                                needMoreLayout
                                        .setBackgroundResource(R.drawable.bottom_btn_disable);
                                loadMoreText.setTextColor(getResources().getColor(
                                        R.color.need_more_disable_bg));
                            }
                            adapter.notifyDataSetChanged();
                            // The page counter moves forward only when the list holds at least one
                            // entry. On an empty list a repeated request asks for the same page
                            // again.
                            pageIndex++;
                        }
                        break;
                    case 2:
                        dismissLoadingDialog();
                        // GPS-unavailable notice. It uses the finishing variant of the dialog
                        // helper.
                        DialogUtil.showDialogFinish(HotelHistoryActivity.this,
                                HotelHistoryActivity.this.getString(R.string.tips),
                                HotelHistoryActivity.this
                                        .getString(R.string.gps_is_not_able_to_use), R.drawable.infoicon);
                        break;
                    case 3:
                        dismissLoadingDialog();
                        // During a filter search, a page request or an around search, the plain
                        // dialog is used so the current list stays on screen. Other requests use
                        // the finishing variant.
                        if (isDateSearch || isNearbyQuery || isAroundSearch) {
                            DialogUtil.showDialog(HotelHistoryActivity.this,
                                    HotelHistoryActivity.this.getString(R.string.tips),
                                    HotelHistoryActivity.this.getString(R.string.network_error),
                                    R.drawable.infoicon);
                        } else {
                            DialogUtil.showDialogFinish(HotelHistoryActivity.this,
                                    HotelHistoryActivity.this.getString(R.string.tips),
                                    HotelHistoryActivity.this.getString(R.string.network_error),
                                    R.drawable.infoicon);
                        }
                        break;
                    case 4:
                        dismissLoadingDialog();
                        // With no list at all, the same error choice as message 3 applies, except
                        // that a page request is not treated as a reason to stay.
                        if (hotelList == null) {
                            if (isDateSearch || isAroundSearch) {
                                DialogUtil.showDialog(HotelHistoryActivity.this,
                                        HotelHistoryActivity.this.getString(R.string.tips),
                                        HotelHistoryActivity.this.getString(R.string.network_error),
                                        R.drawable.infoicon);
                            } else {
                                DialogUtil.showDialogFinish(HotelHistoryActivity.this,
                                        HotelHistoryActivity.this.getString(R.string.tips),
                                        HotelHistoryActivity.this.getString(R.string.network_error),
                                        R.drawable.infoicon);
                            }
                            return;
                        }
                        // For an empty result, filter and around searches show the empty text and
                        // hide the list. Any other search keeps the list visible and only shows a
                        // notice.
                        if (hotelList.length() == 0) {
                            resultCount = 0;
                            if (isDateSearch) {
                                emptyText.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                onHotelsLoaded(hotelList);
                            } else if (isAroundSearch) {
                                emptyText.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                onHotelsLoaded(hotelList);
                                DialogUtil.showDialog(HotelHistoryActivity.this,
                                        HotelHistoryActivity.this.getString(R.string.tips),
                                        HotelHistoryActivity.this.getString(R.string.around_no_hotel),
                                        R.drawable.infoicon);
                            } else {
                                emptyText.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                DialogUtil.showDialog(HotelHistoryActivity.this,
                                        HotelHistoryActivity.this.getString(R.string.tips),
                                        HotelHistoryActivity.this
                                                .getString(R.string.hotel_inquires_is_null),
                                        R.drawable.infoicon);
                            }
                            // Lets message 8 recompute the load-more controls for the now-empty
                            // result.
                            handler.sendEmptyMessage(8);
                            return;
                        }
                        DebugLog2.logDebug("HotelHistoryActivity_mhandler", "4");
                        // The around search has produced hotels, so its location and city become
                        // the current ones. searchType 2 keeps later page requests on the around
                        // URL.
                        if (isAroundSearch) {
                            App.latitude = longitude;
                            App.longitude = latitude;
                            searchType = 2;//标记为周边查询，用于重新查询
                            cityName = savedCityName;
                            App.searchKeyword = savedAreaCode;
                            if (!cityName.equals("")) {
                                cityNameView.setText(cityName);//在获取酒店数据后显示城市名更改
                                cityId = AirportTable.findCityId(cityName);
                            }
                        }
                        // Reset to 1 and then raised to 2 below, so the next load-more request
                        // asks for the second page.
                        pageIndex = 1;
                        emptyText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // A new adapter is built for each full load. Its constructor also replaces
                        // imageLoader.
                        adapter = new HotelAdapter(HotelHistoryActivity.this, hotelList);
                        listView.setAdapter(adapter);
                        cacheHotels(hotelList);
                        DebugLog2.logDebug("HotelHistoryActivity_mhandler", "5.5");
                        // cacheHotels has just pointed cachedHotels at hotelList, so the hook
                        // receives the full list.
                        onHotelsLoaded(cachedHotels);
                        DebugLog2.logDebug("HotelHistoryActivity_mhandler", "6");
                        pageIndex++;
                        break;
                    case 5:
                        // Message 5 is sent when a page request finds the network disconnected. It
                        // hides the footer spinner and reports the error.
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        dismissLoadingDialog();
                        DialogUtil.showDialog(HotelHistoryActivity.this,
                                HotelHistoryActivity.this.getString(R.string.tips),
                                HotelHistoryActivity.this.getString(R.string.network_error),
                                R.drawable.infoicon);
                        break;
                    case 6:
                        dismissLoadingDialog();
                        break;
                    case 7:
                        // Like message 5, but without an error dialog.
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        dismissLoadingDialog();

                        break;
                    case 8:
                        DebugLog2.logDebug("HotelHistoryActivity", "8->data:"
                                + hotelList.length() + ",num*page:" + pageIndex * 20);
                        // This threshold uses pageIndex - 1 because message 4 has already raised
                        // the counter. For example, with pageIndex 2 the threshold is 20: 12
                        // hotels disables the load-more controls, while 20 hotels re-enables them.
                        if (hotelList.length() < ((pageIndex - 1) * 20)) {
                            moreLayout.setVisibility(View.GONE);
                            moreHintText.setVisibility(View.GONE);
                            needMoreLayout.setClickable(false);
                            needMoreLayout.setBackgroundResource(R.drawable.bottom_btn_disable);
                            loadMoreText.setTextColor(getResources().getColor(
                                    R.color.need_more_disable_bg));
                            return;
                        }
                        moreLayout.setVisibility(View.VISIBLE);
                        moreHintText.setVisibility(View.VISIBLE);
                        needMoreLayout.setClickable(true);
                        needMoreLayout
                                .setBackgroundResource(R.drawable.bottom_btn_click_bg);
                        loadMoreText.setTextColor(getResources().getColor(
                                R.color.white));
                        break;
                    case 9:
                        // Greys out the load-more controls when a new search starts. It does not
                        // change clickability, which message 8 sets again later.
                        moreLayout.setVisibility(View.GONE);
                        moreHintText.setVisibility(View.GONE);
                        needMoreLayout.setBackgroundResource(R.drawable.bottom_btn_disable);
                        loadMoreText.setTextColor(getResources().getColor(
                                R.color.need_more_disable_bg));
                        break;

                    // sort done
                    case 10:
                        dismissLoadingDialog();
                        if (isSorting) {
                            // Both the activity and the new adapter now hold sortedHotels, so
                            // later appends from message 1 go into the sorted array.
                            hotelList = sortedHotels;
                            adapter = new HotelAdapter(HotelHistoryActivity.this, hotelList);
                            listView.setAdapter(adapter);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    };
    /**
     * getView hides the distance text whichever value this field holds.
     */
    private int displayMode = 1;

    private void loadHistory() {
        // The stored history is expected to be hotel JSON objects separated by commas. An empty
        // stored string shows the no-history text and loads nothing.
        String hs = AppPrefs.getHistory(this);
        if (hs.equals("")) {
            emptyText.setText(getString(R.string.hotel_list_history_none));
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            try {
                // Wrapping in brackets turns the stored list into a JSON array. For example,
                // {"HotelId":"1"},{"HotelId":"2"} becomes a two-element array, and resultCount is
                // 2. A parse failure is swallowed and the screen stays empty.
                hs = "[" + hs + "]";
                DebugLog2.logDebug("HotelHistoryActivity", "记录：" + hs);
                hotelList = new JSONArray(hs);
                resultCount = hotelList.length();
                // This runs during onCreate, so message 4 is handled only after onCreate returns
                // and the views are laid out. It then builds the adapter from this array.
                handler.sendEmptyMessage(4);
            } catch (Exception e) {}
        }
    }

    /**
     * Sets resultCount either from the city count query or from the around count query with a
     * radius of 6000. Offline, it uses 0. It always finishes by posting message 8 so the load-more
     * controls follow the new count.
     */
    private Runnable searchHotelsTask = new Runnable() {

        @Override
        public void run() {
            // get hotel data count
            if (NetworkUtil.isNetworkDisconnected(HotelHistoryActivity.this)) {
                resultCount = 0;
            } else {
                if (searchType == 1) {
                    resultCount = hotelApi.fetchCurrentHotelCount(cityId, provinceId,
                            App.checkInDate, App.checkOutDate, keywords,
                            areaId, hotelClass);
                } else {
                    resultCount = hotelApi.fetchAroundHotelCount("" + App.longitude,
                            "" + App.latitude, "6000",
                            App.checkInDate, App.checkOutDate,
                            keywords, areaId, hotelClass);
                }
            }
            handler.sendEmptyMessage(8);
        }

    };

    /**
     * Puts the activity into around-search mode, so errors keep the screen open and cancelling the
     * loading dialog only dismisses it. Offline, it reports message 3. No request is queued here.
     */
    private Runnable requestAroundSearch = new Runnable() {

        @Override
        public void run() {
            isAroundSearch = true;
            isNearbyQuery = false;
            isDateSearch = false;
            isCancelled = false;
            if (NetworkUtil.isNetworkDisconnected(HotelHistoryActivity.this)) {
                handler.sendEmptyMessage(3);
            }
        }
    };

    /**
     * Runs on a plain new Thread from the keyword field and onActivityResult. The answer arrives
     * in onResult with isNearbyQuery false, so it replaces the list through message 4.
     */
    private Runnable requestHotelList = new Runnable() {

        @Override
        public void run() {
            // Posted first so the load-more controls are greyed out while the new list is loading.
            handler.sendEmptyMessage(9);
            isCancelled = false;
            isNearbyQuery = false;
            if (NetworkUtil.isNetworkDisconnected(HotelHistoryActivity.this)) {
                handler.sendEmptyMessage(3);
            } else {
                // A fresh search always asks for the first page.
                pageIndex = 1;
                String url;
                if (searchType == 1) {//按当前城市查询，pageIndex以1开启
                    // Distances in the answer are measured from App.longitude/App.latitude, so
                    // these are set to the city's reference point before the request goes out.
                    // findCoordinates must return at least two numeric strings for cityName.
                    App.longitude = Double.valueOf(AirportTable.findCoordinates(cityName)[0]);
                    App.latitude = Double.valueOf(AirportTable.findCoordinates(cityName)[1]);
                    url = "http://m.api.hotelbooking.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
                            + provinceId + "&cityId=" + cityId + "&areaId=" + areaId
                            + "&sdate=" + App.checkInDate + "&edate=" + App.checkOutDate
                            + "&price=&keys=" + keywords + "&hotelclass=" + hotelClass
                            + "&pageindex=" + pageIndex + "&pagesize=20&minprice=" + minPrice
                            + "&maxprice=" + maxPrice + "&tagid=" + tagId;
                } else {// 按地理搜索
                    // For an around search, the destination chosen elsewhere becomes the reference
                    // point for both the query and the distances computed in onResult.
                    App.longitude = App.destLongitude;
                    App.latitude = App.destLatitude;
                    url = "http://m.api.hotelbooking.example/hotels.asmx/getAroundHotelsJsont?lat="
                            + App.longitude + "&lon=" + App.latitude + "&raidus=6000&areaId=" + areaId
                            + "&sdate=" + App.checkInDate + "&edate=" + App.checkOutDate
                            + "&price=&keys=" + keywords + "&hotelclass=" + hotelClass
                            + "&pageindex=" + pageIndex + "&pagesize=20&minprice=" + minPrice
                            + "&maxprice=" + maxPrice + "&tagid=" + tagId;
                }
                DebugLog2.logTransition("HotelHistoryActivity", "inquiringHotels->" + url);
                // The singleton connection thread queues the URL and reports back to this activity
                // through the ResultListener methods. Dismissing the loading dialog calls cancel
                // on this same singleton.
                TcpConnectionThread connectionThread = TcpConnectionThread.getInstance();
                connectionThread.enqueue(url, "", HotelHistoryActivity.this, true);

            }
        }

    };

    private Runnable requestMoreHotels = new Runnable() {

        @Override
        public void run() {
            // Marks the response as an extra page, so onResult appends it instead of replacing
            // the list. pageIndex already points at the next page.
            isNearbyQuery = true;
            isCancelled = false;
            try {
                // Offline, message 5 hides the footer spinner and shows an error. Otherwise the
                // same URL as the last search is rebuilt with the current pageIndex. Any exception
                // is only logged, so the loading dialog stays up.
                if (NetworkUtil.isNetworkDisconnected(HotelHistoryActivity.this)) {
                    handler.sendEmptyMessage(5);
                } else {
                    TcpConnectionThread connectionThread;
                    String url;
                    if (searchType == 1) {
                        connectionThread = TcpConnectionThread.getInstance();
                        url = "http://m.api.hotelbooking.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
                                + provinceId + "&cityId=" + cityId + "&areaId=" + areaId
                                + "&sdate=" + App.checkInDate + "&edate=" + App.checkOutDate
                                + "&price=&keys=" + keywords + "&hotelclass=" + hotelClass
                                + "&pageindex=" + pageIndex + "&pagesize=20&minprice=" + minPrice
                                + "&maxprice=" + maxPrice + "&tagid=" + tagId;
                    } else {
                        connectionThread = TcpConnectionThread.getInstance();
                        url = "http://m.api.hotelbooking.example/hotels.asmx/getAroundHotelsJsont?lat="
                                + App.longitude + "&lon=" + App.latitude + "&raidus=6000&areaId=" + areaId
                                + "&sdate=" + App.checkInDate + "&edate=" + App.checkOutDate
                                + "&price=&keys=" + keywords + "&hotelclass=" + hotelClass
                                + "&pageindex=" + pageIndex + "&pagesize=20&minprice=" + minPrice
                                + "&maxprice=" + maxPrice + "&tagid=" + tagId;
                    }
                    connectionThread.enqueue(url, "", HotelHistoryActivity.this, true);

                }
            } catch (Exception ee) {
                DebugLog2.logDebug("HotelHistoryActivity", "inquiringMoreHotels error!");
            }
        }

    };

    /**
     * 3D翻转动画
     */
    private void animateFlip(final int position, final float fromDegrees, final float toDegrees) {
        // First half of the flip. The root layout turns from fromDegrees to toDegrees about its
        // centre over 300 ms. FlipAnimationListener then swaps the panels and plays the second
        // half. If anything throws, the app's home activity is opened instead.
        try {
            float centerX = rootLayout.getWidth() / 2.0f;
            float centerY = rootLayout.getHeight() / 2.0f;
            Rotate3dAnimation flipAnimation = new Rotate3dAnimation(fromDegrees, toDegrees,
                    centerX, centerY, 310.0f, true);
            flipAnimation.setDuration(300);
            flipAnimation.setFillAfter(true);
            flipAnimation.setInterpolator(new AccelerateInterpolator());
            flipAnimation.setAnimationListener(new FlipAnimationListener(position));
            rootLayout.startAnimation(flipAnimation);
        } catch (Exception ex) {
            App.openHomeActivity(this);
        }
    }

    /**
     * Second half of the flip, run after the first half ends. A direction above -1 shows mapPanel
     * and rotates from 90 to 0 degrees. Otherwise it shows listPanel, removes the list's scroll
     * listener and rotates from 270 to 360 degrees.
     */
    private final class FlipRunnable implements Runnable {

        private final int direction;

        public FlipRunnable(int direction) {
            this.direction = direction;
        }

        @Override
        public void run() {
            final float centerX = rootLayout.getWidth() / 2.0f;
            final float centerY = rootLayout.getHeight() / 2.0f;
            Rotate3dAnimation rotation = null;
            if (direction > -1) {
                listView.requestFocus();
                mapPanel.setVisibility(View.VISIBLE);
                listPanel.setVisibility(View.GONE);
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            } else {
                listView.setOnScrollListener(null);
                mapPanel.setVisibility(View.GONE);
                listPanel.setVisibility(View.VISIBLE);
                listPanel.requestFocus();
                rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
            }
            rotation.setDuration(300);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            rootLayout.startAnimation(rotation);
        }
    }

    /**
     * Carries the direction from animateFlip to FlipRunnable.
     */
    private final class FlipAnimationListener implements Animation.AnimationListener {

        private final int position;

        private FlipAnimationListener(int position) {
            this.position = position;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting to the view queue lets the panel swap and the second animation start after
            // this end callback has returned.
            rootLayout.post(new FlipRunnable(position));
        }

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}

    }

    /**
     * Open hotel details activity.
     */

    private void openHotelDetail(JSONObject jsonObject) {
        // Passes the whole hotel JSON, the current city name and the HotelId to the details
        // screen. If HotelId is missing, getString throws and the exception is swallowed, so
        // nothing opens.
        try {
            this.intent = new Intent(HotelHistoryActivity.this, HotelDetailsRoomsActivity.class);
            Bundle bu = new Bundle();
            String hotelId = jsonObject.getString("HotelId");
            bu.putString("hoteldata", jsonObject.toString());
            DebugLog2.logTransition("HotelHistoryActivity", this.cityName);
            bu.putString("cityname", this.cityName);
            bu.putString("hotelid", hotelId);
            this.intent.putExtras(bu);
            this.startActivity(this.intent);
        } catch (Exception e) {}
    }


    /**
     * Has no body. Message 4 calls it with the loaded list, or with the empty list for filter and
     * around searches.
     */
    public void onHotelsLoaded(JSONArray data) {

    }

    /**
     * Has no body. Message 1 calls it with each appended page.
     */
    private void onNearbyLoaded(JSONArray jsonArray) {

    }

    /**
     * However the check goes, cachedHotels ends up referring to the array passed in, so later puts
     * into that array are also seen through cachedHotels.
     */
    private void cacheHotels(JSONArray jsonArray) {
        // cache hotel data, do not replace adapter
        if (cachedHotels != null && cachedHotels.length() > 0) {
            cachedHotels = new JSONArray();
        }
        cachedHotels = jsonArray;
    }


    @Override
    public void onResult(String msg) {
        try {
            // Removes the XML declaration so that what remains can be parsed as a JSON array.
            msg = msg.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            if (isNearbyQuery) {
                nearbyHotels = new JSONArray(msg);

                for (int i = 0; i < nearbyHotels.length(); i++) {
                    JSONObject jsonObject = nearbyHotels.getJSONObject(i);
                    String coord = jsonObject.getString("Coord");
                    // A hotel with no coordinates gets distance 99999.99, which places it last in
                    // a distance sort and hides its distance text, since the text is cut off above
                    // 200.
                    if (coord.equals("")) {
                        jsonObject.put("Distance", 99999.99);
                        jsonObject.put("Longitude", 0);
                        jsonObject.put("Latitude", 0);
                    } else {
                        // Coord is read as longitude,latitude. For example, "116.4,39.9" stores
                        // Longitude 116.4 and Latitude 39.9, and the distance is measured from
                        // App.longitude and App.latitude, which the request runnables set before
                        // querying.
                        String[] coords = coord.split(",");
                        double distance = DistanceUtil.calculateDistance(App.longitude,
                                App.latitude, Double.parseDouble(coords[0]),
                                Double.parseDouble(coords[1]));
                        jsonObject.put("Distance", distance);
                        jsonObject.put("Longitude", Double.parseDouble(coords[0]));
                        jsonObject.put("Latitude", Double.parseDouble(coords[1]));
                    }
                    nearbyHotels.put(i, jsonObject);
                }

                if (nearbyHotels != null) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(7);
                }
            } else {
                // main list data
                DebugLog2.logDebug("HotelHistoryActivity_parseResult", "1");
                // Replacing hotelList here detaches it from the current adapter until message 4
                // builds a new one.
                hotelList = null;
                hotelList = new JSONArray(msg);
                for (int i = 0; i < hotelList.length(); i++) {// distance calc
                    JSONObject jsonObject = hotelList.getJSONObject(i);
                    String coord = jsonObject.getString("Coord");
                    if (coord.equals("")) {
                        jsonObject.put("Distance", 99999.99);
                        jsonObject.put("Longitude", 0);
                        jsonObject.put("Latitude", 0);
                    } else {
                        String[] coords = coord.split(",");
                        Double distance = DistanceUtil.calculateDistance(App.longitude,
                                App.latitude, Double.parseDouble(coords[0]),
                                Double.parseDouble(coords[1]));
                        jsonObject.put("Distance", distance);
                        jsonObject.put("Longitude", Double.parseDouble(coords[0]));
                        jsonObject.put("Latitude", Double.parseDouble(coords[1]));
                    }
                    hotelList.put(i, jsonObject);
                }
                DebugLog2.logDebug("HotelHistoryActivity_parseResult", "2");
                handler.sendEmptyMessage(4);
            }
        } catch (Exception e) {
            DebugLog2.logDebug("HotelHistoryActivity_parseResult", e.toString());
            // Any parse failure, missing Coord or Coord with fewer than two parts ends up as
            // message 3, the network error path.
            handler.sendEmptyMessage(3);
        }
    }

    // ***********************ViewHolder***************
    class ViewHolder {
        /**
         * View references looked up once per inflated row and stored as that row's tag, so a
         * recycled row skips the findViewById calls.
         */
        LinearLayout itemLayout;
        ImageView recommendIcon;
        TextView hotelName;
        ImageView gradeImage;
        TextView commentText;
        TextView areaText;
        TextView addressText;
        TextView lowPriceText;
        TextView distanceText;
        ImageView mainImage;
        ImageView nameImage;
        ImageView bazheIcon;
        ImageView libaoIcon;
        ImageView lingliIcon;
        TextView gradeText;
        LinearLayout nearbyLayout;
        TextView nearbyText;
    }

    // *********************** adapter ***************

    class HotelAdapter extends BaseAdapter {
        /**
         * The adapter keeps the array it was given, so appends made by message 1 to that same
         * array show up after notifyDataSetChanged.
         */
        private JSONArray hotels = null;
        String bigLogoUrl = "";
        /**
         * Both maps are keyed by hotel logo URL, which recycleImages uses to find entries to
         * release.
         */
        private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
        private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

        /**
         * The inflater is created once and kept in the activity field for all later adapters. A
         * new ImageLoader replaces the activity's loader on every construction.
         */
        public HotelAdapter(Context context, JSONArray hotel) {
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
            this.hotels = hotel;
            imageLoader = new ImageLoader();
        }


        /**
         * Clear all loaded views([imageViews]) and bitmaps([bitmapCache]).
         */
        private void recycleImages() {
            // For each index below the map's size, reads that hotel's Hotellogo URL, resets the
            // matching ImageView to the default background and drops it, then recycles and drops
            // the matching bitmap. Any failure for an entry is ignored.
            for (int i = 0; i < imageViews.size(); i++) {
                try {
                    JSONObject json = new JSONObject(hotels.get(i).toString());
                    String url = json.getString("Hotellogo");
                    imageViews.get(url).setImageResource(R.drawable.default_image_background);
                    imageViews.remove(url);
                } catch (Exception ee) {
                }
            }
            for (int i = 0; i < bitmapCache.size(); i++) {
                try {
                    JSONObject json = new JSONObject(hotels.get(i).toString());
                    String url = json.getString("Hotellogo");
                    Bitmap bm = bitmapCache.get(url);
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    bitmapCache.remove(url);
                } catch (Exception ee) {
                }
            }
        }

        @Override
        public int getCount() {
            // With no array the list is empty instead of failing.
            if (hotels == null) {
                return 0;
            }
            return hotels.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns the raw entry, or null if the index cannot be read.
                return this.hotels.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parents) {
            ViewHolder vh = null;
            // A row without a ViewHolder tag is treated like a new row and inflated again.
            if (convertView == null || convertView.getTag() == null) {
                // 在每次获取view时，根据布局文件生成一个view
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.hotel_list_item_2019_normal, null);
                vh.mainImage = (ImageView) convertView.findViewById(R.id.hotel_main_image);
                vh.hotelName = (TextView) convertView.findViewById(R.id.hotel_name);
                vh.gradeImage = (ImageView) convertView.findViewById(R.id.hotel_grade);
                vh.areaText = (TextView) convertView.findViewById(R.id.hotel_area);
                vh.lowPriceText = (TextView) convertView.findViewById(R.id.hotel_low_price);
                vh.distanceText = (TextView) convertView.findViewById(R.id.hotel_distance);
                vh.gradeText = (TextView) convertView.findViewById(R.id.tv_hotel_grade);
                vh.commentText = (TextView) convertView.findViewById(R.id.tv_hotel_pinglun);
                vh.addressText = (TextView) convertView
                        .findViewById(R.id.tv_hotel_address_detail);
                vh.nameImage = (ImageView) convertView.findViewById(R.id.img_list_name);
                vh.itemLayout = (LinearLayout) convertView.findViewById(R.id.line_hotel_list);

                vh.bazheIcon = (ImageView) convertView.findViewById(R.id.iv_hotel_bazhe);
                vh.lingliIcon = (ImageView) convertView.findViewById(R.id.iv_hotel_lingli);
                vh.libaoIcon = (ImageView) convertView.findViewById(R.id.iv_hotel_libao);
                vh.nearbyText = (TextView) convertView.findViewById(R.id.tv_hotel_zhoubian);
                // points to hotel around feature
                vh.nearbyLayout = (LinearLayout) convertView
                        .findViewById(R.id.line_hotel_zhoubian);
                vh.recommendIcon = (ImageView) convertView.findViewById(R.id.img_hotel_recommend);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Hidden up front so a recycled row never keeps the nearby link from a previous
            // binding.
            vh.nearbyLayout.setVisibility(View.GONE);
            //设置item内容
            try {
                // Builds a separate JSONObject from the entry's text, so nothing changed here
                // affects the stored entry.
                JSONObject jsonObject = new JSONObject(hotels.get(position).toString());
                // set data
                String hotelNameText = jsonObject.getString("Hotelname");
                // Names longer than 11 characters are cut. For example, a 14-character name shows
                // its first 11 characters followed by three dots.
                if (hotelNameText.length() > 11) {
                    hotelNameText = hotelNameText.substring(0, 11) + "...";
                }
                vh.hotelName.setText(hotelNameText);
                int grade = jsonObject.getInt("Avgcomment");
                // The grade is halved to pick one of six icons. For example, a grade of 7 picks
                // index 3. A grade of 12 or more goes past the array, and that exception is not
                // among those caught below.
                vh.gradeImage.setImageResource(starIcons[grade / 2]);
                String gradeText = "";
                // A grade of 0 leaves the grade text empty.
                if (grade > 0) {
                    gradeText = String.format(getString(R.string.hotel_grade), grade + "");
                }
                vh.gradeText.setText(gradeText);

                int pinglunCount = jsonObject.getInt("CommentCount");
                String text = "暂无评论";
                // A count of 0 shows the fixed no-comments text. A positive count is formatted
                // after a separator bar.
                if (pinglunCount > 0) {
                    text = "|"
                            + String.format(getString(R.string.hotel_list_pinglun),
                            jsonObject.getString("CommentCount"));
                }
                vh.commentText.setText(text);

                String hotelAD = jsonObject.getString("HotelAD");
                // The advert text is used only when it is non-empty and differs from the
                // placeholder compared here. Otherwise the row hides the recommend icon and shows
                // the hotel class name.
                if (hotelAD.equals("") || hotelAD.equals("在这里输入一句话广告，25个字以内")) {
                    vh.recommendIcon.setVisibility(View.GONE);
                } else {
                    vh.recommendIcon.setVisibility(View.VISIBLE);
                }
                if (!hotelAD.equals("") && !hotelAD.equals("在这里输入一句话广告，25个字以内")) {
                    vh.areaText.setText(jsonObject.getString("HotelAD"));
                } else {
                    vh.areaText.setText(jsonObject.getString("HotelClassName"));
                }
                String addressDetail = "";
                // Without NearestTagInfo the address line stays empty. When it is present but
                // empty, the row falls back to Address.
                if (jsonObject.has("NearestTagInfo")) {
                    addressDetail = jsonObject.getString("NearestTagInfo");
                    if (addressDetail.equals("")) {
                        addressDetail = jsonObject.getString("Address");
                    }
                }
                vh.addressText.setText(addressDetail);
                String startingPrice = String.format(
                        getString(R.string.hotel_low_price),
                        jsonObject.getString("Price"));
                vh.lowPriceText.setText(StringUtil.formatStartingPrice(startingPrice));

                // Distances above 200 give an empty text.
                Double distance = jsonObject.getDouble("Distance");
                String distanceText = distance > 200 ? ""// don't show when
                        // too far
                        : getString(R.string.distance_junin) + distance
                        + getString(R.string.distance_gongli);
                vh.distanceText.setText(distanceText);

                if (displayMode == 1) {
                    vh.distanceText.setVisibility(View.GONE);
                } else {
                    vh.distanceText.setVisibility(View.GONE);
                }

                // The value is not kept, but a missing or non-integer Ensure throws JSONException
                // here and skips the rest of this row's binding.
                jsonObject.getInt("Ensure");
                int isReturn = jsonObject.getInt("ReturnCash");//ReturnCash：是否返现
                if (isReturn > 0) {
                    vh.bazheIcon.setVisibility(View.VISIBLE);
                } else {
                    vh.bazheIcon.setVisibility(View.GONE);
                }
                // The icon is updated only when the key exists. Without it, a recycled row keeps
                // whatever visibility it had before.
                if (jsonObject.has("IsYiYuan")) {
                    Boolean isTodayPrice = jsonObject.getBoolean("IsYiYuan");
                    if (isTodayPrice) {
                        vh.lingliIcon.setVisibility(View.VISIBLE);
                    } else {
                        vh.lingliIcon.setVisibility(View.GONE);
                    }
                }
                if (jsonObject.has("Activity")) {
                    String isLibao = jsonObject.getString("Activity");
                    if (isLibao.equals("1")) {
                        vh.libaoIcon.setVisibility(View.VISIBLE);
                    } else {
                        vh.libaoIcon.setVisibility(View.GONE);
                    }
                }

                // Kept in an adapter field and overwritten by each row's binding.
                bigLogoUrl = jsonObject.getString("HotelBiglogo");
                if (!bigLogoUrl.equals("")) {
                    loadImage(bigLogoUrl,vh.mainImage);
                }
                // With exactly one hotel in the list, the row gets a nearby-search click handler
                // aimed at that hotel's coordinates.
                if (getCount() == 1) {
                    vh.nearbyLayout.setVisibility(View.GONE);
                    vh.nearbyText.setText(String.format(
                            getString(R.string.hotel_list_zhoubian),
                            jsonObject.getString("Hotelname")));
                    targetLongitude = jsonObject.getDouble("Longitude");
                    targetLatitude = jsonObject.getDouble("Latitude");
                    vh.nearbyLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            StatisticsAgent.onEvent(HotelHistoryActivity.this, "hotel_nearby");
                            handler.sendEmptyMessage(9);
                            showLoadingDialog();
                            isCancelled = false;
                            // Clears the keywords and restarts at page 1. With isNearbyQuery
                            // false, the answer replaces the list through message 4 instead of
                            // being appended.
                            isNearbyQuery = false;
                            pageIndex = 1;
                            keywords = "";
                            String url = "http://m.api.hotelbooking.example/hotels.asmx/getHotelsJsont?hotelid=&provinceId="
                                    + provinceId + "&cityId=" + cityId + "&areaId=" + areaId
                                    + "&sdate=" + App.checkInDate + "&edate=" + App.checkOutDate
                                    + "&price=&keys=" + keywords + "&hotelclass=" + hotelClass
                                    + "&pageindex=" + pageIndex + "&pagesize=20&minprice=" + minPrice
                                    + "&maxprice=" + maxPrice + "&tagid=" + tagId + "&lon="
                                    + targetLongitude + "&lat=" + targetLatitude;
                            DebugLog2.logTransition("HotelHistoryActivity", "inquiringHotels->"
                                    + url);
                            TcpConnectionThread connectionThread = TcpConnectionThread
                                    .getInstance();
                            connectionThread.enqueue(url, "", HotelHistoryActivity.this, true);
                        }
                    });
                } else {
                    vh.nearbyLayout.setVisibility(View.GONE);
                    vh.nearbyText.setText("");

                }

            } catch (JSONException e) {
                // A JSON error leaves the row partly bound. It is only logged, and the row is
                // still returned.
                DebugLog2.logDebug("HotelHistoryActivity", e.toString());
            } catch (OutOfMemoryError e) {
                DebugLog2.logDebug("HotelHistoryActivity", e.toString());
            }
            return convertView;
        }

    }

    /**
     * Sets up the header: the back arrow finishes, and the right button asks before clearing the
     * history.
     */
    private void initHeader() {
        // header
        View headLayout = findViewById(R.id.ind_head);
        TextView title = (TextView) headLayout
                .findViewById(R.id.tv_head_title);
        title.setText("浏览记录");
        ImageView backBtn = (ImageView) headLayout
                .findViewById(R.id.img_head_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button delBtn = (Button) headLayout
                .findViewById(R.id.btn_head_right);
        delBtn.setText("清除");
        delBtn.setVisibility(View.VISIBLE);
        delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showClearDialog(HotelHistoryActivity.this);
            }
        });


        // initViews must run first because the text views set just below are assigned there.
        // loadHistory runs last because message 4 needs the list and empty-text views.
        initViews();
        initExtras();
        getNetworkType();
        cityNameView.setText(cityName);
        dateText.setText(String.format(getString(R.string.check_in_and_departure_time),
                App.checkInDate,
                App.checkOutDate));
        // 加载浏览记录
        loadHistory();
    }


    /**
     * Looks up the screen's views, then hides the search bar, record icon and bottom bar and shows
     * the delete button and history label.
     */
    private void initViews() {
        cityNameView = (TextView) findViewById(R.id.hotel_view_city_name);
        dateText = (TextView) findViewById(R.id.check_in_and_departure_time);
        hotelCountText = (TextView) findViewById(R.id.hotels_count);
        listView = (ListView) findViewById(R.id.lv_hotels_list);
        listView.setDivider(null);
        emptyText = (TextView) findViewById(R.id.no_hotels_tv);

        bottomLayout = (LinearLayout) findViewById(R.id.list_bottom_layout);

        checkOutText = (TextView) findViewById(R.id.tv_list_top_lidian);
        checkInText = (TextView) findViewById(R.id.tv_list_top_ruzhu);
        dateLayout = (LinearLayout) findViewById(R.id.line_list_top_riqi);
        keywordsInput = (EditText) findViewById(R.id.etv_list_top_keywords);

        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_list_back);
        LinearLayout lnSearch = (LinearLayout) findViewById(R.id.line_list_search);


        Button del = (Button) findViewById(R.id.btn_list_del);
        TextView tvLishi = (TextView)findViewById(R.id.tv_list_history);
        ImageView imgJilu = (ImageView)findViewById(R.id.img_hotels_jilu);

        lnSearch.setVisibility(View.GONE);
        imgJilu.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        del.setVisibility(View.VISIBLE);
        tvLishi.setVisibility(View.VISIBLE);
        del.setOnClickListener(this);

        btnBack.setOnClickListener(this);
        listCache = new AnimationHelper();
        try {
            // substring(5) drops the first five characters, so a date in yyyy-MM-dd form is shown
            // as MM-dd. If a date is null or short, the exception skips the rest of this block,
            // including the tag view lookups.
            String ruzhuStr = App.checkInDate.substring(5);
            checkInText.setText(String.format(getString(R.string.hotel_list_zhu), ruzhuStr));

            String lidianStr = App.checkOutDate.substring(5);
            checkOutText.setText(String.format(getString(R.string.hotel_list_li), lidianStr));
            dateLayout.setOnClickListener(this);

            tagsLayout = (LinearLayout) findViewById(R.id.line_list_tags);
            HotelHistoryActivity.hotelTagMode = 0;
            tagGroup = (RadioGroup) findViewById(R.id.rdg_hotel_tags);
            tagGroupExtra = (RadioGroup) findViewById(R.id.rdg_hotel_tagst);
        } catch (Exception e) {
            DebugLog2.logDebug("HotelHistoryActivity_initView", e.toString());
        }
        // hide softkeyboard
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any open soft keyboard when the screen is set up.
        imm.hideSoftInputFromWindow(keywordsInput.getWindowToken(), 0);
        keywordsInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                DebugLog2.logDebug("HotelHistoryActivity", "keyCode:" + keyCode + ",action:"
                        + event.getAction());
                // 监听回车事件
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {

                    // On Enter, when the key goes down, the typed text is URL-encoded for the
                    // query string, the keyboard is hidden and requestHotelList runs on a new
                    // thread. Returning true consumes the key.
                    keywords = keywordsInput.getText().toString();
                    try {
                        keywords = URLEncoder.encode(keywords, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    InputMethodManager imm = (InputMethodManager) HotelHistoryActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    showLoadingDialog();
                    Thread thread = new Thread(requestHotelList);
                    thread.start();

                    return true;
                }
                return false;
            }
        });

        keywordsInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the field opens the search screen. Its result comes back as request code
                // 107 in onActivityResult.
                Intent intent = new Intent(HotelHistoryActivity.this, HotelSearchActivity.class);
                Bundle b = new Bundle();
                b.putString("CITY_CODE", cityId);
                b.putString("keywords", keywordsInput.getText().toString());
                intent.putExtras(b);
                startActivityForResult(intent, 107);
            }
        });

        // Uses the display height; Display.getHeight is deprecated on newer API levels.
        screenHeight = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Re-parses the clicked entry from its text before opening the details screen. Any
                // failure opens the app's home activity instead.
                JSONObject jsonObject = new JSONObject();
                try {
                    Object obj = parent.getItemAtPosition(position);
                    jsonObject = new JSONObject(obj.toString());
                    openHotelDetail(jsonObject);
                } catch (Exception ee) {
                    App.openHomeActivity(HotelHistoryActivity.this);
                }
            }
        });
    }

    // *************************** 加载数据等待框 *****************
    private void showLoadingDialog() {
        // Builds the dialog only when none exists. Because dismissLoadingDialog clears the field,
        // each show after a dismiss builds a fresh dialog with fresh listeners.
        if (hotelApi == null) {
            hotelApi = HotelInquiresNet.getInstance();
        }
        if (loadingDialog == null) {
            loadingDialog = new ScaledDialog(HotelHistoryActivity.this,
                    R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
            TextView tv = (TextView) loadingDialog.findViewById(R.id.load_info_text);
            tv.setText(StringUtil.getLoadingTips(this));
            ImageView closeBtn = (ImageView) loadingDialog.findViewById(R.id.close_dialog_icon);
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // During a page request or an around search, closing cancels the work and only
                    // dismisses the dialog. In any other state the whole screen finishes.
                    if (isNearbyQuery || isAroundSearch) {
                        isCancelled = true;
                        handler.removeCallbacks(requestAroundSearch);
                        handler.removeCallbacks(requestMoreHotels);
                        dismissLoadingDialog();
                    } else {
                        finish();
                    }
                }
            });

            // The back key cancels the dialog. The cancel listener uses the same rule as the close
            // button.
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (isNearbyQuery || isAroundSearch) {
                        isCancelled = true;
                        handler.removeCallbacks(requestAroundSearch);
                        handler.removeCallbacks(requestHotelList);
                        dismissLoadingDialog();
                    } else {
                        finish();
                    }
                }
            });
            // Every dismissal cancels the shared connection thread, including the dismissals the
            // handler makes after a successful load.
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    TcpConnectionThread connectionThread = TcpConnectionThread.getInstance();
                    connectionThread.cancel();
                }
            });

        }
        loadingDialog.show();
    }

    /**
     * Has no body. initHeader calls it between initViews and getNetworkType.
     */
    private void initExtras() {
    }

    /**
     * Sort loading dialog.
     */
    private void showSortLoadingDialog() {
        // Marks a sort as in progress. If a loading dialog already exists, it is reused as-is and
        // the sort-specific listeners below are not installed.
        isSorting = true;
        if (loadingDialog == null) {
            loadingDialog = new ScaledDialog(HotelHistoryActivity.this,
                    R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
            TextView tv = (TextView) loadingDialog.findViewById(R.id.load_info_text);
            tv.setText(StringUtil.getLoadingTips(this));
            ImageView closeBtn = (ImageView) loadingDialog.findViewById(R.id.close_dialog_icon);
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isSorting = false;
                    dismissLoadingDialog();
                }
            });
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    isSorting = false;
                    dismissLoadingDialog();
                }
            });
            // Unlike the search dialog, dismissing this one leaves the connection thread running.
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });

        }
        loadingDialog.show();
    }

    /**
     * Has no body. The map toggle and the centre layout call it.
     */
    private void onSortDone() {

    }

    /**
     * Setting isCancelled makes the handler ignore any reply that is still on its way. Images are
     * released only when a list and an image loader exist, and adapter is dereferenced then, so
     * this relies on message 4 having built it.
     */
    private void cancelAllRequests() {
        isCancelled = true;
        dismissLoadingDialog();
        // cancel pending requests
        handler.removeCallbacks(requestHotelList);
        handler.removeCallbacks(requestMoreHotels);
        handler.removeCallbacks(requestAroundSearch);
        handler.removeCallbacks(searchHotelsTask);
        // recycle loaded views and bitmaps
        if (hotelList != null && imageLoader != null) {
            adapter.recycleImages();
            imageLoader.recycleByJsonKeys(hotelList, "Hotellogo");
        }
    }

    /**
     * 显示清除浏览记录确认对话框
     */
    public void showClearDialog(final Activity context) {
        // The positive button is labelled with the cancel text and does nothing. The negative
        // button, labelled with the ok text, empties the stored history and finishes the screen.
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.exit_alert_msg))
                .setMessage(context.getString(R.string.hotel_list_del_ornot))
                .setPositiveButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.saveHistory(HotelHistoryActivity.this, "");
                        finish();
                    }
                }).show();
    }


    @Override
    public void onError(String error) {
        // Every request failure is reported as message 3.
        DebugLog2.logDebug("HotelHistoryActivity_onError", error);
        handler.sendEmptyMessage(3);
    }

    /**
     * @return networkType 记录当前网络状态 <br>
     * 1:wifi;2:手机网络(非cmnet);3:cmnet;
     */
    public int getNetworkType() {
        // Reads the active network. With none, or with a type other than mobile or wifi, the
        // previous value is kept. On mobile, an extra info of cmnet in any letter case gives 3,
        // any other non-empty value gives 2, and a null or empty value keeps the previous one.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo == null) {
            return this.networkType;
        } else { // 获取网络类型，如果为手机网络则判断接入点
            int netType = netInfo.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = netInfo.getExtraInfo();
                if (extraInfo != null && !extraInfo.equals("")) {
                    if (extraInfo.toLowerCase().equals("cmnet")) {
                        this.networkType = 3;
                    } else {
                        this.networkType = 2;
                    }
                }
            } else if (netType == ConnectivityManager.TYPE_WIFI) {
                this.networkType = 1;
            }
        }
        return networkType;
    }

    /**
     * 隐藏加载数据的等待框
     */
    void dismissLoadingDialog() {
        // Clearing the field forces the next show to build a new dialog. Errors from a dismiss are
        // only logged.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            DebugLog2.logDebug("HotelHistoryActivity", e.toString());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns from the filter screen, started by screen_layout. Request code
        // 107 returns from the search screen, started by the keyword field. A null intent is
        // ignored in both cases.
        switch (requestCode) {
            case 1:
                if (data == null) {
                    return;
                }
                this.isAroundSearch = false;
                this.isDateSearch = true;

                // An areaId of 0 becomes an empty string, which sends no area filter. The filter
                // also switches to date-search mode, so errors keep the screen open.
                int filterAreaId = data.getIntExtra("areaId", 0);
                hotelClass = data.getStringExtra("class");
                areaId = filterAreaId == 0 ? "" : filterAreaId + "";

                showLoadingDialog();
                Thread thread1 = new Thread(requestHotelList);
                thread1.start();
                break;
            case 107:
                if (data == null) {
                    return;
                }
                // The raw keywords are shown in the field, and the encoded form is used in the
                // query URL.
                keywords = data.getStringExtra("keywords");
                keywordsInput.setText(keywords);
                try {
                    keywords = URLEncoder.encode(keywords, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                showLoadingDialog();
                Thread thread2 = new Thread(requestHotelList);
                thread2.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Thread thread = null;
        switch (v.getId()) {
            // The date bar and the back button both simply finish the screen.
            case R.id.line_list_top_riqi:
            case R.id.btn_list_back:
                this.finish();
                break;
            case R.id.btn_list_del:
                showClearDialog(this);
                break;
            case R.id.list_map_btn:
                // Flips the screen. Going into map mode uses direction -1 and turns from 0 to 90
                // degrees. Coming back uses direction 0 and turns from 360 to 270 degrees.
                if (isMapMode) {
                    isMapMode = false;
                    animateFlip(0, 360.0f, 270.0f);
                    mapToggleButton.setImageResource(R.drawable.map_top_icon_map);
                } else {
                    isMapMode = true;
                    animateFlip(-1, 0.0f, 90.0f);
                    mapToggleButton.setImageResource(R.drawable.map_top_icon_list);
                    onSortDone();
                }
                break;
            case R.id.screen_layout:
                intent = new Intent(this, HotelScreenActivity.class);
                Bundle b = new Bundle();
                b.putString("cityname", cityName);
                b.putString("cityid", cityId);
                intent.putExtras(b);
                startActivityForResult(intent, 1);
                break;
            case R.id.center_layout:
                onSortDone();
                break;
            case R.id.need_more_layout:
            // Both load-more controls fetch the page at pageIndex through requestMoreHotels on a
            // new thread.
            case R.id.inquires_more_layout:
                showLoadingDialog();
                thread = new Thread(requestMoreHotels);
                thread.start();
                break;
            case R.id.sort_layout:
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.sort))
                        .setItems(getResources().getStringArray(R.array.sort_item),
                                new DialogInterface.OnClickListener() {


                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Index 0 sorts by price, 1 by average comment and 2 by
                                        // distance. Each sort runs on its own thread over
                                        // hotelList and posts message 10 when done.
                                        switch (which) {
                                            case 0:
                                                // price
                                                showSortLoadingDialog();
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        sortedHotels = StringUtil.sortByPrice(hotelList);
                                                        handler.sendEmptyMessage(10);
                                                    }
                                                }.start();
                                                break;
                                            case 1:
                                                // comment
                                                showSortLoadingDialog();
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        sortedHotels = StringUtil.sortByAvgComment(hotelList);
                                                        handler.sendEmptyMessage(10);
                                                    }
                                                }.start();
                                                break;
                                            case 2:
                                                // distance
                                                showSortLoadingDialog();
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        sortedHotels = StringUtil.sortByDistance(hotelList);
                                                        handler.sendEmptyMessage(10);
                                                    }
                                                }.start();
                                                break;
                                        }
                                    }
                                }).show();
                break;
            case R.id.sort_by_grade:
                // The direct sort buttons do the same as the matching menu entries.
                showSortLoadingDialog();
                new Thread() {
                    @Override
                    public void run() {
                        sortedHotels = StringUtil.sortByAvgComment(hotelList);
                        handler.sendEmptyMessage(10);
                    }
                }.start();
                break;
            case R.id.sort_by_price:
                showSortLoadingDialog();
                new Thread() {
                    @Override
                    public void run() {
                        sortedHotels = StringUtil.sortByPrice(hotelList);
                        handler.sendEmptyMessage(10);
                    }
                }.start();
                break;
            case R.id.sort_by_distance:
                showSortLoadingDialog();
                new Thread() {
                    @Override
                    public void run() {
                        sortedHotels = StringUtil.sortByDistance(hotelList);
                        handler.sendEmptyMessage(10);
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, so the title bar is removed
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_view_nogood);
        DebugLog2.logDebug("HotelHistoryActivity", "onCreate");
        // Add this Activity to the AppManager
        AppManager.getInstance().addActivity(this);

        initHeader();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending work and releases images before the activity is torn down.
        cancelAllRequests();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Reports the pause to StatisticsAgent before the base class handles it.
        StatisticsAgent.onPause(this);
        if (hotelList != null) {
            ImageLoader loader = imageLoader;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reports the resume to StatisticsAgent, then calls App.openHomeActivity on every resume
        // before the base class handles it.
        StatisticsAgent.onResume(this);
        App.openHomeActivity(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



}
