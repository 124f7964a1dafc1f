// Stand-in for the app's backend: the member's orders and reviews. users.asmx/GetUserOrders lists a
// member's orders (restcard) in one state tab (status: 0 all, else the state the app shows for the
// order, see shownState), newest first, a page at a time (pageIndex from 1, pageSize). On the
// UserMember header API: nonMemberGetOrderInfo finds an order by its number and the guest's mobile;
// AddComment reviews a stayed order that may still be reviewed: the comment joins the hotel's
// comments, the order becomes 已评价 (OrderStatus 8) and the member gets the order's CommentBonus.
package com.solravik.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UserOrderApi {

	private UserOrderApi() {
	}

	public static void register(Router r) {
		r.asmx("GetUserOrders", UserOrderApi::orders);
		r.on("/UserMember", "nonMemberGetOrderInfo", UserOrderApi::nonMemberOrder);
		r.on("/UserMember", "AddComment", UserOrderApi::addComment);
	}

	/**
	 * The state the app shows for an order (OrderAdapter, OrderDetailsActivity): OrderStatus 4, 5, 6,
	 * 7, 8 or -1 when set; else from Status: 1 is 4 (confirmed) or 5 (to confirm) by ProcStatus, 0 and
	 * 2 are 2 (to pay), any other is -1 (cancelled).
	 */
	static int shownState(Map<String, Object> o) {
		int os = Store.integer(o, "OrderStatus", 0);
		if (os == 4 || os == 5 || os == 6 || os == 7 || os == 8 || os == -1) {
			return os;
		}
		int s = Store.integer(o, "Status", -1), p = Store.integer(o, "ProcStatus", 0);
		if (s == 1) {
			return p == 1 || p == 2 || p == 4 || p == 5 || p == 6 || p == 36 ? 4 : 5;
		}
		return s == 0 || s == 2 ? 2 : -1;
	}

	/** The order as the app reads it (private fields left out). */
	static Map<String, Object> shown(Map<String, Object> o) {
		Map<String, Object> out = Store.obj();
		out.putAll(o);
		out.remove("Restcard");
		out.remove("PayType");
		out.remove("CouponCode");
		out.remove("RoomCode");
		return out;
	}

	static Reply orders(Request req, Store store) {
		List<Object> out = new ArrayList<>();
		String card = req.param("restcard", "").trim();
		if (store.member(card) != null) {
			int status = req.intParam("status", 0);
			List<Map<String, Object>> mine = new ArrayList<>();
			for (Map<String, Object> o : store.findAll("orders", "Restcard", card)) {
				if (status == 0 || shownState(o) == status) {
					mine.add(o);
				}
			}
			mine.sort((a, b) -> Store.str(b, "Idate").compareTo(Store.str(a, "Idate")));
			int size = Math.max(1, req.intParam("pageSize", 20)), page = Math.max(1, req.intParam("pageIndex", 1));
			for (Map<String, Object> o : mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size))) {
				out.add(shown(o));
			}
		}
		return Reply.jsonEncoded(out);
	}

	static Reply nonMemberOrder(Request req, Store store) {
		Map<String, Object> o = store.find("orders", "Orderid", req.header("NonMemberGetOrderInfo-Orderid", "").trim());
		if (o == null || !Store.str(o, "Mobile").equals(req.header("NonMemberGetOrderInfo-Mobile", "").trim())) {
			return Reply.jsonEncoded(Store.arr("Result", false, "ErrorMsg", "订单不存在"));
		}
		return Reply.jsonEncoded(List.of(shown(o)));
	}

	/**
	 * Result false when the order is unknown or may not be reviewed (not stayed, or reviewed already).
	 * A recommendation scores 10, none 5 (the hotel's score is the mean of its comments' scores).
	 */
	static Reply addComment(Request req, Store store) {
		Map<String, Object> o = store.find("orders", "Orderid", req.header("AddComment-Orderid", "").trim());
		if (o == null || Store.integer(o, "IsCanComment", 0) != 1) {
			return Reply.jsonEncoded(Store.arr("Result", false));
		}
		boolean tj = "1".equals(req.header("AddComment-Istj", "").trim());
		String name = Store.str(o, "Contactor");
		name = name.isEmpty() ? "匿名用户" : name.substring(0, 1) + ("M".equals(Store.str(o, "Gender")) ? "先生" : "女士");
		Map<String, Object> h = store.hotel(Store.str(o, "Hotelid"));
		if (h != null) {
			Store.items(h, "Comments").add(0, Store.obj("CommentName", name, "CommentDate", Store.today(),
					"CommentTitle", o.get("HotelRoom"), "CommentContent", req.decodedHeader("AddComment-Content", ""),
					"Score", tj ? 10 : 5, "IsTj", tj ? "推荐" : "不推荐", "Orderid", o.get("Orderid")));
		}
		o.put("IsCanComment", 0);
		o.put("OrderStatus", 8);
		Map<String, Object> m = store.member(Store.str(o, "Restcard"));
		int bonus = Store.integer(o, "CommentBonus", 0);
		if (m != null && bonus > 0) {
			int funds = Store.integer(m, "Funds", 0) + bonus;
			m.put("Funds", funds);
			Store.items(Store.map(m, "Records"), "Funds").add(0, Store.obj("Summary", "点评奖励", "OrderId", o.get("Orderid"),
					"Idate", Store.today(), "FSAmount", String.valueOf(bonus), "YXAmount", String.valueOf(funds)));
		}
		return Reply.jsonEncoded(Store.arr("Result", true));
	}
}
