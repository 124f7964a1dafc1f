// Stand-in for the app's backend: paying an order online and the pass services of the
// confirmation screen. Each prepay request (parameters in request headers, as the booking form
// sends them; the header "sign" must be the MD5 the form computes) prices the stay like
// getOrderPriceAndComm, records the order as awaiting payment (Status 0, OrderStatus 2) and
// answers what the payment SDK needs:
//   RSATrade (getNewInfo)              Alipay: the order string and its RSA signature (SHA1withRSA,
//                                      base64) in <content>/<sign>; <is_success>F</is_success> on refusal
//   AlipayNotify                       Alipay's notice of a payment (the notify_url of the order
//                                      string): the order becomes paid
//   WeixinPay (getPrePaySolravik)      WeChat: the prepay answer as JSON (solravik_msg holds a refusal)
//   form05_6_2_Consume (getPrePay)     UnionPay: the trade number <tn> and the order id
// The amount to pay online is the deposit less the member's balance when the balance does not
// cover it (as the form shows it); the balance is taken when the payment arrives.
// HotelappAlipass (SendAli) and SamsungWallet (SendSam) keep a pass for a known order number:
// Alipass answers in the response header "success" (T/F), Samsung with {"ticketId":...}.
package com.solravik.stub.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

public final class PayApi {

	static final String NOTIFY_URL = "http://a.hotelapp.example/AlipayNotify";
	private static KeyPair rsa;

	private PayApi() {
	}

	public static void register(Router r) {
		r.on("/RSATrade", "getNewInfo", PayApi::alipay);
		r.on("/AlipayNotify", PayApi::alipayNotify);
		r.on("/WeixinPay", "getPrePaySolravik", PayApi::weixin);
		r.on("/form05_6_2_Consume", "getPrePay", PayApi::unionPay);
		r.on("/hotelapp_alipass/HotelappAlipass", "SendAli", PayApi::alipass);
		r.on("/SamsungWallet", "SendSam", PayApi::samsung);
	}

	/**
	 * Checks the sign, prices the stay and records the order awaiting payment; returns the order,
	 * or a map with Result false and an ErrorMsg.
	 */
	static Map<String, Object> prepay(Request req, Store store, String payType) {
		String hotelId = req.header("HotelId", ""), roominfo = req.header("Roominfo", ""), restcard = req.header("Restcard", "");
		String mobile = req.header("Mobile", ""), name = req.decodedHeader("Contactor", "");
		if (!OrderApi.md5(hotelId + roominfo + restcard + mobile + name + "SIGN_SALT").equals(req.header("sign", ""))) {
			return Store.obj("Result", false, "ErrorMsg", "签名错误");
		}
		String coupon = req.header("coupon", "").trim().isEmpty() ? req.header("xscouponcode", "") : req.header("coupon", "");
		String sdate = req.header("CheckInTime", "");
		Map<String, Object> q = OrderApi.quote(store, hotelId, roominfo, sdate, req.header("DepartureTime", ""), restcard, coupon,
				"1".equals(req.header("quxiaoxian", "").trim()));
		if (!Store.bool(q, "Result")) {
			return q;
		}
		int deposit = Store.integer(q, "Ysprice", 0);
		Map<String, Object> member = store.member(restcard);
		int funds = member == null ? 0 : Store.integer(member, "Funds", 0);
		int fundsUsed = funds < deposit ? funds : 0;
		Map<String, Object> o = OrderApi.record(store, q, sdate, restcard, name, req.header("Gender", "F"), mobile,
				req.header("Lastarrtime", "18"), false, payType);
		o.put("OrderStatus", 2);
		o.put("PayAmount", deposit - fundsUsed);
		o.put("FundsUsed", fundsUsed);
		if (req.header("hourroomstime") != null) {
			o.put("HourRoom_STime", req.header("hourroomstime") + ":00");
			o.put("HourRoom_ETime", req.header("hourroometime", "") + ":00");
		}
		return o;
	}

	static Reply alipay(Request req, Store store) {
		Map<String, Object> o = prepay(req, store, "alipay");
		if (!Store.bool(o, "Result")) {
			return Reply.text(Reply.encodeNonAscii("<alipay><is_success>F</is_success><error>" + Store.str(o, "ErrorMsg")
					+ "</error></alipay>"), "text/xml; charset=utf-8");
		}
		String content = "partner=\"2088000000000000\"&seller_id=\"pay@hotelbooking.example\"&out_trade_no=\"" + o.get("Orderid")
				+ "\"&subject=\"" + o.get("HotelName") + "\"&body=\"" + o.get("HotelRoom") + "\"&total_fee=\"" + o.get("PayAmount")
				+ "\"&notify_url=\"" + NOTIFY_URL + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		return Reply.text(Reply.encodeNonAscii("<alipay><is_success>T</is_success><content>" + content + "</content><sign>"
				+ sign(content) + "</sign></alipay>"), "text/xml; charset=utf-8");
	}

	/** Alipay's payment notice: out_trade_no, total_fee, trade_status; answers "success" or "fail". */
	static Reply alipayNotify(Request req, Store store) {
		Map<String, Object> o = store.find("orders", "Orderid", req.param("out_trade_no", ""));
		boolean ok = o != null && Store.integer(o, "Status", -1) == 0 && "TRADE_SUCCESS".equals(req.param("trade_status"))
				&& Store.str(o, "PayAmount").equals(req.param("total_fee", "").trim());
		if (ok) {
			paid(store, o);
		}
		return Reply.text(ok ? "success" : "fail", "text/plain; charset=utf-8");
	}

	/** An awaiting order is paid: the state, the prepaid part and the member's balance used. */
	static void paid(Store store, Map<String, Object> o) {
		int total = Store.integer(o, "Ddprice", 0), deposit = Store.integer(o, "PayAmount", 0) + Store.integer(o, "FundsUsed", 0);
		o.put("Status", 1);
		o.put("ProcStatus", 1);
		o.put("OrderStatus", 6);
		o.put("Ysprice", deposit);
		o.put("Ddprice", total - deposit);
		Map<String, Object> member = store.member(Store.str(o, "Restcard"));
		if (member != null && Store.integer(o, "FundsUsed", 0) > 0) {
			member.put("Funds", Store.integer(member, "Funds", 0) - Store.integer(o, "FundsUsed", 0));
		}
	}

	static Reply weixin(Request req, Store store) {
		Map<String, Object> o = prepay(req, store, "weixin");
		if (!Store.bool(o, "Result")) {
			return Reply.jsonEncoded(Store.obj("solravik_msg", Store.str(o, "ErrorMsg")));
		}
		String prepayId = "wx" + o.get("Orderid"), nonce = OrderApi.md5(prepayId).substring(0, 16);
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		String signApp = OrderApi.md5("appid=YOUR_WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
				+ prepayId + "&timestamp=" + time + "&key=SIGN_SALT").toUpperCase();
		return Reply.jsonEncoded(Store.obj("solravik_msg", "", "result_code", "SUCCESS", "return_msg", "OK", "order_id", o.get("Orderid"),
				"sign", OrderApi.md5(prepayId + "SIGN_SALT"), "appid", "YOUR_WX_APP_ID", "mch_id", "1900000109", "prepay_id", prepayId,
				"nonce_app", nonce, "time_app", time, "sign_app", signApp));
	}

	static Reply unionPay(Request req, Store store) {
		Map<String, Object> o = prepay(req, store, "unionpay");
		if (!Store.bool(o, "Result")) {
			return Reply.text(Reply.encodeNonAscii("<upop><tn></tn><rsp_msg>" + Store.str(o, "ErrorMsg") + "</rsp_msg></upop>"),
					"text/xml; charset=utf-8");
		}
		String tn = Store.str(o, "Orderid").substring(1) + String.format("%07d", Store.integer(o, "PayAmount", 0));
		o.put("TradeNo", tn);
		return Reply.text("<upop><tn>" + tn + "</tn><req_msg>ok</req_msg><rsp_msg>ok</rsp_msg><order_id>" + o.get("Orderid")
				+ "</order_id></upop>", "text/xml; charset=utf-8");
	}

	/** A pass for an order the server knows, with the fields sent (URL-encoded ones decoded). */
	static Map<String, Object> pass(Request req, Store store, String prefix, String type, String... names) {
		Map<String, Object> o = store.find("orders", "Orderid", req.header(prefix + "solravikOrderNo", ""));
		if (o == null || !Store.str(o, "Mobile").equals(req.header(prefix + "userPhone", ""))) {
			return null;
		}
		Map<String, Object> p = Store.obj("Type", type, "Id", store.nextId(type.substring(0, 1).toUpperCase()));
		for (String n : names) {
			p.put(n, req.decodedHeader(prefix + n, ""));
		}
		store.list("passes").add(p);
		return p;
	}

	static Reply alipass(Request req, Store store) {
		Map<String, Object> p = pass(req, store, "SendAli-", "alipass", "title", "startDate", "endDate", "roomNum", "roomType",
				"ysPrice", "ytPrice", "totalPrice", "hotelAddress", "solravikOrderNo", "limitTime", "userName", "userSex", "userPhone");
		return Reply.empty().header("success", p == null ? "F" : "T");
	}

	static Reply samsung(Request req, Store store) {
		Map<String, Object> p = pass(req, store, "SendSam-", "samsung", "title", "startDate", "endDate", "roomNum", "roomType",
				"ysPrice", "ytPrice", "totalPrice", "hotelAddress", "solravikOrderNo", "limitTime", "userName", "userSex", "userPhone");
		return Reply.jsonEncoded(p == null ? Store.obj("ErrorMsg", "订单不存在") : Store.obj("ticketId", p.get("Id")));
	}

	/** The server's RSA signature (SHA1withRSA, base64) of an order string. */
	static synchronized String sign(String content) {
		try {
			if (rsa == null) {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(1024);
				rsa = g.generateKeyPair();
			}
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(rsa.getPrivate());
			s.update(content.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(s.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
