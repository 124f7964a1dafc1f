/*
 * Sends one wallet record to a fixed HTTPS endpoint as a GET request whose fields all travel as
 * custom request headers. On HTTP 200 it returns the response body, read and URL-decoded through
 * NetUtil.getResult. Any other status yields null, and so does any exception, which is only
 * logged. The finally block disconnects the connection on every path, including the early return.
 */
package com.solravik.net;

import com.solravik.pojo.SamSungWallet;
import com.solravik.util.Utility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SamsungWalletNet {
	private static final String TAG = "SamsungWalletNet->";
	private static final String NET_URL = "https://a.app-server.example/SamsungWallet";
	private static SamsungWalletNet instance;

	private SamsungWalletNet() {
	}

	/**
	 * Being synchronized, concurrent first calls cannot create two instances.
	 */
	public synchronized static SamsungWalletNet getInstance() {
		if (instance == null) {
			instance = new SamsungWalletNet();
		}
		return instance;
	}

	/**
	 * Sends the order details as request headers to the Samsung Wallet service.
	 */
	public String sendSam(SamSungWallet alipass) {
		boolean cancel = false;
		String result = null;
		HttpURLConnection hc = null;
		BufferedInputStream bis = null;

		try {
			URL url = new URL(NET_URL);
			hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("GET");
			// Only the connect timeout is set here, at 25 000 ms; reading the response gets no
			// timeout from this code.
			hc.setConnectTimeout(1000 * 25);
			hc.setRequestProperty("Connection", "Keep-Alive");
			// Fixed action header that goes with every request, ahead of the per-record SendSam-*
			// headers.
			hc.setRequestProperty("SolravikAlipass-Action", "SendSam");

			hc.setRequestProperty("SendSam-title", alipass.getTitle());
			hc.setRequestProperty("SendSam-addDate", alipass.getAddDate());
			hc.setRequestProperty("SendSam-startDate", alipass.getStartDate());
			hc.setRequestProperty("SendSam-endDate", alipass.getEndDate());
			hc.setRequestProperty("SendSam-logoText", alipass.getLogoText());
			hc.setRequestProperty("SendSam-roomNum", alipass.getRoomNum());
			hc.setRequestProperty("SendSam-roomType", alipass.getRoomType());
			hc.setRequestProperty("SendSam-ysPrice", alipass.getYsPrice());
			hc.setRequestProperty("SendSam-ytPrice", alipass.getYtPrice());
			hc.setRequestProperty("SendSam-totalPrice", alipass.getTotalPrice());
			hc.setRequestProperty("SendSam-hotelAddress", alipass.getHotelAddress());
			hc.setRequestProperty("SendSam-hotelTel", alipass.getHotelTel());
			hc.setRequestProperty("SendSam-solravikOrderNo", alipass.getSolravikOrderNo());
			hc.setRequestProperty("SendSam-limitTime", alipass.getLimitTime());
			hc.setRequestProperty("SendSam-userName", alipass.getUserName());
			hc.setRequestProperty("SendSam-userSex", alipass.getUserSex());
			hc.setRequestProperty("SendSam-userPhone", alipass.getUserPhone());
			hc.setRequestProperty("SendSam-outTradeNo", alipass.getOut_trade_no());
			hc.connect();

			if (hc.getResponseCode() == 200) {
				// bis is still null at this point; getResult opens its own stream from hc, so
				// passing bis has no effect on the read.
				result = NetUtil.getInstance().getResult(bis, hc);
				Utility.log(TAG, result.toString());
				// Returning from inside try still runs the finally block, so the connection is
				// disconnected before the caller receives the body.
				return result;
			} else {
				result = null;
			}

		} catch (IOException e) {
			Utility.log(TAG, e.getMessage());
		} catch (Exception e) {
			Utility.log(TAG, e.getMessage());
		} finally {
			try {
				if (cancel) {
					bis.close();
				}
				if (hc != null) {
					hc.disconnect();
				}
			} catch (Exception e) {
				Utility.log(TAG, e.getMessage());
			}
		}
		return result;
	}

}
