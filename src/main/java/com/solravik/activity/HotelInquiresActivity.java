/*
 * Hotel search home screen: it collects a destination city, check-in and check-out dates,
 * keywords, a price range and a hotel type, then passes them in a Bundle to a hotel list or
 * nearby-list activity. A location listener writes coordinates, city and address into static
 * fields on App. A one-second timer posts message 4 to uiHandler, which polls those fields until
 * an address appears or the retries run out, then updates the nearby-address row. A third-party
 * login handed in through the launch extras runs on a worker thread and posts status codes 1 or 2
 * to the same handler; code 1 then starts a token exchange that posts 3 or 2. Guess-you-like tags
 * load through GuessTask; the tag reply builds the tabs and fragments, and each newly visited tab
 * sends its own request whose reply fills that tab's fragment.
 */
package com.solravik.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.StatisticsAgent;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.solravik.App;
import com.solravik.activity.adapter.AdAdapter;
import com.solravik.activity.adapter.TabAdapter;
import com.solravik.activity.base.AutoHeightViewPager;
import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.device.AppExitHelper;
import com.solravik.activity.dialog.ScaleDialog;
import com.solravik.activity.fragment.GuessFragment;
import com.solravik.activity.location.LocationHelper;
import com.solravik.activity.loop.LoopViewPager;
import com.solravik.activity.looptab.CircleIndicator;
import com.solravik.activity.model.ApiConfig;
import com.solravik.activity.model.LocationResult;
import com.solravik.activity.view.AutoRadioGroup;
import com.solravik.net.AliTokenClient;
import com.solravik.net.UserMemberNet;
import com.solravik.prefs.ThirdPartyAccount;
import com.solravik.prefs.UserAccount;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AirportTable;
import com.solravik.util.AnimationHelper;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.DateUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.BaseFunction;
import com.solravik.util.DialogUtil;
import com.solravik.util.ImageCycleView;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelInquiresActivity extends BaseActivity implements SensorEventListener, OnClickListener {

    private String cityName = "";// 城市名称
    private String keyWords = "";// 搜索关键字
    /**
     * Set to this activity in onCreate so other classes can reach the live instance through a
     * static reference.
     */
    public static HotelInquiresActivity instance;

    /**
     * Starts at "1" and is replaced by the launch extras, the city picker result, or
     * AirportTable.resolveCityId whenever a city name is resolved before a search or a tag
     * request.
     */
    private String cityCode = "1";// 城市编码
    private String provinceCode = "1";// 省份编码
    /**
     * Check-in and departure calendars are built in initDates and then changed in place by the
     * calendar picker results; todayCalendar is the fixed reference that formatDayLabel measures
     * against.
     */
    private Calendar checkInCalendar = null;// 入住日期
    private Calendar departureCalendar = null;// 离店日期
    private Calendar todayCalendar = null;// 本地今天
    /**
     * Set true by enableSearchClicks and set from outside through setInquiryFlag.
     */
    private boolean inquiryFlag = false;
    /**
     * Guards against double taps: the search button and the hot-city items clear it before calling
     * search, and enableSearchClicks sets it again in onResume or when search rejects incomplete
     * input.
     */
    private boolean searchEnabled = true;
    /**
     * Budget for the address-polling timer. Each tick lowers it by one and keeps waiting while it
     * is still at least 0, so from 15 the 16th tick takes it to -1 and stops polling even if no
     * address arrived, about 16 seconds at one tick per second.
     */
    public int retryCount = 15;

    private ArrayList<String> hotelNameList = null;
    private ArrayList<String> cityNameList = null;
    private ArrayList<String> cityCodeList = null;

    private SensorManager sensorManager;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private SoundPool soundPool;
    private int shakeSoundId;
    private RelativeLayout inDateLayout; // 入住日期Layout
    private RelativeLayout departureDateLayout; // 离店日期Layout
    private TextView keyWordsEdit; // 输入框
    private TextWatcher keyWordsWatcher;
    private TextView cityTxt; // 城市TextView
    private TextView inDateTxt; // 入住日期TextView
    private TextView departureDateTxt; // 离店日期TextView
    private Button searchButton; // 查询酒店Button
    private Button nearbyButton; // 搜索附近酒店
    private LinearLayout cityLayout;
    private LinearLayout searchHotelLayout;
    private LinearLayout nearbyLayout;
    private ImageView nearbyGoImage;
    private ProgressBar nearbyGoProgress;
    private ImageView keywordsClearImage;

    private TabLayout guessTabLayout;
    private AutoHeightViewPager guessViewPager;
    private ArrayList<Fragment> guessFragments;
    private TabAdapter guessPagerAdapter;
    private String[] guessTitles;
    private NestedScrollView mainScrollView;

    private TextView checkInTxt;
    private TextView checkInDateTxt;
    private TextView departureTxt;
    private TextView departureDayTxt;
    private TextView nightCountTxt;
    private TextView hotelTypeTxt;
    private TextView nearbyAddressTxt;
    private TextView remenTxt;
    private LinearLayout checkInLayout;
    private LinearLayout departureLayout;
    private LinearLayout blackBgLayout;
    private LinearLayout hotelTypeLayout;
    private LinearLayout remenLayout;
    private LinearLayout conditionLayout;
    private AnimationHelper viewAnimator;
    private int durationMillis = 300;
    private int cycleDelay = 16;
    /**
     * Indices into priceLabels and priceValues chosen on the seek bar; the defaults 0 and 5 cover
     * the full range from "0" to "不限".
     */
    private int sortIndex = 0;
    private int priceLowIndex = 0;
    private int priceHighIndex = 5;
    /**
     * Empty string means no type filter; it matches the code paired with "不限" in typeCodes.
     */
    private String hotelClass = "";
    private String hotelTypeName = "不限";
    private String[] hotelClassNames = new String[]{"经济酒店", "客栈旅店", "青年旅社", "酒店公寓", "不限", "普通酒店", "精品酒店"};
    private SeekBarPressure priceSeekBar;
    private ScaleDialog locationDialog;
    private JSONArray guessArray;
    private LocationHelper locationHelper;
    private View typeView;
    // 广告轮播
    private LoopViewPager adLoopPager;
    /**
     * Compared in initViews against the city saved in AppPrefs: 1 when they match, 0 otherwise.
     */
    private int cityFlag = 1; // 当前搜索城市是1：本地，0：外地

    private Intent launchIntent;
    private ScaledDialog loadingDialog;

    private String cityFlagText = "-2";
    /**
     * Sent as the restCard argument of guess-you-like requests; it stays "0" unless a logged-in
     * account supplies its card when tags load.
     */
    private String restCardId = "0";
    /**
     * Both API names are relative paths appended to ApiConfig.baseUrl; currentRequest holds one of
     * them so handleResponse knows which reply shape it is parsing.
     */
    private String guessYouLikeApi = "hotels.asmx/getGuessYouLike";
    private String tagJsonApi = "hotels.asmx/getTagJson";
    private String currentRequest = "";

    private String minPrice = "0";
    /**
     * Left empty until applyPriceRange runs, so a search before any price choice sends an empty
     * maximum.
     */
    private String maxPrice = "";

    private HashMap<String, String> cityData;
    private HashMap<String, ImageView> imageViews = new HashMap<>();
    private HashMap<String, Bitmap> bitmaps = new HashMap<>();
    private String inDate = "";
    private String departureDate = "";
    private String outDate = "";
    private int pageIndex = 1;
    private int selectedTabIndex = 0;
    /**
     * Comma-joined indices of guess tabs already requested, for example ",0,2", so that returning
     * to a tab does not fetch it again.
     */
    private String visitedTabs = "";
    /**
     * Set to "1", "2" or "3" by the three shortcut tiles and cleared in onResume, so a shortcut's
     * value does not carry into a later ordinary search.
     */
    private String queryType = "";

    // 支付宝授权
    private String memberNo = "";
    private String restCard = "";
    private String mobile = "";
    private String memberName = "";
    private UserMemberNet memberService;
    private JSONObject memberJson;
    private String loginType = "";
    private String alipayUserId = "";
    private String loginToken = "";
    private String authCode = "";
    private String alipayResponse;
    /**
     * Set when the user closes or cancels the loading dialog; uiHandler then drops login and token
     * results (codes 1 to 3) but still processes timer ticks (code 4).
     */
    private boolean cancelled = false;
    private AliTokenClient oauthService;
    private JSONObject oauthJson;
    private ScaleDialog updateDialog;
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the activity, the main thread; worker threads and the timer post bare what codes here so all
     * view work runs there.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Codes 1 to 3 are dropped after a cancel; code 4 keeps working so address polling is
            // not stopped by closing the login dialog.
            if (!cancelled || msg.what == 4) {
                switch (msg.what) {
                    case 1:
                        dismissLoading();
                        // The token exchange starts as soon as the login reply arrives, before the
                        // reply is parsed, so it runs even when the login itself fails.
                        new Thread(oauthTask).start();

                        try {
                            // The login reply is expected to be a JSON array whose first object
                            // carries a boolean "Result"; any parse failure falls through to the
                            // network-error dialog.
                            memberJson = new JSONArray(alipayResponse).getJSONObject(0);
                            boolean isSuccess = memberJson.getBoolean("Result");

                            if (isSuccess) {
                                skipToMemberCenter();
                            } else {
                                DialogUtil.showDialog(HotelInquiresActivity.this, getString(R.string.tips), getString(R.string.login_fail), R.drawable.infoicon);
                            }

                        } catch (Exception e) {
                            DialogUtil.showDialog(HotelInquiresActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
                            DebugLog2.logDebug("HotelInquiresActivity", e.getMessage());
                        }
                        break;
                    case 3:
                        dismissLoading();
                        try {
                            if (oauthJson != null) {
                                // The token sits inside a nested object of the reply; a missing
                                // key throws and shows the network-error dialog instead.
                                JSONObject oauthResponse = oauthJson
                                        .getJSONObject("alipay_system_oauth_token_response");
                                App.alipayAccessToken = oauthResponse.getString("access_token");
                                DebugLog2.logDebug("HotelInquiresActivity", "access_token received");
                            } else {
                                DialogUtil.showDialog(HotelInquiresActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
                            }
                        } catch (Exception e) {
                            DialogUtil.showDialog(HotelInquiresActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
                            DebugLog2.logDebug("HotelInquiresActivity", e.getMessage());
                        }
                        break;
                    case 4:
                        retryCount--;
                        // Keeps waiting while no address has been stored and budget remains;
                        // otherwise the timer is cancelled and the nearby row is switched from
                        // spinner to arrow.
                        if (App.searchKeyword.equals("") && retryCount >= 0) {
                            // 仍在等待定位结果
                        } else {
                            stopTimer();
                            refreshNearbyAddress();
                        }
                        break;
                    case 2:
                        dismissLoading();
                        DialogUtil.showDialog(HotelInquiresActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
                        break;

                }
            }
        }
    };
    /**
     * Parallel arrays: the name at index i maps to the code at index i, so "不限" at the end maps to
     * the empty code that means no filter. Reordering one without the other changes which code a
     * type sends.
     */
    private String[] typeNames = new String[]{"普通酒店", "经济酒店", "客栈旅店", "青年旅社", "酒店公寓", "精品酒店", "不限"};
    private String[] typeCodes = new String[]{"1", "2", "3", "9", "5", "17", ""};

    /**
     * Runs on a plain worker thread. It posts 1 only when the network is up and the login call
     * returns a non-null reply; every other case posts 2.
     */
    private Runnable alipayLoginTask = new Runnable() {
        @Override
        public void run() {
            if (memberService == null) {
                memberService = UserMemberNet.getInstance();
            }

            int status = 2;
            boolean noNetwork = NetworkUtil.isNetworkDisconnected(HotelInquiresActivity.this);
            if (!noNetwork) {
                loginType = "alipay";

                alipayResponse = memberService.loginThirdParty(loginType, alipayUserId, "");

                if (alipayResponse != null) {
                    status = 1;
                }
            }
            // Results go back through uiHandler so dialogs and views are touched only on the main
            // thread.
            uiHandler.sendEmptyMessage(status);
        }
    };
    /**
     * Exchanges authCode for an access token off the main thread; posts 3 on a non-null reply,
     * otherwise 2, and the handler stores the token in App.
     */
    private Runnable oauthTask = new Runnable() {
        @Override
        public void run() {
            if (oauthService == null) {
                oauthService = AliTokenClient.getInstance();
            }

            int status = 2;
            boolean noNetwork = NetworkUtil.isNetworkDisconnected(HotelInquiresActivity.this);
            if (!noNetwork) {
                oauthJson = oauthService.getAlipayToken(authCode);

                if (oauthJson != null) {
                    status = 3;
                }
            }
            uiHandler.sendEmptyMessage(status);
        }
    };
    private ImageCycleView.ImageCycleListener adListener = new ImageCycleView.ImageCycleListener() {

    };

    /**
     * Receives fixes from the shared LocationHelper. Coordinates are stored for GPS, network and
     * offline fixes, but only a network fix stores the city and address and stops locating, and
     * that stored address is what the polling timer waits for.
     */
    public BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // Results reported as a server error are skipped entirely; every step below runs only
            // for other location types.
            if (location.getLocType() != BDLocation.TypeServerError) {
                // The text built here only feeds the debug log; it does not affect the values
                // stored in App.
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\nlocType : ");// 定位类型
                sb.append(location.getLocType());
                sb.append("\nlocType description : ");// 对应的定位类型说明
                sb.append(location.getLocTypeDescription());
                sb.append("\nlatitude : ");// 纬度
                sb.append(location.getLatitude());
                sb.append("\nlontitude : ");// 经度
                sb.append(location.getLongitude());
                sb.append("\nradius : ");// 半径
                sb.append(location.getRadius());
                sb.append("\nCountryCode : ");// 国家码
                sb.append(location.getCountryCode());
                sb.append("\nCountry : ");// 国家名称
                sb.append(location.getCountry());
                sb.append("\ncitycode : ");// 城市编码
                sb.append(location.getCityCode());
                sb.append("\ncity : ");// 城市
                sb.append(location.getCity());
                sb.append("\nDistrict : ");// 区
                sb.append(location.getDistrict());
                sb.append("\nStreet : ");// 街道
                sb.append(location.getStreet());
                sb.append("\naddr : ");// 地址信息
                sb.append(location.getAddrStr());
                sb.append("\nUserIndoorState: ");// 用户室内外判断结果
                sb.append(location.getUserIndoorState());
                sb.append("\nDirection(not all devices have value): ");
                sb.append(location.getDirection());// 方向
                sb.append("\nlocationdescribe: ");
                sb.append(location.getLocationDescribe());// 位置语义化信息
                sb.append("\nPoi: ");// POI信息
                if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                    for (int i = 0; i < location.getPoiList().size(); i++) {
                        Poi poi = (Poi) location.getPoiList().get(i);
                        sb.append(poi.getName() + ";");
                    }
                }
                if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());// 速度
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());// 卫星数目
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());// 海拔高度
                    sb.append("\ngps status : ");
                    sb.append(location.getGpsAccuracyStatus());// gps质量判断
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                    if (location.hasAltitude()) {// 如果有海拔高度
                        sb.append("\nheight : ");
                        sb.append(location.getAltitude());
                    }
                    sb.append("\noperationers : ");// 运营商信息
                    sb.append(location.getOperators());
                    sb.append("\ndescribe : ");
                    sb.append("网络定位成功");
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                    sb.append("\ndescribe : ");
                    sb.append("离线定位成功，离线定位结果也是有效的");
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    sb.append("\ndescribe : ");
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    sb.append("\ndescribe : ");
                    sb.append("网络不同导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }
                DebugLog2.logDebug("HotelInquiresActivity_onReceive", sb.toString());
                int locType = location.getLocType();
                // Only these three result types count as usable coordinates; error types leave the
                // previous App values untouched.
                if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
                        || locType == BDLocation.TypeOffLineLocation) {
                    App.destLatitude = location.getLatitude();
                    App.destLongitude = location.getLongitude();
                }
                // Filling App.searchKeyword here ends the timer polling in uiHandler on its next
                // tick and lets onResume and refreshNearbyAddress show the address.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    if (location.getCity() != null) {
                        App.searchCity = location.getCity();
                    }
                    if (location.getAddrStr() != null) {
                        App.searchKeyword = location.getAddrStr();
                    }
                    // 停止定位
                    locationHelper.stop();
                }
                logInfo("当前位置", App.destLatitude + "=======" + App.destLongitude + "=======" + App.searchCity + "======" + App.searchKeyword);
            }
        }

    };

    /**
     * Time of the previous back press, 0 until the first press.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // A second press within two seconds exits. Example: a first press at 10000 ms stores that
        // time and shows the toast; a press at 11500 ms differs by 1500, which is not over 2000,
        // so exitApp runs.
        if (currentTime - lastBackPressTime > 2000) {
            showToast("再按一次退出星途订酒店");
            lastBackPressTime = currentTime;
            logInfo("backPress", lastBackPressTime + "");
        } else {
            exitApp();
        }
    }

    /**
     * Turns the seek-bar indices into the label and the values sent with a search. Example: low 1
     * and high 5 show "[50-不限] / 不限" with the default type, and set minPrice "50" and maxPrice
     * "9999".
     */
    private void applyPriceRange() {
        String displayLabel = "[" + priceLabels[priceLowIndex] + "-" + priceLabels[priceHighIndex] + "]";
        hotelTypeTxt.setText(displayLabel + " / " + hotelTypeName);
        minPrice = priceValues[priceLowIndex];
        maxPrice = priceValues[priceHighIndex];
    }

    @Override
    public void onResume() {
        super.onResume();
        logInfo("onResume", "onResume");
        // Clears any double-tap block left by a search that launched another screen.
        enableSearchClicks();
        if (sensorManager != null) {// 注册监听器
            // Accelerometer events start again here and are unregistered in onPause and onStop.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_FASTEST);
        }
        TextView eventsTxt = (TextView) findViewById(R.id.tv_inquire_events);
        String eventsFlag = AppPrefs.getEvents(this);
        if (eventsFlag.equals("onlyone")) {
            eventsTxt.setText(AppPrefs.getEventsInfo(this));
        }
        // The events line ends up hidden whatever the stored flag is; the text is set only when
        // the flag is "onlyone".
        eventsTxt.setVisibility(View.GONE);

        nearbyAddressTxt = (TextView) findViewById(R.id.tv_nearby_address);
        // Picks up an address that the location listener stored while this screen was in the
        // background.
        if (!App.searchKeyword.equals("")) {
            nearbyAddressTxt.setText(StringUtil.trimProvince(App.searchKeyword));
        }
        queryType = "";
    }

    /**
     * Fills the ad carousel from App.hotelAd when it is present, caching it in AppPrefs; otherwise
     * it uses the last cached copy. The JSON must be an object with a "result" array; parse errors
     * are logged and the empty carousel view is still added to the layout.
     */
    private void initAdCarousel() {

        View adView = getLayoutInflater().inflate(R.layout.ad_cycle_view_2019, null);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.line_ad);

        adLoopPager = (LoopViewPager) adView.findViewById(R.id.lvp_ad);

        CircleIndicator adCircleIndicator = (CircleIndicator) adView.findViewById(R.id.ci_ad);

        // 整体更新
        String jsonAdItems = "";
        if (App.hotelAd != null && !App.hotelAd.equals("")) {
            AppPrefs.saveUpdateAd(this, App.hotelAd);
            jsonAdItems = App.hotelAd;
        } else {
            jsonAdItems = AppPrefs.getUpdateAd(this);
        }
        try {
            if (!jsonAdItems.equals("")) {
                JSONObject responseJson = new JSONObject(jsonAdItems);
                JSONArray adItemsArray = responseJson.getJSONArray("result");
                AdAdapter ada = new AdAdapter(this, adItemsArray);
                ada.setClickListener(new AdAdapter.OnAdClickListener() {

                    @Override
                    public void onAdClick(View v) {
                        // The link shown for an ad is read from the clicked view's tag under
                        // R.id.tag_f, which AdAdapter stores on each item.
                        String url = v.getTag(R.id.tag_f).toString();
                        openAdLink(url);
                    }
                });
                adLoopPager.setAdapter(ada);
                adCircleIndicator.setViewPager(adLoopPager);
            }
        } catch (Exception e) {
            logInfo("initAdNew", e.toString());
        }
        adLayout.addView(adView);
    }

    /**
     * Installed version of this package, compared by checkUpdate against App.versionCode.
     */
    private int getVersionCode() throws PackageManager.NameNotFoundException {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
        return info.versionCode;
    }

    /**
     * Hour of the day, 0 to 23, in the device's local time zone.
     */
    private int getCurrentHour() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH");
        Date date = new Date(System.currentTimeMillis());
        return Integer.parseInt(formatter.format(date));
    }

    private String getTodayText() {
        return DateUtil.formatIsoDate(Calendar.getInstance());
    }

    /**
     * Resets the stay to check-in today and departure tomorrow, with outDate set to today. Setting
     * DATE to day+1 relies on Calendar's lenient rollover, so the 31st of a month becomes the 1st
     * of the next; the view updates at the end need the views found in initViews.
     */
    private void initDates() {
        DebugLog2.logDebug("HotelInquiresActivity", "inidate");
        checkInCalendar = Calendar.getInstance();
        todayCalendar = Calendar.getInstance();

        getCurrentHour();

        checkInCalendar.set(Calendar.DATE, checkInCalendar.get(Calendar.DATE));
        todayCalendar.set(Calendar.DATE, todayCalendar.get(Calendar.DATE));
        departureCalendar = Calendar.getInstance();
        departureCalendar.set(Calendar.YEAR, checkInCalendar.get(Calendar.YEAR));
        departureCalendar.set(Calendar.MONTH, checkInCalendar.get(Calendar.MONTH));
        departureCalendar.set(Calendar.DATE, checkInCalendar.get(Calendar.DATE) + 1);

        inDate = DateUtil.formatIsoDate(checkInCalendar);
        departureDate = DateUtil.formatIsoDate(departureCalendar);

        outDate = DateUtil.formatIsoDate(todayCalendar);

        updateInDateView();
        updateDepartureDateView();
    }

    /**
     * Publishes the check-in date to App and the screen, then repairs the stay if it is no longer
     * 1 to 28 nights by moving departure to the day after check-in. Example: check-in moved to the
     * 10th while departure is the 5th gives -5 days, so departure becomes the 11th and one night
     * is shown.
     */
    private void updateInDateView() {
        DebugLog2.logDebug("HotelInquiresActivity", "updateInDate");
        App.checkInDate = DateUtil.formatIsoDate(checkInCalendar);
        inDate = App.checkInDate;
        inDateTxt.setText(App.checkInDate);
        int days = DateUtil.daysBetween(checkInCalendar, departureCalendar);
        if (days <= 0 || days > 28) {
            departureCalendar.set(Calendar.YEAR, checkInCalendar.get(Calendar.YEAR));
            departureCalendar.set(Calendar.MONTH, checkInCalendar.get(Calendar.MONTH));
            departureCalendar.set(Calendar.DATE, checkInCalendar.get(Calendar.DATE) + 1);
            updateDepartureDateView();
        }

        checkInTxt.setText(DateUtil.formatChineseDate(checkInCalendar));
        checkInDateTxt.setText(formatDayLabel(checkInCalendar));

        // Recounted after the possible repair so the nights label matches the final pair of dates.
        int nightCount = DateUtil.daysBetween(checkInCalendar, departureCalendar);
        nightCountTxt.setText("共" + nightCount + "晚");

    }

    /**
     * Publishes the departure date to App and to both date rows and recounts nights; it does not
     * check the order of the dates, which the picker's minimum date and updateInDateView enforce.
     */
    private void updateDepartureDateView() {
        App.checkOutDate = DateUtil.formatIsoDate(departureCalendar);
        departureDate = App.checkOutDate;
        departureDateTxt.setText(App.checkOutDate);

        departureTxt.setText(DateUtil.formatChineseDate(departureCalendar));
        departureDayTxt.setText(formatDayLabel(departureCalendar));

        int nightCount = DateUtil.daysBetween(checkInCalendar, departureCalendar);
        nightCountTxt.setText("共" + nightCount + "晚");
    }

    /**
     * Re-allows a search; called from onResume and after search rejects incomplete input.
     */
    private void enableSearchClicks() {
        searchEnabled = true;
        inquiryFlag = true;
    }

    /**
     * With no located city it checks permissions: if any check fails it offers the settings
     * dialog, otherwise it shows a tip and starts locating. With a located city it makes that the
     * selected city and runs a nearby search (type 2).
     */
    private void locateNearby() {
        if (App.searchCity == null || App.searchCity.equals("")) {
            int nocount = checkLocationPermission();
            if (nocount > 0) {
                showLocationDisabledDialog();
            } else {
                DialogUtil.showDialogWithIcon(HotelInquiresActivity.this, getString(R.string.tips),
                        getString(R.string.gps_is_not_able_to_use), R.drawable.infoicon);
                initLocation();
            }
        } else {
            cityName = App.searchCity;
            App.selectedCity = cityName;
            // 当搜索附近时，目的城市为当前城市
            search(App.selectedCity, 2);
        }

    }

    /**
     * The dialog is created once and kept until dismissLoading clears the field; closing it by the
     * icon or by cancelling sets cancelled so late login and token results are ignored.
     */
    private void showLoadingDialog() {

        if (loadingDialog == null) {
            loadingDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
            TextView info = (TextView) loadingDialog.findViewById(R.id.load_info_text);
            info.setText(StringUtil.getLoadingTips(this));

            ImageView close = (ImageView) loadingDialog.findViewById(R.id.close_dialog_icon);
            close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelled = true;
                    uiHandler.removeCallbacks(alipayLoginTask);
                    dismissLoading();
                }
            });
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    uiHandler.removeCallbacks(alipayLoginTask);
                    dismissLoading();
                }
            });
        }

        loadingDialog.show();

    }

    /**
     * Acts only when the launch extras carry "alipay_user_id"; it resets cancelled so the new
     * attempt's results are not dropped by an earlier cancel.
     */
    private void manageAlipayLogin(Bundle extras) {
        if (extras.containsKey("alipay_user_id")) {
            showLoadingDialog();
            alipayUserId = extras.getString("alipay_user_id");
            authCode = extras.getString("auth_code");
            cancelled = false;
            new Thread(alipayLoginTask).start();
        }

    }

    /**
     * Reads "Restcard" and "Mobile" from the login reply, saves the member account and mirrors it
     * into App. The third-party record is saved only when a user id or token is non-empty. Any
     * missing key throws, is logged, and stops the remaining steps.
     */
    private void skipToMemberCenter() {
        try {
            restCard = memberJson.getString("Restcard");
            mobile = memberJson.getString("Mobile");

            UserAccount mAccount = new UserAccount(memberName, mobile, true, restCard);
            UserAccount.saveAccount(mAccount);
            App.appConfig = UserAccount.loadAccount();
            App.restCard = restCard;
            App.memberMobile = mobile;

            if (!alipayUserId.equals("") || !loginToken.equals("")) {
                ThirdPartyAccount tpAccount = new ThirdPartyAccount(loginType, alipayUserId, loginToken, true);
                ThirdPartyAccount.saveThirdParty(tpAccount);
                App.dataStore = tpAccount;
                App.thirdPartyLoginType = loginType;
                App.alipayUserId = alipayUserId;
                App.thirdPartyLoginToken = loginToken;
            }
            LoginAndMemberCenterActivity.saveLogin(this, memberJson);
        } catch (Exception e) {
            DebugLog2.logDebug("HotelInquiresActivity", "skipToMemberCenter " + e.getMessage());
        }

    }

    /**
     * Makes the nearby row start a nearby search; bound only once an address is known.
     */
    private void bindNearbyClick() {
        nearbyLayout = (LinearLayout) findViewById(R.id.line_hotel_nearby);
        nearbyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                locateNearby();

            }
        });
    }

    /**
     * Called when polling ends: swaps the spinner for the arrow and, only if an address arrived,
     * shows it with the province trimmed and binds the nearby click.
     */
    private void refreshNearbyAddress() {

        nearbyGoImage = (ImageView) findViewById(R.id.img_nearby_go);
        nearbyGoProgress = (ProgressBar) findViewById(R.id.pgb_nearby_go);

        nearbyGoImage.setVisibility(View.VISIBLE);
        nearbyGoProgress.setVisibility(View.GONE);

        nearbyAddressTxt = (TextView) findViewById(R.id.tv_nearby_address);
        if (!App.searchKeyword.equals("")) {
            nearbyAddressTxt.setText(StringUtil.trimProvince(App.searchKeyword));
            bindNearbyClick();
        }
    }

    /**
     * "No alert" stores today's date so checkUpdate stays silent for App.requestTimeout days; the
     * confirm button opens the download link in a browser; the two close controls only dismiss.
     * Touches outside do not close it.
     */
    private void showUpdateDialog() {
        updateDialog = new ScaleDialog(HotelInquiresActivity.this, R.style.GoodDialog_alert);
        View updateView = getLayoutInflater().inflate(R.layout.dialog_update_2019, null);
        updateDialog.setContentView(updateView);
        TextView tvUpdateReason = (TextView) updateView.findViewById(R.id.tv_update_content);
        Button btnNoAlert = (Button) updateView.findViewById(R.id.btn_update_noalert);
        Button btnClose = (Button) updateView.findViewById(R.id.btn_update_sure);
        ImageButton imgClose = (ImageButton) updateView.findViewById(R.id.btn_update_close);
        LinearLayout lineClose = (LinearLayout) updateView.findViewById(R.id.line_update_close);
        tvUpdateReason.setText(AppPrefs.getUpdateTips(this));
        btnNoAlert.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                App.isRequestPending = true;
                Calendar today = Calendar.getInstance();
                String todayStr = DateUtil.formatIsoDate(today);
                AppPrefs.saveUpdateTime(HotelInquiresActivity.this, todayStr);
                updateDialog.dismiss();
            }
        });

        btnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                downloadApk(App.appStoreUrlQQ);
            }
        });
        imgClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                updateDialog.dismiss();
            }
        });
        lineClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                updateDialog.dismiss();
            }
        });
        updateDialog.applyScaleAnim();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    /**
     * Labels a date by its day offset from todayCalendar: 0 today, 1 tomorrow, 2 the day after, -1
     * yesterday, -2 the day before, and any other offset gets the weekday name. Example: a
     * departure five days ahead shows its weekday. todayCalendar must be set first, which
     * initDates does.
     */
    private String formatDayLabel(Calendar targetDate) {
        DebugLog2.logDebug("HotelInquiresActivity", "now:" + todayCalendar.toString());
        int diffDays = DateUtil.daysBetween(todayCalendar, targetDate);
        DebugLog2.logDebug("HotelInquiresActivity", "days:" + diffDays);
        if (diffDays == 0) {
            return "今天";
        } else if (diffDays == 1) {
            return "明天";
        } else if (diffDays == 2) {
            return "后天";
        } else if (diffDays == -1) {
            return "昨天";
        } else if (diffDays == -2) {
            return "前天";
        }
        return DateUtil.weekdayName(targetDate);
    }

    /**
     * Builds a fresh dialog on each call. The go button opens this app's system settings page so
     * the user can grant location access.
     */
    private void showLocationDisabledDialog() {

        locationDialog = new ScaleDialog(HotelInquiresActivity.this, R.style.GoodDialog_alert);
        View alertView = getLayoutInflater().inflate(R.layout.dialog_alert, null);
        locationDialog.setContentView(alertView);
        TextView tvAlertTitle = (TextView) alertView.findViewById(R.id.tv_dlg_alt_title);
        TextView tvAlertText = (TextView) alertView.findViewById(R.id.tv_dlg_alt_text);
        ImageView imgAlertHead = (ImageView) alertView.findViewById(R.id.img_dlg_alt_head);
        Button btnAlertGo = (Button) alertView.findViewById(R.id.btn_dlg_alt_go);
        ImageButton imgAlertClose = (ImageButton) alertView.findViewById(R.id.btn_dlg_alt_close);
        imgAlertHead.setImageDrawable(getResources().getDrawable(R.drawable.icon_hotel_map_pin));
        tvAlertTitle.setText("手机定位服务未开启");
        tvAlertText.setText("当前服务需使用定位功能，请前往设置开启。");

        imgAlertClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                locationDialog.dismiss();
                locationDialog.cancel();

            }
        });
        btnAlertGo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                locationDialog.dismiss();
                locationDialog.cancel();
                // The package URI limits the settings page to this app rather than the general
                // list.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });

        locationDialog.applyScaleAnim();
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    /**
     * Counts problems: one for each of fine and coarse location not granted, and one more when
     * App.locType equals 62, so the result runs from 0 to 3. Callers treat any count above 0 as
     * location unavailable. checkSelfPermission exists from API 23, hence the annotation.
     */
    @TargetApi(23)
    private int checkLocationPermission() {
        int nocount = 0;
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            nocount = 1;
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            nocount++;
        }
        if (App.locType == 62) {
            nocount++;
        }
        logInfo("checkLocPermission", nocount + "");
        return nocount;
    }

    @TargetApi(23)
    private void initPermissions() {
    }

    /**
     * Attaches the listener to the App-wide LocationHelper and picks its options from the intent
     * extra "from": 0 or absent uses the default option, 1 uses the helper's current option.
     * Locating starts only while no address has been stored.
     */
    private void initLocation() {
        locationHelper = ((App) getApplication()).locationHelper;
        // 注册监听函数
        locationHelper.registerListener(locationListener);

        int type = 0;

        Bundle bundle = getIntent().getExtras();
        if (null != bundle && bundle.containsKey("from")) {
            type = getIntent().getIntExtra("from", 0);
        }

        if (type == 0) {
            locationHelper.setOption(locationHelper.getDefaultOption());
        } else if (type == 1) {
            locationHelper.setOption(locationHelper.getOption());
        }

        if (App.searchKeyword.equals("")) {
            locationHelper.start();
        }
    }

    /**
     * Stops locating before leaving, then moves the task back, clears the image cache and
     * downloaded APK, and hands the exit to AppExitHelper.
     */
    private void exitApp() {
        if (locationHelper != null) {
            locationHelper.unregisterListener(locationListener);
            locationHelper.stop();
        }

        App.isUpgrading = true;
        moveTaskToBack(false);
        App.clearImageCache();
        App.deleteApkFile();
        AppExitHelper.exitApp(this);
    }

    /**
     * Offers the update dialog only when App.versionCode is non-zero and above the installed
     * version, and no "no alert" date lies within App.requestTimeout days. Example: a saved date
     * three days ago with a timeout of 7 gives 3 < 7, so nothing is shown. Exceptions are
     * swallowed.
     */
    private void checkUpdate() {
        try {
            DebugLog2.logDebug("HotelInquiresActivity", "initUpdate:1");
            int versionCode;
            if (App.versionCode != 0) {
                versionCode = getVersionCode();
                if (versionCode < App.versionCode) {
                    DebugLog2.logDebug("HotelInquiresActivity", "initUpdate:更新");
                    String lastDate = AppPrefs.getUpdateTime(this);

                    if (!lastDate.equals("")) {
                        Calendar today = Calendar.getInstance();
                        String todayStr = DateUtil.formatIsoDate(today);
                        int days = DateUtil.daysBetween(DateUtil.parseIsoDate(lastDate), DateUtil.parseIsoDate(todayStr));
                        DebugLog2.logDebug("HotelInquiresActivity", "days:" + days);
                        if (days < App.requestTimeout) {
                            return;
                        }
                    }

                    showUpdateDialog();
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Parallel arrays indexed by the seek bar: the labels are shown and the values are sent, so
     * the last label "不限" is sent as "9999".
     */
    private String[] priceLabels = {"0", "50", "100", "200", "500", "不限"};
    private String[] priceValues = {"0", "50", "100", "200", "500", "9999"};

    /**
     * The condition area holds a single panel at a time; the old one is removed before the new one
     * is added.
     */
    private void showConditionView(View conditionView) {
        conditionLayout.removeAllViews();
        conditionLayout.addView(conditionView);
    }

    /**
     * inquireType 1 opens the hotel list and needs a city and both dates; type 2 opens the nearby
     * list, sends no keywords, and needs a located city. When check-in shows today and the current
     * hour has reached the configured cut-off, initDates runs first and resets the stay to today
     * and tomorrow.
     */
    private void search(String cityName, int inquireType) {
        if (inDateTxt.getText().toString().equals(getTodayText())) {
            int hour = getCurrentHour();
            if (hour >= AppPrefs.getOnDayHour(this)) {
                initDates();
            }
        }
        DebugLog2.logDebug("HotelInquiresActivity", "_btn_search_3");
        // The dates sent are read back from the on-screen text, so they reflect any reset just
        // made.
        App.checkInDate = inDateTxt.getText().toString();
        App.checkOutDate = departureDateTxt.getText().toString();

        if (inquireType == 1) {
        	StatisticsAgent.onEvent(this, "count_clickNearby");
            keyWords = keyWordsEdit.getText().toString().trim();
            if (cityName.equals("") || App.checkInDate.equals("")
                    || App.checkOutDate.equals("")) {
                DialogUtil.showToast(getString(R.string.please_perfect_inquires));
                enableSearchClicks();
                return;
            }
        } else if (inquireType == 2) {
        	StatisticsAgent.onEvent(this, "count_shake");
            keyWords = "";
            if (cityName.equals("")) {
                DialogUtil.showDialogWithIcon(HotelInquiresActivity.this, getString(R.string.tips),
                        getString(R.string.gps_is_not_able_to_use), R.drawable.infoicon);
                return;
            }
            if (App.checkInDate.equals("") || App.checkOutDate.equals("")) {
                DialogUtil.showToast(getString(R.string.please_perfect_inquires));
                enableSearchClicks();
                return;
            }
        }
        DebugLog2.logDebug("HotelInquiresActivity", "_btn_search_5");
        // The code is re-resolved from the city name, passing the current code in, so it matches
        // the city actually being searched.
        cityCode = AirportTable.resolveCityId(cityCode, cityName);
        if (inquireType == 2) {

            launchIntent = new Intent(HotelInquiresActivity.this, HotelListNearbyActivity.class);
        } else {
            launchIntent = new Intent(HotelInquiresActivity.this, HotelListActivity.class);
        }

        Bundle bundle = new Bundle();
        // These keys are what the list activities read; the city goes out with its suffix trimmed
        // and the current nearby address goes under "dangqiandizhi".
        bundle.putString("check_in_city", StringUtil.trimCitySuffix(cityName));
        bundle.putString("key_words", keyWords);
        bundle.putString("CITY_CODE", cityCode);
        bundle.putString("PRO_CODE", provinceCode);
        bundle.putInt("inquire_type", inquireType);
        bundle.putString("minprice", minPrice);
        bundle.putString("maxprice", maxPrice);
        bundle.putString("hotelclass", hotelClass);
        bundle.putString("dangqiandizhi", nearbyAddressTxt.getText().toString());
        bundle.putString("queryHotelType", queryType);
        launchIntent.putExtras(bundle);
        startActivity(launchIntent);

    }

    /**
     * Invite-share links (marker found after position 0) open in the in-app web page with
     * restcard, an MD5 sign of the card plus a fixed site string lowercased, and dev=android
     * appended; memId stays "0" when no user is logged in. Other links open in the plain web view.
     */
    private void openAdLink(String adSign) {
        if (adSign.indexOf("InviteShare_index") > 0 || adSign.indexOf("InviteShare_promoter") > 0) {
            try {
                Intent inviteIntent = new Intent(HotelInquiresActivity.this, WebtopActivity.class);
                Bundle inviteBundle = new Bundle();
                String memId = "0";
                String siteType = "YOUR_SIGN_KEY";
                if (AppPrefs.hasLogined(HotelInquiresActivity.this)) {
                    String userData = AppPrefs.getUserData(HotelInquiresActivity.this);
                    JSONObject userJsonObj = new JSONObject(userData);
                    memId = userJsonObj.getString("Restcard");
                }
                String newUrl = adSign + "?restcard=" + memId + "&sign=" + AppPrefs.md5(memId + siteType).toLowerCase() + "&dev=android";
                DebugLog2.logDebug("HotelInquiresActivity_url", newUrl);
                inviteBundle.putString("webUrl", newUrl);
                inviteBundle.putString("from", "user");
                inviteBundle.putString("title", "邀请好友");
                inviteIntent.putExtras(inviteBundle);
                startActivity(inviteIntent);

            } catch (Exception e) {
                logInfo("clickAdCheck", e.toString());
            }

        } else {

            Intent adIntent = new Intent(this, WebviewNiceActivity.class);
            adIntent.putExtra("webUrl", adSign);
            startActivity(adIntent);
        }
    }

    /**
     * 利用系统浏览器下载APK文件
     *
     * @param url 更新地址
     */
    private void downloadApk(String url) {
        // Hands the URL to a browser. Below Android P it tries the stock browser component first
        // and clears the component when nothing resolves, so any app that handles the link can
        // open it.
        DebugLog2.logDebug("HotelInquiresActivity_downApk", url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent.setComponent(null);
            }
        }
        startActivity(intent);
    }

    /**
     * Views must exist before initDates, which writes the date rows, and before the ads and tag
     * request fill their containers. handleResponse calls this again when a guess fragment has
     * lost its activity.
     */
    private void initAll() {
        initPermissions();
        initViews();
        initDates();
        initAdCarousel();
        loadGuessTags();
    }

    private void initViews() {
        // Sensor, vibrator and audio services plus a two-stream sound pool with the shake sound
        // preloaded; the pool is released in onDestroy.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        shakeSoundId = soundPool.load(this, R.raw.shake, 100);

        nearbyButton = (Button) findViewById(R.id.search_nearby_hotels_btn);
        nearbyButton.setOnClickListener(this);
        cityLayout = (LinearLayout) findViewById(R.id.city_layout);
        cityLayout.setOnClickListener(this);
        inDateLayout = (RelativeLayout) findViewById(R.id.in_date_layout);
        inDateLayout.setOnClickListener(this);
        departureDateLayout = (RelativeLayout) findViewById(R.id.departure_date_layout);
        departureDateLayout.setOnClickListener(this);

        mainScrollView = (NestedScrollView) findViewById(R.id.nsv_inquire_main);
        keyWordsEdit = (TextView) findViewById(R.id.key_words_edit);
        keyWordsEdit.setOnClickListener(this);
        cityTxt = (TextView) findViewById(R.id.city_txt);
        inDateTxt = (TextView) findViewById(R.id.in_date_txt);
        departureDateTxt = (TextView) findViewById(R.id.departure_date_txt);
        searchHotelLayout = (LinearLayout) findViewById(R.id.search_hotel_btn);
        searchButton = (Button) findViewById(R.id.btn_inquire_search);

        searchHotelLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        viewAnimator = new AnimationHelper();
        hotelTypeTxt = (TextView) findViewById(R.id.tv_hotel_leixing);
        hotelTypeTxt.setOnClickListener(this);
        blackBgLayout = (LinearLayout) findViewById(R.id.line_hotel_black_bg);
        conditionLayout = (LinearLayout) findViewById(R.id.line_list_condition);
        hotelTypeLayout = (LinearLayout) findViewById(R.id.line_hotel_leixing);
        blackBgLayout.setOnClickListener(this);

        guessViewPager = (AutoHeightViewPager) findViewById(R.id.vp_inquire_guess);
        guessTabLayout = (TabLayout) findViewById(R.id.tabl_inquire_guess);

        launchIntent = getIntent();
        // The launch intent is expected to carry an extras Bundle; each key inside is optional.
        Bundle bundle = launchIntent.getExtras();
        // 获取传入参数，设置各项值
        if (bundle.containsKey("hotelName")) {
            keyWordsEdit.setText(bundle.getString("hotelName"));
        }
        if (bundle.containsKey("cityId")) {
            cityCode = bundle.getString("cityId");
        }
        if (bundle.containsKey("provinceId")) {

            provinceCode = bundle.getString("provinceId");
        }
        if (bundle.containsKey("cityName")) {
            try {
                // An empty "cityName" extra means use a local city, but only on first run: the
                // located city with its suffix trimmed (also saved to AppPrefs), or failing that
                // the last saved city. A non-empty name is shown as passed.
                if (bundle.getString("cityName").equals("")) {
                    // 初始化本地城市
                    if (App.isFirstRun) {
                        if (!App.searchCity.equals("")) {
                            String trimmedCity = StringUtil.trimCitySuffix(App.searchCity);
                            cityTxt.setText(trimmedCity);
                            provinceCode = AirportTable.findProvinceId(trimmedCity);
                            AppPrefs.saveLocation(this, trimmedCity);
                        } else {
                            String localCityName = AppPrefs.getLocation(HotelInquiresActivity.this);
                            if (!localCityName.equals("")) {
                                cityTxt.setText(localCityName);
                                provinceCode = AirportTable.findProvinceId(localCityName);
                                cityCode = AirportTable.resolveCityId(cityCode, localCityName);
                            }
                        }
                    }
                } else {
                    String passedCityName = bundle.getString("cityName");
                    provinceCode = AirportTable.findProvinceId(passedCityName);
                    cityTxt.setText(passedCityName);
                }
            } catch (Exception e) {
                DebugLog2.logDebug("HotelInquiresActivity_init_e", e.toString());
            }

        }

        nearbyAddressTxt = (TextView) findViewById(R.id.tv_nearby_address);
        // With no address yet and location usable, the polling timer starts; with an address
        // already stored it is shown at once and the nearby click is bound.
        if (App.searchKeyword.equals("")) {

            if (checkLocationPermission() > 0) {
                showLocationDisabledDialog();
            } else {

                startTimer();

                nearbyGoImage = (ImageView) findViewById(R.id.img_nearby_go);
                nearbyGoProgress = (ProgressBar) findViewById(R.id.pgb_nearby_go);

                nearbyGoImage.setVisibility(View.GONE);
                nearbyGoProgress.setVisibility(View.VISIBLE);

                nearbyGoImage.setVisibility(View.VISIBLE);
                nearbyGoProgress.setVisibility(View.GONE);
            }
        } else {
            nearbyAddressTxt.setText(StringUtil.trimProvince(App.searchKeyword));
            bindNearbyClick();
        }
        // While no address is known, tapping the address only re-checks permissions and may offer
        // settings; once an address exists it runs a nearby search.
        nearbyAddressTxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (App.searchKeyword.equals("")) {
                    int nocount = checkLocationPermission();
                    if (nocount > 0) {
                        showLocationDisabledDialog();
                    }
                } else {
                    locateNearby();
                }

            }
        });
        // Starts a third-party login if the extras carry one; the loading dialog it shows is
        // dismissed by uiHandler.
        manageAlipayLogin(bundle);

        checkInTxt = (TextView) findViewById(R.id.tv_hotel_ruzhu);
        checkInDateTxt = (TextView) findViewById(R.id.tv_hotel_ruzhuri);
        departureTxt = (TextView) findViewById(R.id.tv_hotel_lidian);
        departureDayTxt = (TextView) findViewById(R.id.tv_hotel_lidianri);
        nightCountTxt = (TextView) findViewById(R.id.tv_hotel_gongjiwan);
        checkInLayout = (LinearLayout) findViewById(R.id.line_hotel_ruzhu);
        departureLayout = (LinearLayout) findViewById(R.id.line_hotel_lidian);
        checkInLayout.setOnClickListener(this);
        departureLayout.setOnClickListener(this);

        ImageView backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        keywordsClearImage = (ImageView) findViewById(R.id.img_keywords_clear);
        keywordsClearImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                keyWordsEdit.setText("");
                v.setVisibility(View.GONE);
            }
        });
        // Shows the clear icon while the keyword field holds any text and hides it when empty.
        keyWordsWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DebugLog2.logDebug("HotelInquiresActivity", "变化后:" + s + ";" + start + ";" + before + ";" + count);
                if (s.length() > 0) {
                    keywordsClearImage.setVisibility(View.VISIBLE);
                } else {
                    keywordsClearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        keyWordsEdit.addTextChangedListener(keyWordsWatcher);
        loadHotRegions();

        checkUpdate();
        String localName = AppPrefs.getLocation(HotelInquiresActivity.this);
        DebugLog2.logDebug("HotelInquiresActivity", "搜索：" + cityName + ",本地：" + localName);
        // Compares the cityName field as it stands before it is refreshed from the city text
        // below.
        if (cityName.equals(localName)) {
            cityFlag = 1;
        } else {
            cityFlag = 0;
        }

        // From here the shown city is the selected city, and cityCode is resolved to match it.
        cityName = cityTxt.getText().toString();
        App.selectedCity = cityName;
        cityCode = AirportTable.resolveCityId(cityCode, cityName);

        // The three shortcut tiles differ only in queryType ("1", "2", "3"), which search passes
        // on as "queryHotelType" for a regular list search in the shown city.
        LinearLayout jdLayout = (LinearLayout) findViewById(R.id.line_index_tj);
        jdLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                queryType = "1";
                cityName = cityTxt.getText().toString();
                App.selectedCity = cityName;
                search(cityName, 1);

            }
        });

        LinearLayout clockLayout = (LinearLayout) findViewById(R.id.line_index_clock);
        clockLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                queryType = "2";
                cityName = cityTxt.getText().toString();
                App.selectedCity = cityName;
                search(cityName, 1);

            }
        });

        LinearLayout sureLayout = (LinearLayout) findViewById(R.id.line_index_sure);
        sureLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                queryType = "3";
                cityName = cityTxt.getText().toString();
                App.selectedCity = cityName;
                search(cityName, 1);

            }
        });
    }

    /**
     * Clears visitedTabs so tabs for a new city fetch again. currentRequest is set before the task
     * is built because GuessTask captures it at construction; the thread-pool executor lets it run
     * beside other tasks.
     */
    private void loadGuessTags() {
        visitedTabs = "";
        currentRequest = tagJsonApi;
        GuessTask guessTask = new GuessTask();
        guessTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tagJsonApi);
    }

    /**
     * Builds the hot-city grid from the cached JSON array, five cities per horizontal row, each
     * cell weighted equally. Example: 12 cities give rows of 5, 5 and 2. An empty cache or empty
     * array hides the section and returns; a parse error is swallowed.
     */
    private void loadHotRegions() {
        remenTxt = (TextView) findViewById(R.id.tv_hotel_inquire_remen);
        remenLayout = (LinearLayout) findViewById(R.id.line_hotel_remen);
        String hotCityStr = AppPrefs.getUpdateHotCity(this);
        String guideHotTip = App.hotDestinationTip;
        DebugLog2.logDebug("HotelInquiresActivity", "remen:" + hotCityStr);
        try {
            if (hotCityStr.equals("")) {
                remenTxt.setVisibility(View.GONE);
                remenLayout.setVisibility(View.GONE);
                return;
            }

            JSONArray hotCityArray = new JSONArray(hotCityStr);

            if (hotCityArray.length() == 0) {
                remenTxt.setVisibility(View.GONE);
                remenLayout.setVisibility(View.GONE);
                return;
            }
            remenTxt.setVisibility(View.GONE);
            remenTxt.setText(guideHotTip);
            remenLayout.setVisibility(View.GONE);

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(6, 8, 6, 8);
            remenLayout.addView(layout);
            for (int i = 0; i < hotCityArray.length(); i++) {
                // A new row starts at every multiple of five after the first, so index 5 opens row
                // two and index 10 opens row three.
                if (i % 5 == 0 && i > 0) {
                    layout = new LinearLayout(this);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setPadding(6, 6, 6, 6);
                    remenLayout.addView(layout);
                }
                TextView cityItemText = new TextView(this);
                cityItemText.setText((hotCityArray.getJSONObject(i)).getString("cityname"));
                // The tag holds the city name that the click passes to search, so the shown text
                // and the searched city stay the same.
                cityItemText.setTag((hotCityArray.getJSONObject(i)).getString("cityname"));
                cityItemText.setTextSize(13);
                cityItemText.setTextColor(getResources().getColor(R.color.new_font_dark));
                cityItemText.setGravity(Gravity.CENTER);

                cityItemText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                layout.addView(cityItemText);

                cityItemText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The same double-tap guard as the search button; onResume or a rejected
                        // search lets it through again.
                        if (searchEnabled) {
                            searchEnabled = false;
                            search(v.getTag().toString(), 1);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }

    }

    /**
     * The type panel is built on first use and reused, so the radio choice and seek-bar position
     * persist between openings.
     */
    private void showTypeSelector() {
        if (typeView == null)
            createTypeView();
        showConditionView(typeView);
        showTypeOverlay();
    }

    /**
     * One radio button per entry in typeNames, with the last ("不限") checked at first. A change
     * maps the checked text back to its code by scanning the names; seek-bar moves only update the
     * indices, which take effect when the submit row calls applyPriceRange.
     */
    private void createTypeView() {
        typeView = LayoutInflater.from(this).inflate(R.layout.hotel_list_type, null);
        AutoRadioGroup typeGroup = (AutoRadioGroup) typeView.findViewById(R.id.rdg_list_type);
        for (int i = 0; i < typeNames.length; i++) {
            RadioButton typeButton = new RadioButton(this);
            typeButton.setButtonDrawable(R.color.translucent_all);
            typeButton.setBackgroundResource(R.color.translucent_all);
            typeButton.setText(typeNames[i]);
            typeButton.setTextColor(getResources().getColorStateList(R.color.xml_radio_green));
            typeButton.setGravity(Gravity.CENTER);
            typeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            typeButton.setPadding(0, 0, 0, 30);
            typeGroup.addView(typeButton, new RadioGroup.LayoutParams(BaseFunction.dp2px(this, 100.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The default is the last child, which is "不限" because the buttons are added in typeNames
        // order.
        RadioButton defaultButton = (RadioButton) typeGroup.getChildAt(typeGroup.getChildCount() - 1);
        defaultButton.setChecked(true);
        typeGroup.setOnCheckedChangeListener(new AutoRadioGroup.OnAutoCheckedChangeListener() {

            @Override
            public void onCheckedChanged(AutoRadioGroup group, int checkedId) {
                int radioId = checkedId;
                final RadioButton rdo = (RadioButton) group.findViewById(radioId);

                hotelTypeName = rdo.getText().toString();
                logInfo("type_check", hotelTypeName);
                for (int i = 0; i < typeNames.length; i++) {
                    if (hotelTypeName.equals(typeNames[i])) {
                        hotelClass = typeCodes[i];
                    }
                }
            }
        });

        LinearLayout typeSubmit = (LinearLayout) typeView.findViewById(R.id.line_list_type_submit);
        typeSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                applyPriceRange();
                hideTypeOverlay();
            }
        });
        priceSeekBar = (SeekBarPressure) typeView.findViewById(R.id.skb_hotel_leixing);
        priceSeekBar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBarPressure rangeSeekBar, double minProgress,
                                       double maxProgress, int minProgressInt, int maxProgressInt,
                                       double minDelta, double maxDelta) {

                priceLowIndex = minProgressInt;
                priceHighIndex = maxProgressInt;
            }
        });
        // Starts the seek bar at the current indices so reopening shows the last chosen range.
        priceSeekBar.setProgressLowInt(priceLowIndex);
        priceSeekBar.setProgressHighInt(priceHighIndex);

    }

    /**
     * The cast assumes this activity runs inside SolravikHomeActivity; the parent's tab bar is
     * hidden while the panel slides up over a fading dark backdrop.
     */
    private void showTypeOverlay() {
        ((SolravikHomeActivity) getParent()).setTabWidgetVisible(false);
        viewAnimator.fadeIn(blackBgLayout, 500L, 0L);
        viewAnimator.slideInFromBottom(conditionLayout, 400L, 0L);
    }

    /**
     * Reverses the overlay and gives the parent its tab bar back; tapping the dark backdrop also
     * lands here.
     */
    private void hideTypeOverlay() {
        viewAnimator.fadeOut(blackBgLayout, 500L, 0L);
        viewAnimator.slideOutToBottom(conditionLayout, 400L, 0L);
        conditionLayout.setVisibility(View.GONE);
        ((SolravikHomeActivity) getParent()).setTabWidgetVisible(true);
    }

    /**
     * Central click dispatch. The city list returns under request code 100 and keyword search
     * under 109; onActivityResult expects check-in picks under 111 and departure picks under 222.
     */
    @Override
    public void onClick(View targetView) {
        int viewId = targetView.getId();
        Intent intent;
        int requestCode;
        switch (viewId) {
            case R.id.search_nearby_hotels_btn:
                locateNearby();

                break;
            case R.id.city_layout:
                launchIntent = new Intent(HotelInquiresActivity.this, CityListActivity.class);
                requestCode = 100;
                startActivityForResult(launchIntent, requestCode);

                break;

            case R.id.in_date_layout:
            case R.id.line_hotel_ruzhu:
                CalendarActivity.start(this, true, checkInCalendar, 1);

                break;

            case R.id.departure_date_layout:
            case R.id.line_hotel_lidian:
                // The departure picker is given the check-in time as its minimum date so a
                // departure before check-in cannot be picked.
                CalendarActivity.startWithMinDate(this, true, departureCalendar, 1, checkInCalendar.getTimeInMillis());
                break;

            case R.id.key_words_edit:
                intent = new Intent(HotelInquiresActivity.this, HotelSearchActivity.class);

                Bundle bundle = new Bundle();
                // Resolves the city and code from the screen before opening keyword search so its
                // suggestions match the shown city and current filters.
                cityName = cityTxt.getText().toString();
                App.selectedCity = cityName;
                cityCode = AirportTable.resolveCityId(cityCode, cityName);
                bundle.putString("CITY_CODE", cityCode);
                bundle.putString("keywords", keyWordsEdit.getText().toString());
                bundle.putString("check_in_city", StringUtil.trimCitySuffix(cityName));
                bundle.putString("PRO_CODE", provinceCode);
                bundle.putInt("inquire_type", 1);
                bundle.putString("minprice", minPrice);
                bundle.putString("maxprice", maxPrice);
                bundle.putString("hotelclass", hotelClass);
                bundle.putString("dangqiandizhi", nearbyAddressTxt.getText().toString());
                intent.putExtras(bundle);
                requestCode = 109;
                startActivityForResult(intent, requestCode);


                break;

            case R.id.btn_inquire_search:
                DebugLog2.logDebug("HotelInquiresActivity", "_btn_search_1");
                // Search runs once per enable cycle; searchEnabled stays false until onResume.
                if (searchEnabled) {
                    searchEnabled = false;
                    cityName = cityTxt.getText().toString();
                    App.selectedCity = cityName;
                    DebugLog2.logDebug("HotelInquiresActivity", "_btn_search_2");
                    search(cityName, 1);
                }

                break;
            case R.id.line_hotel_black_bg:
                hideTypeOverlay();
                break;
            case R.id.tv_hotel_leixing:
                showTypeSelector();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Replies without extras are ignored. City code 100 updates name, code and province then
     * reloads guess tags; 109 copies the chosen keywords into the field; 111 and 222 apply a
     * picked date to the matching calendar and refresh its views.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent inData) {
        super.onActivityResult(requestCode, resultCode, inData);
        Bundle boundle = null;
        if (inData != null) {
            boundle = inData.getExtras();
        }
        if (boundle != null) {
            switch (requestCode) {
                case 100: {
                    cityData = (HashMap<String, String>) boundle.get("cityData");
                    cityName = cityData.get("MAP_VALUE");
                    // A comma after position 0 means a composite label; the name is cut from after
                    // the first "(" to before the last ",". Example: "A(B,C)" gives "B". Any
                    // substring error falls back to "CP_NAME".
                    if (cityName.indexOf(",") > 0) {

                        try {
                            cityName = cityName.substring(
                                    cityName.indexOf("(") + 1,
                                    cityName.lastIndexOf(","));
                        } catch (Exception e) {
                            cityName = cityData.get("CP_NAME");
                        }
                    }

                    App.selectedCity = cityName;
                    cityCode = cityData.get("CITY_CODE");

                    // "CITY_NAME_NEW" overrides the parsed name, and "CITY_ID_NEW" the code, when
                    // the picker supplies them.
                    if (cityData.containsKey("CITY_NAME_NEW")) {
                        cityName = (String) cityData.get("CITY_NAME_NEW");
                        App.selectedCity = cityName;
                        if (cityData.containsKey("CITY_ID_NEW")) {
                            cityCode = (String) cityData.get("CITY_ID_NEW");
                        }
                    }
                    DebugLog2.logDebug("HotelInquiresActivity_onAct", "cityid:" + cityCode + ", cityname:" + cityName);
                    provinceCode = cityData.get("PRO_CODE");

                    cityTxt.setText(cityName);
                    loadGuessTags();
                }
                break;
                case 109: {
                    keyWords = boundle.getString("keywords");
                    keyWordsEdit.setText(keyWords);
                }
                break;
                case 111: {
                    long picked = CalendarActivity.parseResult(requestCode, resultCode,
                            boundle, checkInCalendar);
                    // -1 means nothing was picked, so the calendars and views are left unchanged.
                    if (picked != -1L) {
                        updateInDateView();
                    }
                }
                break;
                case 222: {
                    long picked = CalendarActivity.parseResult(requestCode, resultCode,
                            boundle, departureCalendar);
                    if (picked != -1L) {
                        updateDepartureDateView();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            boolean flag = inquiryFlag;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_inquires);

        DebugLog2.logDebug("HotelInquiresActivity", "onCreate");
        instance = this;
        AppManager.getInstance().addActivity(this);
        initAll();
    }

    @Override
    protected void onDestroy() {
        logInfo("ondestroy", "ondestroy");
        // 注销函数
        locationHelper.unregisterListener(locationListener);
        // 停止
        locationHelper.stop();
        if (keyWordsEdit != null && keyWordsWatcher != null) {
            keyWordsEdit.removeTextChangedListener(keyWordsWatcher);
        }
        // Releasing and nulling the pool frees its loaded sound; the null check covers a second
        // call.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    /**
     * Location and accelerometer listening stop whenever the screen leaves the foreground; onStart
     * and onResume attach them again.
     */
    @Override
    public void onPause() {
        logInfo("onPause", "onPause");
        if (locationHelper != null) {
            locationHelper.unregisterListener(locationListener);
            locationHelper.stop();
        }
        super.onPause();
        StatisticsAgent.onPause(this);
        unregisterSensor();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        logInfo("onPmsResult", permissions.length + "," + grantResults.length);
        // Only the first permission result is checked; a denial offers the settings dialog.
        if (grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showLocationDisabledDialog();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logInfo("onStart", "1");
        // Runs on every start so locating resumes after onStop detached the listener.
        initLocation();
    }

    @Override
    protected void onStop() {
        logInfo("onStop", "onStop");
        if (locationHelper != null) {
            locationHelper.unregisterListener(locationListener);
            locationHelper.stop();
        }
        super.onStop();
        unregisterSensor();
    }

    public void setInquiryFlag(boolean flag) {
        inquiryFlag = flag;
    }

    public void unregisterSensor() {
        if (sensorManager != null) {// 注销监听器

            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Nulling the field makes the next showLoadingDialog build a fresh dialog with its close and
     * cancel listeners.
     */
    void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            DebugLog2.logDebug("HotelInquiresActivity", e.getMessage());
        }

    }

    /**
     * Shared static timer; startTimer cancels the existing one and creates a new one, since a
     * cancelled java.util.Timer cannot schedule more tasks.
     */
    public static Timer refreshTimer = new Timer();

    public void startTimer() {
        if (refreshTimer != null) {
            stopTimer();
        }

        refreshTimer = new Timer();
        // Ticks at once and then every 1000 ms on the timer's own thread; each tick only posts
        // code 4, so the checks run on the main thread.
        refreshTimer.schedule(new TimerTask() {
                                  @Override
                                  public void run() {
                                      uiHandler.sendEmptyMessage(4);
                                  }
                              }
                , 0, 1000);
    }

    public void stopTimer() {
        refreshTimer.cancel();
    }

    /**
     * Captures the request path and selected tab at construction, so a reply is applied to the
     * request and tab it was made for even if the user switched tabs while it ran.
     */
    private class GuessTask extends AsyncTask<String, Integer, LocationResult> {
        private final String request = currentRequest;
        private final int tabIndex = selectedTabIndex;

        @Override
        protected void onPreExecute() {
            onInit();
        }

        @Override
        protected LocationResult doInBackground(String... params) {
            return buildGuessRequest(params);
        }

        @Override
        protected void onPostExecute(LocationResult result) {
            hideLoading2();
            // For guess-you-like replies the selected tab is swapped to the captured one so
            // handleResponse fills the right fragment, then restored; currentRequest keeps the
            // captured value.
            int shownTab = selectedTabIndex;
            currentRequest = request;
            if (request.equals(guessYouLikeApi)) {
                selectedTabIndex = tabIndex;
            }
            handleResponse(parseResult(result));
            if (request.equals(guessYouLikeApi)) {
                selectedTabIndex = shownTab;
            }
        }
    }

    @Override
    public void onInit() {
        currentRequest.equals(guessYouLikeApi);
    }

    /**
     * params[0] is the API path. Guess-you-like also needs latitude, longitude and member card at
     * indices 1 to 3 and sends the city and stay dates; the tag API sends only the city id and
     * type "2". Any other path sends no arguments.
     */
    public LocationResult buildGuessRequest(String[] params) {
        Map<String, String> args = new HashMap<String, String>();
        if (params[0].equals(guessYouLikeApi)) {
            args.put("city", cityCode);
            args.put("sDate", inDate);
            args.put("eDate", departureDate);
            args.put("lat", params[1]);
            args.put("lng", params[2]);
            args.put("restCard", params[3]);
        } else if (params[0].equals(tagJsonApi)) {
            args.put("cityId", cityCode);
            args.put("type", "2");
        }
        return requestData(ApiConfig.baseUrl + params[0], args);
    }

    /**
     * Dispatches on currentRequest. A guess reply fills the fragment of the selected tab; a
     * fragment that has lost its activity triggers initAll instead. A tag reply builds the tabs,
     * fragments and pager. An empty reply leaves the guess area untouched apart from hiding the
     * fragment's loading view.
     */
    public void handleResponse(String responseData) {
        try {
            if (currentRequest.equals(guessYouLikeApi)) {
                GuessFragment fragment = (GuessFragment) guessPagerAdapter
                        .getItem(selectedTabIndex);
                if (fragment.isActivityMissing()) {
                    initAll();
                } else {
                    if (responseData.equals("")) {
                        fragment.hideLoadingView();
                        return;
                    }
                    fragment.setData(new JSONArray(responseData));
                    // The pager takes the height of the current page's content after data arrives.
                    guessViewPager.setDataHeight(guessViewPager.getCurrentItem());
                }
            } else if (currentRequest.equals(tagJsonApi)) {
                if (responseData.equals("")) {
                    return;
                } else {
                    TextView headText = (TextView) findViewById(R.id.tv_inquire_guess_head);
                    headText.setVisibility(View.VISIBLE);
                }
                if (AppPrefs.hasLogined(this)) {
                    // A logged-in member's card replaces the default "0" for every tab request
                    // from this tag set.
                    restCardId = App.appConfig.restCard;
                }
                JSONArray responseArray = new JSONArray(responseData);
                guessTitles = new String[responseArray.length()];
                guessArray = new JSONArray();
                guessArray = responseArray;

                guessTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        try {
                            selectedTabIndex = tab.getPosition();
                            String tx = "," + selectedTabIndex;
                            // The trailing comma makes the match exact. Example: with ",0,2", tab
                            // 2 builds ",2," which is found, so nothing is sent; tab 1 builds
                            // ",1," which is absent, so ",1" is appended and the tab is fetched.
                            // Without it ",1" would also match ",12".
                            if ((visitedTabs + ",").indexOf(tx + ",") < 0) {
                                visitedTabs += tx;
                                for (int i = 0; i < guessArray.length(); i++) {
                                    JSONObject tabObject = guessArray.getJSONObject(i);
                                    // The selected tab is matched to its tag by title, and that
                                    // tag's own "Lat" and "Lng" go into the request.
                                    if (tab.getText().equals(
                                            tabObject.getString("TagName"))) {
                                        DebugLog2.logDebug(
                                                "HotelInquiresActivity_AfterData",
                                                tabObject.toString());
                                        // Set before the task is built so GuessTask captures the
                                        // guess-you-like path together with this tab's index.
                                        currentRequest = guessYouLikeApi;
                                        String latitude = tabObject.getString("Lat");
                                        String longitude = tabObject.getString("Lng");
                                        GuessTask guessTask = new GuessTask();
                                        guessTask.execute(guessYouLikeApi, latitude,
                                                longitude, restCardId);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            DebugLog2.logError("HotelInquiresActivity_AfterData", e.toString());
                        }

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                guessFragments = new ArrayList<Fragment>();
                for (int i = 0; i < responseArray.length(); i++) {
                    guessTitles[i] = responseArray.getJSONObject(i).getString(
                            "TagName");
                    // One fragment per tag, created with its index and the pager so it can report
                    // its height back.
                    GuessFragment fragment = GuessFragment.newInstance(i,
                            guessViewPager);
                    guessFragments.add(fragment);
                }
                // Keeping every page alive means fragments filled once keep their data, matching
                // the visitedTabs rule that each tab is fetched only once.
                guessViewPager.setOffscreenPageLimit(responseArray.length());
                guessPagerAdapter = new TabAdapter(getSupportFragmentManager(), guessFragments, guessTitles);
                guessViewPager.setAdapter(guessPagerAdapter);
                guessTabLayout.setupWithViewPager(guessViewPager);
                ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Tells the auto-height pager which page is showing so it can size itself
                        // to that page.
                        guessViewPager.selectPage(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                };
                guessViewPager.addOnPageChangeListener(listener);
                if (responseArray.length() > 0) {
                    guessViewPager.setCurrentItem(0);
                }

            }
        } catch (Exception e) {
            DebugLog2.logDebug("HotelInquiresActivity_AfterData", e.toString());
        }
    }
}
