/*
 * Handles push broadcasts by branching on the intent action. Registration, notification receipt
 * and rich-push callbacks are only logged; a custom message posts a local notification through
 * handleCustomMessage and showNotification; opening a notification starts StartingActivity
 * carrying the push extras; connection changes are logged as warnings. bundleToString formats all
 * extras for the debug log. The NotificationManager is fetched on the first broadcast and cached
 * on this receiver instance.
 */
package com.solravik.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.solravik.util.DebugLog2;

public class JPushReceiver extends BroadcastReceiver {
	private NotificationManager nm;

	private Notification notification;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Cached so later broadcasts to the same instance skip the system-service lookup;
		// showNotification depends on it being set here first.
		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Bundle bundle = intent.getExtras();
		DebugLog2.logDebug("JPush",
				"[JPushReceiver] onReceive - " + intent.getAction()
						+ ", extras: " + bundleToString(bundle));
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			DebugLog2.logDebug("JPush", "[JPushReceiver] 接收Registration Id : "
					+ regId);

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
				.getAction())) {
			DebugLog2.logDebug("JPush", "[JPushReceiver] 接收到推送下来的自定义消息: "
					+ bundle.getString("cn.jpush.android.MESSAGE"));
			handleCustomMessage(context, bundle);

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent
				.getAction())) {
			DebugLog2.logDebug("JPush", "[JPushReceiver] 接收到推送下来的通知");
			int notifactionId = bundle
					.getInt("cn.jpush.android.NOTIFICATION_ID");
			DebugLog2.logDebug("JPush", "[JPushReceiver] 接收到推送下来的通知的ID: "
					+ notifactionId);

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
				.getAction())) {
			DebugLog2.logDebug("JPush", "[JPushReceiver] 用户点击打开了通知");

			// 打开自定义的Activity
			Intent i = new Intent(context, StartingActivity.class);
			// Forwards every push extra so StartingActivity can read them; NEW_TASK is needed
			// because a receiver's context is not an activity.
			i.putExtras(bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);

		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent
				.getAction())) {
			DebugLog2.logDebug("JPush",
					"[JPushReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString("cn.jpush.android.EXTRA"));

		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					"cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w("JPush", "[JPushReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			DebugLog2.logDebug("JPush",
					"[JPushReceiver] Unhandled intent - "
							+ intent.getAction());
		}

	}

	private static String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id and connection flag are read with their own typed getters, since
		// getString on an int or boolean value returns null.
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void handleCustomMessage(Context context, Bundle bundle) {
		showNotification(context, bundle);
	}

	public void showNotification(Context context, Bundle bundle) {

		String mess = bundle.getString("cn.jpush.android.MESSAGE");
		String title = bundle.getString("cn.jpush.android.TITLE");
		notification = new Notification(R.drawable.solravik_logo, mess,
				System.currentTimeMillis());

		// 点击通知后打开 StartingActivity
		Intent notificationIntent = new Intent(context, StartingActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 and flags 0; the intent carries no extras, so StartingActivity gets no
		// message data from this tap.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.defaults = Notification.DEFAULT_SOUND;
		// The pattern alternates wait and vibrate durations in milliseconds: wait 1000, vibrate
		// 1000, wait 1000, vibrate 1000.
		notification.vibrate = new long[] { 1000, 1000, 1000, 1000 };

		notification.ledARGB = Color.BLUE;
		notification.ledOffMS = 0;
		notification.ledOnMS = 1;

		notification.flags |= Notification.FLAG_SHOW_LIGHTS
				| Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = contentIntent;
		notification.setLatestEventInfo(context, title, mess, contentIntent);
		// The fixed id 1 makes each new message replace the previous notification instead of
		// adding another.
		nm.notify(1, notification);
	}

}
