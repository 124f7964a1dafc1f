/*
 * Persists a password-attempt count and a time string in the shared App.preferences. If
 * preferences are missing, it falls back to a count of 3 and the start of the current day. The
 * read and write methods are static and synchronized on the class, so calls through it do not
 * interleave.
 */
package com.solravik.prefs;

import android.content.SharedPreferences;

import com.solravik.App;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoginLimitStore implements Serializable{

	public synchronized static int getPwdNums() {
		if (App.preferences != null) {
			// 3 serves both as the default for an absent key and as the value returned when
			// preferences are null.
			int getPwdNums = App.preferences.getInt("getPwdNums", 3);
			 return getPwdNums;
		}
		return 3;
	}

	public synchronized static boolean  setPwdNums(int nums) {
		if (App.preferences != null ) {
			SharedPreferences.Editor editor = App.preferences.edit();
			editor.putInt("getPwdNums",nums);
			// commit writes synchronously, but its result is ignored, so true means only that
			// preferences existed.
			editor.commit();
			return true;
		}
		return false;
	}

	public synchronized static boolean  setTime(String time) {
		if (App.preferences != null ) {
			SharedPreferences.Editor editor = App.preferences.edit();
			editor.putString("time",time);
			editor.commit();
			return true;
		}
		return false;
	}

	public synchronized static String getTime2() {
		if (App.preferences != null) {
			// The default is computed on every call, even when a stored time exists.
			String getPwdTime = App.preferences.getString("time", getTodayStart());
			return getPwdTime;
		}
		return getTodayStart();
	}

	public static String getTodayStart() {
		Calendar fooCal = Calendar.getInstance();
		// 00:00:00 contains no pattern letters, so it is copied literally: any moment of a day
		// formats as that day's date followed by 00:00:00, in the default time zone.
		SimpleDateFormat fmt = new SimpleDateFormat(
				"yyyy-MM-dd 00:00:00");
		return fmt.format(fooCal.getTime());
	}

}
