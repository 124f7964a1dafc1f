// Stand-in for the app's backend: member log-in and favourites. On the UserMember header API
// (parameters in request headers, operation in "UserMember-Action"): userlogin (account = mobile or
// card, checked against the stored password; the reply carries the profile and the user token) and
// loginThirdPart (an Alipay user id finds its member, or a new member is made; the same reply as
// userlogin); GetAlipayToken (an access token for an auth code); and the favourites requests
// AddUserColl, DelUserColl, IsUserCollHotel and GetUserCollHotel (restcard, hotelid).
package com.solravik.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MemberApi {

	private MemberApi() {
	}

	public static void register(Router r) {
		r.on("/UserMember", "userlogin", MemberApi::login);
		r.on("/UserMember", "loginThirdPart", MemberApi::loginThirdPart);
		r.on("/GetAlipayToken", MemberApi::alipayToken);
		r.asmx("AddUserColl", MemberApi::addFavourite);
		r.asmx("DelUserColl", MemberApi::deleteFavourite);
		r.asmx("IsUserCollHotel", MemberApi::isFavourite);
		r.asmx("GetUserCollHotel", MemberApi::favourites);
	}

	/** A member by mobile number or card number, or null. */
	static Map<String, Object> byAccount(Store store, String account) {
		if (account == null || account.isEmpty()) {
			return null;
		}
		Map<String, Object> m = store.find("members", "Mobile", account);
		return m != null ? m : store.member(account);
	}

	/** A new member with the next free card number. */
	static Map<String, Object> newMember(Store store, String mobile, String password) {
		int last = 800000;
		for (Map<String, Object> m : store.list("members")) {
			last = Math.max(last, Store.integer(m, "Restcard", 0));
		}
		Map<String, Object> m = Store.obj("Restcard", String.valueOf(last + 1), "Mobile", mobile, "Pwd", password,
				"MemberName", "", "Male", "F", "Email", "", "UserToken", "token" + (last + 1), "AlipayUserId", "",
				"Funds", 0, "Bonus", 0, "RedPacket", 0, "Favourites", new ArrayList<Object>(), "SignIns", new ArrayList<Object>(),
				"BankNames", Store.copy(store.list("members").isEmpty() ? new ArrayList<Object>() : store.list("members").get(0).get("BankNames")),
				"Records", Store.obj("Bonus", new ArrayList<Object>(), "Funds", new ArrayList<Object>(), "RedPacket", new ArrayList<Object>(),
						"Withdrawals", new ArrayList<Object>()));
		store.list("members").add(m);
		return m;
	}

	static Reply login(Request req, Store store) {
		String account = req.decodedHeader("Userlogin-Account", "").trim();
		String pwd = req.decodedHeader("Userlogin-Pwd", "");
		Map<String, Object> m = byAccount(store, account);
		if (m == null || !Store.str(m, "Pwd").equals(pwd)) {
			return Reply.jsonEncoded(Store.arr("Result", false, "ErrorCode", m == null ? "0022" : "0033",
					"ErrorMsg", m == null ? "账号不存在" : "密码错误"));
		}
		return loggedIn(m);
	}

	/** A login's answer: the member's profile and user token. */
	static Reply loggedIn(Map<String, Object> m) {
		return Reply.jsonEncoded(Store.arr("Result", true, "Restcard", m.get("Restcard"), "Mobile", m.get("Mobile"),
				"Pwd", m.get("Pwd"), "Male", m.get("Male"), "Email", m.get("Email"), "UserToken", m.get("UserToken"),
				"ErrorMsg", ""));
	}

	static Reply loginThirdPart(Request req, Store store) {
		String type = req.decodedHeader("LoginThirdPart-Type", "");
		String openId = req.decodedHeader("LoginThirdPart-OpenId", "").trim();
		String account = req.decodedHeader("LoginThirdPart-Account", "").trim();
		if (!"alipay".equals(type) || openId.isEmpty()) {
			return Reply.jsonEncoded(Store.arr("Result", false, "ErrorMsg", "不支持的登录方式"));
		}
		Map<String, Object> m = store.find("members", "AlipayUserId", openId);
		if (m == null) {
			m = byAccount(store, account);
			if (m == null) {
				m = newMember(store, account, "");
			}
			m.put("AlipayUserId", openId);
		}
		return loggedIn(m);
	}

	/** An access token for an auth code (the same code gets the same token while the server runs). */
	static Reply alipayToken(Request req, Store store) {
		String code = req.header("GetToken-authCode", "").trim();
		if (code.isEmpty()) {
			return Reply.jsonEncoded(Store.obj("error_response", Store.obj("code", "40002", "msg", "invalid auth_code")));
		}
		Map<String, Object> tokens = Store.map(store.root(), "_alipayTokens");
		if (!tokens.containsKey(code)) {
			tokens.put(code, "tok" + String.format("%08x", code.hashCode()) + tokens.size());
		}
		return Reply.jsonEncoded(Store.obj("alipay_system_oauth_token_response",
				Store.obj("access_token", tokens.get(code), "expires_in", 3600)));
	}

	// ---------------------------------------------------------------- favourites

	static Reply addFavourite(Request req, Store store) {
		Map<String, Object> m = store.member(req.param("restcard", ""));
		Map<String, Object> h = store.hotel(req.param("hotelid", "").trim());
		if (m == null || h == null) {
			return Reply.json(Store.arr("Result", 0, "ErrMsg", m == null ? "请先登录再收藏酒店" : "酒店不存在"));
		}
		List<Object> fav = Store.items(m, "Favourites");
		if (fav.contains(Store.str(h, "HotelId"))) {
			return Reply.json(Store.arr("Result", 0, "ErrMsg", "已收藏过该酒店"));
		}
		fav.add(0, Store.str(h, "HotelId"));
		return Reply.json(Store.arr("Result", 1, "ErrMsg", "收藏成功"));
	}

	static Reply deleteFavourite(Request req, Store store) {
		Map<String, Object> m = store.member(req.param("restcard", ""));
		if (m == null) {
			return Reply.json(Store.arr("Result", 0, "ErrMsg", "请先登录"));
		}
		boolean removed = Store.items(m, "Favourites").remove(req.param("hotelid", "").trim());
		return Reply.json(Store.arr("Result", removed ? 1 : 0, "ErrMsg", removed ? "已取消收藏" : "未收藏该酒店"));
	}

	static Reply isFavourite(Request req, Store store) {
		Map<String, Object> m = store.member(req.param("restcard", ""));
		boolean yes = m != null && Store.items(m, "Favourites").contains(req.param("hotelid", "").trim());
		return Reply.json(Store.arr("Result", yes ? 1 : 0, "ErrMsg", yes ? "已收藏" : "未收藏"));
	}

	/** The member's favourite hotels, newest first, paged (pageIndex from 1, pageSize). */
	static Reply favourites(Request req, Store store) {
		Map<String, Object> m = store.member(req.param("restcard", ""));
		List<Object> out = new ArrayList<>();
		if (m != null) {
			List<Object> fav = Store.items(m, "Favourites");
			int size = Math.max(1, req.intParam("pageSize", 20)), page = Math.max(1, req.intParam("pageIndex", 1));
			for (int k = (page - 1) * size; k < Math.min(fav.size(), page * size); k++) {
				Map<String, Object> h = store.hotel(String.valueOf(fav.get(k)));
				if (h != null) {
					out.add(Store.obj("HotelId", Long.parseLong(Store.str(h, "HotelId")), "HotelName", h.get("Hotelname"),
							"Avgcomment", Store.avgComment(h), "CommentCount", Store.commentCount(h), "HotelAD", h.get("HotelAD"),
							"NearestTagInfo", HotelApi.nearestPlace(store, h), "ZdPrice", String.valueOf(Store.lowestPrice(h)),
							"HotelBiglogo", h.get("HotelBiglogo")));
				}
			}
		}
		return Reply.json(out);
	}
}
