package com.solravik.net;

import com.solravik.prefs.DataRecordB;
import com.solravik.util.DebugLog2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SamsungWalletClient{
	
	private HttpURLConnection connection = null; 
	
	private static SamsungWalletClient instance;
	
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
	public String sendPass(DataRecordB mDataRecordB){
		String result = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL("http://api.hotelbooking.example/SamsungWallet").openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("SolravikAlipass-Action", "SendSam");
			//订单初始化信息
			connection.setRequestProperty("SendSam-title", mDataRecordB.getValue01());
			connection.setRequestProperty("SendSam-addDate", mDataRecordB.getValue02());
			connection.setRequestProperty("SendSam-startDate", mDataRecordB.getValue03());
			connection.setRequestProperty("SendSam-endDate", mDataRecordB.getValue04());
			connection.setRequestProperty("SendSam-logoText", mDataRecordB.getValue05());
			connection.setRequestProperty("SendSam-roomNum", mDataRecordB.getValue06());
			connection.setRequestProperty("SendSam-roomType", mDataRecordB.getValue07());
			connection.setRequestProperty("SendSam-ysPrice", mDataRecordB.getValue08());
			connection.setRequestProperty("SendSam-ytPrice", mDataRecordB.getValue09());
			connection.setRequestProperty("SendSam-totalPrice", mDataRecordB.getValue10());
			connection.setRequestProperty("SendSam-hotelAddress", mDataRecordB.getValue11());
			connection.setRequestProperty("SendSam-hotelTel", mDataRecordB.getValue12());
			connection.setRequestProperty("SendSam-solravikOrderNo", mDataRecordB.getValue13());
			connection.setRequestProperty("SendSam-limitTime", mDataRecordB.getValue14());
			connection.setRequestProperty("SendSam-userName", mDataRecordB.getValue15());
			connection.setRequestProperty("SendSam-userSex", mDataRecordB.getValue16());
			connection.setRequestProperty("SendSam-userPhone", mDataRecordB.getValue17());
			connection.setRequestProperty("SendSam-outTradeNo", mDataRecordB.getValue18());
			connection.connect();
			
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
				if(connection!=null) connection.disconnect();
			} catch (Exception e) {
				DebugLog2.logDebug("SamsungWalletNet->", e.getMessage());
				result = null;
			}
			
		}
		
		return result;
		
	}
	
}
