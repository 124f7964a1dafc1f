/*
 * Static helpers, mostly paired Save and Get methods that each write or read one key in a named
 * private SharedPreferences file. Every write uses commit, so the value is on disk when the call
 * returns, and each Get reopens the same file by name and falls back to a default when the key is
 * absent: an empty string or 0 for most, false for hasLogined, "on" for onday_pay and 18 for
 * onday_hour. Further utilities check for an installed package, match Samsung model names,
 * hex-encode bytes, hash with MD5 and convert dp to pixels.
 */
package com.solravik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BaseFunction {
	private static String TAG = "BaseFunction";

	// 将用户的userToken保存到SP中
	public static void SaveUserToken(Context context, String userToken) {
		// The SOLRAVIK_LIMITED file also holds hasLogined, userData
		// and username.
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_LIMITED", Context.MODE_PRIVATE);
		// commit blocks the calling thread until the write finishes; its boolean result is
		// dropped.
		preferences.edit().putString("userToken", userToken).commit();
	}

	// 从SP中读取用户的userToken
	public static String GetUserToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_LIMITED", Context.MODE_PRIVATE);
		// An unsaved or null-saved token reads back as an empty string.
		String userData = preferences.getString("userToken", "");
		return userData;
	}

	/**
	 * Q_UPDATEHOTCITY, Q_UPDATETIPS, Q_UPDATEAD and Q_UPDATETIME are four separate files with one
	 * string key each; the methods below differ only in file and key name.
	 */
	public static String GetUpdateHotcity(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"Q_UPDATEHOTCITY", Context.MODE_PRIVATE);
		return preferences.getString("updatehotcity_str", "");
	}

	public static void SaveUpdateHotcity(Context context, String ad) {
		SharedPreferences preferences = context.getSharedPreferences(
				"Q_UPDATEHOTCITY", Context.MODE_PRIVATE);
		preferences.edit().putString("updatehotcity_str", ad).commit();
	}

	public static String GetUpdateTips(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"Q_UPDATETIPS", Context.MODE_PRIVATE);
		return preferences.getString("updatetips_str", "");
	}

	public static void SaveUpdateTips(Context context, String ad) {
		SharedPreferences preferences = context.getSharedPreferences(
				"Q_UPDATETIPS", Context.MODE_PRIVATE);
		preferences.edit().putString("updatetips_str", ad).commit();
	}

	public static String GetUpdateAd(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"Q_UPDATEAD", Context.MODE_PRIVATE);
		return preferences.getString("updatead_str", "");
	}

	public static void SaveUpdateAd(Context context, String ad) {
		SharedPreferences preferences = context.getSharedPreferences(
				"Q_UPDATEAD", Context.MODE_PRIVATE);
		preferences.edit().putString("updatead_str", ad).commit();
	}

	public static String GetUpdateTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"Q_UPDATETIME", Context.MODE_PRIVATE);
		return preferences.getString("updatetime_str", "");
	}

	public static void SaveUpdateTime(Context context, String date) {
		SharedPreferences preferences = context.getSharedPreferences(
				"Q_UPDATETIME", Context.MODE_PRIVATE);
		preferences.edit().putString("updatetime_str", date).commit();
	}

	// 将是否登录保存到SP中
	public static void SaveHasLogined(Context context, Boolean hasLogined) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_LIMITED", Context.MODE_PRIVATE);
		// hasLogined is a Boolean unboxed for putBoolean, so passing null throws
		// NullPointerException instead of saving.
		preferences.edit().putBoolean("hasLogined", hasLogined).commit();
	}

	// 获取是否登录
	public static Boolean GetHasLogined(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_LIMITED", Context.MODE_PRIVATE);
		// Reads false when nothing was saved; the primitive is boxed back into a Boolean, so the
		// result is never null.
		Boolean hasLogined = preferences.getBoolean("hasLogined", false);
		return hasLogined;
	}

	// 将用户的userData保存到SP中
	public static void SaveUserData(Context context, String userData) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_LIMITED", Context.MODE_PRIVATE);
		preferences.edit().putString("userData", userData).commit();
	}

	// 从SP中读取用户的userData
	public static String GetUserData(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_LIMITED", Context.MODE_PRIVATE);
		String userData = preferences.getString("userData", "");
		return userData;
	}

	// 将当前登录用户的名字保存到SP中
	public static void SaveNowUserName(Context context, String username) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_LIMITED", Context.MODE_PRIVATE);
		preferences.edit().putString("username", username).commit();
	}

	// 从SP中读取用户当前用户名字
	public static String GetNowUserName(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_LIMITED", Context.MODE_PRIVATE);
		// Reads the key written by SaveNowUserName, empty when unset.
		String emailString = preferences.getString("username", "");
		return emailString;
	}

	/**
	 * Keywords are held as one string, not a list; any splitting or joining is left to the caller.
	 */
	public static String GetKeywords(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_KEYWORDS", Context.MODE_PRIVATE);
		return preferences.getString("keywords_str", "");

	}

	public static void SaveKeywords(Context context, String keywords) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_KEYWORDS", Context.MODE_PRIVATE);
		preferences.edit().putString("keywords_str", keywords).commit();
	}

	/**
	 * Hotel history is likewise one string in its own SOLRAVIK_HHistory file; saving replaces the
	 * whole value.
	 */
	public static String GetHotelHistory(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_HHistory", Context.MODE_PRIVATE);
		return preferences.getString("hhistory_str", "");

	}

	public static void SaveHotelHistory(Context context, String keywords) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_HHistory", Context.MODE_PRIVATE);
		preferences.edit().putString("hhistory_str", keywords).commit();
	}

	public static String GetLocationStr(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_HOTEL", Context.MODE_PRIVATE);
		return preferences.getString("location_str", "");

	}

	public static void SaveLocationStr(Context context, String locationStr) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_HOTEL", Context.MODE_PRIVATE);
		preferences.edit().putString("location_str", locationStr).commit();
	}

	/**
	 * Events, events info and share info each get their own file, so saving one never disturbs the
	 * others.
	 */
	public static void SaveEvents(Context context, String events) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_EVENTS", Context.MODE_PRIVATE);
		preferences.edit().putString("events_str", events).commit();
	}

	public static String GetEvents(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_EVENTS", Context.MODE_PRIVATE);
		return preferences.getString("events_str", "");
	}

	public static void SaveEventsInfo(Context context, String eventsInfo) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_EVENTSINFO", Context.MODE_PRIVATE);
		preferences.edit().putString("events_info_str", eventsInfo).commit();
	}

	public static String GetEventsInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_EVENTSINFO", Context.MODE_PRIVATE);
		return preferences.getString("events_info_str", "");
	}

	public static void SaveShareInfo(Context context, String shareInfo) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_SHAREINFO", Context.MODE_PRIVATE);
		preferences.edit().putString("share_info_str", shareInfo).commit();
	}

	public static String GetShareInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_SHAREINFO", Context.MODE_PRIVATE);
		return preferences.getString("share_info_str", "");
	}

	/**
	 * SOLRAVIK_PAYZERO holds three keys: payzero_num, payzero_no and payzero_limit. The int keys
	 * read back as 0 when never saved.
	 */
	public static void SavePayZeroNum(Context context, int payZeroNum) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);
		preferences.edit().putInt("payzero_num", payZeroNum).commit();
	}

	public static int GetPayZeroNum(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);
		return preferences.getInt("payzero_num", 0);
	}

	public static void SavePayZeroNo(Context context, String payZeroNo) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);
		preferences.edit().putString("payzero_no", payZeroNo).commit();
	}

	public static String GetPayZeroNo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);
		return preferences.getString("payzero_no", "");
	}

	public static void SavePayZeroLimit(Context context, int payZeroLimit) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);
		preferences.edit().putInt("payzero_limit", payZeroLimit).commit();
	}

	public static int GetPayZeroLimit(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);
		return preferences.getInt("payzero_limit", 0);
	}

	/**
	 * push_bind is an int in SOLRAVIK_PUSH that reads 0 until a value is saved.
	 */
	public static void SaveBaiduPush(Context context, int push) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_PUSH", Context.MODE_PRIVATE);
		preferences.edit().putInt("push_bind", push).commit();
	}

	public static int GetBaiduPush(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_PUSH", Context.MODE_PRIVATE);
		return preferences.getInt("push_bind", 0);
	}

	
	public static void SaveOnDayPay(Context context, String events) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_ONDAY", Context.MODE_PRIVATE);
		preferences.edit().putString("onday_pay", events).commit();
	}

	public static String GetOnDayPay(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_ONDAY", Context.MODE_PRIVATE);
		// Unlike the other string getters, the fallback is "on" rather than empty, so an unsaved
		// setting reads as on.
		return preferences.getString("onday_pay", "on");
	}
	
	public static void SaveOnDayHour(Context context, int hour) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_ONDAY", Context.MODE_PRIVATE);
		preferences.edit().putInt("onday_hour", hour).commit();
	}

	public static int GetOnDayHour(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_ONDAY", Context.MODE_PRIVATE);
		// The hour falls back to 18 when unsaved; nothing here limits the saved int to 0 to 23.
		return preferences.getInt("onday_hour", 18);
	}
	
	public static void SaveSamsungTicketId(Context context, String orderId, String ticketId) {
		// The ticket is written only while none is stored for this order, so the first one wins:
		// saving t1 then t2 for the same order leaves t1. Saving an empty ticketId keeps the slot
		// looking empty, so a later call can still fill it.
		if (GetSamsungTicketId(context, orderId).equals("")) {
			SharedPreferences preferences = context.getSharedPreferences(
					"SOLRAVIK_SAMSUNG_TICKET", Context.MODE_PRIVATE);
			preferences.edit().putString(orderId, ticketId).commit();
		}
	}
	
	public static String GetSamsungTicketId(Context context, String orderId) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SOLRAVIK_SAMSUNG_TICKET", Context.MODE_PRIVATE);
		// The order id itself is the key, so the file gains one entry per distinct order and
		// nothing here removes them.
		return preferences.getString(orderId, "");
	}
	
	/**
	 * Check if this pacakge is installed.
	 */
	public static boolean isPackageInstalled(Context ctx, String pkg) {
		boolean value;
		PackageManager pm = ctx.getPackageManager();
		try {
			// The returned ApplicationInfo is discarded; the call serves only to throw
			// NameNotFoundException for an unknown package, which the catch turns into false.
			pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			value = true;
		} catch (PackageManager.NameNotFoundException e) {
			value = false;
		}
		return value;
	}

	public static boolean isBelongSamsung(String strModel) {
		// Matching is a case-sensitive substring test anywhere in strModel, not a prefix test:
		// SM-G9500 matches SM, sm-g9500 matches nothing, and any model containing GT or SC
		// elsewhere also counts. A null strModel throws NullPointerException.
		String[] samsungModel = "SAMSUNG,SGH,GT,SC,SHV,SM,SPH,ISW"
				.split(",");
		boolean isContains = false;
		for (int i = 0; i < samsungModel.length; i++) {
			if (strModel.indexOf(samsungModel[i]) >= 0)
				isContains = true;
		}
		return isContains;
	}

	/**
	 * 将byte[]数组转换为十六进制字符串
	 */
	public static String toHexString(byte[] b) {
		// Each byte becomes exactly two characters, so the capacity fits the result and a 16-byte
		// input gives 32 characters.
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Java widens the byte with its sign, so the mask keeps only the high four bits before
			// the shift: 0xA7 gives 0xA0, shifted to 10, which picks a; the next line picks 7,
			// giving a7.
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0xf]);
		}
		return sb.toString();
	}

	/**
	 * Lowercase digits make every result lowercase; as a static final initialised when the class
	 * loads, its place below toHexString does not matter.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * md5加密
	 * 
	 * @param str
	 *            明文
	 * @return 密文
	 */
	public static String md5(String str) {
		String md5Str = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, UTF-8 on Android, so the same text
			// hashed with another charset can give a different digest; a null str throws
			// NullPointerException.
			md.update(str.getBytes());
			byte[] secretBytes = md.digest();
			// MD5 yields 16 bytes, so a success returns 32 lowercase hex characters; if the
			// algorithm is missing the method returns the empty string set above.
			md5Str = toHexString(secretBytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5Str;
	}

	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 15dp at
		// density 1.5 is 22.5, plus 0.5 is 23.0, giving 23. For negative input the cast truncates
		// toward zero, so -2dp at density 1.0 gives -1.5, which becomes -1.
		return (int) (dpValue * scale + 0.5f);
	}
}
