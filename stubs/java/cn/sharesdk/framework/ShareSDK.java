/*
 * Stand-in for ShareSDK's ShareSDK (the app called it under the obfuscated name cn.b.a.f and as
 * cn.share.core.ShareHelper; all callers now use this one): initialising the share service. No
 * share platform is reached; it keeps the application context it was initialised with.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context applicationContext;

    public static void initSDK(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
