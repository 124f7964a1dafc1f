/*
 * Sends a signed payment notification to the server and returns its numeric reply. sendCallBack
 * URL-encodes the content and its signature as UTF-8 before placing them in headers of a GET
 * request, so characters such as '+' or '/' arrive as percent escapes. The one shared instance
 * comes from the synchronized getInstance.
 */
package com.solravik.net;

import com.solravik.util.DebugLog2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CallBackClient {

	
	private static CallBackClient instance = null;
	
	public boolean done = false;
	
	private CallBackClient() {
		
	}
	
	public static synchronized CallBackClient getInstance()
	{
		if (null == instance) {
			instance = new CallBackClient();
		}
		return instance;
	}

	public int sendCallBack(String content, String sign)
	{
		// 1 is returned whenever no reply is parsed: a non-200 status, a network error, or a body
		// that is not an integer.
		int flag = 1;
		HttpURLConnection connection = null;
		try
		{
			// Create a new HttpURLConnection.
			URL url = new URL("https://a.hotelapp.example//RSACallBack");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25000); //1000 equals one second.
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("sign", URLEncoder.encode(sign, "UTF-8"));
			connection.setRequestProperty("content", URLEncoder.encode(content, "UTF-8"));
			connection.connect();

			// Checks the response from server
			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) 
			{
				String response = ResponseReader.getInstance().readResponse(null, connection);
				// A body such as "0" becomes 0. Text such as "ok" throws NumberFormatException,
				// and flag keeps its value of 1.
				flag = Integer.parseInt(response);
			}
		}
		catch (IOException ioExption)
		{
			DebugLog2.logDebug("AlixCallBackNet->", ioExption.getMessage());
		}
		catch (Exception exception)
		{
			DebugLog2.logDebug("AlixCallBackNet->", exception.getMessage());
		}
		finally
		{
			try
			{
				if (connection != null)
				{
					connection.disconnect();
				}
			}
			catch (Exception exception)
			{
				DebugLog2.logDebug("AlixCallBackNet->", exception.getMessage());
			}
		}
		return flag;
	}
}
