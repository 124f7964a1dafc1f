/*
 * Sends a booking's details to a fixed HTTPS endpoint to request a pass for the order, and returns
 * the server's answer. A single, lazily created instance is shared through the synchronized
 * getInstance. sendAliPass puts each field of the DataRecordA order into its own header of a GET
 * request, then reads the result from a response header rather than the body.
 */
package com.solravik.net;

import com.solravik.prefs.DataRecordA;
import com.solravik.util.DebugLog2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AliPassClient {

	
	private static AliPassClient instance = null;
	
	private AliPassClient() {
		
	}
	
	public static synchronized AliPassClient getInstance()
	{
		if (null == instance) {
			instance = new AliPassClient();
		}
		return instance;
	}

	public String sendAliPass(DataRecordA order) {

		String flag = null;
		HttpURLConnection connection = null;
		try
		{
			// Create a new HttpURLConnection.
			URL url = new URL("https://aa.hotelapp.example/hotelapp_alipass/HotelappAlipass");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// The timeout is in milliseconds, so 25000 allows up to 25 seconds to connect.
			connection.setConnectTimeout(25000); //1000 equals one second.
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("SolravikAlipass-Action", "SendAli");
			
			// Each order field is sent as its own header value, exactly as its getter returns it.
			connection.setRequestProperty("SendAli-description", order.getDescription());
			connection.setRequestProperty("SendAli-title", order.getTitle());
			connection.setRequestProperty("SendAli-startDate", order.getStartDate());
			connection.setRequestProperty("SendAli-endDate", order.getEndDate());
			connection.setRequestProperty("SendAli-logoText", order.getLogoText());
			connection.setRequestProperty("SendAli-roomNum", order.getRoomNum());//房间数
			connection.setRequestProperty("SendAli-roomType", order.getRoomType());
			connection.setRequestProperty("SendAli-ysPrice", order.getYsPrice());
			connection.setRequestProperty("SendAli-ytPrice", order.getYtPrice());
			connection.setRequestProperty("SendAli-totalPrice", order.getTotalPrice());
			
			connection.setRequestProperty("SendAli-hotelAddress", order.getHotelAddress());//酒店地址
			connection.setRequestProperty("SendAli-hotelTel", order.getHotelTel());
			
			connection.setRequestProperty("SendAli-solravikOrderNo", order.getOrderNo());
			connection.setRequestProperty("SendAli-limitTime", order.getLimitTime());
			connection.setRequestProperty("SendAli-userName", order.getUserName());
			connection.setRequestProperty("SendAli-userSex", order.getUserSex());
			connection.setRequestProperty("SendAli-userPhone", order.getUserPhone());
			connection.setRequestProperty("SendAli-aliUserId", order.getAliUserId());
			connection.setRequestProperty("SendAli-outTradeNo", order.getOutTradeNo());
			
			connection.connect();

			// Checks the response from server
			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) 
			{
				// The answer comes from the "success" response header. If that header is missing,
				// the toString call throws, and the generic catch below leaves flag null.
				Object object = connection.getHeaderField("success");
				flag = object.toString();

				DebugLog2.logTransition("AliPassNet->", object.toString());
			}
		}
		catch (IOException ioExption)
		{
			DebugLog2.logDebug("AliPassNet->", ioExption.getMessage());
		}
		catch (Exception exception)
		{
			DebugLog2.logDebug("AliPassNet->", exception.getMessage());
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
				DebugLog2.logDebug("AliPassNet->", exception.getMessage());
				// If disconnect throws, the method returns null even when a success flag was
				// already read.
				return null;
			}
		}
		// Non-200 statuses and caught exceptions both reach this point with flag still null.
		return flag;
	}
}
