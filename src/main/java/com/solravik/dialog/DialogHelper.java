/*
 * Static helpers that show a progress dialog, show an alert with one button, and turn a delimited
 * key=value string into a JSONObject; both dialog helpers display their dialog before returning.
 */
package com.solravik.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.solravik.activity.R;

import org.json.JSONObject;

public class DialogHelper {
	
	public static ProgressDialog showProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(false);
		dialog.show();
		
		return dialog;
	}

	public static JSONObject parseQueryString(String org,String encode)
	{
		JSONObject _JSONObject = new JSONObject();
		try{
			// encode is used as a regular expression. Each piece's key is the text before its
			// first '=' and its value is everything after it, e.g. a=1&b=x=y with encode & gives
			// a:1 and b:x=y; a repeated key keeps the last value.
			String[] _tempArray = org.split(encode);
			for(int i=0 ;i<_tempArray.length;i++)
			{
				String[] index = _tempArray[i].split("=");
				// A piece with no '=' makes substring throw; the exception is printed, the
				// remaining pieces are skipped and the partly filled object is returned.
				_JSONObject.put(index[0], _tempArray[i].substring(index[0].length()+1));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		 return _JSONObject;
	}
	/**
	 * 
	 * @param title
	 * @param message
	 * @param iconResId
	 */
	public static void showAlertDialog(Activity activity,String title,String message,int iconResId)
	{
		AlertDialog.Builder builder =  new AlertDialog.Builder(activity);
		builder.setIcon(iconResId);
		builder.setTitle(title);
		builder.setMessage(message);
		// The OK button has no listener, so pressing it only dismisses the dialog.
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}
}
