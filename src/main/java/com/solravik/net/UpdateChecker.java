/*
 * Asks the update endpoint for the latest app version and reads the whole answer from response
 * headers. The version data and a set of feature and advertising settings are copied into static
 * fields of App. checkForUpdate compares version names as strings. checkAndApplyUpdate compares
 * numeric version codes with the one loaded from the package manager and also stores settings
 * through AppPrefs using the Activity given to the constructor. Both methods use the connection
 * field that decodeHeader reads, and return true only when the server reports a different or newer
 * version. Failures are logged, and a failure before the comparison gives false.
 */
package com.solravik.net;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.solravik.App;
import com.solravik.prefs.UpdateInfo;
import com.solravik.util.AppPrefs;
import com.solravik.util.DebugLog2;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class UpdateChecker{
	
	/**
	 * Holds the connection of the check in progress; decodeHeader reads its headers, so it is
	 * valid only during a check.
	 */
	private HttpURLConnection connection = null; 
	
	public Activity activity = null;
	/**
	 * Filled by loadVersionInfo; keeps these defaults when that is never called or fails.
	 */
	public int versionCode = 0;
	public String versionName = "1.0";

	
	private static UpdateChecker instance;
	
	/**
	 * The instance made here has a null activity and keeps versionCode 0, so checkAndApplyUpdate
	 * needs the Activity constructor for a real comparison and for AppPrefs.
	 */
	public static synchronized UpdateChecker getInstance(){
		if(instance == null){
			instance = new UpdateChecker();
		}
		return instance;
		
	}
	
	public UpdateChecker(){
		
	}
	
	public UpdateChecker(Activity activity)
	{
		this.activity = activity;
		loadVersionInfo();
	}
	
	/**
	 * Any failure, including a null activity, is only logged, and the earlier values stay.
	 */
	public void loadVersionInfo()
	{
		try
		{			
			PackageInfo currentApk = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);			
			versionCode = currentApk.versionCode;
			versionName = currentApk.versionName;
		}
		catch(Exception e)
		{
		    DebugLog2.logError("SolravikUpdateNet", e.toString());
		}
	}
	
	/**
	 * Returns null for a missing header rather than passing null to URLDecoder. Otherwise it
	 * decodes the URL-encoded UTF-8 value.
	 */
	private String decodeHeader(String name) throws UnsupportedEncodingException {
		String value = connection.getHeaderField(name);
		return value == null ? null : URLDecoder.decode(value, "UTF-8");
	}
	
	/**
	 * @return boolean - 有无更新
	 */
	public boolean checkForUpdate(){
		boolean result = false;
		UpdateInfo info = null;
		try {
			connection = (HttpURLConnection) new URL("https://api.hotelbooking.example/AppUpdate").openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("SolravikUpdate-Action", "update");
			connection.connect();
			
			// With any status other than 200, no App field is touched and false is returned.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {				
				
				info = new UpdateInfo();
				info.version = connection.getHeaderField("version");
				info.url = connection.getHeaderField("url");
				
				info.force = connection.getHeaderField("force");
				info.tips = decodeHeader("tips");
				
				DebugLog2.logTransition("SolravikUpdateNet", "Version:"+App.versionName+"。"+info.toString());
				
				// Plain string inequality: a server name that differs in any way, even an older
				// one, counts as an update.
				if(!info.version.equals(App.versionName)){
					result = true;
					// App.versionName takes the server value, so a later check in the same process
					// finds them equal and reports no update.
					App.versionName = info.version;
					App.appStoreUrlQQ = info.url;
					App.forceUpdate = info.force;
					App.updateTips = info.tips;
				}
				else{
					result = false;
				}
				
				// These settings are overwritten whether or not an update was found, and a missing
				// header sets the field to null.
				App.selectedCity = connection.getHeaderField("events");
				
				App.eventsInfo = decodeHeader("eventsinfo");
				
				App.shareInfo = decodeHeader("shareinfo");
				
				// Guarded so that a missing header keeps the previous value instead of resetting
				// it to 0.
				if (connection.getHeaderField("payzerolimit")!=null) {
					App.payZeroLimit = connection.getHeaderFieldInt("payzerolimit",0);
				}
				if (connection.getHeaderField("iconshow")!=null) {
					App.holidayType = connection.getHeaderFieldInt("iconshow",0);
				}
				
				App.onDayPay = connection.getHeaderField("ondaypay");
				
				// getHeaderFieldInt gives 18 when the header is missing or not an integer.
				App.onDayHour = connection.getHeaderFieldInt("ondayhour",18);
				
				App.openCoupon = connection.getHeaderField("opencoupon");
				
				App.adImgIndex = connection.getHeaderField("adimg");
				
				App.adUrlIndex = connection.getHeaderField("adurl");
				
				App.hotelAd = connection.getHeaderField("hoteladnew");
				
				App.hotDestinationTip = decodeHeader("hottitle");
				
				App.hotCityJson = decodeHeader("hotjson");
				
				
			}
			
		} catch (Exception e) {
			DebugLog2.logDebug("SolravikUpdateNet", e.getMessage());
		}
		finally{
			
			try {
				if(connection!=null) connection.disconnect();
			} catch (Exception e) {
				DebugLog2.logDebug("SolravikUpdateNet", e.getMessage());
			}
			
		}
		
		return result;
		
	}
	
	/**
	 * @desc 修改参数版本检测-入口
	 * @return boolean - 有无更新
	 */
	public boolean checkAndApplyUpdate(){
		boolean result = false;
		UpdateInfo info = null;
		try {
			connection = (HttpURLConnection) new URL("https://api.hotelbooking.example/AppUpdate").openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("SolravikUpdate-Action", "update");
			connection.connect();
			
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {				
				
				info = new UpdateInfo();
				info.version = connection.getHeaderField("version");
				info.code = connection.getHeaderField("versioncode");
				info.url = connection.getHeaderField("url");
				
				info.force = connection.getHeaderField("force");
				info.tips = decodeHeader("tips");
				
				DebugLog2.logTransition("SolravikUpdateNet", "Version:"+App.versionName+"。"+info.toString());
				
				// Starts from the installed code, so a missing or unparsable versioncode reports
				// no update. Example: installed 12 and header "13" give serverCode 13 and true;
				// header "abc" leaves 12 and gives false.
				int serverCode = versionCode;
				try {
					// App.versionCode is changed only when the parse succeeds.
					serverCode = App.versionCode = Integer.parseInt(info.code);
				} catch (NumberFormatException e) {
					DebugLog2.logDebug("SolravikUpdateNet", e.getMessage());
				}
				if(versionCode < serverCode){
					result = true;
					App.versionName = info.version;
					App.appStoreUrlQQ = info.url;
					App.forceUpdate = info.force;
					App.updateTips = info.tips;
				}
				else{
					result = false;
				}
				
				App.selectedCity = connection.getHeaderField("events");
				
				App.eventsInfo = decodeHeader("eventsinfo");
				
				App.shareInfo = decodeHeader("shareinfo");
				
				if (connection.getHeaderField("payzerolimit")!=null) {
					App.payZeroLimit = connection.getHeaderFieldInt("payzerolimit",0);
				}
				if (connection.getHeaderField("iconshow")!=null) {
					App.holidayType = connection.getHeaderFieldInt("iconshow",0);
				}
				
				App.onDayPay = connection.getHeaderField("ondaypay");
				
				App.onDayHour = connection.getHeaderFieldInt("ondayhour",18);
				
				App.openCoupon = connection.getHeaderField("opencoupon");
				
				App.adImgIndex = connection.getHeaderField("adimg");
				
				App.adUrlIndex = connection.getHeaderField("adurl");
				
				App.hotelAd = connection.getHeaderField("hoteladnew");
				
				App.hotDestinationTip = decodeHeader("hottitle");
				
				App.hotCityJson = decodeHeader("hotjson");
				
				
				// Stored so the values outlast the process. updateTips is saved even when no
				// update was found, and then keeps whatever App.updateTips held before.
				AppPrefs.saveEvents(activity, App.selectedCity);
				AppPrefs.saveEventsInfo(activity, App.eventsInfo);
				AppPrefs.saveShareInfo(activity, App.shareInfo);
				AppPrefs.saveOnDayPay(activity, App.onDayPay);
				AppPrefs.saveOnDayHour(activity, App.onDayHour);
				AppPrefs.saveUpdateTips(activity, App.updateTips);
				AppPrefs.saveUpdateHotCity(activity, App.hotCityJson);
				
				// Saved only when present, so a missing header leaves the stored value as it was.
				if(connection.getHeaderField("indexad")!=null){
					String indexAd= connection.getHeaderField("indexad");
					AppPrefs.saveIndexAd(activity, indexAd);
				}
				
			}
			
		} catch (Exception e) {
			DebugLog2.logDebug("SolravikUpdateNet", e.getMessage());
		}
		finally{
			
			try {
				if(connection!=null) connection.disconnect();
			} catch (Exception e) {
				DebugLog2.logDebug("SolravikUpdateNet", e.getMessage());
			}
			
		}
		
		return result;
		
	}
	

}
