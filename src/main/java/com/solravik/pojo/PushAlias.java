/*
 * Stores one alias string under the alias key of App.preferences and returns it, or null when
 * unset or when App.preferences is null.
 */
package com.solravik.pojo;

import android.content.SharedPreferences;

import com.solravik.App;

import java.io.Serializable;

public class PushAlias implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public static synchronized boolean saveAlias(String alias){
		boolean result=false;
		if(App.preferences!=null){
			SharedPreferences.Editor editor=App.preferences.edit();
			// Android treats putString with a null value as removing the key, so saving null makes
			// loadAlias return null.
			editor.putString("alias", alias);
			editor.commit();
			result=true;
		}
		return result;
	}
	
	
	public static synchronized  String loadAlias(){
		String AL=null;
		if(App.preferences!=null){
			String alias=App.preferences.getString("alias", null);
			if(alias!=null){
				AL=alias;
			}
		}
		
		return AL;
	}

}
