// Stand-in for the app's backend: booking. On the HotelOrder header API (operation in
// "HotelOrder-Action", answered as a one-element JSON array, URL-encoded): getOrderPriceAndComm
// prices a stay, addOrderInZero books it to be paid at the hotel, addUbkOrder books it paid from the
// member's balance (sign checked). The coupon lists GetUserCanUseCouponCode and GetUserCouponCode
// answer from the member's coupons. Other areas can price and record orders through quote() and
// record().
//
// Price: room price × rooms × nights (RoomYSTotalPrice), less a usable coupon (CouponPrice), plus the
// cancellation insurance when asked (10 per room and night) = Total. The deposit paid online (Ysprice)
// is the first night of all rooms less the coupon plus the insurance; the rest (Ytprice) is paid at
// the hotel. A coupon is usable when it exists, is unused, not expired, its UseLimit is not above the
// room total, and it belongs to the member (or to nobody). The room's Comm and urpOrderAmount (per
// room and night, absent 0) and IsTJRoom (absent false) are answered for the stay.
package com.solravik.stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class OrderApi {

	static final int INSURANCE_PER_ROOM_NIGHT = 10;

	private OrderApi() {
	}

	public static void register(Router r) {
		r.on("/HotelOrder", "getOrderPriceAndComm", OrderApi::price);
		r.on("/HotelOrder", "addOrderInZero", OrderApi::addOrderInZero);
		r.on("/HotelOrder", "addUbkOrder", OrderApi::addUbkOrder);
		r.asmx("GetUserCanUseCouponCode", OrderApi::usableCoupons);
		r.asmx("GetUserCouponCode", OrderApi::coupons);
	}

	// ---------------------------------------------------------------- pricing

	/**
	 * The price of a stay as getOrderPriceAndComm answers it, or a map with Result false and an
	 * ErrorMsg. roominfo is "RoomCode||rooms"; coupon codes may be empty.
	 */
	public static Map<String, Object> quote(Store store, String hotelId, String roominfo, String sdate, String edate,
			String restcard, String coupon, boolean insurance) {
		Map<String, Object> h = store.hotel(hotelId == null ? "" : hotelId.trim());
		String[] ri = (roominfo == null ? "" : roominfo).split("\\|\\|");
		Map<String, Object> room = h == null ? null : Store.room(h, ri[0].trim());
		if (room == null) {
			return Store.obj("Result", false, "ErrorMsg", "房型不存在");
		}
		int rooms = 1;
		try {
			rooms = Math.max(1, Integer.parseInt(ri.length > 1 ? ri[1].trim() : "1"));
		} catch (NumberFormatException e) {
			// "1" as the form starts with
		}
		boolean hourly = room.containsKey("Hours");
		LocalDate in = Store.date(sdate, LocalDate.now());
		int nights = hourly ? 1 : Store.nights(sdate, edate);
		int left = store.roomsLeft(h, room, in.toString(), hourly ? "" : in.plusDays(nights).toString());
		if (left < rooms) {
			return Store.obj("Result", false, "ErrorMsg", left == 0 ? "该房型已满房" : "该房型仅剩" + left + "间");
		}
		int price = Store.integer(room, "Price", 0);
		int roomTotal = price * rooms * nights;
		String couponMsg = "";
		int couponValue = 0;
		if (coupon != null && !coupon.trim().isEmpty()) {
			Map<String, Object> c = store.find("coupons", "CouponCode", coupon.trim());
			couponMsg = couponProblem(c, restcard, roomTotal);
			couponValue = couponMsg.isEmpty() ? Math.min(roomTotal, Store.integer(c, "CouponValue", 0)) : 0;
		}
		int insurancePrice = INSURANCE_PER_ROOM_NIGHT * rooms * nights;
		int total = roomTotal - couponValue + (insurance ? insurancePrice : 0);
		int deposit = Math.max(0, Math.min(total, price * rooms - couponValue + (insurance ? insurancePrice : 0)));
		Map<String, Object> member = store.member(restcard);
		List<Object> days = new ArrayList<>();
		for (int k = 0; k < nights; k++) {
			days.add(Store.obj("orderDate", in.plusDays(k).toString(), "detailDesc", "￥" + price + "×" + rooms + "间"));
		}
		Map<String, Object> q = Store.obj("Result", true, "ErrorMsg", couponMsg,
				"Ysprice", String.valueOf(deposit), "urpOrderAmount", Store.integer(room, "urpOrderAmount", 0) * rooms * nights,
				"Total", String.valueOf(total),
				"Ytprice", String.valueOf(total - deposit), "lastArrTime", hourly ? Store.str(room, "ETime") : "23",
				"ubAmount", member == null ? "" : Store.str(member, "Funds"), "Comm", Store.integer(room, "Comm", 0) * rooms * nights,
				"ReturnCash", Store.integer(h, "ReturnCash", 0) * rooms * nights, "Activity", Store.str(h, "Activity"),
				"IsTJRoom", Store.bool(room, "IsTJRoom"), "IsShowCancelInsurance", !hourly, "CancelInsurancePrice", insurancePrice,
				"OrderDesc", List.of(Store.obj("DescContent", hourly ? "钟点房预订后不可取消" : "入住当天18点前可免费取消",
						"DescIcon", "http://a.hotelbooking.example/img/icon/notice.png")),
				"RoomYSTotalPrice", roomTotal, "CouponPrice", couponValue, "OrderDateDetail", days);
		if (hourly) {
			int hours = Store.integer(room, "Hours", 1), from = Store.integer(room, "STime", 8), to = Store.integer(room, "ETime", 22);
			List<Object> slots = new ArrayList<>();
			for (int s = from; s + hours <= to; s++) {
				slots.add(Store.obj("StartHour", s, "EndHour", s + hours));
			}
			q.put("HourRoom_Hours", hours);
			q.put("HourRoom_STime", from + ":00");
			q.put("HourRoom_ETime", to + ":00");
			q.put("HourRoom_HourList", slots);
		}
		// kept for record(): not read by the app
		q.put("_hotel", h);
		q.put("_room", room);
		q.put("_rooms", rooms);
		q.put("_nights", nights);
		q.put("_coupon", couponValue > 0 ? coupon.trim() : "");
		q.put("_insurance", insurance ? insurancePrice : 0);
		return q;
	}

	/** Why a coupon can't be used ("" when it can). */
	static String couponProblem(Map<String, Object> c, String restcard, int roomTotal) {
		if (c == null) {
			return "优惠券不存在";
		}
		if (!Store.str(c, "Owner").isEmpty() && !Store.str(c, "Owner").equals(restcard)) {
			return "优惠券不属于当前会员";
		}
		if (status(c) == 1) {
			return "优惠券已使用";
		}
		if (status(c) == -1) {
			return "优惠券已过期";
		}
		if (Store.integer(c, "UseLimit", 0) > roomTotal) {
			return "订单满" + Store.integer(c, "UseLimit", 0) + "元可用";
		}
		return "";
	}

	/** 0 unused, 1 used, -1 expired. */
	static int status(Map<String, Object> c) {
		if (Store.bool(c, "Used")) {
			return 1;
		}
		LocalDate end = Store.date(Store.str(c, "EDate"), null);
		return end != null && end.isBefore(LocalDate.now()) ? -1 : 0;
	}

	/** Answer of getOrderPriceAndComm: the quote without its private fields. */
	static Reply price(Request req, Store store) {
		String coupon = req.header("HotelOrder-Youhuiquan", "");
		if (coupon.trim().isEmpty()) {
			coupon = req.header("HotelOrder-Xscouponcode", "");
		}
		Map<String, Object> q = quote(store, req.header("HotelOrder-Hotelid"), req.header("HotelOrder-Roominfo"),
				req.header("HotelOrder-Sdate"), req.header("HotelOrder-Edate"), req.header("HotelOrder-Restcard", ""),
				coupon, "1".equals(req.header("HotelOrder-Quxiaoxian", "").trim()));
		return Reply.jsonEncoded(List.of(visible(q)));
	}

	static Map<String, Object> visible(Map<String, Object> q) {
		Map<String, Object> out = Store.obj();
		for (Map.Entry<String, Object> e : q.entrySet()) {
			if (!e.getKey().startsWith("_")) {
				out.put(e.getKey(), e.getValue());
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- orders

	/**
	 * Records an order from a quote (Result true): the guest, the member card ("" for a guest), the
	 * prepaid amount and the state. A coupon used is marked used. Returns the order.
	 */
	public static Map<String, Object> record(Store store, Map<String, Object> q, String sdate, String restcard, String contactor,
			String gender, String mobile, String lastArrTime, boolean paid, String payType) {
		@SuppressWarnings("unchecked")
		Map<String, Object> h = (Map<String, Object>) q.get("_hotel");
		@SuppressWarnings("unchecked")
		Map<String, Object> room = (Map<String, Object>) q.get("_room");
		Map<String, Object> city = store.city(Store.str(h, "CityId"));
		LocalDate in = Store.date(sdate, LocalDate.now());
		int nights = Store.integer(q, "_nights", 1);
		boolean hourly = room.containsKey("Hours");
		int deposit = Store.integer(q, "Ysprice", 0), total = Store.integer(q, "Total", 0);
		Map<String, Object> o = Store.obj("Result", true, "Orderid", store.nextId("H"), "Restcard", restcard == null ? "" : restcard,
				"Hotelid", h.get("HotelId"), "HotelName", h.get("Hotelname"), "CityName", Store.str(city, "CityName"),
				"CityId", h.get("CityId"), "ProvinceId", h.get("ProvinceId"), "RoomCode", room.get("RoomCode"),
				"HotelRoom", room.get("RoomName"), "RoomCount", Store.integer(q, "_rooms", 1),
				"Sdate1", in.toString(), "Edate1", hourly ? in.toString() : in.plusDays(nights).toString(), "Days", String.valueOf(nights),
				"Contactor", contactor, "Gender", gender, "Mobile", mobile, "Lastarrtime", lastArrTime,
				"Status", paid ? 1 : 0, "ProcStatus", paid ? 1 : 0, "OrderStatus", paid ? 6 : 5, "IsCanComment", 0,
				"Ysprice", paid ? deposit : 0, "Ddprice", paid ? total - deposit : total,
				"RoomYSTotalPrice", q.get("RoomYSTotalPrice"), "YouhuiPrice", q.get("CouponPrice"), "InsurancePrice", q.get("_insurance"),
				"OrderDateDetail", q.get("OrderDateDetail"), "HotelTel", h.get("HotelTel"), "HotelAddress", h.get("Address"),
				"Idate", LocalDate.now() + " " + java.time.LocalTime.now().withNano(0), "HotelLogo", h.get("HotelBiglogo"),
				"CommentBonus", "5", "PayType", payType, "CouponCode", q.get("_coupon"));
		if (hourly) {
			o.put("IsHourRoomOrder", true);
			o.put("HourRoom_Hours", q.get("HourRoom_Hours"));
			o.put("HourRoom_STime", q.get("HourRoom_STime"));
			o.put("HourRoom_ETime", q.get("HourRoom_ETime"));
		}
		if (!Store.str(q, "_coupon").isEmpty()) {
			store.find("coupons", "CouponCode", q.get("_coupon")).put("Used", true);
		}
		store.list("orders").add(o);
		return o;
	}

	/** Booked now, paid at the hotel. */
	static Reply addOrderInZero(Request req, Store store) {
		Map<String, Object> q = quote(store, req.header("HotelOrder-Hotelid"), req.header("HotelOrder-Roominfo"),
				req.header("HotelOrder-Sdate"), req.header("HotelOrder-Edate"), req.header("HotelOrder-Restcard", ""), "", false);
		if (!Store.bool(q, "Result")) {
			return Reply.jsonEncoded(List.of(visible(q)));
		}
		Map<String, Object> o = record(store, q, req.header("HotelOrder-Sdate"), req.header("HotelOrder-Restcard", ""),
				req.decodedHeader("HotelOrder-Contactor", ""), req.header("HotelOrder-Gender", "F"), req.header("HotelOrder-Mobile", ""),
				req.header("HotelOrder-Lastarrtime", "18"), false, "hotel");
		return Reply.jsonEncoded(Store.arr("Result", true, "OrderId", o.get("Orderid"), "ErrorMsg", ""));
	}

	/** Booked and the deposit paid from the member's balance; the request's sign must match. */
	static Reply addUbkOrder(Request req, Store store) {
		String hotelId = req.header("HotelOrder-Hotelid", ""), roominfo = req.header("HotelOrder-Roominfo", "");
		String restcard = req.header("HotelOrder-Restcard", ""), mobile = req.header("HotelOrder-Mobile", "");
		String name = req.decodedHeader("HotelOrder-Contactor", "");
		if (!md5(hotelId + roominfo + restcard + mobile + name + "SIGN_SALT").equals(req.header("sign", ""))) {
			return Reply.jsonEncoded(Store.arr("Result", false, "ErrorMsg", "签名错误"));
		}
		Map<String, Object> member = store.member(restcard);
		if (member == null) {
			return Reply.jsonEncoded(Store.arr("Result", false, "ErrorMsg", "请先登录会员"));
		}
		String coupon = req.header("coupon", "");
		if (coupon.trim().isEmpty()) {
			coupon = req.header("xscouponcode", "");
		}
		Map<String, Object> q = quote(store, hotelId, roominfo, req.header("HotelOrder-Sdate"), req.header("HotelOrder-Edate"),
				restcard, coupon, "1".equals(req.header("quxiaoxian", "").trim()));
		if (!Store.bool(q, "Result")) {
			return Reply.jsonEncoded(List.of(visible(q)));
		}
		int deposit = Store.integer(q, "Ysprice", 0);
		int funds = Store.integer(member, "Funds", 0);
		if (funds < deposit) {
			return Reply.jsonEncoded(Store.arr("Result", false, "ErrorMsg", "余额不足"));
		}
		Map<String, Object> o = record(store, q, req.header("HotelOrder-Sdate"), restcard, name, req.header("HotelOrder-Gender", "F"),
				mobile, req.header("HotelOrder-Lastarrtime", "18"), true, "balance");
		member.put("Funds", funds - deposit);
		Store.items(Store.map(member, "Records"), "Funds").add(0, Store.obj("Summary", "订单支付", "OrderId", o.get("Orderid"),
				"Idate", Store.today(), "FSAmount", "-" + deposit, "YXAmount", String.valueOf(funds - deposit)));
		return Reply.jsonEncoded(Store.arr("Result", true, "OrderId", o.get("Orderid"), "ErrorMsg", ""));
	}

	// ---------------------------------------------------------------- coupons

	static Map<String, Object> couponRow(Map<String, Object> c) {
		return Store.obj("CouponCode", c.get("CouponCode"), "CouponValue", Store.str(c, "CouponValue"), "ActTitle", c.get("ActTitle"),
				"EDate", c.get("EDate"), "Remark", Store.str(c, "Remark"), "UseLimit", Store.integer(c, "UseLimit", 0),
				"CouponTypeRemark", c.get("CouponTypeRemark"), "Status", status(c));
	}

	/** The member's coupons (all states); RespCode 1 for an unknown card. */
	static Reply coupons(Request req, Store store) {
		String card = req.param("restCard", "");
		if (store.member(card) == null) {
			return Reply.json(Store.obj("RespCode", "1", "RespMsg", "请先登录", "UserCouponCodeModel", new ArrayList<>()));
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : store.findAll("coupons", "Owner", card)) {
			out.add(couponRow(c));
		}
		return Reply.json(Store.obj("RespCode", "0", "RespMsg", "", "UserCouponCodeModel", out));
	}

	/** The member's unused, unexpired coupons whose limit the order amount reaches. */
	static Reply usableCoupons(Request req, Store store) {
		String card = req.param("restCard", "");
		if (store.member(card) == null) {
			return Reply.json(Store.obj("RespCode", "1", "RespMsg", "请先登录", "UserCouponCodeModel", new ArrayList<>()));
		}
		int amount = req.intParam("orderAmount", Integer.MAX_VALUE);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : store.findAll("coupons", "Owner", card)) {
			if (status(c) == 0 && Store.integer(c, "UseLimit", 0) <= amount) {
				out.add(couponRow(c));
			}
		}
		return Reply.json(Store.obj("RespCode", "0", "RespMsg", "", "UserCouponCodeModel", out));
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
