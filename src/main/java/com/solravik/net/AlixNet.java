/*
 * Sends hotel booking check requests for this app to one fixed endpoint and returns the server's
 * reply as text. Each public method opens an HttpURLConnection, sends a GET and carries every
 * booking field as an HTTP request header rather than in the URL. On HTTP 200 the body is read
 * through NetUtil; on any other status or exception the method returns an empty string. The three
 * methods share this shape and differ only in the headers they add: the second adds Token, and the
 * third adds Token, an action header and signing, card and insurance fields.
 */
package com.solravik.net;

import android.util.Log;

import com.solravik.App;
import com.solravik.util.Utility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Alix 网络通信。
 */
public class AlixNet {

	/**
	 * Every request goes to this URL unchanged, so the server must read all parameters from the
	 * headers set below.
	 */
	private static final String NET_URL = "https://api.hotel-booking.example//RSATrade";

	private static final String TAG = "AlixNet->";

	/**
	 * The constructor is private, so instances come only from getInstance.
	 */
	private AlixNet() {
	}

	private static AlixNet inst = null;

	/**
	 * Synchronized lazy creation means concurrent first calls still share a single instance.
	 */
	public static synchronized AlixNet getInstance() {
		if (null == inst) {
			inst = new AlixNet();
		}
		return inst;
	}


	public boolean cancel = false;

	/**
	 * 请求desc预定打包。
	 */
	public String getCheckInfo(String checkInTime,
			String departureTime, String lastarrtime, String mobile,
			String contactor, String hotelid, String roominfo,
			String totalFee, String restcard, String sex, String imei,String mileso,String roomPriceSum,String coupon)
			 {
		HttpURLConnection hc = null;
		// This summary string is only passed to Utility.system. The request itself uses the
		// headers set below, so changing this string does not change what is sent.
		String msg = "checkInTime=" + checkInTime + "&departureTime="
				+ departureTime + "&lastarrtime=" + lastarrtime
				+ "&roominfo=" + roominfo + "&totalFee=" + totalFee
				+ "&restcard=" + restcard + "&sex=" + sex
				+ "&coupon=" + coupon;
		Utility.system("getCheckInfo：", msg);
		
		BufferedInputStream bis = null;
		String result = "";
		try {
			URL url = new URL(NET_URL);
			
			hc = (HttpURLConnection) url.openConnection();

			// 请求http连接。
			hc.setRequestMethod("GET");
			// The 25000 ms limit covers only establishing the connection; no read timeout is set
			// here.
			hc.setConnectTimeout(25000);
			hc.setRequestProperty("Connection", "Keep-Alive");
			hc.setRequestProperty("TotalFee", totalFee);
			hc.setRequestProperty("HotelId", hotelid);
			hc.setRequestProperty("CheckInTime", checkInTime);
			hc.setRequestProperty("DepartureTime", departureTime);
			hc.setRequestProperty("Lastarrtime", lastarrtime);
			hc.setRequestProperty("Mobile", mobile);
			// The contact name is URL-encoded as UTF-8 because header values must stay within
			// plain ASCII. A null contactor makes encode throw, which the generic catch turns into
			// an empty result.
			hc.setRequestProperty("Contactor", URLEncoder.encode(contactor,
					"UTF-8"));
			hc.setRequestProperty("Roominfo", roominfo);
			hc.setRequestProperty("Restcard", restcard);
			hc.setRequestProperty("Gender", sex);
			hc.setRequestProperty("Check", "new");
			// 加上emar的参数。
			if (App.openEmar) {
				hc.setRequestProperty("webfrom", "YOUR_EMAR_WEBFROM_ID");
				hc.setRequestProperty("fbt", imei);
				hc.setRequestProperty("tc", mileso);
				hc.setRequestProperty("at", "android");
				hc.setRequestProperty("roomPriceSum", roomPriceSum);
			}
			hc.setRequestProperty("coupon", coupon);
			// 链接。
			hc.connect();
			// Only status 200 reads a body. For example, a 500 response skips the read and leaves
			// result as "".
			if(hc.getResponseCode()==HttpURLConnection.HTTP_OK){
				 //获取返回数据
				result=NetUtil.getInstance().getResult(bis, hc);
			} 
		} catch (IOException ioe) {
			Log.e(TAG, ioe.getMessage());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			// The connection is disconnected in finally so it is released even after an exception.
			// Errors raised during cleanup are logged and do not change the returned value.
			try {
				if (null != bis) {
					bis.close();
				}
				if (null != hc) {
					hc.disconnect();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

		// Callers get "" both for a network failure and for a non-200 reply, so an empty string
		// cannot tell them which one happened.
		return result;
	}
	
	/**
	 * 请求desc预定打包。
	 */
	public String getCheckInfo(String checkInTime,
			String departureTime, String lastarrtime, String mobile,
			String contactor, String hotelid, String roominfo,
			String totalFee, String restcard, String sex, String token,String imei,String mileso,String roomPriceSum,String coupon)
			 {
		// This method follows the same flow as the overload above; it also takes a token and sends
		// it as an extra header.
		HttpURLConnection hc = null;
		String msg = "checkInTime=" + checkInTime + "&departureTime="
				+ departureTime + "&lastarrtime=" + lastarrtime
				+ "&roominfo=" + roominfo + "&totalFee=" + totalFee
				+ "&restcard=" + restcard + "&sex=" + sex
				+ "&coupon=" + coupon;
		Utility.system("getCheckInfo：", msg);
		
		BufferedInputStream bis = null;
		String result = "";
		try {
			URL url = new URL(NET_URL);
			
			hc = (HttpURLConnection) url.openConnection();

			// 请求http连接。
			hc.setRequestMethod("GET");
			hc.setConnectTimeout(25000);
			hc.setRequestProperty("Connection", "Keep-Alive");
			hc.setRequestProperty("TotalFee", totalFee);
			hc.setRequestProperty("HotelId", hotelid);
			hc.setRequestProperty("CheckInTime", checkInTime);
			hc.setRequestProperty("DepartureTime", departureTime);
			hc.setRequestProperty("Lastarrtime", lastarrtime);
			hc.setRequestProperty("Mobile", mobile);
			hc.setRequestProperty("Contactor", URLEncoder.encode(contactor,
					"UTF-8"));
			hc.setRequestProperty("Roominfo", roominfo);
			hc.setRequestProperty("Restcard", restcard);
			hc.setRequestProperty("Gender", sex);
			// Token is the only header that this overload adds beyond the first one.
			hc.setRequestProperty("Token", token);
			hc.setRequestProperty("Check", "new");
			// 加上emar的参数。
			if (App.openEmar) {
				hc.setRequestProperty("webfrom", "YOUR_EMAR_WEBFROM_ID");
				hc.setRequestProperty("fbt", imei);
				hc.setRequestProperty("tc", mileso);
				hc.setRequestProperty("at", "android");
				hc.setRequestProperty("roomPriceSum", roomPriceSum);
			}
			hc.setRequestProperty("coupon", coupon);
			// 链接。
			hc.connect();
			if(hc.getResponseCode()==HttpURLConnection.HTTP_OK){
				 //获取返回数据
				result=NetUtil.getInstance().getResult(bis, hc);
			} 
		} catch (IOException ioe) {
			Log.e(TAG, ioe.getMessage());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			try {
				if (null != bis) {
					bis.close();
				}
				if (null != hc) {
					hc.disconnect();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

		return result;
	}

	/**
	 * preOrder接口，header部分增加HotelOrder-Action 为getNewInfo
	 */
	public String getNewCheckInfo(String checkInTime,
			String departureTime, String lastarrtime, String mobile,
			String contactor, String hotelid, String roominfo,
			String totalFee, String restcard, String sex,String token, String imei,String mileso,String roomPriceSum,String coupon,String sign,String iscard,String xscouponcode,String cancelInsuranceCount)
			  {
		// This method builds the same request as the token overload. In addition it sends an
		// action header and the sign, iCard, xscouponcode and quxiaoxian headers.
		HttpURLConnection hc = null;
		String msg = "checkInTime=" + checkInTime + "&departureTime="
				+ departureTime + "&lastarrtime=" + lastarrtime
				+ "&roominfo=" + roominfo + "&totalFee=" + totalFee
				+ "&restcard=" + restcard + "&sex=" + sex
				+ "&coupon=" + coupon+ "&sign=" + sign+ "&iCard=" + iscard+ "&qxx=" + cancelInsuranceCount;
		Utility.system("getCheckInfo：", msg);
		
		BufferedInputStream bis = null;
		String result = "";
		try {
			URL url = new URL(NET_URL);
			
			hc = (HttpURLConnection) url.openConnection();

			// 请求http连接。
			hc.setRequestMethod("GET");
			hc.setConnectTimeout(25000);
			hc.setRequestProperty("Connection", "Keep-Alive");
			// This action header, with the value getNewInfo, is what separates this request from
			// the other two on the shared endpoint.
			hc.setRequestProperty("HotelOrder-Action", "getNewInfo");
			hc.setRequestProperty("TotalFee", totalFee);
			hc.setRequestProperty("HotelId", hotelid);
			hc.setRequestProperty("CheckInTime", checkInTime);
			hc.setRequestProperty("DepartureTime", departureTime);
			hc.setRequestProperty("Lastarrtime", lastarrtime);
			hc.setRequestProperty("Mobile", mobile);
			hc.setRequestProperty("Contactor", URLEncoder.encode(contactor,
					"UTF-8"));
			hc.setRequestProperty("Roominfo", roominfo);
			hc.setRequestProperty("Restcard", restcard);
			hc.setRequestProperty("Gender", sex);
			hc.setRequestProperty("Token", token);
			hc.setRequestProperty("Check", "new");
			// 加上emar的参数。
			if (App.openEmar) {
				hc.setRequestProperty("webfrom", "YOUR_EMAR_WEBFROM_ID");
				hc.setRequestProperty("fbt", imei);
				hc.setRequestProperty("tc", mileso);
				hc.setRequestProperty("at", "android");
				hc.setRequestProperty("roomPriceSum", roomPriceSum);
			}
			hc.setRequestProperty("coupon", coupon);
			// These four headers are sent whether or not App.openEmar is set.
			hc.setRequestProperty("sign", sign);
			hc.setRequestProperty("iCard", iscard);
			hc.setRequestProperty("xscouponcode", xscouponcode);
			// cancelInsuranceCount goes out under the header name quxiaoxian, not under its
			// parameter name.
			hc.setRequestProperty("quxiaoxian", cancelInsuranceCount);
			// 链接。
			hc.connect();
			// As in the other methods, a non-200 status leaves result as the empty string.
			if(hc.getResponseCode()==HttpURLConnection.HTTP_OK){
				 //获取返回数据
				result=NetUtil.getInstance().getResult(bis, hc);
			} 
		} catch (IOException ioe) {
			Log.e(TAG, ioe.getMessage());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			try {
				if (null != bis) {
					bis.close();
				}
				if (null != hc) {
					hc.disconnect();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

		// This method returns "" in the same failure cases as the other two, so callers must treat
		// an empty reply as a failed request.
		return result;
	}

}
