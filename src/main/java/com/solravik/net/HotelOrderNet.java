/*
 * Sends hotel-order requests as HTTP GET calls to one fixed endpoint. Every argument travels in a
 * request header, and the server operation is chosen by the HotelOrder-Action header. Each public
 * method runs the same sequence: log the arguments, open a fresh connection, set headers, connect,
 * read the whole body, URL-decode it as UTF-8, then turn it into a JSON object or validated text.
 * A non-200 status, the literal body "error", an IOException or a JSONException all end as a null
 * return. The only shared state is the lazily created singleton, so the methods need no particular
 * call order.
 */
package com.solravik.net;

import com.solravik.App;
import com.solravik.util.Utility;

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

public class HotelOrderNet {
	/**
	 * Prefix for every log line written by this class.
	 */
	private static final String TAG = "HotelOrderNet->";
	/**
	 * All methods hit this single URL; they differ only in the action header and the other headers
	 * they send.
	 */
	private static final String NET_URL = "https://api.hotelbooking.example/HotelOrder";
	/**
	 * Created on first getInstance call and then reused; instances carry no other state.
	 */
	private static HotelOrderNet instance;

	private HotelOrderNet() {
	}

	/**
	 * Synchronized so that two threads making the first call at the same moment cannot each create
	 * an instance.
	 */
	public static synchronized HotelOrderNet getInstance() {
		if (instance == null) {
			instance = new HotelOrderNet();
		}
		return instance;

	}

	/**
	 * 取房间最终价格和佣金
	 */
	public JSONObject getOrderPriceAndComm(String sdate, String edate,
			String hotelid, String roominfo, String restcard, String youhuiquan,String CancelInsuranceCount) {

		// Stays null unless the server answers 200 with a JSON array whose first object has Result
		// set to true.
		JSONObject result = null;
		HttpURLConnection hc = null;

		try {
			// Builds a query-string-like text for logging only; the request itself sends the same
			// values as headers.
			Utility.log(
					"getOrderPriceAndComm：",
					"sdate=" + sdate + "&edate=" + edate + "&hotelid="
							+ hotelid + "&roominfo=" + roominfo + "&restcard="
							+ restcard + "&youhuiquan=" + youhuiquan
									+ "&qxx=" + CancelInsuranceCount);
			URL url = new URL(NET_URL);
			hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("GET");
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			// Only the connect phase is bounded, at 25000 ms; reading the response has no timeout
			// set here.
			hc.setConnectTimeout(25000);
			hc.setRequestProperty("Connection", "Keep-Alive");
			// Same action value as getOrderPriceAndCommXS, which differs only by adding a
			// coupon-code header.
			hc.setRequestProperty("HotelOrder-Action", "getOrderPriceAndComm");
			// Values are sent as raw header text without encoding, so they must already be
			// header-safe.
			hc.setRequestProperty("HotelOrder-Sdate", sdate);
			hc.setRequestProperty("HotelOrder-Edate", edate);
			hc.setRequestProperty("HotelOrder-Hotelid", hotelid);
			hc.setRequestProperty("HotelOrder-Roominfo", roominfo);
			hc.setRequestProperty("HotelOrder-Restcard", restcard);
			hc.setRequestProperty("HotelOrder-Youhuiquan", youhuiquan);
			hc.setRequestProperty("HotelOrder-Quxiaoxian", CancelInsuranceCount);
			hc.connect();
			// Sends the request if it has not gone out yet; any status other than 200 skips
			// reading and leaves result null.
			int responseCode = hc.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				StringBuilder sb = new StringBuilder();
				// Uses the platform default charset, and readLine drops line breaks, so a
				// multi-line body is joined without separators.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(hc.getInputStream()));
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();

				// The body arrives URL-encoded, so it is decoded before parsing; for example
				// "%5B%7B" becomes "[{", and any '+' becomes a space.
				String getData = URLDecoder.decode(sb.toString(), "UTF-8");
				Utility.system(TAG, getData);

				// The server reports failure with the literal text "error" instead of JSON.
				if (getData.equals("error")) {
					result = null;
				} else {
					// Only the first array element is examined: [{"Result":true,...}] returns that
					// object, [{"Result":false}] gives null, and an empty array or a missing
					// Result key throws JSONException, which is caught below.
					JSONArray job = new JSONArray(getData);
					if (job.getJSONObject(0).getBoolean("Result")) {
						result = job.getJSONObject(0);
					} else {
						result = null;
					}
				}
			}
		} catch (IOException e) {
			// Covers connect failures, timeouts and a malformed URL; only the message is logged,
			// and the caller just sees null.
			Utility.log(TAG, e.getMessage());
		} catch (JSONException e) {
			Utility.log(TAG, e.getMessage());
		} finally {
			// Runs on every path so the connection is always released; the inner try keeps a
			// failing disconnect from escaping the method.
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
	/**
	 * Places an order under the addOrderInZero action, using contact, arrival-time and gender
	 * headers. It applies the same rule as getOrderPriceAndComm: it returns the first object only
	 * when Result is true.
	 */
	public JSONObject addOrderInZero(String sdate, String edate,
			String lastarrtime, String mobile, String contactor, String hotelid,
			String roominfo, String restcard, String gender) {

		JSONObject result = null;
		HttpURLConnection hc = null;

		try {
			Utility.log(
					"addOrderInZero：",
					"sdate=" + sdate + "&edate=" + edate + "&lastarrtime="
							+ lastarrtime + "&mobile=" + mobile
							+ "&contactor=" + contactor + "&hotelid=" + hotelid
							+ "&roominfo=" + roominfo + "&restcard=" + restcard
							+ "&gender=" + gender);
			URL url = new URL(NET_URL);
			hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("GET");
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			hc.setConnectTimeout(25000);
			hc.setRequestProperty("Connection", "Keep-Alive");

			hc.setRequestProperty("HotelOrder-Action", "addOrderInZero");
			hc.setRequestProperty("HotelOrder-Sdate", sdate);
			hc.setRequestProperty("HotelOrder-Edate", edate);
			hc.setRequestProperty("HotelOrder-Lastarrtime", lastarrtime);
			hc.setRequestProperty("HotelOrder-Mobile", mobile);
			// The contact name is the only value URL-encoded as UTF-8, so non-ASCII names survive
			// as header text; a null contactor makes encode throw NullPointerException, which this
			// method does not catch.
			hc.setRequestProperty("HotelOrder-Contactor",
					URLEncoder.encode(contactor, "UTF-8"));
			hc.setRequestProperty("HotelOrder-Hotelid", hotelid);
			hc.setRequestProperty("HotelOrder-Roominfo", roominfo);
			hc.setRequestProperty("HotelOrder-Restcard", restcard);
			hc.setRequestProperty("HotelOrder-Gender", gender);

			hc.connect();
			int responseCode = hc.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(hc.getInputStream()));
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();

				String getData = URLDecoder.decode(sb.toString(), "UTF-8");
				Utility.log(TAG, getData);

				if (getData.equals("error")) {
					result = null;
				} else {
					// Same rule as the price query: an empty array or a missing Result key raises
					// JSONException and yields null.
					JSONArray job = new JSONArray(getData);
					if (job.getJSONObject(0).getBoolean("Result")) {
						result = job.getJSONObject(0);
					} else {
						result = null;
					}
				}
			}
		} catch (IOException e) {
			Utility.log(TAG, e.getMessage());
		} catch (JSONException e) {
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

	/**
	 * 提交酒店订单，返回服务器结果（不检查 Result）
	 */
	public JSONObject addUbkOrder(String sdate, String edate,
			String lastarrtime, String mobile, String contactor, String hotelid,
			String roominfo, String restcard, String gender, String webfrom,
			String fbt, String tc, String coupon, String sign, String iCard,String CancelInsuranceCount) {

		// Holds the server's first object whether it reports success or failure, so a non-null
		// value does not mean the order was accepted.
		JSONObject result = null;
		HttpURLConnection hc = null;

		try {
			Utility.log(
					"addUbkOrder：",
					"sdate=" + sdate + "&edate=" + edate + "&lastarrtime="
							+ lastarrtime + "&mobile=" + mobile
							+ "&contactor=" + contactor + "&hotelid=" + hotelid
							+ "&roominfo=" + roominfo + "&restcard=" + restcard
							+ "&sex=" + gender + "&coupon=" + coupon
									+ "&sign=" + sign + "&iCard=" + iCard + "&qxx=" + CancelInsuranceCount);

			URL url = new URL(NET_URL);
			hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("GET");
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			hc.setConnectTimeout(25000);
			hc.setRequestProperty("Connection", "Keep-Alive");

			hc.setRequestProperty("HotelOrder-Action", "addUbkOrder");
			hc.setRequestProperty("HotelOrder-Sdate", sdate);
			hc.setRequestProperty("HotelOrder-Edate", edate);
			hc.setRequestProperty("HotelOrder-Lastarrtime", lastarrtime);
			hc.setRequestProperty("HotelOrder-Mobile", mobile);
			hc.setRequestProperty("HotelOrder-Contactor",
					URLEncoder.encode(contactor, "UTF-8"));
			hc.setRequestProperty("HotelOrder-Hotelid", hotelid);
			hc.setRequestProperty("HotelOrder-Roominfo", roominfo);
			hc.setRequestProperty("HotelOrder-Restcard", restcard);
			hc.setRequestProperty("HotelOrder-Gender", gender);
			// These extra order headers carry no HotelOrder- prefix, unlike the core fields above.
			hc.setRequestProperty("webfrom", webfrom);
			hc.setRequestProperty("coupon", coupon);

			// With App.openEmar set, setRequestProperty replaces the webfrom header sent above, so
			// the fixed value wins over the argument; fbt, tc and at are sent only in this case.
			if (App.openEmar) {
				hc.setRequestProperty("webfrom", "YOUR_EMAR_WEBFROM_ID");
				hc.setRequestProperty("fbt", fbt);
				hc.setRequestProperty("tc", tc);
				hc.setRequestProperty("at", "android");
			}
			hc.setRequestProperty("sign", sign);
			hc.setRequestProperty("iCard", iCard);

			// The cancel-insurance count goes out here as the unprefixed "quxiaoxian" header,
			// while the price queries use "HotelOrder-Quxiaoxian".
			hc.setRequestProperty("quxiaoxian", CancelInsuranceCount);

			hc.connect();
			int responseCode = hc.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(hc.getInputStream()));
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();

				String getData = URLDecoder.decode(sb.toString(), "UTF-8");
				Utility.log(TAG, getData);

				if (getData.equals("error")) {
					result = null;
				} else {
					JSONArray job = new JSONArray(getData);
					// There is no Result check, so a response like [{"Result":false,...}] comes
					// back as that object.
					result = job.getJSONObject(0);
				}
			}
		} catch (IOException e) {
			Utility.log(TAG, e.getMessage());
		} catch (JSONException e) {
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

	/*
	 * 取房间最终价格和佣金（用于星赏优惠劵，不检查 Result）
	 */
	public JSONObject getOrderPriceAndCommXS(String sdate, String edate,
			String hotelid, String roominfo, String restcard,
			String youhuiquan, String xsCouponcode,String CancelInsuranceCount) {

		// Returns the first object even when Result is false, unlike getOrderPriceAndComm, so the
		// caller must read Result.
		JSONObject result = null;
		HttpURLConnection hc = null;

		try {
			// Log entries reuse the getOrderPriceAndComm label; only the extra xsCode field tells
			// them apart.
			Utility.log(
					"getOrderPriceAndComm：",
					"sdate=" + sdate + "&edate=" + edate + "&hotelid="
							+ hotelid + "&roominfo=" + roominfo + "&restcard="
							+ restcard + "&youhuiquan=" + youhuiquan
							+ "&xsCode=" + xsCouponcode + "&qxx=" + CancelInsuranceCount);
			URL url = new URL(NET_URL);
			hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("GET");
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			hc.setConnectTimeout(25000);
			hc.setRequestProperty("Connection", "Keep-Alive");
			hc.setRequestProperty("HotelOrder-Action", "getOrderPriceAndComm");
			hc.setRequestProperty("HotelOrder-Sdate", sdate);
			hc.setRequestProperty("HotelOrder-Edate", edate);
			hc.setRequestProperty("HotelOrder-Hotelid", hotelid);
			hc.setRequestProperty("HotelOrder-Roominfo", roominfo);
			hc.setRequestProperty("HotelOrder-Restcard", restcard);
			hc.setRequestProperty("HotelOrder-Youhuiquan", youhuiquan);
			// This coupon-code header is the only request difference from getOrderPriceAndComm.
			hc.setRequestProperty("HotelOrder-Xscouponcode", xsCouponcode);
			hc.setRequestProperty("HotelOrder-Quxiaoxian", CancelInsuranceCount);

			hc.connect();
			int responseCode = hc.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(hc.getInputStream()));
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();

				String getData = URLDecoder.decode(sb.toString(), "UTF-8");
				Utility.system(TAG, getData);

				if (getData.equals("error")) {
					result = null;
				} else {
					JSONArray job = new JSONArray(getData);
					result = job.getJSONObject(0);
				}
			}
		} catch (IOException e) {
			Utility.log(TAG, e.getMessage());
		} catch (JSONException e) {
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

	/*
	 * 提交酒店订单（用于星赏优惠劵）
	 */
	public JSONObject addUbkOrderXS(String sdate, String edate,
			String lastarrtime, String mobile, String contactor, String hotelid,
			String roominfo, String restcard, String gender, String webfrom,
			String fbt, String tc, String coupon, String sign, String iCard,
			String xscouponcode,String CancelInsuranceCount) {

		// Unlike addUbkOrder, this ends as null when the first object's Result is false.
		JSONObject result = null;
		HttpURLConnection hc = null;

		try {
			Utility.log(
					"addUbkOrder：",
					"sdate=" + sdate + "&edate=" + edate + "&lastarrtime="
							+ lastarrtime + "&mobile=" + mobile
							+ "&contactor=" + contactor + "&hotelid=" + hotelid
							+ "&roominfo=" + roominfo + "&restcard=" + restcard
							+ "&gender=" + gender + "&xscode=" + xscouponcode + "&qxx=" + CancelInsuranceCount);

			URL url = new URL(NET_URL);
			hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("GET");
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			hc.setConnectTimeout(25000);
			hc.setRequestProperty("Connection", "Keep-Alive");

			// Uses the same action as addUbkOrder; the server receives the additional xscouponcode
			// header.
			hc.setRequestProperty("HotelOrder-Action", "addUbkOrder");
			hc.setRequestProperty("HotelOrder-Sdate", sdate);
			hc.setRequestProperty("HotelOrder-Edate", edate);
			hc.setRequestProperty("HotelOrder-Lastarrtime", lastarrtime);
			hc.setRequestProperty("HotelOrder-Mobile", mobile);
			hc.setRequestProperty("HotelOrder-Contactor",
					URLEncoder.encode(contactor, "UTF-8"));
			hc.setRequestProperty("HotelOrder-Hotelid", hotelid);
			hc.setRequestProperty("HotelOrder-Roominfo", roominfo);
			hc.setRequestProperty("HotelOrder-Restcard", restcard);
			hc.setRequestProperty("HotelOrder-Gender", gender);
			hc.setRequestProperty("webfrom", webfrom);
			hc.setRequestProperty("coupon", coupon);
			hc.setRequestProperty("xscouponcode", xscouponcode);
			hc.setRequestProperty("iCard", iCard);
			hc.setRequestProperty("quxiaoxian", CancelInsuranceCount);

			// This runs after webfrom is set above, so when App.openEmar is true the fixed value
			// replaces the caller's webfrom.
			if (App.openEmar) {
				hc.setRequestProperty("webfrom", "YOUR_EMAR_WEBFROM_ID");
				hc.setRequestProperty("fbt", fbt);
				hc.setRequestProperty("tc", tc);
				hc.setRequestProperty("at", "android");
			}
			hc.setRequestProperty("sign", sign);

			hc.connect();
			int responseCode = hc.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(hc.getInputStream()));
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();

				String getData = URLDecoder.decode(sb.toString(), "UTF-8");
				Utility.log(TAG, getData);

				if (getData.equals("error")) {
					result = null;
				} else {
					JSONArray job = new JSONArray(getData);
					// A missing Result key throws JSONException and also yields null.
					if (job.getJSONObject(0).getBoolean("Result")) {
						result = job.getJSONObject(0);
					} else {
						result = null;
					}
				}
			}
		} catch (IOException e) {
			Utility.log(TAG, e.getMessage());
		} catch (JSONException e) {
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

	/**
	 * 查询用户可用的星赏优惠券，返回服务器的 JSON 文本
	 */
	public String getUserCanUseCouponCodeXS(String restCard, String userToken,
			String orderAmount) {

		// Holds the decoded response text itself, not a parsed object; callers parse it again.
		String result = null;
		HttpURLConnection hc = null;
		try {
			// The token is masked in the log text but sent in full in its header below.
			Utility.log(
					"getUserCanUseCouponCode：",
					"restCard=" + restCard + "&userToken=***"
							+ "&orderAmount=" + orderAmount);
			URL url = new URL(NET_URL);
			hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("GET");
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			hc.setConnectTimeout(25000);
			hc.setRequestProperty("Connection", "Keep-Alive");
			hc.setRequestProperty("HotelOrder-Action", "getUserCanUseCouponCode");
			hc.setRequestProperty("HotelOrder-restCard", restCard);
			// Header names here use lower-case suffixes, unlike the other actions.
			hc.setRequestProperty("HotelOrder-userToken",userToken);
			hc.setRequestProperty("HotelOrder-orderAmount", orderAmount);

			hc.connect();
			int responseCode = hc.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(hc.getInputStream()));
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();

				String getData = URLDecoder.decode(sb.toString(), "UTF-8");
				// Logs through Utility.system, as the price queries do; the order methods use
				// Utility.log.
				Utility.system(TAG, getData);

				if (getData.equals("error")) {
					result = null;
				} else {
					// the text is only returned if it parses as a JSON object
					new JSONObject(getData);
					result = getData;
				}
			}
		} catch (IOException e) {
			Utility.log(TAG, e.getMessage());
		} catch (JSONException e) {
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
		// Null when the request failed, the status was not 200, the body was "error", or the text
		// did not parse as a JSON object.
		return result;
	}

}
