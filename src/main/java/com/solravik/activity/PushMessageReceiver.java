/*
 * Turns Baidu push broadcasts into screens. A message broadcast opens WelcomeActivity carrying the
 * message text. A notification click opens the earliest http or https link in the notification
 * content in a browser, or else WelcomeActivity with the title and content, and records a matching
 * analytics event either way.
 */
package com.solravik.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class PushMessageReceiver extends BroadcastReceiver {
    public static final String TAG = PushMessageReceiver.class.getSimpleName();

    AlertDialog.Builder builder;
    
    @Override
    public void onReceive(Context context, Intent intent) {        
        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
            String message = intent.getExtras().getString("message_string");
            Intent aIntent = new Intent("com.baiud.pushdemo.action.MESSAGE");
            aIntent.putExtra("message", message);
            aIntent.setClass(context, WelcomeActivity.class);
            // A receiver has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is required to
            // start an activity from this context.
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(aIntent);
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
            String method = intent.getStringExtra("method");
            int errorCode = intent.getIntExtra("error_msg", 0);
            byte[] content = intent.getByteArrayExtra("content");
            String result = new String(content);
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
            Log.d(TAG, "intent=" + intent.toUri(0));
            Intent aIntent = new Intent();
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            aIntent.setClass(context, WelcomeActivity.class);
            String title = intent.getStringExtra("notification_title");
            aIntent.putExtra("notification_title", title);
            String content = intent.getStringExtra("notification_content");
            aIntent.putExtra("notification_content", content);
            int linkStart = content == null ? -1 : content.indexOf("http:");
            int secureStart = content == null ? -1 : content.indexOf("https:");
            if (secureStart >= 0 && (linkStart < 0 || secureStart < linkStart)) linkStart = secureStart;
            if(linkStart >= 0){
            	MobclickAgent.onEvent(context, "OpenPushAd");
                // The link runs to the end of the content, so any text after the address becomes
                // part of the parsed URI.
                String substring = content.substring(linkStart, content.length());
            	Uri uri = Uri.parse(substring);
                Intent navIntent = new Intent(Intent.ACTION_VIEW, uri);
                navIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Names the stock browser component explicitly when it exists, else lets the
                // system choose.
                navIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                // resolveActivity returns null when that browser component is not installed;
                // clearing the component turns the intent into an implicit VIEW request.
                if (navIntent.resolveActivity(context.getPackageManager()) == null) {
                    navIntent.setComponent(null);
                }
                context.startActivity(navIntent);
			}else{
                // A separate event name lets analytics tell plain notification opens apart from
                // link opens.
                MobclickAgent.onEvent(context, "OpenPush");
				context.startActivity(aIntent);
			}
        }
    }
}
