/*
 * Stand-in for UnionPay's UPPayAssistEx: paying an order through the UnionPay plugin. The
 * stand-in is the plugin, so it counts as installed. startPay answers the calling activity's
 * onActivityResult (request code 10, on the main looper) with pay_result "cancel", UnionPay's
 * unpaid answer, unless a test has set a paid answer with setPaid(true): then "success".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    private static final int REQUEST_CODE = 10;

    private static volatile boolean paid;

    /** For tests only: whether later payments go through; false (the start) answers unpaid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean checkInstalled(Context context) {
        return true;
    }

    /** The plugin is always there (see checkInstalled), so there is nothing to install. */
    public static void installUPPayPlugin(Context context) {
    }

    public static void startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
        final boolean success = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", success ? "success" : "cancel");
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE,
                            success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot deliver the UnionPay result", e);
                }
            }
        });
    }
}
