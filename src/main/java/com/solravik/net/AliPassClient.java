package com.solravik.net;

import com.solravik.prefs.DataRecordA;
import com.solravik.util.DebugLog2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AliPassClient {

private HttpURLConnection connection = null;
	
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
			URL url = new URL("http://aa.hotelapp.example/hotelapp_alipass/HotelappAlipass");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25000); //1000 equals one second.
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("SolravikAlipass-Action", "SendAli");
			
			connection.setRequestProperty("SendAli-description", order.getText01());
			connection.setRequestProperty("SendAli-title", order.getText02());
			connection.setRequestProperty("SendAli-startDate", order.getText03());
			connection.setRequestProperty("SendAli-endDate", order.getText04());
			connection.setRequestProperty("SendAli-logoText", order.getText05());
			connection.setRequestProperty("SendAli-roomNum", order.getText06());//房间数
			connection.setRequestProperty("SendAli-roomType", order.getText07());
			connection.setRequestProperty("SendAli-ysPrice", order.getText08());
			connection.setRequestProperty("SendAli-ytPrice", order.getText09());
			connection.setRequestProperty("SendAli-totalPrice", order.getText10());
			
			connection.setRequestProperty("SendAli-hotelAddress", order.getText11());//酒店地址
			connection.setRequestProperty("SendAli-hotelTel", order.getText12());
			
			connection.setRequestProperty("SendAli-solravikOrderNo", order.getText13());
			connection.setRequestProperty("SendAli-limitTime", order.getText14());
			connection.setRequestProperty("SendAli-userName", order.getText15());
			connection.setRequestProperty("SendAli-userSex", order.getText16());
			connection.setRequestProperty("SendAli-userPhone", order.getText17());
			connection.setRequestProperty("SendAli-aliUserId", order.getText18());
			connection.setRequestProperty("SendAli-outTradeNo", order.getText19());
			
			connection.connect();

			// Checks the response from server
			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) 
			{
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
				return null;
			}
		}
		return flag;
	}
}
