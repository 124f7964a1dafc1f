/*
 * Submits a new hotel booking to the trade endpoint and returns the raw server reply.
 * getNewCheckInfo first logs its main arguments, then sends the booking fields as headers of a GET
 * request. Extra headers are added depending on App.openEmar and on whether the booking is an
 * hourly room. The reply body is returned as text, and an empty string covers both a non-200
 * status and any caught exception. The single shared instance comes from the synchronized
 * getInstance.
 */
package com.solravik.net;

import android.util.Log;

import com.solravik.App;
import com.solravik.util.DebugLog2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CheckInClient {

	
	private static CheckInClient instance = null;
	
	public boolean done;
	
	private CheckInClient()
	{
		done = false;
	}
	
	public static synchronized CheckInClient getInstance()
	{
		if (null == instance) {
			instance = new CheckInClient();
		}
		return instance;
	}

	public String getNewCheckInfo(String CheckinTime, String DepartureTime, String lastarrtime, String roomPhone, 
		String checkinName, String hotelId, String roomType, String checkinTotalPrice, 
		String restoreCard, String sex, String unionTokenId, String Fhotelid, String tc, String countPrice, 
		String couponcodeStr, String signStr, String iCard, String xscouponcode, 
		String quxiaoxian, boolean isOnHourRoom, String starttime, String endtime) {

		// The log line only uses a query-string shape for readability; the request below sends
		// these values as headers, not as a query.
		DebugLog2.logTransition("getNewCheckInfo：", "checkInTime=" + CheckinTime
							+ "&departureTime=" + DepartureTime + "&lastarrtime="
							+ lastarrtime + "&roominfo=" + roomType
							+ "&totalFee=" + checkinTotalPrice
							+ "&restcard=" + restoreCard
							+ "&sex=" + sex
							+ "&coupon=" + couponcodeStr
							+ "&sign=" + signStr + "&iCard=" + iCard
							+ "&qxx=" + quxiaoxian + "&stime=" + starttime
							+ "&etime=" + endtime + "&isclock=" + isOnHourRoom);
		
		// An empty string is the default result, so callers see "" when the status is not 200 or
		// an exception is caught.
		String checkinResult = "";
		HttpURLConnection connection = null;
		try {
			// Create a new HttpURLConnection.
			URL url = new URL("https://a.hotelapp.example//RSATrade");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25000); 
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("HotelOrder-Action", "getNewInfo");
			connection.setRequestProperty("TotalFee", checkinTotalPrice);
			connection.setRequestProperty("HotelId", hotelId);
			connection.setRequestProperty("CheckInTime", CheckinTime);
			connection.setRequestProperty("DepartureTime", DepartureTime);
			connection.setRequestProperty("Lastarrtime", lastarrtime);
			connection.setRequestProperty("Mobile", roomPhone);
			// The contact name is URL-encoded as UTF-8, so a name in non-ASCII characters, e.g.
			// Chinese, travels as percent escapes. The other fields are sent as passed.
			connection.setRequestProperty("Contactor",
					URLEncoder.encode(checkinName, "UTF-8"));
			connection.setRequestProperty("Roominfo", roomType);
			connection.setRequestProperty("Restcard", restoreCard);
			connection.setRequestProperty("Gender", sex);
			connection.setRequestProperty("Token", unionTokenId);
			connection.setRequestProperty("Check", "new");
			// When App.openEmar is set, five campaign headers are added: a fixed webfrom value,
			// the Fhotelid, tc and countPrice arguments, and the platform name "android".
			if (App.openEmar) {
				connection.setRequestProperty("webfrom", "12669633");
				connection.setRequestProperty("fbt", Fhotelid);
				connection.setRequestProperty("tc", tc);
				connection.setRequestProperty("at", "android");
				connection.setRequestProperty("roomPriceSum", countPrice);
			}
			connection.setRequestProperty("coupon", couponcodeStr);
			connection.setRequestProperty("sign", signStr);
			connection.setRequestProperty("iCard", iCard);
			connection.setRequestProperty("xscouponcode", xscouponcode);
			connection.setRequestProperty("quxiaoxian", quxiaoxian);
			// The hourly start and end times are sent only for hourly rooms; for other bookings
			// starttime and endtime are not sent.
			if (isOnHourRoom) {
				connection.setRequestProperty("hourroomstime", starttime);
				connection.setRequestProperty("hourroometime", endtime);
			}
			connection.connect();

			// Checks the response from server
			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
				// The reply body is returned unparsed; interpreting it is left to the caller.
				checkinResult = ResponseReader.getInstance().readResponse(null, connection);
			}

		} catch (IOException exception) {
			// Errors here are logged through android.util.Log under the AlixNet tag, whereas the
			// other clients log through DebugLog2.
			Log.e("AlixNet->", exception.getMessage());

		} catch (Exception exception) {
			Log.e("AlixNet->", exception.getMessage());
		}
		finally {
			try {
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception exception) {
				Log.e("AlixNet->", exception.getMessage());
			}
		}
		return checkinResult;
	}
}
