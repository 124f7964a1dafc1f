/*
 * Sends the fields of a pass record to a remote service over HTTP. One lazily created instance
 * offers two sendAli overloads. One takes a SolravikAlipass object and the other takes the same
 * nineteen values as strings. Both issue a GET to a fixed URL that carries every value as a
 * request header, with no body. On HTTP 200 the object overload returns the success response
 * header, while the string overload returns the body read through NetUtil. Exceptions are logged
 * through Utility, and a non-200 status, an exception or a cleanup failure gives null.
 */
package com.solravik.net;

import com.solravik.pojo.SolravikAlipass;
import com.solravik.util.Utility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AliPassNet {
    /**
     * Created on the first getInstance call; the constructor is private, so this is the only
     * instance the class hands out.
     */
    private static AliPassNet instance;
    private static final String TAG = "AliPassNet->";

    private static final String NET_URL = "https://pass.travel.example/hotel_alipass/HotelAlipass";

    /**
     * Holds the connection of the latest sendAli call from either overload; each call reassigns it
     * before use and disconnects it in its finally block, so no call relies on what an earlier one
     * left here.
     */
    private HttpURLConnection hc = null;


    private AliPassNet() {
    }


    /**
     * Synchronized so two threads calling at once cannot both see null and build separate
     * instances.
     */
    public synchronized static AliPassNet getInstance() {
        if (instance == null) {
            instance = new AliPassNet();
        }
        return instance;
    }

    /**
     * Returns the value of the success response header, or null when the status is not 200 or any
     * step fails. qa must not be null: its first getter would throw NullPointerException, which
     * the generic catch logs before null is returned.
     */
    public String sendAli(SolravikAlipass qa){
        String result = null;
        BufferedInputStream bis = null;
        try {
            URL url = new URL(NET_URL);
            hc = (HttpURLConnection) url.openConnection();
            hc.setRequestMethod("GET");
            // 25000 ms, that is 25 seconds, bounds only the time to open the connection, not the
            // wait for the response.
            hc.setConnectTimeout(25000);
            hc.setRequestProperty("Connection", "Keep-Alive");
            hc.setRequestProperty("SolravikAlipass-Action", "SendAli");
            hc.setRequestProperty("SendAli-description", qa.getDescription());
            hc.setRequestProperty("SendAli-title", qa.getTitle());
            hc.setRequestProperty("SendAli-startDate", qa.getStartDate());
            hc.setRequestProperty("SendAli-endDate", qa.getEndDate());
            hc.setRequestProperty("SendAli-logoText", qa.getLogoText());
            hc.setRequestProperty("SendAli-roomNum", qa.getRoomNum());
            hc.setRequestProperty("SendAli-roomType", qa.getRoomType());
            hc.setRequestProperty("SendAli-ysPrice", qa.getYsPrice());
            hc.setRequestProperty("SendAli-ytPrice", qa.getYtPrice());
            hc.setRequestProperty("SendAli-totalPrice", qa.getTotalPrice());
            hc.setRequestProperty("SendAli-hotelAddress", qa.getHotelAddress());
            hc.setRequestProperty("SendAli-hotelTel", qa.getHotelTel());
            hc.setRequestProperty("SendAli-solravikOrderNo", qa.getSolravikOrderNo());
            hc.setRequestProperty("SendAli-limitTime", qa.getLimitTime());
            hc.setRequestProperty("SendAli-userName", qa.getUserName());
            hc.setRequestProperty("SendAli-userSex", qa.getUserSex());
            hc.setRequestProperty("SendAli-userPhone", qa.getUserPhone());
            hc.setRequestProperty("SendAli-aliUserId", qa.getAliUserId());
            hc.setRequestProperty("SendAli-outTradeNo", qa.getOut_trade_no());

            // Every header must be set before this point, because setting a request property on an
            // open connection throws IllegalStateException.
            hc.connect();
            if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // If the response has no success header, getHeaderField returns null and the
                // toString call below throws NullPointerException; the generic catch logs it and
                // result stays null.
                result = hc.getHeaderField("success");
                Utility.system(TAG, result.toString());
            }
        } catch (IOException e) {
            Utility.log(TAG, e.getMessage());
        } catch (Exception e) {
            Utility.log(TAG, e.getMessage());
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (hc != null) {
                    hc.disconnect();
                }
            } catch (Exception ignored) {
                Utility.log(TAG, ignored.getMessage());
                // A failure while closing or disconnecting discards even a result already read, so
                // the caller sees null.
                result = null;
            }
        }
        return result;
    }


    /**
     * Sends the same request as the object overload, with each field passed in directly, but on
     * 200 the result is the response body rather than a header.
     */
    public String sendAli(String description, String title, String startDate, String endDate, String logoText,
                          String roomNum, String roomType, String ysPrice, String ytPrice, String totalPrice,
                          String hotelAddress, String hotelTel, String solravikOrderNo, String limitTime,
                          String userName, String userSex, String userPhone, String aliUserId, String out_trade_no) {
        String result = null;
        BufferedInputStream bis = null;
        try {
            URL url = new URL(NET_URL);
            hc = (HttpURLConnection) url.openConnection();
            hc.setRequestMethod("GET");
            hc.setConnectTimeout(25000);
            hc.setRequestProperty("Connection", "Keep-Alive");
            hc.setRequestProperty("SolravikAlipass-Action", "SendAli");
            hc.setRequestProperty("SendAli-description", description);
            hc.setRequestProperty("SendAli-title", title);
            hc.setRequestProperty("SendAli-startDate", startDate);
            hc.setRequestProperty("SendAli-endDate", endDate);
            hc.setRequestProperty("SendAli-logoText", logoText);
            hc.setRequestProperty("SendAli-roomNum", roomNum);
            hc.setRequestProperty("SendAli-roomType", roomType);
            hc.setRequestProperty("SendAli-ysPrice", ysPrice);
            hc.setRequestProperty("SendAli-ytPrice", ytPrice);
            hc.setRequestProperty("SendAli-totalPrice", totalPrice);
            hc.setRequestProperty("SendAli-hotelAddress", hotelAddress);
            hc.setRequestProperty("SendAli-hotelTel", hotelTel);
            hc.setRequestProperty("SendAli-solravikOrderNo", solravikOrderNo);
            hc.setRequestProperty("SendAli-limitTime", limitTime);
            hc.setRequestProperty("SendAli-userName", userName);
            hc.setRequestProperty("SendAli-userSex", userSex);
            hc.setRequestProperty("SendAli-userPhone", userPhone);
            hc.setRequestProperty("SendAli-aliUserId", aliUserId);
            hc.setRequestProperty("SendAli-outTradeNo", out_trade_no);

            hc.connect();
            if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // If NetUtil yields null here, the toString call below throws, the exception is
                // caught and logged, and null is returned.
                result = NetUtil.getInstance().getResult(bis, hc);
                Utility.system(TAG, result.toString());
            }
        } catch (IOException e) {
            Utility.log(TAG, e.getMessage());
        } catch (Exception e) {
            Utility.log(TAG, e.getMessage());
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (hc != null) {
                    hc.disconnect();
                }
            } catch (Exception ignored) {
                Utility.log(TAG, ignored.getMessage());
                // As in the other overload, a failure during cleanup turns the result into null.
                result = null;
            }
        }
        return result;
    }


}
