/*
 * Copies one user's login fields to and from flat keys in App.preferences through two static
 * synchronized methods, so a save and a load never interleave; both give up, returning false or
 * null, when App.preferences is null.
 */
package com.solravik.pojo;

import android.content.SharedPreferences;
import android.util.Log;

import com.solravik.App;

import java.io.Serializable;

/**
 * Login details kept as flat keys in App.preferences; only one account is held at a time,
 * and each save overwrites the last one.
 */
public class Account implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String userPwd;
	public String userAccount;
	public boolean isLogin;
	public String userRestCard;
	
	public Account(String userPwd,String userAccount,boolean isLogin,String userRestCard){
		this.userPwd=userPwd;
		this.userAccount=userAccount;
		this.isLogin=isLogin;
		this.userRestCard = userRestCard;
	}
	
	public static synchronized boolean saveAccount(Account accountinfo){
		boolean result=false;
		if(App.preferences!=null&&accountinfo!=null){
			SharedPreferences.Editor editor=App.preferences.edit();
			// The password key is removed rather than written, so a loadAccout right after this
			// save reads null for userPwd.
			editor.remove("userPwd");
			editor.putString("userAccount", accountinfo.userAccount);
			editor.putBoolean("isLogin", accountinfo.isLogin);
			editor.putString("userRestCard", accountinfo.userRestCard);
			editor.commit();
			result=true;
		}
		return result;
	}
	
	
	public static synchronized  Account loadAccout(){
		Account AC=null;
		if(App.preferences!=null){
			String userPwd=App.preferences.getString("userPwd", null);
			String userAccount=App.preferences.getString("userAccount", null);
			boolean isLogin=App.preferences.getBoolean("isLogin", false);
			String userRestCard=App.preferences.getString("userRestCard", null);
			
			// userRestCard alone decides whether a stored account exists: a saved Account whose
			// userRestCard was null loads back as null.
			if(userRestCard!=null){
				Log.e("loadAccout-----OK", "loadAccout--------OK");
				AC=new Account(userPwd, userAccount, isLogin,userRestCard);
			}
		}
		
		return AC;
	}
	
	
}
