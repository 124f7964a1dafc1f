/*
 * Reads and writes single values in named SharedPreferences files, and also has helpers for hex,
 * MD5, installed-package and model-name checks. Each method opens its file by name in MODE_PRIVATE
 * and writes through commit, which saves synchronously and whose result is ignored. Getters and
 * setters pair up only by repeating the same file name and key strings, so a renamed string on one
 * side silently reads the default. Some files hold several keys, such as SOLRAVIK_LIMITED for the
 * login flag, token, user data and the call_wx values.
 */
package com.solravik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppPrefs {
	public static Boolean isFirstOpen(Context context){
        // "QMANGOLIMITED" is a different file from "SOLRAVIK_LIMITED"; first_open lives only here.
        // Defaults to true, so a fresh install counts as a first open until setFirstOpen(false).
        SharedPreferences sharedPreferences = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE); 	
        return sharedPreferences.getBoolean("first_open", true);
	}
	
	/**
	 * Writes two lowercase hex digits per byte, high nibble first; an empty array gives "".
	 * Masking before >>> keeps a negative byte's sign bits out: byte 0xA5 (-91) gives (0xA5 &
	 * 0xf0) >>> 4 = 10, 'a', and 0x05, '5', so "a5".
	 */
	public  static String toHex(byte[] in) {
		char[] H = new char[16];
		H[0] = '0';
		H[1] = '1';
		H[2] = '2';
		H[3] = '3';
		H[4] = '4';
		H[5] = '5';
		H[6] = '6';
		H[7] = '7';
		H[8] = '8';
		H[9] = '9';
		H[10] = 'a';
		H[11] = 'b';
		H[12] = 'c';
		H[13] = 'd';
		H[14] = 'e';
		H[15] = 'f';

		StringBuilder out = new StringBuilder(in.length * 2);

		for (int i = 0; i < in.length; i++) {
			out.append(H[(in[i] & 0xf0) >>> 4]);
			out.append(H[in[i] & 0x0f]);
		}

		return out.toString();
	}
	  
	  /**
	   * Read back by getVersionCode from the same file, which returns 0 when nothing was saved.
	   */
	  public static void saveVersionCode(Context context, int v){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_VERSION_CODE", Context.MODE_PRIVATE);   
	      sharedPreferences.edit().putInt("version_code", v).commit();
	  }
	  
	  /**
	   * Writes the flag that isFirstOpen reads; a null argument throws when unboxed for
	   * putBoolean.
	   */
	  public static void setFirstOpen(Context context,Boolean v){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);  	
		  sharedPreferences.edit().putBoolean("first_open", v).commit();
	  }
	  
	  private static String TAG = "BaseFunction";
	  
	  /**
	   * Paired with getDakaPicUrl, which returns "" when unset.
	   */
	  public static void saveDakaPicUrl(Context context, String v){
	    SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_LIMITED", Context.MODE_PRIVATE);    
	    sharedPreferences.edit().putString("daka_pic_url", v).commit();
	  }
	  
	  /**
	   * The uid itself is the key. It stores only when getSamsungTicket returns "" for this uid,
	   * so the first ticket saved per uid stays, while saving "" leaves the slot open for the next
	   * write.
	   */
	  public static void saveSamsungTicket(Context context, String uid, String ticket){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_SAMSUNG_TICKET", Context.MODE_PRIVATE);   
		    if(getSamsungTicket(context, uid).equals("")){
		    	sharedPreferences.edit().putString(uid, ticket).commit();
		    }
	}
	  
	 //运行环境是否三星机器
	  public static boolean isSamsungModel(String model){
		  boolean isSGH = false;
		  String[] models = "SAMSUNG,SGH,GT,SC,SHV,SM,SPH,ISW".split(",");
		  for(int i = 0; i < models.length; i++){
	    		int index = model.indexOf(models[i]);
	    		if(index >= 0){
	    			isSGH = true;
	    		}
	     }
		  return isSGH;
	  }
	  
	  
	  public static int getVersionCode(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_VERSION_CODE", Context.MODE_PRIVATE);   
	      return sharedPreferences.getInt("version_code", 0);
	  }
	
	  
	  /**
	   * Hashes the string's bytes in the platform default charset, so non-ASCII input depends on
	   * that charset. Returns 32 lowercase hex digits, or "" if MD5 is unavailable.
	   */
	  public static String md5(String str) { 
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(str.getBytes());
				return toHex(md.digest());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return "";
		}
	  
	 
	  /**
	   * SOLRAVIK_PAYZERO also holds payzero_no, read by getPayZeroNo; this writes only the count.
	   */
	  public static void savePayZeroNum(Context context, int v){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);   
	        sharedPreferences.edit().putInt("payzero_num", v).commit();
	  }
	  
	  /**
	   * Read by hasLogined; as with setFirstOpen, a null argument fails on unboxing.
	   */
	  public static void setHasLogined(Context context,Boolean v){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_LIMITED", Context.MODE_PRIVATE);  	
		  sharedPreferences.edit().putBoolean("hasLogined", v).commit();
	  }
	  
	  /**
	   * call_wx_type and call_wx_back sit in SOLRAVIK_LIMITED beside the login data; their getters
	   * default to "2" and "-2".
	   */
	  public static void saveCallWxType(Context context, String v){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_LIMITED", Context.MODE_PRIVATE);   
	      sharedPreferences.edit().putString("call_wx_type", v).commit();
	  }
	  
	  public static String getDakaPicUrl(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_LIMITED", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("daka_pic_url", "");
	  }
	  
	  /**
	   * Overwrites only onday_hour, leaving onday_pay in the same file untouched.
	   */
	  public static void saveOnDayHour(Context context, int v){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_ONDAY", Context.MODE_PRIVATE);   
	        sharedPreferences.edit().putInt("onday_hour", v).commit();
	  }
	  
	  
	  public static void saveCallWxBack(Context context, String v){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_LIMITED", Context.MODE_PRIVATE);   
	      sharedPreferences.edit().putString("call_wx_back", v).commit();
	  }
	  
	  
	  public static String getCallWxType(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_LIMITED", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("call_wx_type", "2");
	  }
	  
	  /**
	   * userToken and userData share SOLRAVIK_LIMITED with the login flag; both getters return "",
	   * so an unset value and a saved empty string read the same.
	   */
	  public static void saveUserToken(Context context, String v){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_LIMITED", Context.MODE_PRIVATE);   
	      sharedPreferences.edit().putString("userToken", v).commit();
	  }
	  
	  public static String getCallWxBack(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_LIMITED", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("call_wx_back", "-2");
	  }
	  
	  /**
	   * Q_UPDATEHOTCITY, Q_UPDATETIPS, Q_UPDATEAD, Q_INDEXAD and Q_UPDATETIME each hold one string
	   * key, and each getter defaults to "".
	   */
	  public static void saveUpdateHotCity(Context context, String v){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("Q_UPDATEHOTCITY", Context.MODE_PRIVATE);   
	        sharedPreferences.edit().putString("updatehotcity_str", v).commit();
	  }
	  
	  public static String getUserToken(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_LIMITED", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("userToken","");
	  }
	  
	  public static void saveUpdateTips(Context context, String v){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("Q_UPDATETIPS", Context.MODE_PRIVATE);   
	        sharedPreferences.edit().putString("updatetips_str", v).commit();
	  }
	  
	  public static String getUpdateHotCity(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("Q_UPDATEHOTCITY", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("updatehotcity_str", "");
	  }
	  
	  public static void saveUpdateAd(Context context, String v){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("Q_UPDATEAD", Context.MODE_PRIVATE);   
	        sharedPreferences.edit().putString("updatead_str", v).commit();
	  }
	  
	  public static String getUpdateTips(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("Q_UPDATETIPS", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("updatetips_str", "");
	  }

	  public static void saveIndexAd(Context context, String v){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("Q_INDEXAD", Context.MODE_PRIVATE);   
	        sharedPreferences.edit().putString("indexad_str", v).commit();
	  }
	  
	  public static String getUpdateAd(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("Q_UPDATEAD", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("updatead_str", "");
	  }
	  
	  public static void saveUpdateTime(Context context, String v){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("Q_UPDATETIME", Context.MODE_PRIVATE);   
	        sharedPreferences.edit().putString("updatetime_str", v).commit();
	  }
	  
	  public static String getIndexAd(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("Q_INDEXAD", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("indexad_str", "");
	  }
	  
	  public static void saveUserData(Context context, String v){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_LIMITED", Context.MODE_PRIVATE);   
	      sharedPreferences.edit().putString("userData", v).commit();
	  }
	  
	  public static String getUpdateTime(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("Q_UPDATETIME", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("updatetime_str", "");
	  }
	  
	  /**
	   * Keywords, events, event info and share info each get a file of their own, and each getter
	   * defaults to "".
	   */
	  public static void saveKeywords(Context context, String v){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_KEYWORDS", Context.MODE_PRIVATE);   
	        sharedPreferences.edit().putString("keywords_str", v).commit();
	  }
	  
	  public static Boolean hasLogined(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_LIMITED", Context.MODE_PRIVATE);  	
		  // False until setHasLogined stores otherwise; lives in SOLRAVIK_LIMITED, not
		  // QMANGOLIMITED.
		  return sharedPreferences.getBoolean("hasLogined", false);
	  }
	  
	  public static void saveHistory(Context context, String v){
		  // File names are case-sensitive; reads must use "SOLRAVIK_HHistory" exactly.
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_HHistory", Context.MODE_PRIVATE);   
	      sharedPreferences.edit().putString("hhistory_str", v).commit();
	  }
	  
	  public static String getUserData(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_LIMITED", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("userData","");
	  }
	  
	  /**
	   * Stored in SOLRAVIK_HOTEL under location_str; getLocation reads the same pair.
	   */
	  public static void saveLocation(Context context, String v){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_HOTEL", Context.MODE_PRIVATE);   
	      sharedPreferences.edit().putString("location_str", v).commit();
	  }
	  
	  public static String getKeywords(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_KEYWORDS", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("keywords_str", "");
	  }
	  
	  public static void saveEvents(Context context, String v){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_EVENTS", Context.MODE_PRIVATE);   
	        sharedPreferences.edit().putString("events_str", v).commit();
	  }
	  
	  public static String getHistory(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_HHistory", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("hhistory_str", "");
	  }
	  
	  public static void saveEventsInfo(Context context, String v){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_EVENTSINFO", Context.MODE_PRIVATE);   
	      sharedPreferences.edit().putString("events_info_str", v).commit();
	  }
	  
	  public static String getLocation(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_HOTEL", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("location_str", "");
	  }
	  
	  public static void saveShareInfo(Context context, String v){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_SHAREINFO", Context.MODE_PRIVATE);   
	        sharedPreferences.edit().putString("share_info_str", v).commit();
	  }
	  
	  public static String getEvents(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_EVENTS", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("events_str", "");
	  }
	  
	  /**
	   * Stored as a string in SOLRAVIK_ONDAY; getOnDayPay returns "on" when nothing was saved.
	   */
	  public static void saveOnDayPay(Context context, String v){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_ONDAY", Context.MODE_PRIVATE);   
	      sharedPreferences.edit().putString("onday_pay", v).commit();
	  }
	  
	  public static String getEventsInfo(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_EVENTSINFO", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("events_info_str", "");
	  }
	  
	  /**
	   * Returns "" when this uid has no ticket, which saveSamsungTicket treats as a free slot.
	   */
	  public static String getSamsungTicket(Context context,String uid){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_SAMSUNG_TICKET", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString(uid, "");
	  }
	  
	  public static String getShareInfo(Context context){
		  SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_SHAREINFO", Context.MODE_PRIVATE);   
	      return sharedPreferences.getString("share_info_str", "");
	  }
	  
	  /**
	   * Asks PackageManager for the named package's application info; only NameNotFoundException
	   * is caught and turned into false.
	   */
	  public static boolean isPackageInstalled(Context context, String pString){
			PackageManager mPackageManager = context.getPackageManager();
			boolean isExist = false;              
			try {
		        mPackageManager.getApplicationInfo(pString,PackageManager.GET_META_DATA);
		        isExist = true;
		    } catch (PackageManager.NameNotFoundException e) {           
		        isExist = false;
		    }
			return isExist;
		}

	  
	  /**
	   * Returns 0 when no count was saved.
	   */
	  public static int getPayZeroNum(Context context){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);   
	        return sharedPreferences.getInt("payzero_num", 0);
	  }
	  
	  /**
	   * Returns "" when payzero_no was never stored.
	   */
	  public static String getPayZeroNo(Context context){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);   
	        return sharedPreferences.getString("payzero_no", "");
	  }
	  
	  public static int getOnDayHour(Context context){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_ONDAY", Context.MODE_PRIVATE);   
	        // SOLRAVIK_ONDAY holds both an int hour and a string pay flag under separate keys; the
	        // hour defaults to 18.
	        return sharedPreferences.getInt("onday_hour", 18);
	  }
	  
	  public static String getOnDayPay(Context context){
		    SharedPreferences sharedPreferences = context.getSharedPreferences("SOLRAVIK_ONDAY", Context.MODE_PRIVATE);   
	        return sharedPreferences.getString("onday_pay", "on");
	  }
	  
}
