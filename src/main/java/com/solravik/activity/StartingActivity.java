/*
 * Runs the splash screen. On a first open it shows a privacy dialog that cannot be cancelled;
 * otherwise it goes straight to a background update check, after which a main-thread Handler
 * builds the stored ad view, asks for location permissions and starts a one-second countdown.
 * Three flags control the exit: requestingPermission and hasAd each make tryEnterHome return
 * early, and homeEntered stops the delayed retries, the ad skip and the permission callback from
 * entering a second time. tryEnterHome sends a changed version code to the startup video screen
 * and otherwise to the home screen. Alongside this, onStart starts location through the App's
 * helper, and the listener writes each usable fix into static App fields.
 */
package com.solravik.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.dialog.ScaleDialog;
import com.solravik.activity.device.AppExitHelper;
import com.solravik.activity.device.StatusBarUtil;
import com.solravik.activity.location.LocationHelper;
import com.solravik.net.UpdateChecker;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.StatusBarHelper;
import com.solravik.util.StringUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartingActivity extends BaseActivity {

    // 是否正在请求权限
    private boolean requestingPermission = false;

    // 是否有广告
    private boolean hasAd = false;

    // 是否已尝试进入首页
    private boolean homeEntered = false;

    private TextView adTextView;               // 广告文案（图片上的文字）
    private ScaleDialog privacyDialog;         // 隐私征求用户同意dialog

    private Button jumpButton;                 // 跳过按钮

    /**
     * Null whenever no countdown runs; startCountdown replaces it and stopCountdown cancels it, so
     * at most one timer posts ticks.
     */
    public Timer countdownTimer;               // 倒数的timer，

    private final int MSG_INIT_AD = 20;
    private final int MSG_COUNTDOWN = 21;
    /**
     * Created in initHandler during onCreate, so it handles messages on the main thread; the
     * version check thread and the countdown timer thread post to it instead of touching views
     * themselves.
     */
    private Handler handler;

    private RelativeLayout adLayout;           // 广告布局

    private ImageView adImage;                 // 可点击进入链接的广告图片

    /**
     * These three are filled from the first entry of the stored ad JSON in initAdView.
     */
    private String adImageUrl = "";
    private String adLink = "";
    private String adType = "";               // 广告信息

    /**
     * Each countdown tick shows this value and then decrements it, and the ad is skipped once it
     * drops below zero, so 3 gives four ticks (3, 2, 1, 0) about one second apart, ending roughly
     * three seconds after the first.
     */
    public int countdownSeconds = 3;          // 广告倒数的秒数，

    /**
     * Identifies the location request sent by requestLocationPermissions.
     */
    private final int PERMISSION_REQUEST_CODE = 127;          // 动态权限请求码，

    /**
     * Taken from the App instance in onStart, and used again by the listener to stop location
     * after a network fix.
     */
    private LocationHelper locationHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before super.onCreate and setContentView build
        // the window decor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);

        setContentView(R.layout.starting);
        AppManager.getInstance().addActivity(this);
        StatusBarUtil.setStatusTextColor(false, this);
        StatusBarHelper.create(this).apply();

        initAndCheckPrivacy();
    }


    // 0. 初始化JPush，
    // 1. 检查首次打开，展示隐私征求，
    private void initAndCheckPrivacy() {
        // The handler must exist before either branch, because the version check thread ends by
        // posting MSG_INIT_AD to it.
        initHandler();
        initJPush();

        // The first-open flag is cleared before the dialog shows, so a later launch skips the
        // dialog even if this one is closed before the user taps it.
        if (AppPrefs.isFirstOpen(this)) {
            AppPrefs.setFirstOpen(this, false);
            showPrivacyDialog();
        } else {
            // 非首次打开，直接检查更新，不展示dialog，
            startVersionCheck();
        }
    }


    /**
     * 展示隐私政策弹窗
     */
    private void showPrivacyDialog() {
        // On a first open this dialog is the only way forward: startVersionCheck runs only from
        // its close line's click, and the ad setup and home entry follow from that.
        privacyDialog = new ScaleDialog(this, R.style.GoodDialog_alert);
        View dialogView = getLayoutInflater().inflate(R.layout.union_login_dialog, null);
        TextView title = dialogView.findViewById(R.id.tv_agm_title);
        TextView content = dialogView.findViewById(R.id.tv_agm_content);
        LinearLayout closeLine = dialogView.findViewById(R.id.line_agm_close);
        TextView btnClose = dialogView.findViewById(R.id.tv_agm_close);
        title.setText(getStringById(R.string.privacy_title));
        // highlightAgreementLinks returns styled text, and the LinkMovementMethod set next is
        // needed for its links to respond to taps.
        content.setText(StringUtil.highlightAgreementLinks(this, getStringById(R.string.privacy_content)));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        btnClose.setText(getStringById(R.string.privacy_know));
        // 点击知道，检查版本更新，
        closeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyDialog.dismiss();
                // 关闭弹窗后，才检测是否更新，
                startVersionCheck();
            }
        });
        privacyDialog.setContentView(dialogView);
        privacyDialog.applyScaleAnim();
        // Touches outside and back do not close the dialog, since only the close line continues startup.
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.setCancelable(false);
        if (!privacyDialog.isShowing()) {
            privacyDialog.show();
        }
    }


    /**
     * 尝试进入首页，
     */
    private void tryEnterHome() {
        // 动态权限请求中，先不进去首页，
        if (requestingPermission) {
            // A pending permission request defers entry; onRequestPermissionsResult retries after
            // 1500 ms.
            return;
        } else if (hasAd) {
            // 广告展示中，先不进去首页
            return;
        } else {
            // Marking entry before any screen starts stops the delayed retries in initAdView and
            // onRequestPermissionsResult, and skipAd, from entering again.
            homeEntered = true;

            // When the installed version code differs from the stored one, for example installed
            // 12 against stored 11, 12 is saved and the video screen opens; on the next launch
            // both match, so home opens directly.
            int newVersion = AppExitHelper.getAppVersionCode(this);
            int versionCode = AppPrefs.getVersionCode(this);
            //  检查是不是新版本
            if (newVersion != versionCode) {
                // 保存当前版本号
                AppPrefs.saveVersionCode(this, newVersion);
                // 新版本首次启动，播放启动视频，
                // 从支付宝平台启动时，登录参数经视频页带到首页
                Intent video = new Intent(this, StartingViedoActivity.class);
                // Launch extras, including any login parameters, are forwarded so the video screen
                // can pass them on to home.
                if (getIntent().getExtras() != null) {
                    video.putExtras(getIntent().getExtras());
                }
                startActivity(video);
                App.overrideActivityTransition(this, R.anim.zoomin, R.anim.zoomout);
                // finish removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            } else {
                openHomeActivity();
            }
        }
    }

    /**
     * 进入首页，
     */
    private void openHomeActivity() {
        // The home intent gets fixed defaults: an empty hotelName, a cityId and provinceId of "1",
        // and a cityName that is empty on the app's first run and the beijing string otherwise.
        Intent intent = new Intent(this, SolravikHomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hotelName", "");
        if (App.isFirstRun) {
            bundle.putString("cityName", "");
        } else {
            bundle.putString("cityName", getString(R.string.beijing));
        }
        bundle.putString("cityId", "1");
        bundle.putString("provinceId", "1");
        Intent launchIntent = getIntent();
        // Only when the launch intent carries alipay_user_id are the five login extras copied one
        // by one and a centred toast shown; getStringExtra gives null for any key that is absent,
        // and that null is copied as is.
        if (launchIntent != null && launchIntent.getExtras() != null && launchIntent.getExtras().containsKey("alipay_user_id")) {
            com.umeng.analytics.MobclickAgent.onEvent(this, "FromAliPlat");
            String userId = launchIntent.getStringExtra("alipay_user_id");
            String authCode = launchIntent.getStringExtra("auth_code");
            String appId = launchIntent.getStringExtra("app_id");
            String version = launchIntent.getStringExtra("version");
            String aliPlatVersion = launchIntent.getStringExtra("alipay_client_version");
            intent.putExtra("alipay_user_id", userId);
            intent.putExtra("auth_code", authCode);
            intent.putExtra("app_id", appId);
            intent.putExtra("version", version);
            intent.putExtra("alipay_client_version", aliPlatVersion);
            Toast toast = Toast.makeText(this, getString(R.string.alipay_login_toast), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // The default bundle is added after the copied extras; its keys differ from theirs, so
        // nothing is overwritten.
        intent.putExtras(bundle);
        startActivity(intent);
        App.overrideActivityTransition(this, R.anim.zoomin, R.anim.zoomout);
        finish();
    }


    /**
     * Left empty, so back does nothing while the splash decides where to go.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * android M以上请求动态权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestLocationPermissions() {
        // Below API 23 permissions are granted at install, so nothing is asked and the flag ends
        // up false.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                logInfo("getPms", "f_location");
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                logInfo("getPms", "c_location");
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            logInfo("getPms_size", permissions.size() + "," + permissions.toString());
            // 开启请求动态权限
            if (permissions.size() > 0) {
                // The flag is set before the request, so a tryEnterHome that runs meanwhile
                // returns instead of leaving the screen under the system dialog.
                requestingPermission = true;
                requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
                return;
            }
        }
        // Reached when both permissions are already held or the API is below 23.
        requestingPermission = false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // system callback after requestPermission if permission required
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String permission = "";
        for (int i = 0; i < permissions.length; i++) {
            permission += permissions[i] + ",";
        }
        String grant = "";
        for (int i = 0; i < permissions.length; i++) {
            grant += grantResults[i] + ",";
        }
        logInfo("onPmsResult", permission + "|" + grant);
        // The flag is cleared whether or not anything was granted, so startup continues without
        // location when the user refuses.
        requestingPermission = false;

        // 无论是否授权，延时后尝试进入首页
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // After 1500 ms home is entered unless the no-ad path or an ad skip got there
                // first; if an ad is still showing, tryEnterHome returns and skipAd enters later.
                if (!homeEntered) {
                    tryEnterHome();
                }
            }
        }, 1500);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            int sdkInt = Build.VERSION.SDK_INT;
        }
    }


    private void initHandler() {
        // Messages come from the version check thread (MSG_INIT_AD) and the countdown timer
        // (MSG_COUNTDOWN).
        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message inputMessage) {
                switch (inputMessage.what) {
                    // 初始化广告内容，
                    case MSG_INIT_AD:
                        initAdView();
                        return true;
                    // 倒数，
                    case MSG_COUNTDOWN:
                        // On the tick that takes the count below zero, the label loses its number
                        // and skipAd ends the countdown and enters home.
                        jumpButton.setText(countdownSeconds + " " + getString(R.string.jump_go));
                        countdownSeconds--;
                        if (countdownSeconds < 0) {
                            jumpButton.setText(getString(R.string.jump_go));
                            stopCountdown();
                            skipAd();
                            return true;
                        }
                }
                return false;
            }
        });
    }



    private void initJPush() {
        // JPush debug logging follows App.debugLogging.
        JPushInterface.setDebugMode(App.debugLogging);
        JPushInterface.init(this);
    }

    /**
     * 在后台线程检查版本，然后初始化广告
     */
    private void startVersionCheck() {
        // The update check runs on its own thread so it does not block the main thread; the UI is
        // touched only through the handler message sent when it ends.
        Thread versionCheckThread = new Thread(versionCheckTask);
        versionCheckThread.start();
    }


    /**
     * 异步方式 检查版本信息 和 广告初始化
     */
    private Runnable versionCheckTask = new Runnable() {
        public void run() {
            try {
                // Any exception is only logged, so a failed check still leads on to the ad step.
                new UpdateChecker(StartingActivity.this).checkAndApplyUpdate();
            } catch (Exception e) {
                logWarning("getVersion", e.toString());
            }
            handler.sendEmptyMessage(MSG_INIT_AD);
        }
    };


    /**
     * 初始化广告view，
     */
    private void initAdView() {
        // 检查权限，，
        requestLocationPermissions();
        adLayout = findViewById(R.id.rl_index_ad);
        adImage = findViewById(R.id.img_index_ad);
        jumpButton = findViewById(R.id.btn_index_jump);
        adTextView = findViewById(R.id.tv_index_ad);

        // The ad is stored as a JSON string, and an empty value means no ad; for a non-empty one
        // only the first element of its result array is used, read through the ImgUrl, link and
        // type keys.
        String adResult = AppPrefs.getIndexAd(this);
        logInfo("initBigAd", adResult);
        if (adResult.equals("")) {
            hasAd = false;
            try {
                // With no ad, home is entered after 1500 ms unless something already entered it;
                // if the permission dialog is still open then, the permission callback's own retry
                // enters instead. If posting throws, entry is tried at once.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!homeEntered) {
                            tryEnterHome();
                        }
                    }
                }, 1500);
            } catch (Exception e) {
                logInfo("initBigAd", e.toString());
                if (!homeEntered) {
                    tryEnterHome();
                }
            }
        } else {
            // hasAd is set before the image loads, so tryEnterHome waits for the countdown or the
            // skip button.
            hasAd = true;
            try {
                JSONObject object = new JSONObject(adResult);
                JSONArray bigAdArray = object.getJSONArray("result");
                adImageUrl = bigAdArray.getJSONObject(0).getString("ImgUrl");
                adLink = bigAdArray.getJSONObject(0).getString("link");
                adType = bigAdArray.getJSONObject(0).getString("type");
                // 加载广告图，
                Glide.with(this).load(adImageUrl).thumbnail(0.3f).into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable, GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                        adImage.setImageDrawable(drawable);
                        // 显示文字label 和 跳转按钮，
                        showAdViews();
                    }
                });

                // An empty link leaves the image unclickable; a non-empty one opens in the in-app
                // web view, and since this screen is not finished its countdown keeps going.
                if (!adLink.equals("")) {
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logInfo("initbigad", adLink);
                            Intent wapIntent = new Intent(StartingActivity.this, WebviewNiceActivity.class);
                            wapIntent.putExtra("webUrl", adLink);
                            startActivity(wapIntent);
                        }
                    });
                }
                // 开始倒数
                startCountdown();
                // 按 跳过按钮，
                jumpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipAd();
                    }
                });
            } catch (Exception e) {
                // Any parse error, such as a missing result key or an empty array, skips the ad
                // and moves on to home.
                logWarning("initbigad", e.toString());
                skipAd();
            }
        }
    }

    // 广告图加载完成后显示跳过按钮和文案
    private void showAdViews() {
        jumpButton.setVisibility(View.VISIBLE);
        adTextView.setVisibility(View.VISIBLE);
    }



    /**
     * 跳过广告，直接转入首页，
     */
    private void skipAd() {
        // Fades the ad out over 300 ms while the flags change. Entry is held back while the
        // permission dialog is open, and in that case the permission callback enters instead.
        adLayout.animate().alpha(0f).setDuration(300);
        hasAd = false;
        stopCountdown();
        if (!requestingPermission && !homeEntered) {
            tryEnterHome();
        }
    }


    /**
     * 启動广告显示的定时器
     */
    public void startCountdown() {
        // Any running timer is cancelled first, so two timers never post ticks together.
        if (countdownTimer != null) {
            stopCountdown();
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's own thread, so it only posts a message; the first
                // tick fires at once and then one follows every 1000 ms.
                handler.sendEmptyMessage(MSG_COUNTDOWN);
            }
        }, 0, 1000);
    }


    public void stopCountdown() {
        if (countdownTimer != null) {
            // Clearing the field lets startCountdown and later stop calls see that no timer is
            // active.
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The listener is registered on the App-wide helper before start, so the first result
            // is delivered here.
            locationHelper = ((App) getApplication()).locationHelper;
            //注册监听函数
            locationHelper.registerListener(locationListener);
            int type = 0;

            // The from extra picks the option: when absent or 0 the default option is used, 1
            // reuses the helper's current option, and any other value leaves the option as it is.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from")) {
                type = getIntent().getIntExtra("from", 0);
            }
            if (type == 0) {
                locationHelper.setOption(locationHelper.getDefaultOption());
            } else if (type == 1) {
                locationHelper.setOption(locationHelper.getOption());
            }
            locationHelper.start();///请求定位，
        } catch (Exception e) {
            logInfo("onstart", e.toString());
        }
    }


    /**
     * 定位结果监听
     */
    public BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        /**
         * 定位请求回调函数
         * @param location 定位结果
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every result except a server error is logged and its type stored.
            if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\nlocType : ");// 定位类型
                sb.append(location.getLocType());
                sb.append("\nlocType description : ");// *****对应的定位类型说明*****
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
                sb.append("\nUserIndoorState: ");// *****返回用户室内外判断结果*****
                sb.append(location.getUserIndoorState());
                sb.append("\nDirection(not all devices have value): ");
                sb.append(location.getDirection());// 方向
                sb.append("\nlocationdescribe: ");
                sb.append(location.getLocationDescribe());// 位置语义化信息
                sb.append("\nPoi: ");// POI信息
                // POI names are joined with semicolons, so two POIs A and B give "A;B;", and a
                // null or empty list adds nothing.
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
                    sb.append(location.getGpsAccuracyStatus());// *****gps质量判断*****
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                    if (location.hasAltitude()) {// *****如果有海拔高度*****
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
                logInfo("onReceive", sb.toString());
                // The location type is always stored; latitude and longitude only for successful
                // GPS, network and offline results.
                int locType = location.getLocType();
                if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
                        || locType == BDLocation.TypeOffLineLocation) {
                    App.destLatitude = location.getLatitude();
                    App.destLongitude = location.getLongitude();
                }
                App.locType = location.getLocType();

                // Only a network result fills the search city and keyword, each only when
                // non-null, and then stops location; a GPS or offline result leaves location
                // running and those fields unchanged.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    if (location.getCity() != null) {
                        App.searchCity = location.getCity();
                    }
                    if (location.getAddrStr() != null) {
                        App.searchKeyword = location.getAddrStr();
                    }
                    locationHelper.stop();
                }
                logInfo("App->当前位置", App.destLatitude + "=======" + App.destLongitude + "=======" + App.searchCity + "======" + App.searchKeyword);
            }
        }
    };

}
