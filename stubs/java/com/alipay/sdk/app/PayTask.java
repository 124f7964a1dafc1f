/*
 * Stand-in for the Alipay SDK's PayTask: paying an order through Alipay. No Alipay app or
 * server is here, so pay() answers unpaid, Alipay's user-cancel result
 * (resultStatus={6001};memo={用户中途取消};result={}), unless a test has set a paid answer with
 * setPaid(true): then, as Alipay does, it tells the merchant's notify_url of the payment
 * (out_trade_no, total_fee, trade_status=TRADE_SUCCESS) and answers resultStatus={9000} with the
 * order string followed by success="true", sign_type and sign as the result (the sign is the one
 * given: this stand-in holds no Alipay key).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayTask {

    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether later payments go through; false (the start) answers unpaid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public String pay(String orderInfo) {
        if (paid) {
            int s = orderInfo.indexOf("&sign=");
            String content = s < 0 ? orderInfo : orderInfo.substring(0, s);
            String sign = s < 0 ? "\"\"" : orderInfo.substring(s + 6).split("&")[0];
            notifyMerchant(content);
            return "resultStatus={9000};memo={处理成功};result={" + content + "&success=\"true\"&sign_type=\"RSA\"&sign=" + sign + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /** The order string's value of key (without its quotes), or "". */
    private static String value(String content, String key) {
        int s = content.indexOf(key + "=\"");
        return s < 0 ? "" : content.substring(s + key.length() + 2, content.indexOf('"', s + key.length() + 2));
    }

    private static void notifyMerchant(String content) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(value(content, "notify_url") + "?out_trade_no="
                    + URLEncoder.encode(value(content, "out_trade_no"), "UTF-8") + "&total_fee="
                    + URLEncoder.encode(value(content, "total_fee"), "UTF-8") + "&trade_status=TRADE_SUCCESS").openConnection();
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            // the notice is the merchant's affair; the payer's answer stays paid
        }
    }
}
