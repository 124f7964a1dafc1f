/*
 * Holds openid, access_token and expires_in as strings and saves or loads them as three keys in
 * App.preferences; loading rebuilds an object only when all three are present.
 */
package com.solravik.pojo;

import android.content.SharedPreferences;
import android.util.Log;

import com.solravik.App;

import java.io.Serializable;

public class QQTags implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String openid;
	public String access_token;
	public String expires_in;
	
	public QQTags(String openid,String access_token,String expires_in){
		this.openid=openid;
		this.access_token=access_token;
		this.expires_in=expires_in;
	}
	
	public static synchronized boolean saveQQTags(QQTags qq){
		boolean result=false;
		if(App.preferences!=null&&qq!=null){
			SharedPreferences.Editor editor=App.preferences.edit();
			editor.putString("openid", qq.openid);
			editor.putString("access_token", qq.access_token);
			editor.putString("expires_in", qq.expires_in);
			editor.commit();
			result=true;
		}
		return result;
	}
	
	
	public static synchronized  QQTags loadQQTags(){
		QQTags AQ=null;
		if(App.preferences!=null){
			String openid=App.preferences.getString("openid", null);
			String access_token=App.preferences.getString("access_token", null);
			String expires_in=App.preferences.getString("expires_in", null);
			// One missing key makes the whole load return null, so saving an object with any null
			// field later reads as no tags at all.
			if(openid!=null&&access_token!=null&&expires_in!=null){
				Log.e("loadQQTags-----OK", "loadQQTags--------OK");
				AQ=new QQTags(openid, access_token, expires_in);
			}
		}
		
		return AQ;
	}
	
	
}
