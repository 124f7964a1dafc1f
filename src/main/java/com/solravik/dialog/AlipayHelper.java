/*
 * Runs Alipay's PayTask.pay on a new thread, off the calling thread, and posts the raw result
 * string to the Handler with the given what code. It returns false without starting when payInfo,
 * callback or activity is null. An exception becomes a result string of the same shape, with
 * status 4000 and the exception message as memo, so the handler gets exactly one message per
 * started payment.
 */
package com.solravik.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.solravik.util.DebugLog2;

/**
 * 在后台线程调起支付宝支付，结果原文（resultStatus={..};memo={..};result={..}）通过 Handler 发回。
 */
public class AlipayHelper {

	/**
	 * @return 支付已开始为 true
	 */
	public boolean startPay(final String payInfo, final Handler callback, final int what, final Activity activity) {
		if (payInfo == null || callback == null || activity == null) {
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				String result;
				try {
					result = new PayTask(activity).pay(payInfo);
				} catch (Exception e) {
					DebugLog2.logDebug("AlipayHelper", e.toString());
					result = "resultStatus={4000};memo={" + e.getMessage() + "};result={}";
				}
				// The result string travels as msg.obj and is handled on the Handler's own thread.
				Message msg = callback.obtainMessage(what, result);
				callback.sendMessage(msg);
			}
		}.start();
		return true;
	}
}
