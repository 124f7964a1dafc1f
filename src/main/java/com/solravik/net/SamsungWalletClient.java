/*
 * Sends one hotel order to a remote service as a GET request, with every order field in its own
 * custom request header, and returns the response body. The body is read by ResponseReader and is
 * returned only for HTTP 200; other statuses and failures give null. The class is a lazily created
 * singleton with no state besides the instance, so each sendPass call opens and closes its own
 * connection.
 */
package com.solravik.net;

import com.solravik.prefs.DataRecordB;
import com.solravik.util.DebugLog2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SamsungWalletClient{
	
	
	private static SamsungWalletClient instance;
	
	/**
	 * Synchronized so that threads calling this for the first time at once still create only one
	 * instance.
	 */
	public static synchronized SamsungWalletClient getInstance(){
		if(instance == null){
			instance = new SamsungWalletClient();
		}
		return instance;
		
	}
	
	
	private SamsungWalletClient(){
		
	}
	
	/***
	 * 生成三星钱包订单
	 */
	public String sendPass(DataRecordB order){
		// Stays null unless the status is 200 and readResponse has returned, so a caller cannot
		// tell a non-200 answer from a network failure.
		String result = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL("https://api.hotelbooking.example/SamsungWallet").openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// Fixed action header that goes with the order headers on every call to this method.
			connection.setRequestProperty("SolravikAlipass-Action", "SendSam");
			//订单初始化信息
			connection.setRequestProperty("SendSam-title", order.getTitle());
			connection.setRequestProperty("SendSam-addDate", order.getAddDate());
			connection.setRequestProperty("SendSam-startDate", order.getStartDate());
			connection.setRequestProperty("SendSam-endDate", order.getEndDate());
			connection.setRequestProperty("SendSam-logoText", order.getLogoText());
			connection.setRequestProperty("SendSam-roomNum", order.getRoomNum());
			connection.setRequestProperty("SendSam-roomType", order.getRoomType());
			connection.setRequestProperty("SendSam-ysPrice", order.getYsPrice());
			connection.setRequestProperty("SendSam-ytPrice", order.getYtPrice());
			connection.setRequestProperty("SendSam-totalPrice", order.getTotalPrice());
			connection.setRequestProperty("SendSam-hotelAddress", order.getHotelAddress());
			connection.setRequestProperty("SendSam-hotelTel", order.getHotelTel());
			// The order number and outTradeNo below go under separate header names, so both
			// identifiers reach the server.
			connection.setRequestProperty("SendSam-solravikOrderNo", order.getOrderNo());
			connection.setRequestProperty("SendSam-limitTime", order.getLimitTime());
			connection.setRequestProperty("SendSam-userName", order.getUserName());
			connection.setRequestProperty("SendSam-userSex", order.getUserSex());
			connection.setRequestProperty("SendSam-userPhone", order.getUserPhone());
			connection.setRequestProperty("SendSam-outTradeNo", order.getOutTradeNo());
			connection.connect();
			
			// Other status codes are not read at all and leave result null.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logDebug("SamsungWalletNet->", result.toString());
			}
		}catch (IOException ex) {
			DebugLog2.logDebug("SamsungWalletNet->", ex.getMessage());
		}
		catch (Exception e) {
			DebugLog2.logDebug("SamsungWalletNet->", e.getMessage());
		}
		finally{
			
			try {
				// Disconnect releases the connection whatever path was taken; if disconnect itself
				// throws, result is discarded and null is returned.
				if(connection!=null) connection.disconnect();
			} catch (Exception e) {
				DebugLog2.logDebug("SamsungWalletNet->", e.getMessage());
				result = null;
			}
			
		}
		
		return result;
		
	}
	
}
