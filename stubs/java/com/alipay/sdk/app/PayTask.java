/*
 * Stand-in for the Alipay SDK's PayTask: paying an order through Alipay. No Alipay app or
 * server is here, so pay() answers unpaid, Alipay's user-cancel result
 * (resultStatus={6001};memo={用户中途取消};result={}), unless a test has set a paid answer with
 * setPaid(true): then resultStatus={9000}, with the order string and success="true" as the result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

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
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
