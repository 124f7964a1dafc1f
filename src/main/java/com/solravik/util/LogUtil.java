package com.solravik.util;

import android.util.Log;

import com.solravik.App;

/**
 * Forwards to android.util.Log only while App.openDebug is set; otherwise messages are dropped.
 */
public class LogUtil {
	
	public static void d(String TAG,String content){
		if(App.openDebug){
			Log.d(TAG, content);
		}
	}
	
	public static void e(String TAG,String content){
		if(App.openDebug){
			Log.e(TAG, content);
		}
	}
	
	public static void i(String TAG,String content){
		if(App.openDebug){
			Log.i(TAG, content);
		}
	}

}
