/*
 * Fetches room prices, image lists and paged guest comments for one hotel from a single remote
 * HotelDetails endpoint. Each method opens its own HttpURLConnection, names the operation in the
 * HotelDetails-Action request header and sends every parameter as another request header rather
 * than in the URL. On an HTTP 200 reply the body is read through ResponseReader and parsed as a
 * JSON array. Any other status yields null, and so does any caught exception, which is logged
 * through DebugLog2. The connection is disconnected in a finally block on every path, and the
 * shared instance holds no state between calls.
 */
package com.solravik.net;

import com.solravik.App;
import com.solravik.util.DebugLog2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelDetailsNet {

    /**
     * Lazily created shared instance; the private constructor makes getInstance the only way to
     * obtain one.
     */
    private static HotelDetailsNet instance=null;

    private HotelDetailsNet(){

    }

    /**
     * Synchronized so that two threads making the first call at once cannot both see null and
     * build two instances.
     */
    public static synchronized HotelDetailsNet getInstance()
    {
        if (instance ==null)
        {
            instance=new HotelDetailsNet();
        }
        return instance;
    }

    /**
     * Returns one JSON string per room-price object in the reply, or null when the status is not
     * 200 or the request or parsing fails; an empty reply array gives an empty list.
     */
    public ArrayList<String> fetchRoomPrices(String hotelID,String checkinTime,String departureTime)
    {
        ArrayList<String> aryList=null;
        HttpURLConnection conn=null;
        try {

            URL url = new URL("https://api.hotelbooking.example/HotelDetails");
            conn=(HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            // Bounds only the connection attempt, to 25000 ms (25 seconds).
            conn.setConnectTimeout(25000);
            conn.setRequestProperty("Connection","Keep-Alive");
            conn.setRequestProperty("HotelDetails-Action","getHotelRoomsPrices");
            conn.setRequestProperty("GetHotelRooms-HotelId",hotelID);
            conn.setRequestProperty("GetHotelRooms-CheckInTime",checkinTime);
            conn.setRequestProperty("GetHotelRooms-DepartureTime", departureTime);
            String strRestCard="";
            // The RestCard header is always sent; when App.restCard is null or empty it carries an
            // empty string.
            if (App.restCard!=null&&!App.restCard.equals("")) {
                strRestCard=App.restCard;
            }

            conn.setRequestProperty("GetHotelRooms-RestCard", strRestCard);
            conn.connect();
            // getResponseCode waits for the reply status line, so this is where the request's
            // round trip is spent.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ResponseReader responseReader = ResponseReader.getInstance();
                String content = responseReader.readResponse(null,conn);
                JSONArray jsonArray = new JSONArray(content);
                aryList = new ArrayList<String>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    // Each element must be a JSON object; it is re-serialized with toString, so
                    // callers must parse each string again to read its fields.
                    aryList.add(jsonObject.toString());
                }

            }
        } catch (IOException e) {
            DebugLog2.logDebug("HotelDetailsNet->",e.getMessage());
        }catch (JSONException e) {
            DebugLog2.logDebug("HotelDetailsNet->",e.getMessage());
        } catch (Exception e) {
            DebugLog2.logDebug("HotelDetailsNet->",e.getMessage());
        }finally
        {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            }catch (Exception ex){
                DebugLog2.logDebug("HotelDetailsNet->",ex.getMessage());
            }
        }
        // Stays null unless the 200 branch created the list.
        return aryList;
    }

    /**
     * Returns the parsed array of image entries, or null on a non-200 status or any failure, so
     * callers must check for null.
     */
    public JSONArray fetchHotelImages(String hotelID)
    {
        JSONArray jsonArray=null;
        HttpURLConnection conn=null;
        try {
            URL url = new URL("http://api.hotelbooking.example/HotelDetails");
            conn=(HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(25000);
            conn.setRequestProperty("Connection","Keep-Alive");
            conn.setRequestProperty("HotelDetails-Action","getHotelImages");
            conn.setRequestProperty("GetHotelImages-HotelId",hotelID);
            // Always asks for the large image size; no parameter selects another size.
            conn.setRequestProperty("GetHotelImages-BigSize","y");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ResponseReader responseReader = ResponseReader.getInstance();
                String content = responseReader.readResponse(null,conn);
                jsonArray = new JSONArray(content);
            }
        } catch (IOException e) {
            DebugLog2.logDebug("HotelDetailsNet->",e.getMessage());
        } catch (Exception e) {
            DebugLog2.logDebug("HotelDetailsNet->",e.getMessage());
        }finally
        {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            }catch (Exception ex){
                DebugLog2.logDebug("HotelDetailsNet->",ex.getMessage());
            }
        }
        return jsonArray;
    }

    /**
     * Returns one page of comments as a JSON array, or null on a non-200 status or any failure.
     */
    public JSONArray fetchHotelComments(String hotelID,int pageCurrent)
    {
        JSONArray jsonArray=null;
        HttpURLConnection conn=null;
        try {
            URL url = new URL("http://api.hotelbooking.example/HotelDetails");
            conn=(HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(25000);
            conn.setRequestProperty("Connection","Keep-Alive");
            conn.setRequestProperty("HotelDetails-Action","getHotelComments");
            conn.setRequestProperty("GetHotelComments-HotelId",hotelID);
            // The page number is sent as its decimal text, e.g. pageCurrent 3 becomes "3".
            conn.setRequestProperty("GetHotelComments-PageIndex",""+pageCurrent);
            // Page size is fixed at 10 here, so callers cannot request larger pages.
            conn.setRequestProperty("GetHotelComments-PageSize","10");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ResponseReader responseReader = ResponseReader.getInstance();
                String content = responseReader.readResponse(null,conn);
                jsonArray = new JSONArray(content);
            }
        } catch (IOException e) {
            DebugLog2.logDebug("HotelDetailsNet->",e.getMessage());
        } catch (JSONException e) {
            DebugLog2.logDebug("HotelDetailsNet->",e.getMessage());
        } catch (Exception e) {
            DebugLog2.logDebug("HotelDetailsNet->",e.getMessage());
        }finally
        {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            }catch (Exception ex){
                DebugLog2.logDebug("HotelDetailsNet->",ex.getMessage());
            }
        }
        return jsonArray;
    }
}
