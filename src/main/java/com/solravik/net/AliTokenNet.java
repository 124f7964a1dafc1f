/*
 * Exchanges an authorization code for token data. The one shared instance sends the code as a
 * request header in a GET to a fixed endpoint and parses the response body as a JSON object. A
 * non-200 status or any exception yields null, and exceptions are logged through Utility.
 */
package com.solravik.net;

import com.solravik.util.Utility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AliTokenNet {

    private static AliTokenNet instance;
    private static final String TAG = "AliTokenNet->";

    private static final String NET_URL = "http://api.travel.example/GetAlipayToken";



    private AliTokenNet() {

    }


    public synchronized static AliTokenNet getInstance() {
        if (instance == null) {
            instance = new AliTokenNet();
        }
        return instance;
    }


    public JSONObject getAliData(String authCode) {
        BufferedInputStream bis = null;
        JSONObject aliToken = null;
        // Kept local, unlike the field in AliPassNet, so each call owns and disconnects its own
        // connection.
        HttpURLConnection hc = null;
        try {

            URL url = new URL(NET_URL);
            hc = (HttpURLConnection) url.openConnection();

            hc.setRequestMethod("GET");
            hc.setConnectTimeout(25000);
            hc.setRequestProperty("Connection", "Keep-Alive");
            hc.setRequestProperty("AlipayToken-Action", "getToken");
            hc.setRequestProperty("GetToken-authCode", authCode);

            hc.connect();

            if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String resultTemp = NetUtil.getInstance().getResult(bis, hc);
                // A body that is not valid JSON makes this constructor throw JSONException, an
                // unchecked exception caught by the generic catch, so null is returned.
                aliToken = new JSONObject(resultTemp);
            }
        } catch (IOException e) {
            Utility.log(TAG, e.getMessage());
        } catch (Exception e) {
            Utility.log(TAG, e.getMessage());
        } finally {


            try {
                if (hc != null) {
                    hc.disconnect();
                }
            } catch (Exception ignored) {
                Utility.log(TAG, ignored.getMessage());
            }
        }

        return aliToken;
    }
}
