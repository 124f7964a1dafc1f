/*
 * Exchanges an authorization code for a token. The code is sent as a header on a GET request to a
 * fixed endpoint, and the response body is parsed as JSON. The single instance comes from the
 * synchronized, lazily initialising getInstance.
 */
package com.solravik.net;

import com.solravik.util.DebugLog2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AliTokenClient {

	
	private static AliTokenClient instance = null;
	
	private AliTokenClient() {
		
	}
	
	public static synchronized AliTokenClient getInstance()
	{
		if (null == instance) {
			instance = new AliTokenClient();
		}
		return instance;
	}

	public JSONObject getAlipayToken(String authCode) {

		JSONObject jsonObject = null;
		HttpURLConnection connection = null;
		try
		{
			// Create a new HttpURLConnection.
			URL url = new URL("http://a.hotelapp.example/GetAlipayToken");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25000); //1000 equals one second.
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("AlipayToken-Action", "getToken");
			connection.setRequestProperty("GetToken-authCode", authCode);
			connection.connect();

			// Checks the response from server
			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) 
			{
				// The body is read by ResponseReader with a null first argument; a non-200 status
				// skips this and leaves the result null.
				String response = ResponseReader.getInstance().readResponse(
						null, connection);
				
				// A body that is not a JSON object throws JSONException, which the generic catch
				// logs, so the caller gets null.
				jsonObject = new JSONObject(response);
			}
		}
		catch (IOException ioExption)
		{
			DebugLog2.logDebug("AliTokenNet->", ioExption.getMessage());
		}
		catch (Exception exception)
		{
			DebugLog2.logDebug("AliTokenNet->", exception.getMessage());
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
				DebugLog2.logDebug("AliTokenNet->", exception.getMessage());
			}
		}
		// Callers must handle null, which covers non-200 replies, I/O errors and parse failures
		// alike.
		return jsonObject;
	}
}
