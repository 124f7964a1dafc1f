/*
 * Asks a fixed HTTPS endpoint for update and configuration data, carried entirely in response
 * headers, and copies it into static fields of App. On HTTP 200, a version header that differs
 * from App.version stores the new version, URL, force flag and tips, and makes update() return
 * true. The event, share, payment, coupon, ad and hot-list values are copied whether or not the
 * version changed. Text headers that may hold encoded content pass through decode.
 */
package com.solravik.net;

import com.solravik.App;
import com.solravik.pojo.UpdateInfo;
import com.solravik.util.Utility;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.io.UnsupportedEncodingException;

public class SolravikUpdateNet {
	private static final String TAG = "SolravikUpdateNet";
	private static final String NET_URL = "https://a.app-server.example/SolravikUpdate";
	private static SolravikUpdateNet instance;
	/**
	 * Kept as a field, so successive calls on the single instance reuse this slot.
	 */
	private HttpURLConnection hc = null;

	private SolravikUpdateNet() {
	}

	public synchronized static SolravikUpdateNet getInstance() {
		if (instance == null) {
			instance = new SolravikUpdateNet();
		}
		return instance;
	}

	/**
	 * Absent headers stay null instead of being passed to URLDecoder.
	 */
	private static String decode(String s) throws UnsupportedEncodingException {
		return s == null ? null : URLDecoder.decode(s, "UTF-8");
	}

	public boolean update() {
		boolean result = false;
		try {
			URL url = new URL(NET_URL);
			hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("GET");
			hc.setConnectTimeout(1000 * 25);
			hc.setRequestProperty("Connection", "Keep-Alive");
			hc.setRequestProperty("SolravikUpdate-Action", "update");
			hc.connect();
			if (hc.getResponseCode() == 200) {
				UpdateInfo info = new UpdateInfo();
				info.version = hc.getHeaderField("version");
				info.url = hc.getHeaderField("url");
				info.force = hc.getHeaderField("force");
				info.tips = decode(hc.getHeaderField("tips"));

				Utility.system("SolravikUpdateNet", "Version:" + App.version + "。" + info.toString());
				// Any difference counts, not just a newer value: a server version of 2.0 against a
				// local 2.1 still sets result to true.
				if (!info.version.equals(App.version)) {
					result = true;
					App.version = info.version;
					App.updateUrl = info.url;
					App.force = info.force;
					App.tips = info.tips;
				}
				App.myEvents = hc.getHeaderField("events");
				App.myEventsInfo = decode(hc.getHeaderField("eventsinfo"));
				App.myShareInfo = decode(hc.getHeaderField("shareinfo"));
				// The guard leaves the current App value in place when the header is absent, since
				// getHeaderFieldInt would otherwise return the default 0.
				if(hc.getHeaderField("payzerolimit")!=null){
					App.payZeroLimit = hc.getHeaderFieldInt("payzerolimit", 0);
				}
				if(hc.getHeaderField("iconshow")!=null){
					App.iconshow = hc.getHeaderFieldInt("iconshow", 0);
				}
				App.onDayPay = hc.getHeaderField("ondaypay");
				// Unguarded, unlike the two fields above, so an absent or non-numeric ondayhour
				// header resets App.onDayHour to 18.
				App.onDayHour = hc.getHeaderFieldInt("ondayhour", 18);
				App.openCoupon = hc.getHeaderField("opencoupon");
				App.adImgIndex = hc.getHeaderField("adimg");
				App.adUrlIndex = hc.getHeaderField("adurl");
				App.hotelAd = hc.getHeaderField("hotelad");
				App.hottitle = decode(hc.getHeaderField("hottitle"));
				App.hotjson = decode(hc.getHeaderField("hotjson"));
			} else {
				result = false;
			}

		} catch (Exception e) {
			Utility.log(TAG, e.getMessage());
		} finally {
			try {
				if (hc != null) {
					hc.disconnect();
				}
			} catch (Exception e) {
				Utility.log(TAG, e.getMessage());
			}
		}

		return result;
	}
}
