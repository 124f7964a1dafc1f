/*
 * Asks a remote HotelInquires endpoint how many hotels match a search, either by city and province
 * or around a latitude/longitude radius, and for the list of areas in a city. Each method opens
 * its own connection, names the operation in the InquiresHotel-Action header and sends all
 * parameters as request headers. The two count methods read the answer from a response header
 * named after the action and fall back to 0. fetchCityAreas instead reads the body, URL-decodes it
 * and parses it as a JSON array, returning null on failure. Connections are disconnected in
 * finally, and the shared singleton keeps no per-call state.
 */
package com.solravik.net;

import com.solravik.util.DebugLog2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class HotelInquiresNet
{

    /**
     * Lazily created shared instance behind a private constructor.
     */
    private static HotelInquiresNet instance=null;
    private HotelInquiresNet(){

    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized HotelInquiresNet getInstance()
    {
        if (instance ==null)
        {
            instance=new HotelInquiresNet();
        }
        return instance;
    }

    /**
     * Returns 0 both when no hotel matches and when the request fails, so callers cannot tell
     * those apart from the result alone.
     */
    public int fetchCurrentHotelCount(String cityID, String provinceID, String checkinTime, String departureTime, String keyWords,String areaID, String hotelClass)
    {
        HttpURLConnection conn=null;
        int nHotelCount=0;
        try {
            URL url = new URL("http://api.hotelbooking.example/HotelInquires");
            conn=(HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(25000);
            conn.setRequestProperty("Connection","Keep-Alive");
            conn.setRequestProperty("InquiresHotel-Action","getCurrentHotelCounts");
            conn.setRequestProperty("InquiresHotel-CityId",cityID);
            conn.setRequestProperty("InquiresHotel-ProvinceId",provinceID);
            conn.setRequestProperty("InquiresHotel-CheckInTime",checkinTime);
            conn.setRequestProperty("InquiresHotel-DepartureTime",departureTime);
            // Keywords are URL-encoded as UTF-8 before going into a header, e.g. "sea view"
            // becomes "sea+view" and non-ASCII letters become %XX escapes; a null keyWords throws
            // here, and the catch below turns that into a count of 0.
            keyWords= URLEncoder.encode(keyWords,"UTF-8");
            conn.setRequestProperty("InquiresHotel-KeyWords",keyWords);
            // The price filter is always sent empty.
            conn.setRequestProperty("InquiresHotel-Price","");
            conn.setRequestProperty("InquiresHotel-Hotelclass",hotelClass);
            conn.setRequestProperty("InquiresHotel-AreaId",areaID);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The count comes back in a response header whose name equals the action, not in
                // the body; a missing header leaves the count at 0.
                String strResponse = conn.getHeaderField("getCurrentHotelCounts");
                if (strResponse !=null) {
                    // A non-numeric header value throws NumberFormatException, which is caught
                    // below and leaves the result at 0.
                    nHotelCount = Integer.parseInt(strResponse);
                }
            }
        } catch (Exception e) {
            // Catches every exception, so this method never throws; the message is only logged.
            DebugLog2.logDebug("HotelInquiresNet->",e.getMessage());
        }finally
        {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            }catch (Exception ex){
                DebugLog2.logDebug("HotelInquiresNet->",ex.getMessage());
            }
        }
        return nHotelCount;
    }

    /**
     * Same request and reply shape as fetchCurrentHotelCount, but the search is centred on LAT/LON
     * within RADIUS instead of a city and province; the three values are sent as given, with no
     * parsing or range check.
     */
    public int fetchAroundHotelCount(String LAT, String LON, String RADIUS, String checkinTime, String departureTime, String keyWords,String areaID, String hotelClass)
    {
        HttpURLConnection conn=null;
        int nHotelCount=0;
        try {
            URL url = new URL("http://api.hotelbooking.example/HotelInquires");
            conn=(HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(25000);
            conn.setRequestProperty("Connection","Keep-Alive");
            conn.setRequestProperty("InquiresHotel-Action","getAroundHotelCounts");
            conn.setRequestProperty("InquiresHotel-Lat",LAT);
            conn.setRequestProperty("InquiresHotel-Lon",LON);
            conn.setRequestProperty("InquiresHotel-Radius",RADIUS);
            conn.setRequestProperty("InquiresHotel-CheckInTime",checkinTime);
            conn.setRequestProperty("InquiresHotel-DepartureTime",departureTime);
            // Encoded the same way as in fetchCurrentHotelCount so spaces and non-ASCII text
            // survive in a header value.
            keyWords= URLEncoder.encode(keyWords,"UTF-8");
            conn.setRequestProperty("InquiresHotel-KeyWords",keyWords);
            conn.setRequestProperty("InquiresHotel-Price","");
            conn.setRequestProperty("InquiresHotel-Hotelclass",hotelClass);
            conn.setRequestProperty("InquiresHotel-AreaId",areaID);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Read from the header named after this action, getAroundHotelCounts; an absent or
                // unparsable value gives 0.
                String strResponse = conn.getHeaderField("getAroundHotelCounts");
                if (strResponse !=null) {
                    nHotelCount = Integer.parseInt(strResponse);
                }
            }
        } catch (Exception e) {
            DebugLog2.logDebug("HotelInquiresNet->",e.getMessage());
        }finally
        {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            }catch (Exception ex){
                DebugLog2.logDebug("HotelInquiresNet->",ex.getMessage());
            }
        }
        return nHotelCount;
    }

    /**
     * Returns the city's areas as a JSON array, or null on a non-200 status, an I/O error or
     * malformed JSON.
     */
    public JSONArray fetchCityAreas(String cityID)
    {
        HttpURLConnection conn=null;
        JSONArray jsonArray=null;
        try {
            URL url = new URL("http://api.hotelbooking.example/HotelInquires");
            conn=(HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(25000);
            conn.setRequestProperty("Connection","Keep-Alive");
            conn.setRequestProperty("InquiresHotel-Action","getCityAreas");
            conn.setRequestProperty("InquiresHotel-CityId",cityID);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ResponseReader responseReader = ResponseReader.getInstance();
                String content = responseReader.readResponse(null,conn);
                // The body is URL-decoded before parsing, e.g. "%5B%5D" becomes "[]" and any "+"
                // becomes a space; the one-argument decode uses the platform default charset, and
                // a malformed % escape throws IllegalArgumentException, which neither catch below
                // handles, so it reaches the caller.
                jsonArray=new JSONArray(URLDecoder.decode(content));

            }
        } catch (IOException e) {
            DebugLog2.logDebug("HotelInquiresNet->",e.getMessage());
        } catch (JSONException e) {
            DebugLog2.logDebug("HotelInquiresNet->", e.getMessage());
        }finally
        {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            }catch (Exception ex){
                DebugLog2.logDebug("HotelInquiresNet->",ex.getMessage());
            }
        }
        // Null unless the 200 branch parsed the body.
        return jsonArray;
    }
}
