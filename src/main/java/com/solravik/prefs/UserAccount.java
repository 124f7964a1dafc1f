/*
 * Stores and restores the user's account name, login flag and rest card in App.preferences. The
 * rest card serves as the marker that an account was saved.
 */
package com.solravik.prefs;

import android.content.SharedPreferences;
import android.util.Log;

import com.solravik.App;

import java.io.Serializable;

public class UserAccount implements Serializable{

	public UserAccount(String password, String account, boolean loggedin, String restCard) {
		super();
		this.password = password;
		this.account = account;
		this.loggedIn = loggedin;
		this.restCard = restCard;
	}
	
	/** password */
	public String password;
	
	/** account */
	public String account;
	/** loggedin */
	public boolean loggedIn;
	/** rest card */
	public String restCard;
	
	public synchronized static UserAccount loadAccount() {
		if (App.preferences != null) {
			String password = App.preferences.getString("userPwd", null);
			String account = App.preferences.getString("userAccount", null);
			boolean loggedin = App.preferences.getBoolean("isLogin", false);
			String restCard = App.preferences.getString("userRestCard", null);
			// Only the rest card decides success: without it the method returns null, while a
			// missing password or account still yields an object with null in those fields.
			if (restCard != null ) {
				Log.d("loadAccout-----OK", "loadAccout--------OK");
				UserAccount userAccount = new UserAccount(password, account, loggedin, restCard);
				return userAccount;
			}
		}
		return null;
	}

	public synchronized static boolean saveAccount(UserAccount account) {
		if (App.preferences != null && account != null) {
			SharedPreferences.Editor editor = App.preferences.edit();
			// The password key is removed rather than written, so a load straight after this save
			// gives a null password even if account.password was set.
			editor.remove("userPwd");
			editor.putString("userAccount", account.account);
			editor.putBoolean("isLogin", account.loggedIn);
			// A null restCard removes the key, which makes the next loadAccount return null.
			editor.putString("userRestCard", account.restCard);
			editor.commit();
			return true;
		}
		return false;
	}
}
