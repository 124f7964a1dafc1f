/*
 * Stand-in for the Baidu map SDK's SDKInitializer. The real one loads the native map engine and
 * checks the API key; the stand-in renderer (map.MapView) needs neither, so there is nothing to
 * set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
