/*
 * Sets or clears the light-status-bar flag on the window's decor view without touching the other
 * system UI flags; below API 23 it does nothing.
 */
package com.solravik.activity.device;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏文字颜色（Android 6.0 起可设为深色）
 */
public class StatusBarUtil {

	/**
	 * @param dark true 为深色文字（浅色状态栏），false 为白色文字
	 */
	public static void setStatusTextColor(boolean dark, Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		View decor = activity.getWindow().getDecorView();
		// Read-modify-write, so that only the light-status-bar bit changes.
		int flags = decor.getSystemUiVisibility();
		if (dark) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decor.setSystemUiVisibility(flags);
	}
}
