/*
 * Keeps an open id, an access token and an expiry string, and stores or restores all three
 * together under fixed preference keys. A load succeeds only when all three keys are present.
 */
package com.solravik.prefs;

import android.content.SharedPreferences;
import android.util.Log;

import com.solravik.App;

import java.io.Serializable;

public class QqAuthInfo implements Serializable{

	public QqAuthInfo( String openid, String accessToken,String expires) {
		super();
		this.openId = openid;
		this.accessToken = accessToken;
		this.expiresIn = expires;
	}
	
	/** expires */
	public String expiresIn;
	/** access_token */
	public String accessToken;
	/** openid */
	public String openId;
	
	
	public synchronized static QqAuthInfo loadQqAuth() {
		if (App.preferences != null) {
			String openid = App.preferences.getString("openid", null);
			String access_token = App.preferences.getString("access_token", null);
			String expires_in = App.preferences.getString("expires_in", null);
			// If any one of the three keys is missing, the method returns null rather than a
			// partly filled object.
			if (openid != null && access_token != null && expires_in !=null) {
				Log.e("loadQQTags-----OK", "loadQQTags--------OK");
                QqAuthInfo qqAuthInfo = new QqAuthInfo(openid, access_token, expires_in);
                return qqAuthInfo;
			}
		}
		return null;
	}

	public synchronized static boolean saveQqAuth(QqAuthInfo qqAuthInfo) {
		// Returns false without writing anything when preferences or the argument are null.
		if (App.preferences != null && qqAuthInfo != null) {
			SharedPreferences.Editor editor = App.preferences.edit();
			editor.putString("openid", qqAuthInfo.openId);
			editor.putString("access_token", qqAuthInfo.accessToken);
			// Writing a null field removes its key, so after saving such an object the next
			// loadQqAuth returns null.
			editor.putString("expires_in", qqAuthInfo.expiresIn);
			editor.commit();
			return true;
		}
		return false;
	}
	
}
