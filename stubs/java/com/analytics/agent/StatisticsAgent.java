/*
 * Stand-in for the statistics SDK's StatisticsAgent (the app imported it under three package
 * names; all callers now use this one): page sessions and events. Nothing is sent anywhere; each
 * call is written to the debug log.
 */
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public class StatisticsAgent {

    private static final String TAG = "StatisticsAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPageResume(Context context) {
        Log.d(TAG, "onPageResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }
}
