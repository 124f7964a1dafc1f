package com.solravik.util;

import android.util.Log;

import com.solravik.App;

/**
 * Forwards to android.util.Log only while App.isLoggedIn is set; otherwise messages are dropped.
 */
public class LogUtil {
	
	public static void d(String TAG,String content){
		if(App.isLoggedIn){
			Log.d(TAG, content);
		}
	}
	
	public static void e(String TAG,String content){
		if(App.isLoggedIn){
			Log.e(TAG, content);
		}
	}
	
	public static void i(String TAG,String content){
		if(App.isLoggedIn){
			Log.i(TAG, content);
		}
	}

}
