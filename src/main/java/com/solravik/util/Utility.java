/*
 * Static helpers that print debug text to the Android log or standard output only while
 * App.debugLogging is true, plus one that sets a dialog's mShowing field by reflection.
 */
package com.solravik.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.solravik.App;

import java.lang.reflect.Field;

/**
 * 界面打印信息
 */
public class Utility {

	/**
	 * All of these output helpers do nothing unless App.debugLogging is set.
	 */
	public static void log(String tag, String info) {
		if (App.debugLogging) {
			Log.d(tag, info);
		}
	}
	
	public static void log_e(String tag, String info) {
		if (App.debugLogging) {
			Log.e(tag, info);
		}
	}

	public static void system(String tag, String info) {
		if (App.debugLogging) {
			System.out.println(tag + "->" + info);
		}
	}

	/**
	 * 打印内容
	 * 
	 * @param message
	 */
	public static void dbug(String message) {
		if (App.debugLogging) {
			System.out.println("bug description: " + message);
		}
	}
	
	/**
	 * 参数控制对话框关闭
	 */
	public static void allowDialogDismissed(DialogInterface dialog, boolean can){
	    try {
	        Class<?> cls = dialog.getClass();
	        // A ProgressDialog steps up one extra class level first, so mShowing is looked up two
	        // levels above its runtime class, otherwise one level above.
	        if(dialog instanceof ProgressDialog)
	            cls = cls.getSuperclass(); 
	        // 通过反射修改 Dialog 的 mShowing 字段
	        Field mShowing = cls.getSuperclass().getDeclaredField("mShowing");
	        mShowing.setAccessible(true);
	        // Any exception here is caught and ignored, leaving the field unchanged.
	        mShowing.set(dialog, can);
	    } catch (Exception e) {
	    }
	}

}
