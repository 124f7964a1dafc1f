/*
 * Builds the same header-based GET booking request as the other network class in this package and
 * returns the response text. It differs only in the endpoint path, the value of the action header
 * and the log tag. The lazily created singleton holds the busy flag, and getCheckInfo is
 * self-contained. It logs its inputs, sets the headers, connects, reads only a 200 reply and
 * always disconnects. Failures come back as an empty string.
 */
package com.solravik.net;

import android.util.Log;

import com.solravik.App;
import com.solravik.util.DebugLog2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WeixinPayNet {
    /**
     * static instance of this singleton class.
     */
    private static WeixinPayNet instance;
    
    /**
     * Starts false on the one shared instance, so any change to it is seen by every caller of
     * getInstance.
     */
    public boolean busy;
    
    private WeixinPayNet() 
    {
        busy = false;
    }
    
	/**
	 * The synchronized lock covers the null check and the construction together, so only one
	 * instance is ever created.
	 */
	public synchronized static WeixinPayNet getInstance() {
		if (null == instance) {
			instance = new WeixinPayNet();
		}
		return instance;
	}
	
	public String getCheckInfo(String strCinDate, String strCoutDate, String strArriveTime, String strDefMoile, String strContname, String strJiudianId
			, String strRoomInfo, String strTotalFee, String strRestcard, String strSex, String strFromBigType
			, String strCompletePrice, String strReplaceRoomPrice, String strCouponCode, String strSign, String strClinkCardCouCode, String strCouCode, String strCancelInsurance
			, boolean isHourRoom, String stDate, String ednDate)
	{
		// Concatenation turns null arguments into the word null instead of throwing. The mobile,
		// contact name and hotel id never reach this log.
		DebugLog2.logTransition("getCheckInfo：", "checkInTime=" + strCinDate + "&departureTime="
				+strCoutDate + "&lastarrtime=" + strArriveTime + "&roominfo=" + strRoomInfo
				+ "&totalFee=" + strTotalFee + "&restcard=" + strRestcard + "&sex="
				+ strSex + "&coupon=" + strCouponCode + "&sign=" + strSign
				+ "&iCard=" + strClinkCardCouCode + "&qxx=" + strCancelInsurance + "&stime=" + stDate
				+ "&etime=" + ednDate);
		
		// Returned unchanged when anything fails or the status is not 200, so "" stands for every
		// unsuccessful outcome.
		String str = "";
		HttpURLConnection connection = null;
        try
        {
        	connection = (HttpURLConnection) new URL("https://a.hotel-booking.example//WeixinPay").openConnection();
        	
        	connection.setRequestMethod("GET");
        	connection.setConnectTimeout(25000);
        	connection.setRequestProperty("Connection", "Keep-Alive");
        	// The value given here is what separates this request from the other class's request,
        	// along with the endpoint path.
        	connection.setRequestProperty("WeixinPay-Action", "getPrePaySolravik");
        	connection.setRequestProperty("TotalFee", strTotalFee); 
			connection.setRequestProperty("HotelId", strJiudianId);
			connection.setRequestProperty("CheckInTime", strCinDate); 
			connection.setRequestProperty("DepartureTime", strCoutDate); 
			connection.setRequestProperty("Lastarrtime", strArriveTime);	
			connection.setRequestProperty("Mobile", strDefMoile);	
			// URLEncoder keeps the header ASCII-only: non-ASCII characters become %XX escapes and
			// spaces become +.
			connection.setRequestProperty("Contactor", URLEncoder.encode(strContname, "UTF-8")); 
			connection.setRequestProperty("Roominfo", strRoomInfo);
			connection.setRequestProperty("Restcard", strRestcard);
			connection.setRequestProperty("Gender", strSex);
			connection.setRequestProperty("Check", "new");
			// When App.openEmar is false, none of these five headers is sent, and strFromBigType,
			// strCompletePrice and strReplaceRoomPrice go unused.
			if (App.openEmar)
			{
				connection.setRequestProperty("webfrom","12669633");
				connection.setRequestProperty("fbt",strFromBigType);
				connection.setRequestProperty("tc",strCompletePrice);
				connection.setRequestProperty("at","android");
                connection.setRequestProperty("roomPriceSum", strReplaceRoomPrice);
			}
			connection.setRequestProperty("coupon", strCouponCode);
			connection.setRequestProperty("sign", strSign);
			connection.setRequestProperty("iCard", strClinkCardCouCode);
			connection.setRequestProperty("xscouponcode", strCouCode);
			connection.setRequestProperty("quxiaoxian", strCancelInsurance);
			// The two hour-room time headers exist only when isHourRoom is true; otherwise the
			// times are only logged.
			if (isHourRoom)
			{
				connection.setRequestProperty("hourroomstime", stDate);
				connection.setRequestProperty("hourroometime", ednDate);
			}
			// All setRequestProperty calls must come before this point; after connecting,
			// HttpURLConnection rejects new headers with IllegalStateException.
			connection.connect();
			
			// Any status other than 200 skips the body and leaves str empty.
			if (connection.getResponseCode() == 200)
			{
				str = ResponseReader.getInstance().readResponse(null, connection);
			}
      
        }
        catch (final IOException e)
        {
        	Log.e("WeixinPayNet->", e.getMessage());
        }
        catch (Exception e)
        {
        	Log.e("WeixinPayNet->", e.getMessage());
        }
        finally
        {
            // Runs on every path so that the connection is released; an error while disconnecting
            // is logged and does not change the result.
            try
            {
                if (null != connection)
                {
                	connection.disconnect();
                }
            }
            catch (Exception e)
            {
            	Log.e("WeixinPayNet->", e.getMessage());
            }
        }
        
        return str;
	}

}
