package com.solravik.util;

import android.util.Log;

import com.solravik.App;

/**
 * Forwards to android.util.Log only while App.debugLogging is set; otherwise messages are dropped.
 */
public class LogUtil {
	
	public static void d(String TAG,String content){
		if(App.debugLogging){
			Log.d(TAG, content);
		}
	}
	
	public static void e(String TAG,String content){
		if(App.debugLogging){
			Log.e(TAG, content);
		}
	}
	
	public static void i(String TAG,String content){
		if(App.debugLogging){
			Log.i(TAG, content);
		}
	}

}
