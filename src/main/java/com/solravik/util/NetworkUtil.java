/*
 * Tells whether the device has neither a Wi-Fi nor a mobile data connection, and counts a
 * connection that is still being set up as connected.
 */
package com.solravik.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 判断网络连接是否断开
     */
    public static boolean isNetworkDisconnected(Activity activity) {
        // Starts as disconnected, so any exception, such as a null activity, reports the network
        // as down.
        boolean isDisconnected = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only Wi-Fi and mobile are checked, so a device connected only through another
            // network type reads as disconnected.
            NetworkInfo wifiNetwork = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // 没有移动网络或WiFi的设备上对应的NetworkInfo为null
            isDisconnected = !((wifiNetwork != null && wifiNetwork.isConnectedOrConnecting())
                    || (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()));
        } catch (Exception e) {

        }
        return isDisconnected;
    }

}
