/*
 * Holds process-wide state for the app. On creation it stores itself as the global context, opens
 * a private preferences file, copies saved login fields from UserAccount into static fields, then
 * builds the location, vibrator and Baidu map SDK objects. Most of the class is public static
 * fields that other screens read and write directly: server addresses, values from the update
 * interface, search and location data and booking dates. Static helpers resolve the external
 * storage folder, delete temporary images and the downloaded APK, and restart the home screen; the
 * helpers that use appContext depend on onCreate having run first.
 */
package com.solravik;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.solravik.activity.SolravikHomeActivity;
import com.solravik.activity.R;
import com.solravik.activity.location.LocationHelper;
import com.solravik.prefs.ThirdPartyAccount;
import com.solravik.prefs.UserAccount;
import com.solravik.util.AppManager;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;

import java.io.File;

public class App extends Application {
	@Override
	public void onCreate() {
		// The static instance and context are set before anything else, so getAppResources and the
		// static helpers that use appContext work as soon as the application exists.
		appInstance = this;
		appContext = this;
		preferences = appContext.getSharedPreferences("solravik_preferences", Context.MODE_PRIVATE);
		DebugLog2.logDebug("App","oncreate");
		// Saved values replace the field defaults only when loadAccount returns an object;
		// otherwise the initial values below stay, including memberLoggedIn as true.
		appConfig = UserAccount.loadAccount();
		if(appConfig!=null) {
			memberMobile = appConfig.account;
			memberLoggedIn = appConfig.loggedIn;
			memberPassword = appConfig.password;
			restCard = appConfig.restCard;
		}
		
		super.onCreate();
		// All initializers share one try block, so an exception from any of them skips the rest
		// and leaves the later fields null; the error is only logged.
		try {
			locationHelper = new LocationHelper(getApplicationContext());
			locationClient = new LocationClient(getApplicationContext());
			vibrator = (Vibrator) getApplicationContext().getSystemService(
					Context.VIBRATOR_SERVICE);
			/***
			 * 初始化百度地图SDK
			 */
			SDKInitializer.initialize(this.getApplicationContext());
		} catch (Exception e) {
			DebugLog2.logDebug("App_initloc",e.toString());
		}

	}

	/**
	 * Returns null when onCreate has not yet stored the instance.
	 */
	public static Resources getAppResources() {
		return null != appInstance ? appInstance.getResources() : null;
	}

	/**
	 * 系统版本支持时设置Activity切换动画
	 */
	public static void overrideActivityTransition(Activity activity,
			int enterAnim, int exitAnim) {
		// The transition is applied only on API levels above 4; on older versions the call is
		// skipped.
		final int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion > 4) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/**
	 * 获取外部存储下的应用目录
	 * 
	 * @return 外部存储可用时返回其下的应用目录路径,否则返回null
	 */
	public static String getStoragePath() {
		// The path is the external storage root, a separator and solravik/, e.g. a root of /sdcard
		// gives /sdcard/solravik/; if an exception is thrown, a toast is shown and null is
		// returned.
		String s = null;
		try {
			File file = Environment.getExternalStorageDirectory();
			if (file != null) {
				s = file.toString() + File.separator + "solravik/";
			}

		} catch (Exception e) {
			DialogUtil.showToast(App.appContext
					.getString(R.string.string_FileUtil_EventHandler_memorycard_is_unavailable));
		}
		return s;
	}

	/**
	 * Computed once when the class loads, by appending /image/temp/ and another separator to the
	 * storage path, e.g. /sdcard/solravik/ becomes /sdcard/solravik//image/temp//.
	 */
	public static final String tempImageDir = getStoragePath() + "/image/temp/"
			+ File.separator;

	public static void clearImageCache() {
		// Only entries directly inside the temp folder are deleted; the folder itself stays, and
		// any exception is logged and ignored.
		try {
			File dir = new File(tempImageDir);
			if (dir.exists()) {
				File[] files = dir.listFiles();
				for (File f : files) {
					f.delete();
				}
			}
		} catch (Exception ex) {
			DebugLog2.logDebug("delete image error->", ex.getMessage());
		}

	}

	public static void deleteApkFile() {
		try {
			// apkFilePath starts as an empty string; the file is removed only if it exists when
			// this runs, and errors are just logged.
			File apkFile = new File(apkFilePath);
			if (apkFile.exists()) {
				apkFile.delete();
			}
		} catch (Exception ex) {
			DebugLog2.logDebug("delete APK error->", ex.getMessage());
		}
	}

	public static void openHomeActivity(Activity activity) {

		// Acts only while checkInDate is still empty; once a check-in date has been set, the call
		// does nothing.
		if (checkInDate.equals("")) {
			App.clearImageCache();
			App.deleteApkFile();
			// The home screen always opens with fixed defaults: no hotel name, the Beijing city
			// string, and id 1 for both city and province.
			Intent intent = new Intent();
			intent.setClass(activity, SolravikHomeActivity.class);
			// If the home activity is already in the task, the activities above it are finished
			// and it is brought to the front instead of being stacked again.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putString("hotelName", "");
			bundle.putString("cityName",
					App.appContext.getString(R.string.beijing));
			bundle.putString("cityId", "1");
			bundle.putString("provinceId", "1");
			intent.putExtras(bundle);
			activity.startActivity(intent);

			// Every activity tracked by AppManager is finished after the home screen starts; the
			// transition animation is then applied to the calling activity.
			AppManager.getInstance().finishAllActivities();
			App.overrideActivityTransition(activity, R.anim.zoomin, R.anim.zoomout);
		}

	}

	/**
	 * Set in onCreate and read by getAppResources.
	 */
	private static App appInstance;
	public static Context appContext;// 提供了在存在Context引用不方便情况下的全局获取Context的方式
	public static SharedPreferences preferences;// 提供一个全局共享的属性集功能 方便网络状态判断
	/**
	 * Holds the account loaded in onCreate, or null when none was loaded.
	 */
	public static UserAccount appConfig;

	/**********************
	 * 网站跳转 系统设置数据
	 ***********************/

	/** 判断应用程序第一次运行 */
	public static boolean isFirstRun = true;
	/** 是否显示开机启动页 */
	public static boolean isSplashShown = false;
	/** 下单时是否附带推广参数（webfrom、fbt、tc） */
	public static boolean openEmar = false;
	/** 会员手机号（登录账号） */
	public static String memberMobile = "";
	/** 会员密码 */
	public static String memberPassword = "";
	/** 会员卡号（Restcard） */
	public static String restCard = "";
	/** 会员是否已登录 */
	public static boolean memberLoggedIn = true;
	/** 是否经代理地址请求 */
	public static boolean useProxy = false;

	/** 首页广告链接（更新接口的 adurl） */
	public static String adUrlIndex = "";
	/** 登录密钥 */
	public static String loginToken = "";
	/** 酒店广告数据（更新接口的 hoteladnew） */
	public static String hotelAd = "";
	/** 天气分享图片地址 */
	public static String weatherUrl = "";
	/** 用户的ID */
	public static String userId = "";
	/** 支付宝授权令牌（access_token） */
	public static String alipayAccessToken = "";
	/** APK 下载路径 */
	public static String apkFilePath = "";

	/** 导航是否使用的是高德地图 */
	public static boolean useAMap = true;

	/*
	 * 首页广告图片地址（更新接口的 adimg）
	 */
	public static String adImgIndex = "";
	/*
	 * 更新接口的 ondaypay
	 */
	public static String onDayPay = "";
	/**
	 * 更新接口的 ondayhour
	 */
	public static int onDayHour = 18;

	/**
	 * 获得版本号
	 */
	public static String versionName = "9.8.8";
	/**
	 * 版本代码
	 */
	public static int versionCode = 73;
	/**
	 * 第三方账号
	 */
	public static ThirdPartyAccount dataStore;
	/** *********************** 酒店详情页跳转地址 ******************* */
	public static String hotelDetailUrl = "http://m.hotelbooking.example/hotel/detail";

	/**
	 * 自动检测版本更新
	 */
	public static boolean autoUpdate = true;
	/**
	 * 应用宝地址
	 */
	public static String appStoreUrlQQ = "http://a.app.qq.com/o/simple.jsp?pkgname=com.solravik.activity";
	/**
	 * 应用商店地址
	 */
	public static String appStoreUrlWeb = "http://a.app.qq.com/o/simple.jsp?pkgname=com.solravik.activity";
	/**
	 * 是否输出调试日志
	 */

	public static boolean debugLogging = false;
	/**
	 * 第三方登录类型、支付宝用户ID和第三方登录令牌；热门城市数据（更新接口的 hotjson）
	 */
	public static String thirdPartyLoginType = "";
	public static String hotCityJson = "";
	public static String alipayUserId = "";
	public static String thirdPartyLoginToken = "";

	/**
	 * ***************************** API接口 ***********************************
	 */
	public static String apiBaseUrl = "http://m.api.hotelbooking.example/";
	public static String sessionId = "";
	public static String userApiUrl = "http://m.api.hotelbooking.example/users.asmx/";
	public static String hotelsApiUrl = "http://m.api.hotelbooking.example/hotels.asmx/";
	public static String boutiqueUserApiUrl = "http://m.api.hotelbooking.example/boutique/user.asmx/";
	public static String boutiqueOrderApiUrl = "http://m.api.hotelbooking.example/boutique/order.asmx/";
	/** 首页预定所需跳转数据；活动信息和分享信息（更新接口的 eventsinfo、shareinfo） */
	public static String selectedCity = "";
	public static String eventsInfo = "";
	public static String shareInfo = "";
	public static String partnerUrl = "http://www.hotelbooking.example/partner.asp?channelId=hbrw&s=app";
	public static String apkDownloadUrl = "http://www.hotelbooking.example/apk/";
	// logo跳转路径
	public static String logoUrl = "http://a.hotelbooking.example/logo_new.png";
	// 推荐里面的广告地址
	public static String recommendUrl = "http://a.hotelbooking.example/recommend/index.html";

	/**
	 * ** 更新接口下发的零元支付与节日设置 **
	 */
	public static int payZeroLimit = 0;// 零元支付的上限（更新接口的 payzerolimit）
	public static int holidayType = 0;// 节日标记（更新接口的 iconshow）：0 无，1 中秋，2 国庆
	public static String hotDestinationTip = "热门目的地推荐：";// 热门目的地提示文字
	public static Boolean isRequestPending = false;// 是否有请求在执行

	public static int requestTimeout = 15;// 超时时间
	public static String tagJsonUrl = "http://m.api.hotelbooking.example/hotels.asmx/getTagJson";// 标签查询
	public static String autoSearchUrl = "http://m.api.hotelbooking.example/hotels.asmx/AutoSearch";
	public static String hotelListUrl = "http://m.api.hotelbooking.example/hotels.asmx/searchHotelListJsont";// 酒店列表
	public static String forceUpdate = "";// 是否强制更新（更新接口的 force）
	public static String updateTips = "";// 更新提示

	public static int defaultPage = 1;// 默认页数
	/**
	 * ** 地理位置相关 **
	 */
	public static double latitude = 0;// 当前纬度
	public static double longitude = 0;// 当前经度
	public static String searchCity = "";// 查询的城市
	public static String searchKeyword = "";// 查询的关键字
	public static int locType = 0;// 定位结果类型（62 为定位失败）
	public static double destLatitude = 0;// 目的地纬度
	public static double destLongitude = 0;// 目的地经度

	/**
	 * An empty value here is the condition that lets openHomeActivity run.
	 */
	public static String checkInDate = "";// 入住日期（yyyy-MM-dd）
	public static String checkOutDate = "";// 离店日期（yyyy-MM-dd）
	public static String selectedRoomId = "0";// 当前房间ID
	public static String lastSearchKeyword = "";
	public static String cacheFolderName = "cache_solravik";// 缓存文件夹名
	public static boolean cacheEnabled = true;// 是否开启缓存
	public static boolean isUpgrading = false;// 是否正在下载新版本
	public static String pendingUpdateUrl = "";// 新版本下载地址
	public static String defaultPin = "123456";// 默认连接的pwd
	public static String openCoupon = "";// 优惠券开关（更新接口的 opencoupon，"on" 为开）
	public static String proxyUrl = "";// 代理地址（useProxy 时使用）
	public static String nearbyAreaName = "";// 附近酒店选中的区域名
	public static String savedPhone = "";// 预订人手机号（下单页默认填入）
	public static boolean collectDeviceInfo = true;// 下单时是否读取设备号和渠道
	/**
	 * These are instance fields, reached through the App object rather than statically; they stay
	 * null if the try block in onCreate fails before reaching them.
	 */
	public LocationClient locationClient;
	public LocationHelper locationHelper;
	public Vibrator vibrator; // 震动
}
