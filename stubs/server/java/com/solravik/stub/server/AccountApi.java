// Stand-in for the app's backend: the member account requests of the 我的 tab. On the UserMember
// header API (operation in "UserMember-Action"):
//   getPwd        GetPwd-Phone: a known mobile gets a new 6-digit password, sent by SMS (kept in the
//                 top-level list "smsSent"); ErrorCode 0011 malformed mobile, 0022 not registered,
//                 0033 more than one member with that mobile
//   addUser       AddUser-Phone, AddUser-Pwd: a new mobile becomes a member (next card number);
//                 0011 malformed mobile, 0022 already registered, 0044 password under 4 characters
//   modUser       ModUser-Restcard/-Mobile/-Gender (F or M)/-Email/-Pwd: the member's profile and
//                 password; card and mobile must belong together
//   RegisterUser  shareId, shareAgentId, userName, userLogo: the union login; a partner platform's
//                 user (by shareId) becomes a member once, later calls find the same member
// and users.asmx/GetUserAccount (restcard, timeStamp, sign = md5(restcard + timeStamp + salt)): the
// member's balances (Funds, Bonus, RedPacket) and the task reward points of "memberRules".
package com.solravik.stub.server;

import java.util.List;
import java.util.Map;
import java.util.Random;

public final class AccountApi {

	/** The salt the app signs member requests with (a placeholder in the app's source). */
	static final String SIGN_SALT = "YOUR_SIGN_SALT";

	private static final Random RANDOM = new Random();

	private AccountApi() {
	}

	public static void register(Router r) {
		r.on("/UserMember", "getPwd", AccountApi::getPwd);
		r.on("/UserMember", "addUser", AccountApi::addUser);
		r.on("/UserMember", "modUser", AccountApi::modUser);
		r.on("/UserMember", "RegisterUser", AccountApi::registerUser);
		r.asmx("GetUserAccount", AccountApi::userAccount);
	}

	static boolean isMobile(String phone) {
		return phone.matches("1[0-9]{10}");
	}

	static Reply getPwd(Request req, Store store) {
		String phone = req.header("GetPwd-Phone", "").trim();
		List<Map<String, Object>> found = store.findAll("members", "Mobile", phone);
		String code = !isMobile(phone) ? "0011" : found.isEmpty() ? "0022" : found.size() > 1 ? "0033" : "";
		if (!code.isEmpty()) {
			return Reply.jsonEncoded(Store.arr("Result", false, "ErrorCode", code));
		}
		String pwd = String.format("%06d", RANDOM.nextInt(1000000));
		found.get(0).put("Pwd", pwd);
		store.list("smsSent").add(Store.obj("Mobile", phone, "Text", "您的新密码是" + pwd + "，请登录后及时修改。"));
		return Reply.jsonEncoded(Store.arr("Result", true, "ErrorCode", ""));
	}

	static Reply addUser(Request req, Store store) {
		String phone = req.header("AddUser-Phone", "").trim();
		String pwd = req.decodedHeader("AddUser-Pwd", "");
		String code = !isMobile(phone) ? "0011" : store.find("members", "Mobile", phone) != null ? "0022"
				: pwd.trim().length() < 4 ? "0044" : "";
		if (!code.isEmpty()) {
			return Reply.jsonEncoded(Store.arr("Result", false, "ErrorCode", code));
		}
		Map<String, Object> m = MemberApi.newMember(store, phone, pwd);
		return Reply.jsonEncoded(Store.arr("Result", true, "ErrorCode", "", "Restcard", m.get("Restcard")));
	}

	static Reply modUser(Request req, Store store) {
		Map<String, Object> m = store.member(req.header("ModUser-Restcard", "").trim());
		String gender = req.header("ModUser-Gender", "");
		String pwd = req.decodedHeader("ModUser-Pwd", "");
		String error = m == null || !Store.str(m, "Mobile").equals(req.header("ModUser-Mobile", "").trim()) ? "会员信息不符"
				: !gender.equals("F") && !gender.equals("M") ? "性别有误" : pwd.trim().length() < 4 ? "密码长度不能少于4位" : "";
		if (error.isEmpty()) {
			m.put("Male", gender);
			m.put("Email", req.decodedHeader("ModUser-Email", "").trim());
			m.put("Pwd", pwd);
		}
		return Reply.jsonEncoded(Store.arr("Result", error.isEmpty(), "ErrorMsg", error));
	}

	static Reply registerUser(Request req, Store store) {
		String shareId = req.decodedHeader("shareId", "").trim();
		if (shareId.isEmpty()) {
			return Reply.jsonEncoded(Store.arr("Result", false, "ErrorMsg", "缺少第三方账号"));
		}
		Map<String, Object> m = store.find("members", "ShareId", shareId);
		if (m == null) {
			m = MemberApi.newMember(store, "", "");
			m.put("ShareId", shareId);
			m.put("ShareAgentId", req.decodedHeader("shareAgentId", ""));
			m.put("MemberName", req.decodedHeader("userName", ""));
			m.put("UserLogo", req.decodedHeader("userLogo", ""));
		}
		return Reply.jsonEncoded(Store.arr("Result", true, "Restcard", m.get("Restcard"), "ErrorMsg", ""));
	}

	static Reply userAccount(Request req, Store store) {
		String card = req.param("restcard", "");
		String stamp = req.param("timeStamp", "");
		Map<String, Object> m = store.member(card);
		if (m == null || !OrderApi.md5(card + stamp + SIGN_SALT).equalsIgnoreCase(req.param("sign", ""))) {
			return Reply.jsonEncoded(Store.arr("Result", false, "ErrorMsg", m == null ? "会员不存在" : "签名错误"));
		}
		Map<String, Object> rules = Store.map(store.root(), "memberRules");
		return Reply.jsonEncoded(Store.arr("Result", true, "Restcard", card,
				"Funds", String.valueOf(Store.integer(m, "Funds", 0)), "Bonus", String.valueOf(Store.integer(m, "Bonus", 0)),
				"RedPacket", String.valueOf(Store.integer(m, "RedPacket", 0)),
				"InviteReg_Point", Store.integer(rules, "InviteReg_Point", 0),
				"Comment_Max_Point", Store.integer(rules, "Comment_Max_Point", 0)));
	}
}
