/*
 * Asks a remote endpoint to check a signature against its content. It sends both values as
 * URL-encoded request headers in a GET and reads the response body as an integer. The lazily
 * created shared instance opens and disconnects a separate connection on each call.
 */
package com.solravik.net;

import com.solravik.util.Utility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AlixCallBackNet {
    private static AlixCallBackNet instance;
    private static final String TAG = "AlixCallBackNet->";

    private static final String NET_URL = "https://api.travel.example//RSACallBack";

    public boolean cancel = false;

    private AlixCallBackNet() {
    }


    public synchronized static AlixCallBackNet getInstance() {
        if (instance == null) {
            instance = new AlixCallBackNet();
        }
        return instance;
    }


    /**
     * Returns the integer in the response body, or 1 when the status is not 200 or any step fails,
     * so a server reply of 1 and a failure look the same to the caller.
     */
    public int getCheckSign(String content, String sign) {
        int result = 1;
        BufferedInputStream bis = null;
        HttpURLConnection hc = null;
        try {
            URL url = new URL(NET_URL);
            hc = (HttpURLConnection) url.openConnection();
            hc.setRequestMethod("GET");
            hc.setConnectTimeout(25000);
            hc.setRequestProperty("Connection", "Keep-Alive");
            // UTF-8 URL-encoding keeps the header values to plain ASCII: a sign of "a b=" is sent
            // as "a+b%3D". A null sign or content makes encode throw NullPointerException, which
            // yields 1.
            hc.setRequestProperty("sign", URLEncoder.encode(sign, "UTF-8"));
            hc.setRequestProperty("content", URLEncoder.encode(content, "UTF-8"));

            hc.connect();
            if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String resultTemp = NetUtil.getInstance().getResult(bis, hc);
                // A body of "0" gives 0. Text that is not a plain integer, including one with
                // surrounding whitespace, throws NumberFormatException, which is caught and leaves
                // result at 1.
                result = Integer.parseInt(resultTemp);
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
            }
        }

        return result;
    }


}
