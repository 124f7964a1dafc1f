/*
 * Stores and restores a third-party login's type, id, account name and logged-in flag under keys
 * prefixed third_ in App.preferences. Unlike the other loaders in this package, loading builds an
 * object whenever preferences exist, even if nothing was ever saved.
 */
package com.solravik.prefs;

import android.content.SharedPreferences;

import com.solravik.App;

public class ThirdPartyAccount {
	
	public ThirdPartyAccount( String type, String openID, String account, boolean logedin) {
		super();
		this.type = type;
		this.openId = openID;
		this.account = account;
		this.loggedIn = logedin;
	}
    
	/** 类型 */
	public String type;
	/** 是否登录 */
	public boolean loggedIn;
	/** 第三方ID */
	public String openId;
	/** 第三方账号 */
	public String account;
	
	
	public synchronized static ThirdPartyAccount loadThirdParty() {
		if (App.preferences != null) {
			String type = App.preferences.getString("third_type", null);
			String openId = App.preferences.getString("third_openid", null);
			String account = App.preferences.getString("third_account", null);
            // An absent flag reads as false and absent strings read as null, so a never-saved
            // account comes back with null fields and loggedIn false.
            boolean loggedIn = App.preferences.getBoolean("third_islogin", false);
			ThirdPartyAccount qqAuthInfo = new ThirdPartyAccount(type, openId, account, loggedIn);
			return qqAuthInfo;
		}
		// Null here means only that preferences were unavailable, not that no account was stored.
		return null;
	}

	public synchronized static boolean saveThirdParty(ThirdPartyAccount thirdPartyAccount) {
		if (App.preferences != null && thirdPartyAccount != null) {
			SharedPreferences.Editor editor = App.preferences.edit();
			editor.putString("third_type", thirdPartyAccount.type);
			editor.putString("third_openid", thirdPartyAccount.openId);
			editor.putString("third_account", thirdPartyAccount.account);
			// A null string removes its key, which loads back as null, so save and load round-trip
			// every field.
			editor.putBoolean("third_islogin", thirdPartyAccount.loggedIn);
			editor.commit();
			return true;
		}
		return false;
	}
	
}
