/*
 * Persists a counter and a time string in App.preferences with fallbacks: 3 for the counter and
 * the start of the current day for the time, used when a key is unset or App.preferences is null.
 */
package com.solravik.pojo;

import android.content.SharedPreferences;

import com.solravik.App;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Keeps a counter under "getPwdNums" and a time string under "time" in App.preferences.
 */
public class GetPwdNums implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public static synchronized boolean setNums(int nums){
		boolean result=false;
		if(App.preferences!=null){
			SharedPreferences.Editor editor=App.preferences.edit();
			editor.putInt("getPwdNums", nums);
			editor.commit();
			result=true;
		}
		return result;
	}
	public static synchronized int getNums(){
		int nums=3;
		if(App.preferences!=null){
			nums=App.preferences.getInt("getPwdNums", 3);
		}
		return nums;
	}
	
	
	public static synchronized boolean setTime(String time){
		boolean result=false;
		if(App.preferences!=null){
			SharedPreferences.Editor editor=App.preferences.edit();
			editor.putString("time", time);
			editor.commit();
			result=true;
		}
		return result;
	}
	public static synchronized String getTime(){
		String time="";
		
		if(App.preferences!=null){
			// getMorningTime runs even when a saved time exists, because Java evaluates the
			// default argument before calling getString.
			time=App.preferences.getString("time", getMorningTime());
		}else{
			time=getMorningTime();
		}
		return time;
	}
	
	
	public static String getMorningTime(){
		// Digits and colons are literal text in this pattern, so the result is today's date in the
		// default time zone followed by 00:00:00, whatever the current hour.
		SimpleDateFormat ss=new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		Calendar tt=Calendar.getInstance();
		String time=ss.format(tt.getTime());
		
		return time;
	}

}
