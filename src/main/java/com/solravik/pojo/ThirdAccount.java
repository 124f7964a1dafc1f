/*
 * Saves and loads a linked third-party login (type, openid, local account, login flag) as four
 * keys in App.preferences through static synchronized methods, the same pattern Account uses.
 */
package com.solravik.pojo;

import android.content.SharedPreferences;

import com.solravik.App;

/**
 * Keys carry a "third_" prefix so they share App.preferences with Account without clashing.
 */
public class ThirdAccount {
	
	private static final long serialVersionUID = 1L;
	public String type;//第三方类型
	public String openId;//第三方openid
	public String account;//本站的账号
	public boolean isLogin;//是否登录
	
	public ThirdAccount(String type,String openId,String account,boolean isLogin){
		this.type = type;
		this.openId = openId;
		this.account = account;
		this.isLogin=isLogin;
	}
	
	public static synchronized boolean saveAccount(ThirdAccount accountinfo){
		boolean result=false;
		if(App.preferences!=null&&accountinfo!=null){
			SharedPreferences.Editor editor=App.preferences.edit();
			editor.putString("third_type", accountinfo.type);
			editor.putString("third_openid", accountinfo.openId);
			editor.putString("third_account", accountinfo.account);
			editor.putBoolean("third_islogin", accountinfo.isLogin);
			editor.commit();
			result=true;
		}
		return result;
	}
	
	
	public static synchronized  ThirdAccount loadAccout(){
		ThirdAccount AC=null;
		if(App.preferences!=null){
			String type=App.preferences.getString("third_type", null);
			String openId=App.preferences.getString("third_openid", null);
			String account = App.preferences.getString("third_account", null);
			boolean isLogin=App.preferences.getBoolean("third_islogin", false);
			// Unlike Account.loadAccout, no key is required: whenever App.preferences is non-null
			// an object comes back, with null strings and isLogin false for anything never saved,
			// so callers must check the fields rather than the reference.
			AC=new ThirdAccount(type,openId,account,isLogin);
		}
		return AC;
	}
	

}
