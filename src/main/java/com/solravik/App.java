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
		appInstance = this;
		appContext = this;
		preferences = appContext.getSharedPreferences("solravik_preferences", Context.MODE_PRIVATE);
		DebugLog2.logDebug("App","oncreate");
		appConfig = UserAccount.loadAccount();
		if(appConfig!=null) {
			remoteVersion = appConfig.account;
			remoteEnabled = appConfig.loggedIn;
			remoteChannel = appConfig.password;
			remoteKey = appConfig.restCard;
		}
		
		super.onCreate();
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

	public static Resources getAppResources() {
		return null != appInstance ? appInstance.getResources() : null;
	}

	/**
	 * 系统版本支持时设置Activity切换动画
	 */
	public static void overrideActivityTransition(Activity activity,
			int enterAnim, int exitAnim) {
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

	public static final String tempImageDir = getStoragePath() + "/image/temp/"
			+ File.separator;

	public static void clearImageCache() {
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
			File apkFile = new File(apkFilePath);
			if (apkFile.exists()) {
				apkFile.delete();
			}
		} catch (Exception ex) {
			DebugLog2.logDebug("delete APK error->", ex.getMessage());
		}
	}

	public static void openHomeActivity(Activity activity) {

		if (selectedHotelId.equals("")) {
			App.clearImageCache();
			App.deleteApkFile();
			Intent intent = new Intent();
			intent.setClass(activity, SolravikHomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putString("hotelName", "");
			bundle.putString("cityName",
					App.appContext.getString(R.string.beijing));
			bundle.putString("cityId", "1");
			bundle.putString("provinceId", "1");
			intent.putExtras(bundle);
			activity.startActivity(intent);

			AppManager.getInstance().finishAllActivities();
			App.overrideActivityTransition(activity, R.anim.zoomin, R.anim.zoomout);
		}

	}

	private static App appInstance;
	public static Context appContext;// 提供了在存在Context引用不方便情况下的全局获取Context的方式
	public static SharedPreferences preferences;// 提供一个全局共享的属性集功能 方便网络状态判断
	public static UserAccount appConfig;

	/**********************
	 * 网站跳转 系统设置数据
	 ***********************/

	/** 判断应用程序第一次运行 */
	public static boolean isFirstRun = true;
	/** 是否显示开机启动页 */
	public static boolean isSplashShown = false;
	/** 判断用户登录标识 */
	public static boolean isRunning = false;
	/** xml中的下载版本号 */
	public static String remoteVersion = "";
	/** xml中的下载渠道号 */
	public static String remoteChannel = "";
	/** xml中的 key */
	public static String remoteKey = "";
	/** xml中天气是否可用 */
	public static boolean remoteEnabled = true;
	/** 应用程序支持的网络状态 */
	public static boolean networkAvailable = false;

	/** devid */
	public static String deviceId = "";
	/** 登录密钥 */
	public static String loginToken = "";
	/** 用户的城市 */
	public static String currentCityName = "";
	/** 天气分享图片地址 */
	public static String weatherUrl = "";
	/** 用户的ID */
	public static String userId = "";
	/** 用户的手机号 */
	public static String userPhone = "";
	/** APK 下载路径 */
	public static String apkFilePath = "";

	/** 导航是否使用的是高德地图 */
	public static boolean useAMap = true;

	/*
	 * 获取当前手机的IMIE
	 */
	public static String imei = "";
	/*
	 * 渠道号
	 */
	public static String channelName = "";
	/**
	 * 证件最少位数
	 */
	public static int idCardLength = 18;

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
	 * 获得登陆的状态
	 */

	public static boolean isLoggedIn = false;
	/**
	 * DeviceToken
	 */
	public static String deviceToken = "";
	public static String userName = "";
	public static String packageName = "";
	public static String channelCode = "";

	/**
	 * ***************************** API接口 ***********************************
	 */
	public static String apiBaseUrl = "http://m.api.hotelbooking.example/";
	public static String sessionId = "";
	public static String userApiUrl = "http://m.api.hotelbooking.example/users.asmx/";
	public static String hotelsApiUrl = "http://m.api.hotelbooking.example/hotels.asmx/";
	public static String boutiqueUserApiUrl = "http://m.api.hotelbooking.example/boutique/user.asmx/";
	public static String boutiqueOrderApiUrl = "http://m.api.hotelbooking.example/boutique/order.asmx/";
	/** 首页预定所需跳转数据 */
	public static String selectedCity = "";
	public static String selectedArea = "";
	public static String selectedDate = "";
	public static String partnerUrl = "http://www.hotelbooking.example/partner.asp?channelId=hbrw&s=app";
	public static String apkDownloadUrl = "http://www.hotelbooking.example/apk/";
	// logo跳转路径
	public static String logoUrl = "http://a.hotelbooking.example/logo_new.png";
	// 推荐里面的广告地址
	public static String recommendUrl = "http://a.hotelbooking.example/recommend/index.html";

	/**
	 * ** 手机当前的屏幕高度和宽度 **
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static String hotDestinationTip = "热门目的地推荐：";// 热门目的地提示文字
	public static Boolean isRequestPending = false;// 是否有请求在执行

	public static int requestTimeout = 15;// 超时时间
	public static String tagJsonUrl = "http://m.api.hotelbooking.example/hotels.asmx/getTagJson";// 标签查询
	public static String autoSearchUrl = "http://m.api.hotelbooking.example/hotels.asmx/AutoSearch";
	public static String hotelListUrl = "http://m.api.hotelbooking.example/hotels.asmx/searchHotelListJsont";// 酒店列表
	public static String currentAddress = "";// 当前城市地址
	public static String currentDistrict = "";// 当前区县

	public static int defaultPage = 1;// 默认页数
	/**
	 * ** 地理位置相关 **
	 */
	public static double latitude = 0;// 当前纬度
	public static double longitude = 0;// 当前经度
	public static String searchCity = "";// 查询的城市
	public static String searchKeyword = "";// 查询的关键字
	public static int searchPage = 0;// 当前页数
	public static double destLatitude = 0;// 目的地纬度
	public static double destLongitude = 0;// 目的地经度

	public static String selectedHotelId = "";// 当前酒店ID
	public static String selectedHotelName = "";// 当前酒店名
	public static String selectedRoomId = "0";// 当前房间ID
	public static String lastSearchKeyword = "";
	public static String cacheFolderName = "cache_solravik";// 缓存文件夹名
	public static boolean cacheEnabled = true;// 是否开启缓存
	public static boolean isUpgrading = false;// 是否正在下载新版本
	public static String pendingUpdateUrl = "";// 新版本下载地址
	public static String defaultPin = "123456";// 默认连接的pwd
	public static String userAvatarUrl = "";// 优惠券开关（更新接口的 opencoupon，"on" 为开）
	public static String proxyUrl = "";// 代理地址（networkAvailable 时使用）
	public static int holidayType = 0;// 节日标记：0 无，1 中秋，2 国庆
	public static String nearbyAreaName = "";// 附近酒店选中的区域名
	public static String savedPhone = "";// 预订人手机号（下单页默认填入）
	public static boolean collectDeviceInfo = true;// 下单时是否读取设备号和渠道
	public LocationClient locationClient;
	public LocationHelper locationHelper;
	public Vibrator vibrator; // 震动
}
