/*
 * Shows alert dialogs and toasts from static methods. Each dialog has one OK button labelled with
 * R.string.ok and differs only in what OK does: finish the activity, do nothing, or mark an
 * inquiry on a HotelInquiresActivity. Building and showing each dialog runs inside a try block
 * that discards any exception, so a dialog that cannot be shown fails without notice. The class
 * also extends Handler, but handleMessage only passes messages on to the base class.
 */
package com.solravik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solravik.App;
import com.solravik.activity.HotelInquiresActivity;
import com.solravik.activity.R;

public class DialogUtil extends Handler {

    /**
     * 弹出对话框后finish当前Activity
     */
    public static void showDialogFinish(final Activity thisActivity,
            String aTitle, String aMsg, int anIcon) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
            builder.setTitle(aTitle);
            builder.setMessage(aMsg);
            // The dialog is not cancelable, so back cannot dismiss it and OK, which finishes the
            // activity, is the only way out.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            thisActivity.finish();
                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * 弹出Toast提示框
     */
    public static void showToast(String aMsg) {
        // Uses the application context so no activity is needed; like any Toast, it must be called
        // on a thread that has a Looper.
        Toast.makeText(App.appContext, aMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示确定对话框
     */
    public static void showDialog(final Activity thisActivity, String aTitle,
            String aMsg, int anIcon) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
            builder.setTitle(aTitle);
            builder.setMessage(aMsg);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        // OK only dismisses the dialog.
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * 提示对话框
     */
    public static void showDialogWithIcon(final Activity thisActivity,
            String aTitle, String aMsg, int anIcon) {
        try {
            // This dialog stays cancelable, so dismissing it with back skips the flag update.
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
            builder.setIcon(anIcon);
            builder.setTitle(aTitle);
            builder.setMessage(aMsg);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        // Precondition: thisActivity must be a HotelInquiresActivity, because the
                        // cast runs when OK is tapped, outside the surrounding try.
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            ((HotelInquiresActivity) thisActivity)
                                    .setInquiryFlag(true);
                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }

    public void handleMessage(Message msg) {
        // The switch handles no message codes, so every message goes straight to the base Handler.
        switch (msg.what) {
        }
        super.handleMessage(msg);
    }

}
