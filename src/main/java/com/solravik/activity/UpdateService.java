/*
 * Background service that checks for an app update each time it is started and shows download
 * progress in a notification. onStartCommand runs an UpdateCheckTask. Its background step records
 * whether an update exists, and its main-thread step saves several App values to preferences and
 * stops the service when there is no update. progressHandler takes percent messages: below 100 it
 * updates the notification's bar and text, and at 100 it marks the notification auto-cancel, opens
 * the downloaded file and stops the service.
 */
package com.solravik.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.solravik.App;
import com.solravik.net.UpdateChecker;
import com.solravik.util.AppPrefs;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.StringUtil;

import java.io.File;

public class UpdateService extends Service {

	private Context context;
	private String versionInfo;
	
	private NotificationManager notificationManager;
	private Notification notification;
	
	private String apkName;
	private String apkUrl;
	private File apkFile;
	private boolean hasUpdate;	

	public UpdateService() {
		context = this;
		
		versionInfo = "";
		
		apkName = "";
		apkUrl = "";
		hasUpdate = false;		
	}
	

	
	private void openApk(File file) {  
        Intent intent = new Intent();  
        // This flag is needed because the activity is started from a service context rather than
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setAction(Intent.ACTION_VIEW);  
        // The MIME type taken from the file lets the system pick an app that can open it.
        String type = StringUtil.getMimeType(file);  
        intent.setDataAndType(Uri.fromFile(file), type);  
        startActivity(intent);  
    } 
	
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				

				// arg1 holds the percentage, e.g. 42 shows "42%" with the bar at 42 of 100.
				int rate = msg.arg1;
				if (rate < 100) {
					RemoteViews contentView = notification.contentView;
					contentView.setTextViewText(R.id.tvProcess, rate + "%");
					contentView.setProgressBar(R.id.pbDownload, 100, rate,
							false);

				} else {
					notification.tickerText = getString(R.string.download_new_ok);
					// Make this notification automatically go away when the user clicks it
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentView = null;
					Intent intent = new Intent();
					PendingIntent.getActivity(
							context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					DebugLog2.logDebug("UpdateService", "getDataSource() Download  ok...");
					
					openApk(apkFile);	
					
				}
				// Uses notification id 0, the same id that onDestroy cancels.
				notificationManager.notify(0, notification);
				if (rate >= 100) {
					// The service stops only after notify, so the finished state is posted first.
					stopSelf();
				}
				break;
			// Code 2 shows the storage toast and ends the service.
			case 2:
				DialogUtil.showToast(getString(R.string.memorycard_is_unavailable));
				stopSelf();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
		DebugLog2.logTransition("UpdateService", "onDestroy");
		try {
			notificationManager.cancel(0);
		} catch(Exception e) {
			DebugLog2.logDebug("UpdateService", e.getMessage());
		}
	}
	

	
	class UpdateCheckTask extends AsyncTask<Void, Void, String> {
		UpdateChecker updater;		
		 
		@Override
		protected String doInBackground(Void... arg) {
			return checkUpdateInBackground(arg);
		}	
 
		@Override
		protected void onPostExecute(String result) {
			finishCheck(result);
		}
 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			updater = UpdateChecker.getInstance();
		}
		
		protected String checkUpdateInBackground(Void... arg) {
			try {
				// An exception leaves hasUpdate at its earlier value, which is false after
				// construction, so a failed check is treated as no update.
				hasUpdate = updater.checkForUpdate();
			} catch (Exception e) {
				DebugLog2.logDebug("UpdateService", e.getMessage());
			}			
			return null;
		}
		
		protected void finishCheck(String result) {
			super.onPostExecute(result);
			
			// These saves run after every completed check, including one that failed.
			AppPrefs.saveEvents(context, App.selectedCity);
			AppPrefs.saveEventsInfo(context, App.eventsInfo);
			AppPrefs.saveShareInfo(context, App.shareInfo);
			AppPrefs.saveOnDayPay(context, App.onDayPay);
			AppPrefs.saveOnDayHour(context, App.onDayHour);
			AppPrefs.saveUpdateTips(context, App.updateTips);
			AppPrefs.saveUpdateHotCity(context, App.hotCityJson);
			
			// When an update exists, the service keeps running after this method.
			if (!hasUpdate) {
				stopSelf();
				return;
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		UpdateCheckTask updateTask = new UpdateCheckTask();
		updateTask.execute();
		
		return super.onStartCommand(intent, flags, startId);
	}

}
