package com.solravik.util;

import android.util.Log;

import com.solravik.App;

/**
 * 调试日志输出类
 */
public class DebugLog {

    /**
     * 输出日志
     */
    public static void logDebug(String TAG, String msg) {
        // Messages are dropped unless App.debugLogging is true.
        if (App.debugLogging) {
            Log.d(TAG, msg);
        }
    }

}
