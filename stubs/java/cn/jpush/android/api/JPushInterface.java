/*
 * Stand-in for the JPush SDK's JPushInterface: the push service. No push server is reached; it
 * keeps the state the app sets (debug mode, initialised, and whether push is resumed or paused
 * with the screen in front).
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean debugMode;
    private static Context applicationContext;
    private static boolean resumed;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void onResume(Context context) {
        resumed = true;
    }

    public static void onPause(Context context) {
        resumed = false;
    }
}
