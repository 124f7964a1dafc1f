/*
 * Shows the app's start screen: a grid of entry tiles, a banner image and, when a saved ad exists,
 * a full-screen overlay with a five-second countdown. initViews wires the tiles to their target
 * screens, starts a background update check, loads the banner and parses the saved overlay ad. A
 * java.util.Timer ticks once a second and posts to the main-thread handler, which updates the skip
 * button and hides the overlay when the count runs out. Location comes from the Application's
 * shared LocationHelper, which is registered and started in onStart and stopped in onStop; results
 * are copied into App's static fields.
 */
package com.solravik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.device.StatusBarUtil;
import com.solravik.activity.location.LocationHelper;
import com.solravik.net.UpdateChecker;
import com.solravik.util.AnimationHelper;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.ImageLoadHelper;
import com.solravik.util.ImageLoader;
import com.solravik.util.ImageSdLoader;
import com.solravik.util.StatusBarHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewIndexActivity extends BaseActivity {
    /**
     * Taken from the Application in onStart, so it is null before the first onStart and is the one
     * helper the whole app shares.
     */
    private LocationHelper locationHelper;

    private String logTag = "NewIndexActivity";
    /**
     * Built-in banner image. A non-empty App.adImgIndex replaces it. imageLoadTask later
     * overwrites it with a local cache path, or with "" when the download fails.
     */
    private String adImageUrl = "http://a.hotel.example/recommend/ly_ad_one.png";

    /**
     * Set in onCreate and read by the exit dialog's OK button to stop the same service.
     */
    public Intent serviceIntent;

    public LinearLayout adContainer;

    private ImageView adImage;

    /**
     * Page opened by the banner click set in the 0x3 handler branch. A banner click also
     * overwrites it with App.adUrlIndex when that is non-empty.
     */
    private String defaultWebUrl = "http://m.hotel.example/channel/?partnerid=androidhotelapplyhtml5&url=http://m.hotel.example/Activity/Best";//默认链接

    // animation
    private AnimationHelper animationHelper;
    /**
     * Length in milliseconds of each tile's scale-in animation.
     */
    private int animDuration = 300;

    @SuppressWarnings("unused")
    private int mode = 0;

    // 首页广告图加载
    ImageLoadHelper adLoader = new ImageLoadHelper();

    /**
     * Called once from onCreate after setContentView, so every findViewById here needs the
     * new_index layout to already be inflated.
     */
    private void initViews() {
        LinearLayout lyLayout = (LinearLayout) findViewById(R.id.line_new_index_ly);
        LinearLayout jdLayout = (LinearLayout) findViewById(R.id.line_new_index_jd);
        LinearLayout userLayout = (LinearLayout) findViewById(R.id.line_new_index_user);
        LinearLayout kfLayout = (LinearLayout) findViewById(R.id.line_new_index_kf);
        adContainer = (LinearLayout) findViewById(R.id.line_new_index_ad);
        LinearLayout moreLayout = (LinearLayout) findViewById(R.id.line_new_index_more);
        LinearLayout faxianLayout = (LinearLayout) findViewById(R.id.line_new_index_faxian);
        LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.line_new_index_about);// 关于

        // Staggered entrance: delays go from 0 to 1000 ms in steps of 200, so the sixth tile
        // (about) starts at 1000 ms and ends at 1300 ms; the more tile has no animation.
        animationHelper = new AnimationHelper();
        animationHelper.scaleIn(jdLayout, animDuration, 0);
        animationHelper.scaleIn(lyLayout, animDuration, 200);
        animationHelper.scaleIn(faxianLayout, animDuration, 400);
        animationHelper.scaleIn(kfLayout, animDuration, 600);
        animationHelper.scaleIn(userLayout, animDuration, 800);
        animationHelper.scaleIn(aboutLayout, animDuration, 1000);

        // Only this tile leads to the native home screen; the travel, discovery and service tiles
        // open WebviewNiceActivity with a fixed "webUrl" extra.
        jdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });

        lyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewIndexActivity.this, WebviewNiceActivity.class);
                i.putExtra(
                        "webUrl",
                        "http://m.hotel.example/channel/?partnerid=androidhotelapplyhtml5&url=http://m.hotel.example/travel/");
                startActivity(i);
            }
        });

        faxianLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewIndexActivity.this, WebviewNiceActivity.class);
                i.putExtra("webUrl",
                        "http://m.life.example/");
                startActivity(i);
            }
        });

        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewIndexActivity.this, LoginAndMemberCenterActivity.class);
                startActivity(i);
            }
        });

        kfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewIndexActivity.this, WebviewNiceActivity.class);
                i.putExtra("webUrl", "http://chat.looyu.com/chat/chat/p.do?c=YOUR_COMPANY_ID&f=YOUR_FORM_ID&g=YOUR_GROUP_ID");
                startActivity(i);
            }
        });

        // The more tile and the about tile both open MoreActivity.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewIndexActivity.this, MoreActivity.class);
                startActivity(i);
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewIndexActivity.this, MoreActivity.class);
                startActivity(i);
            }
        });

        // Looked up here, after the tile setup, because the banner load and its click listener
        // below both need it.
        adImage = (ImageView) findViewById(R.id.img_new_index_ad);
        // 后台任务
        startConfigLoad();

        // A null or empty App.adImgIndex keeps the built-in address.
        if (App.adImgIndex != null && !App.adImgIndex.equals("")) {
            adImageUrl = App.adImgIndex;
        }

        if (!adImageUrl.equals(""))
            // 开启异步查询首页广告图
            adLoader.loadImage(adImage, adImageUrl, adContainer);

        // 设置广告点击
        adImage.setOnClickListener(new View.OnClickListener() {
            // If App.adUrlIndex is null or empty, tapping the banner does nothing.
            @Override
            public void onClick(View v) {
                // 首页广告留接口
                if (App.adUrlIndex != null && !App.adUrlIndex.equals("")) {
                    defaultWebUrl = App.adUrlIndex;
                    DebugLog2.logDebug(logTag, defaultWebUrl);
                    Intent i = new Intent(NewIndexActivity.this, WebviewNiceActivity.class);
                    i.putExtra("webUrl", defaultWebUrl);
                    startActivity(i);
                }
            }
        });

        // 启动页广告
        adBgLayout = (LinearLayout) findViewById(R.id.line_index_bg_tran);
        splashImage = (ImageView) findViewById(R.id.img_index_ad);
        skipButton = (Button) findViewById(R.id.btn_index_jump);
        // 读取广告图json
        String adStr = AppPrefs.getIndexAd(this);
        DebugLog2.logDebug(logTag, adStr);
        // An empty saved string means there is no overlay ad, so the overlay is hidden and no
        // countdown starts.
        if (adStr.equals("")) {
            adBgLayout.setVisibility(View.GONE);
        } else {
            adBgLayout.setVisibility(View.VISIBLE);
            try {
                // Expected shape: {"result":[{"ImgUrl":..,"link":..,"type":..}]}. Only the first
                // entry is read. A missing key, an empty array or bad JSON throws, and the catch
                // below logs it and hides the overlay.
                JSONObject adObject = new JSONObject(adStr);
                JSONArray adArray = adObject.getJSONArray("result");
                splashImageUrl = adArray.getJSONObject(0).getString("ImgUrl");
                splashLinkUrl = adArray.getJSONObject(0).getString("link");
                splashLinkType = adArray.getJSONObject(0).getString("type");
                // 异步查询广告图
                splashLoader.loadImage(splashImage, splashImageUrl);
                // 开启倒计时
                startCountdown();
                // 跳过点击
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding the overlay leaves the timer running; its last tick calls
                        // hideAdBg again on the view that is already hidden.
                        hideAdBg();
                    }
                });
                // An empty link leaves the image click unset.
                if (!splashLinkUrl.equals("")) {
                    // 设置点击
                    splashImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DebugLog2.logDebug(logTag, defaultWebUrl);
                            Intent i = new Intent(NewIndexActivity.this, WebviewNiceActivity.class);
                            i.putExtra("webUrl", splashLinkUrl);
                            startActivity(i);
                        }
                    });
                }
            } catch (Exception e) {
                DebugLog2.logDebug(logTag, e.toString());
                // On a parse failure the overlay is hidden but a countdown already started keeps
                // ticking until its own end.
                hideAdBg();
            }
        }
    }

    /**
     * 隐藏开屏图
     */
    private void hideAdBg() {
        // Only changes visibility; it is called from the skip button, from a parse failure and
        // from the last countdown tick, and calling it more than once has no further effect.
        adBgLayout.setVisibility(View.GONE);
    }

    /**
     * 后台任务异步执行
     */
    private void startConfigLoad() {
        // A new thread each time, and initViews calls this once per onCreate, so recreating the
        // activity runs the update check again.
        new Thread(configLoadTask).start();
    }

    /**
     * Runs UpdateChecker off the main thread; any exception is caught and dropped, so the thread
     * just ends.
     */
    private Runnable configLoadTask = new Runnable() {
        @Override
        public void run() {
            try {
                UpdateChecker checker = new UpdateChecker(NewIndexActivity.this);
                checker.checkAndApplyUpdate();
            } catch (Exception e) {
            }
        }
    };

    /**
     * 进入主页
     */
    private void openHome() {
        // SolravikHomeActivity always gets cityId and provinceId "1". cityName is "" on first run
        // and the Beijing string otherwise.
        Intent i = new Intent(this, SolravikHomeActivity.class);
        // Holds the search defaults; the hotel name is always empty.
        Bundle bundle = new Bundle();
        bundle.putString("hotelName", "");
        bundle.putString("cityName", App.isFirstRun ? "" : getString(R.string.beijing));
        bundle.putString("cityId", "1");
        bundle.putString("provinceId", "1");
        // 支付宝平台登录跳转
        Intent intent = getIntent();
        // Only a launch intent that carries the "alipay_user_id" extra takes this path: it logs an
        // analytics event, copies five extras onto the home intent and shows a centered long
        // toast.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("alipay_user_id")) {
            // 统计
            com.umeng.analytics.MobclickAgent.onEvent(this, "FromAliPlat");

            // 接收参数
            String alipay_user_id = intent.getStringExtra("alipay_user_id");
            String alipay_client_version = intent.getStringExtra("alipay_client_version");
            String auth_code = intent.getStringExtra("auth_code");
            String app_id = intent.getStringExtra("app_id");
            String version = intent.getStringExtra("version");
            // 带入参数
            i.putExtra("alipay_user_id", alipay_user_id);
            i.putExtra("auth_code", auth_code);
            i.putExtra("app_id", app_id);
            i.putExtra("version", version);
            i.putExtra("alipay_client_version", alipay_client_version);
            // 弹出提示框
            Toast toast = Toast.makeText(NewIndexActivity.this, getString(R.string.alipay_login_toast),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }
        // Added after the alipay_* extras; the keys differ, so both sets reach
        // SolravikHomeActivity.
        i.putExtras(bundle);
        startActivity(i);
        // Called after startActivity so it sets the zoom transition for this switch.
        App.overrideActivityTransition(this, R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * JPush debug logging follows App.debugLogging; the onResume and onPause calls below pair with
     * this init.
     */
    private void initJPush() {
        JPushInterface.setDebugMode(App.debugLogging);
        JPushInterface.init(this);
    }

    /**
     * Cancel only closes the dialog. OK tears down location first, then sends the task to the
     * back, clears cached images and the downloaded APK, and finishes every activity registered
     * with AppManager.
     */
    public void showExitDialog(final Activity context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.exit_alert_msg))
                .setMessage(context.getString(R.string.sure_exit_solravik))
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ignore
                    }
                })
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // serviceIntent is the LocationService started in onCreate.
                    public void onClick(DialogInterface dialog, int which) {
                        // 主动关闭经纬度服务
                        if (serviceIntent != null) stopService(serviceIntent);
                        if (locationHelper != null) {
                            // 主动关闭百度定位服务
                            locationHelper.unregisterListener(locationListener);
                            locationHelper.stop();
                        }
                        // Set before the teardown so the flag is in place however the later steps
                        // end.
                        App.autoUpdate = true;
                        // The false argument moves the task back only when this activity is the
                        // task root; otherwise nothing moves.
                        context.moveTaskToBack(false);
                        // 清除缓存图片
                        App.clearImageCache();
                        App.deleteApkFile();
                        AppManager.getInstance().finishAllActivities();
                    }
                }).show();
    }

    //广告展示时间
    public static Timer countdownTimer = new Timer();
    /**
     * These fields are static and shared by every instance. startCountdown sets countdown to 5: a
     * run shows 5,4,3,2,1 on ticks at 0-4 s and hides the overlay on the sixth tick at 5 s.
     */
    public static int countdown = 5;
    private String splashImageUrl = "";
    private String splashLinkUrl = "";
    private String splashLinkType = "";

    private LinearLayout adBgLayout;
    private ImageSdLoader splashLoader = new ImageSdLoader();
    private Button skipButton;
    private ImageView splashImage;
    private static int splashDelay = 3000;

    /**
     * Sets up a fresh Timer every time because a cancelled Timer cannot schedule new tasks.
     */
    public void startCountdown() {
        if (countdownTimer != null) {
            // countdownTimer is static and set at class load, so this cancels whatever timer ran
            // last, even one started by another instance.
            stopCountdown();
        }
        countdownTimer = new Timer();
        countdown = 5;
        // The TimerTask runs on the Timer's own thread, so it only sends a message; the handler
        // touches the views on the main thread.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 信息交给handler处理
                handler.sendEmptyMessage(0x123);
            }
        }, /* 立即开始，每隔1000毫秒执行一次 */ 0, 1000);
    }

    /**
     * Cancels the whole Timer, not one task; startCountdown must make a new one before counting
     * again.
     */
    public void stopCountdown() {
        countdownTimer.cancel();
    }

    private boolean finished = false;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages are handled on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (finished) {
                return;
            }
            switch (msg.what) {
                case 0x123:
                    // 显示倒计时
                    skipButton.setText(countdown + " " + getString(R.string.jump_go));
                    // The number is shown before the decrement: shown 1 leaves 0, and the next
                    // tick shows 0 and leaves -1.
                    countdown--;
                    if (countdown < 0) {
                        // On that last tick "0" is shown and at once replaced by the plain label,
                        // and countdown goes back to 0 rather than staying at -1.
                        skipButton.setText(getString(R.string.jump_go));
                        countdown = 0;
                        // 停止倒计时
                        stopCountdown();
                        hideAdBg();
                    }
                    break;
                case 0x3:
                    // Reads adImageUrl as a file path, which imageLoadTask set to the cache path
                    // after a successful download.
                    adImage.setImageBitmap(BitmapUtil.getInstance().decodeSampledFile(adImageUrl));
                    adImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(NewIndexActivity.this, WebviewNiceActivity.class);
                            // defaultWebUrl may already have been replaced by App.adUrlIndex.
                            i.putExtra("webUrl", defaultWebUrl);
                            startActivity(i);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Downloads the banner into the ImageLoader cache path, replaces adImageUrl with that path or
     * "" on failure, then posts 0x3 so the views are updated on the main thread.
     */
    private Runnable imageLoadTask = new Runnable() {
        @Override
        public void run() {
            ImageLoader loader = new ImageLoader();
            String filepath = loader.getCachePath(adImageUrl);
            if (loader.downloadFile(adImageUrl, filepath)) {
                // 返回路径
                adImageUrl = filepath;
            } else {
                adImageUrl = "";
            }
            handler.sendEmptyMessage(0x3);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_index);
        DebugLog2.logDebug(logTag, "onCreate");
        // 将当前Activity加入管理列表
        AppManager.getInstance().addActivity(this);
        // 状态栏
        StatusBarHelper statusBarOperator = StatusBarHelper.create(this);
        statusBarOperator.apply();
        // False is passed for the status-bar text color, after the helper has applied its
        // settings.
        StatusBarUtil.setStatusTextColor(false, this);

        initJPush();

        initViews();
        // 经纬度服务
        serviceIntent = new Intent(this, LocationService.class);
        // Started after initViews; the exit dialog stops it through serviceIntent.
        startService(serviceIntent);
    }

    @Override
    protected void onDestroy() {
        // Repeats the unregister and stop from onStop. locationHelper is first assigned in
        // onStart.
        locationHelper.unregisterListener(locationListener);
        locationHelper.stop();
        super.onDestroy();
    }

    /************************************************ 百度定位服务 *****************************************************************/
    /**
     * 定位回调，包含定位结果信息
     */
    public BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        // Only GPS, network and offline results update App.destLatitude and
        // App.destLongitude. Only a network fix also sets city and address and stops the service,
        // so updates end after the first network fix. Other result types keep the service running
        // until onStop.
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location or a server error is dropped before any logging or any change to App
            // fields.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                // Builds a readable dump of the fix for the debug log only; none of this text is
                // stored.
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
                if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                    for (int i = 0; i < location.getPoiList().size(); i++) {
                        Poi poi = (Poi) location.getPoiList().get(i);
                        sb.append(poi.getName() + ";");
                    }
                }
                // Adds type-specific details: speed, satellites and altitude for GPS; altitude if
                // present and operators for network.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());// 速度 单位：km/h
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());// 卫星数目
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());// 海拔高度 单位：米
                    sb.append("\ngps status : ");
                    sb.append(location.getGpsAccuracyStatus());// *****gps质量判断*****
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                    if (location.hasAltitude()) {// *****如果有海拔高度*****
                        sb.append("\nheight : ");
                        sb.append(location.getAltitude());// 单位：米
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
                DebugLog2.logDebug(logTag + "_onReceive", sb.toString());

                // Copied only for successful GPS, network and offline results.
                int locType = location.getLocType();
                if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
                        || locType == BDLocation.TypeOffLineLocation) {
                    App.destLatitude = location.getLatitude();
                    App.destLongitude = location.getLongitude();
                }

                // A network result also feeds the search defaults; a null city or address leaves
                // the previous App value as it is.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    String city = null;
                    if ((city = location.getCity()) != null) {
                        App.searchCity = city;
                    }
                    String addr;
                    if ((addr = location.getAddrStr()) != null) {
                        App.searchKeyword = addr;
                    }
                    // 关闭定位服务
                    locationHelper.stop();
                }
                // Logs the App values after this update, which may still hold results from earlier
                // fixes.
                DebugLog2.logDebug("App->当前位置", App.destLatitude + "=======" + App.destLongitude
                        + "=======" + App.searchCity + "======" + App.searchKeyword);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the screen directly; returning true consumes the key and the dialog
        // decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng and JPush both need the pause and resume calls paired on every visible activity.
        com.umeng.analytics.MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 注册监听函数
        locationHelper = ((App) getApplication()).locationHelper;
        locationHelper.registerListener(locationListener);
        // Default 0 when the launch intent has no "from" extra.
        int from = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("from")) {
            from = getIntent().getIntExtra("from", 0);
        }
        /***
         * 设置定位参数
         */
        if (from == 0) {
            locationHelper.setOption(locationHelper.getDefaultOption()); // 默认本地版
        } else if (from == 1) {
            locationHelper.setOption(locationHelper.getOption()); // 当前
        }
        locationHelper.start(); // 定位SDK
        // start之后会默认发起一次定位请求，开发者无须判断isstart并主动调用request

    }

    @Override
    protected void onStop() {
        // Paired with onStart, so each return to this screen registers again and starts a new
        // location request.
        locationHelper.unregisterListener(locationListener); // 注销掉监听
        locationHelper.stop(); // 停止定位服务
        super.onStop();
    }

}
