/*
 * Sends hotel order requests to one fixed HTTPS endpoint, with one method per action and every
 * argument carried as a request header rather than in a query string or body. Each method opens
 * its own HttpURLConnection, names the action in the HotelOrder-Action header and connects. On
 * HTTP 200 it reads the whole body, URL-decodes it as UTF-8 and parses it as a JSON array whose
 * first object is the result. The literal body "error", a non-200 status, an IOException or a
 * JSONException each end in null, and finally disconnects the connection on every exit. The shared
 * instance keeps no state between calls.
 */
package com.solravik.net;

import com.solravik.App;
import com.solravik.util.DebugLog2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelOrderClient {

    /**
     * Lazily created by getInstance; the private constructor keeps it the only instance.
     */
    private static HotelOrderClient instance;

    private HotelOrderClient(){

    }

    /**
     * Synchronized on the class so two threads calling at once cannot both see null and build two
     * instances.
     */
    public static synchronized HotelOrderClient getInstance(){
        if (instance == null){
            instance = new HotelOrderClient();
        }
        return instance;
    }


    /**
     * Asks for the price and commission of a stay and returns the first object of the reply array
     * without checking any field in it, unlike the two add methods. No argument is URL-encoded
     * here, unlike the contact name in the add methods.
     */
    public JSONObject getOrderPriceAndComm(String sdate,String  edate,String hotelid,String roominfo,String restcard,String youhuiquan,String xsCode,String qxx){
        String url = "https://a.hotelorders.example/HotelOrder";
        HttpURLConnection connection = null;
        try {
            // Logs the arguments joined as key=value pairs for debugging only; the request itself
            // carries them as headers.
            DebugLog2.logDebug("getOrderPriceAndComm：", "sdate="+ sdate+ "&edate="+edate+
                    "&hotelid=" + hotelid +"&roominfo=" +roominfo+"&restcard="+restcard+"&youhuiquan="+youhuiquan+
                    "&xsCode=" + xsCode+"&qxx=" + qxx);

            URL mURL = new URL(url);
            connection = (HttpURLConnection)mURL.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Covers connecting only: 25000 ms, that is 25 s.
            connection.setConnectTimeout(25000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            // This header is what tells the three methods' requests apart, since they all use the
            // same URL.
            connection.setRequestProperty("HotelOrder-Action", "getOrderPriceAndComm");
            connection.setRequestProperty("HotelOrder-Sdate", sdate);
            connection.setRequestProperty("HotelOrder-Edate", edate);
            connection.setRequestProperty("HotelOrder-Hotelid", hotelid);
            connection.setRequestProperty("HotelOrder-Roominfo", roominfo);
            connection.setRequestProperty("HotelOrder-Restcard", restcard);
            connection.setRequestProperty("HotelOrder-Youhuiquan", youhuiquan);
            connection.setRequestProperty("HotelOrder-Xscouponcode", xsCode);
            connection.setRequestProperty("HotelOrder-Quxiaoxian", qxx);


            // Headers must all be set before this point; HttpURLConnection rejects
            // setRequestProperty once connected.
            connection.connect();
            // Any status other than 200 skips reading and falls through to return null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                String mRespons;
                StringBuilder sb = new StringBuilder();
                BufferedReader bfr = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String val;
                // readLine strips line breaks, so a multi-line reply is joined into one string;
                // the InputStreamReader uses the platform default charset.
                while ((val = bfr.readLine()) != null){
                    sb.append(val);
                }
                bfr.close();
                mRespons = sb.toString();
                // The body is read as percent-encoded text: decoding turns %XX sequences back into
                // characters and '+' into spaces before the error check and JSON parsing.
                mRespons = URLDecoder.decode(mRespons,"UTF-8");
                DebugLog2.logTransition("HotelOrderNet->", mRespons);
                // Compared after decoding, so only a body that decodes to exactly error matches.
                if (mRespons.equals("error")){
                    return null;
                }
                // For example a decoded body of [{"a":1}] gives a one-element array whose object
                // is returned; an empty array [] makes getJSONObject(0) throw JSONException, which
                // the catch below turns into null.
                JSONArray array = new JSONArray(mRespons);

                return array.getJSONObject(0);

            }
        }catch (IOException e){
            // Network, timeout and stream failures are only logged; the method then returns null
            // like every other failure.
            DebugLog2.logDebug("HotelOrderNet->", e.getMessage());
        }catch (JSONException e){
            DebugLog2.logDebug("HotelOrderNet->", e.getMessage());
        }finally {
            // Runs on every exit, including the early returns, so each call releases its
            // connection.
            try {
                if (connection != null){
                    connection.disconnect();
                }
            }catch (Exception e){
                DebugLog2.logDebug("HotelOrderNet->", e.getMessage());
            }
        }
        return null;
    }


    /**
     * Places an order and returns the first reply object only when its Result field is true,
     * otherwise null.
     */
    public JSONObject addOrderInZero(String sdate,String  edate,String lastarrtime,String mobile,String contator,String hotelid,String roominfo,String restcard,String gender){
        String url = "https://a.hotelorders.example/HotelOrder";
        HttpURLConnection connection = null;
        try {
            DebugLog2.logDebug("addOrderInZero：", "sdate=" + sdate
                    + "&edate=" + edate
                    + "&lastarrtime=" + lastarrtime
                    + "&mobile=" + mobile
                    + "&contactor=" + contator
                    + "&hotelid=" + hotelid
                    + "&roominfo=" + roominfo
                    + "&restcard=" + restcard
                    + "&gender=" + gender);
            URL mURL = new URL(url);
            connection = (HttpURLConnection)mURL.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(25000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("HotelOrder-Action", "addOrderInZero");
            connection.setRequestProperty("HotelOrder-Sdate", sdate);
            connection.setRequestProperty("HotelOrder-Edate", edate);
            connection.setRequestProperty("HotelOrder-Lastarrtime", lastarrtime);
            connection.setRequestProperty("HotelOrder-Mobile", mobile);
            // Only this value is percent-encoded before going into a header, so non-ASCII names
            // travel as ASCII; URLEncoder turns a space into '+'.
            connection.setRequestProperty("HotelOrder-Contactor", URLEncoder.encode(contator,"UTF-8"));
            connection.setRequestProperty("HotelOrder-Hotelid", hotelid);
            connection.setRequestProperty("HotelOrder-Roominfo", roominfo);
            connection.setRequestProperty("HotelOrder-Restcard", restcard);
            connection.setRequestProperty("HotelOrder-Gender", gender);


            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                String mRespons;
                StringBuilder sb = new StringBuilder();
                BufferedReader bfr = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String val;
                while ((val = bfr.readLine()) != null){
                    sb.append(val);
                }
                bfr.close();
                mRespons = sb.toString();
                mRespons = URLDecoder.decode(mRespons,"UTF-8");
                DebugLog2.logDebug("HotelOrderNet->", mRespons);
                if (mRespons.equals("error")){
                    return null;
                }
                JSONArray array = new JSONArray(mRespons);
                // A reply like [{"Result":false}] falls through to return null; an object without
                // Result makes getBoolean throw JSONException, which also ends in null.
                if (array.getJSONObject(0).getBoolean("Result")){
                    return array.getJSONObject(0);
                }

            }
        }catch (IOException e){
            DebugLog2.logDebug("HotelOrderNet->", e.getMessage());
        }catch (JSONException e){
            DebugLog2.logDebug("HotelOrderNet->", e.getMessage());
        }finally {
            try {
                if (connection != null){
                    connection.disconnect();
                }
            }catch (Exception e){
                DebugLog2.logDebug("HotelOrderNet->", e.getMessage());
            }
        }
        return null;
    }


    /**
     * Places an order with the extra fields below plus a sign value sent unchanged; like
     * addOrderInZero it returns the first reply object only when Result is true.
     */
    public JSONObject addUbkOrder(String sdate,String  edate,String lastarrtime,String mobile,String contator,String hotelid,String roominfo,String restcard,String gender,String extendId,String fbt,String tc,String couponCode,String sign,String iCard,String xsCode,String qxx,boolean isHourRoom,String stime,String etime){
        String url = "https://a.hotelorders.example/HotelOrder";
        HttpURLConnection connection = null;
        try {
            // The log covers only some arguments; extendId, fbt, tc, couponCode, sign and iCard
            // are sent but not logged.
            DebugLog2.logDebug("addUbkOrder：", "sdate=" + sdate
                    + "&edate=" + edate
                    + "&lastarrtime=" + lastarrtime
                    + "&mobile=" + mobile
                    + "&contactor=" + contator
                    + "&hotelid=" + hotelid
                    + "&roominfo=" + roominfo
                    + "&restcard=" + restcard
                    + "&gender=" + gender
                    + "&xscode=" + xsCode
                    + "&qxx=" + qxx
                    + "&stime=" + stime
                    + "&etime=" + etime);
            URL mURL = new URL(url);
            connection = (HttpURLConnection)mURL.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(25000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("HotelOrder-Action", "addUbkOrder");
            connection.setRequestProperty("HotelOrder-Sdate", sdate);
            connection.setRequestProperty("HotelOrder-Edate", edate);
            connection.setRequestProperty("HotelOrder-Lastarrtime", lastarrtime);
            connection.setRequestProperty("HotelOrder-Mobile", mobile);
            connection.setRequestProperty("HotelOrder-Contactor", URLEncoder.encode(contator,"UTF-8"));
            connection.setRequestProperty("HotelOrder-Hotelid", hotelid);
            connection.setRequestProperty("HotelOrder-Roominfo", roominfo);
            connection.setRequestProperty("HotelOrder-Restcard", restcard);
            connection.setRequestProperty("HotelOrder-Gender", gender);
            // These headers have no HotelOrder- prefix, unlike those set above.
            connection.setRequestProperty("webfrom",extendId);
            connection.setRequestProperty("coupon", couponCode);
            connection.setRequestProperty("xscouponcode", xsCode);
            connection.setRequestProperty("iCard", iCard);
            connection.setRequestProperty("quxiaoxian", qxx);
            // Hour-room times are sent only when isHourRoom is true; otherwise stime and etime
            // appear only in the log.
            if (isHourRoom){
                connection.setRequestProperty("hourroomstime", stime);
                connection.setRequestProperty("hourroometime", etime);
            }
            // When the App flag is on, the fixed webfrom value replaces extendId set above, since
            // setRequestProperty overwrites an existing key; fbt, tc and the at header are sent
            // only in this case.
            if (App.openEmar){
                connection.setRequestProperty("webfrom", "12669633");
                connection.setRequestProperty("fbt", fbt);
                connection.setRequestProperty("tc", tc);
                connection.setRequestProperty("at", "android");
            }
            // Sent whether or not the optional headers above were added.
            connection.setRequestProperty("sign",sign);

            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                String mRespons;
                StringBuilder sb = new StringBuilder();
                BufferedReader bfr = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String val;
                while ((val = bfr.readLine()) != null){
                    sb.append(val);
                }
                bfr.close();
                mRespons = sb.toString();
                mRespons = URLDecoder.decode(mRespons,"UTF-8");
                DebugLog2.logDebug("HotelOrderNet->", mRespons);
                if (mRespons.equals("error")){
                    return null;
                }
                JSONArray array = new JSONArray(mRespons);
                // Same Result check as addOrderInZero: false or a missing field yields null.
                if (array.getJSONObject(0).getBoolean("Result")){
                    return array.getJSONObject(0);
                }


            }
        }catch (IOException e){
            DebugLog2.logDebug("HotelOrderNet->", e.getMessage());
        }catch (JSONException e){
            DebugLog2.logDebug("HotelOrderNet->", e.getMessage());
        }finally {
            try {
                if (connection != null){
                    connection.disconnect();
                }
            }catch (Exception e){
                DebugLog2.logDebug("HotelOrderNet->", e.getMessage());
            }
        }
        return null;
    }
}
