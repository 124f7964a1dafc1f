/*
 * Static helpers for leaving the app, reading the installed version code and opening a URL in the
 * app's web screen.
 */
package com.solravik.activity.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.solravik.activity.WebtopActivity;
import com.solravik.util.AppManager;
import com.solravik.util.DebugLog2;

/**
 * 退出应用、读取安装版本号、打开网页
 */
public class AppExitHelper {

	/**
	 * 退出应用：通知所有界面关闭（BaseActivity 监听 "ExitApp" 广播），并关闭登记过的界面
	 */
	public static void exitApp(Activity activity) {
		// All three steps run: the broadcast reaches screens that listen for it, AppManager
		// finishes the screens registered with it, and the calling activity is finished as well.
		activity.sendBroadcast(new Intent("ExitApp"));
		AppManager.getInstance().finishAllActivities();
		activity.finish();
	}

	/**
	 * 已安装的版本代码，读取失败时为0
	 */
	public static int getAppVersionCode(Context context) {
		try {
			// Reads this app's own package info with no extra flags.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog2.logDebug("AppExitHelper", e.toString());
		}
		return 0;
	}

	/**
	 * 在应用内网页打开地址
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(context, WebtopActivity.class);
		intent.putExtra("webUrl", url);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
