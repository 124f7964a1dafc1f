// Stand-in for the app's backend: the member centre's screens. On the UserMember header API
// (operation in "UserMember-Action", answers URL-encoded):
//   userCouponBonud   -Restcard, -CouponCode: binds an unowned, unused, unexpired coupon to the member
//   usersBonusDetail  -Restcard, -PageIndex, -PageSize: the bonus records, newest first, paged
//   usersBonusCz      -Restcard: moves a bonus of 50 or more into the member's funds
//   GetUserRedList    -Restcard: the red-packet records;  usersBankDetail -Restcard: the funds records
//   userFundsDetail   -Restcard: the withdrawal requests with their state (ProcStatus 已处理 / 待处理)
//   GetUserPrize      -Restcard: two arrays back to back: the balance (Bamount = funds, YXAmount =
//                     funds less pending withdrawals) and the banks the member may withdraw to
//   GetMobileCode     -MobileNum: a 6-digit code for a member's mobile, sent by SMS ("smsSent")
//   usersBankJJTxT    -restcard/-pbank/-pkhh/-pzh/-pname/-txamount/-paydesc/-mobilecode: a withdrawal
//                     request of at least 100 within the usable amount, with the last code sent
//                     to the member's mobile
// and the daily check-in on users.asmx (restcard, sign = md5(restcard + salt)): GetUserSignInInfo,
// UserSingIn (one sign-in a day; every 7th day in a row lights the next city of "signInCities")
// and GetUserSignCitysList (the route with the member's lit cities, "LitCities").
package com.solravik.stub.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class CentreApi {

	static final int BONUS_MIN = 50, WITHDRAW_MIN = 100, PERIOD = 7;
	static final String DEALT = "已处理", PENDING = "待处理";

	private static final Random RANDOM = new Random();

	private CentreApi() {
	}

	public static void register(Router r) {
		r.on("/UserMember", "userCouponBonud", CentreApi::bindCoupon);
		r.on("/UserMember", "usersBonusDetail", CentreApi::bonusRecords);
		r.on("/UserMember", "usersBonusCz", CentreApi::carryBonus);
		r.on("/UserMember", "GetUserRedList", (q, s) -> records(s, q.header("GetUserRedList-Restcard", ""), "RedPacket"));
		r.on("/UserMember", "usersBankDetail", (q, s) -> records(s, q.header("UsersBankDetail-Restcard", ""), "Funds"));
		r.on("/UserMember", "userFundsDetail", CentreApi::withdrawals);
		r.on("/UserMember", "GetUserPrize", CentreApi::prize);
		r.on("/UserMember", "GetMobileCode", CentreApi::mobileCode);
		r.on("/UserMember", "usersBankJJTxT", CentreApi::withdraw);
		r.asmx("GetUserSignInInfo", CentreApi::signInInfo);
		r.asmx("UserSingIn", CentreApi::signIn);
		r.asmx("GetUserSignCitysList", CentreApi::signInCities);
	}

	private static Reply failed(String msg) {
		return Reply.jsonEncoded(Store.arr("Result", false, "ErrorMsg", msg));
	}

	/** A record list of the member (Bonus, Funds, RedPacket, Withdrawals), oldest first. */
	static List<Object> recordList(Map<String, Object> m, String kind) {
		return Store.items(Store.map(m, "Records"), kind);
	}

	// ---------------------------------------------------------------- coupons

	static Reply bindCoupon(Request req, Store store) {
		String card = req.header("UserCouponBonud-Restcard", "").trim();
		Map<String, Object> c = store.find("coupons", "CouponCode", req.header("UserCouponBonud-CouponCode", "").trim());
		String owner = Store.str(c, "Owner");
		String error = store.member(card) == null ? "请先登录" : c == null ? "券码无效"
				: OrderApi.status(c) == 1 ? "该优惠券已被使用" : owner.equals(card) ? "您已激活过该优惠券"
				: !owner.isEmpty() ? "该优惠券已被他人领取" : OrderApi.status(c) == -1 ? "该优惠券已过期" : "";
		if (!error.isEmpty()) {
			return failed(error);
		}
		c.put("Owner", card);
		return Reply.jsonEncoded(Store.arr("Result", true, "ErrorMsg", ""));
	}

	// ---------------------------------------------------------------- bonus, red packets, funds

	static Reply bonusRecords(Request req, Store store) {
		Map<String, Object> m = store.member(req.header("UsersBonusDetail-Restcard", "").trim());
		if (m == null) {
			return failed("会员不存在");
		}
		List<Object> all = new ArrayList<>(recordList(m, "Bonus"));
		Collections.reverse(all);
		int size = Math.max(1, intHeader(req, "UsersBonusDetail-PageSize", 20));
		int page = Math.max(1, intHeader(req, "UsersBonusDetail-PageIndex", 1));
		List<Object> out = new ArrayList<>();
		for (int k = (page - 1) * size; k < Math.min(all.size(), page * size); k++) {
			out.add(row(all.get(k)));
		}
		return Reply.jsonEncoded(out);
	}

	private static int intHeader(Request req, String name, int def) {
		try {
			return Integer.parseInt(req.header(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A stored record as the app reads it: the record with Result true first. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(Object record) {
		Map<String, Object> r = Store.obj("Result", true);
		r.putAll((Map<String, Object>) record);
		return r;
	}

	static Reply records(Store store, String card, String kind) {
		Map<String, Object> m = store.member(card.trim());
		if (m == null) {
			return failed("会员不存在");
		}
		List<Object> out = new ArrayList<>();
		for (Object r : recordList(m, kind)) {
			out.add(0, row(r));
		}
		return Reply.jsonEncoded(out);
	}

	static Reply carryBonus(Request req, Store store) {
		Map<String, Object> m = store.member(req.header("UsersBonusCz-Restcard", "").trim());
		int bonus = Store.integer(m, "Bonus", 0);
		if (m == null || bonus < BONUS_MIN) {
			return failed(m == null ? "会员不存在" : "分红满" + BONUS_MIN + "元才能转入账户");
		}
		int funds = Store.integer(m, "Funds", 0) + bonus;
		m.put("Bonus", 0);
		m.put("Funds", funds);
		String today = Store.today();
		recordList(m, "Bonus").add(Store.obj("Type", "转入账户", "Idate", today, "FSAmount", "-" + bonus, "YXAmount", "0"));
		recordList(m, "Funds").add(Store.obj("Summary", "分红转入", "OrderId", store.nextId("BZ"), "Idate", today,
				"FSAmount", String.valueOf(bonus), "YXAmount", String.valueOf(funds)));
		return Reply.jsonEncoded(Store.arr("Result", true, "ErrorMsg", ""));
	}

	static Reply withdrawals(Request req, Store store) {
		Map<String, Object> m = store.member(req.header("UserFundsDetail-Restcard", "").trim());
		if (m == null) {
			return failed("会员不存在");
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> w : Store.maps(recordList(m, "Withdrawals"))) {
			out.add(0, Store.obj("Result", true, "TxType", w.get("TxType"), "TxAmount", w.get("TxAmount"),
					"TxDate", w.get("TxDate"), "ProcStatus", w.get("ProcStatus")));
		}
		return Reply.jsonEncoded(out);
	}

	// ---------------------------------------------------------------- wallet and withdrawal

	/** Funds less the withdrawals not yet dealt with. */
	static int usable(Map<String, Object> m) {
		int usable = Store.integer(m, "Funds", 0);
		for (Map<String, Object> w : Store.maps(recordList(m, "Withdrawals"))) {
			if (!DEALT.equals(Store.str(w, "ProcStatus"))) {
				usable -= Store.integer(w, "TxAmount", 0);
			}
		}
		return usable;
	}

	static Reply prize(Request req, Store store) {
		Map<String, Object> m = store.member(req.header("GetUserPrize-Restcard", "").trim());
		if (m == null) {
			return failed("会员不存在");
		}
		List<Object> banks = new ArrayList<>();
		for (Object b : Store.items(m, "BankNames")) {
			banks.add(Store.obj("BankName", b));
		}
		Object balance = Store.arr("Result", true, "Bamount", String.format("%.2f", (double) Store.integer(m, "Funds", 0)),
				"YXAmount", String.format("%.2f", (double) usable(m)), "ErrorMsg", "");
		return Reply.text(Reply.encodeNonAscii(Json.write(balance) + Json.write(banks)), "application/json; charset=utf-8");
	}

	static Reply mobileCode(Request req, Store store) {
		String phone = req.header("GetMobileCode-MobileNum", "").trim();
		if (store.find("members", "Mobile", phone) == null) {
			return failed(AccountApi.isMobile(phone) ? "该手机号未注册" : "手机号码有误");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		Store.map(store.root(), "_smsCodes").put(phone, code);
		store.list("smsSent").add(Store.obj("Mobile", phone, "Text", "您的提现验证码是" + code + "，请勿告诉他人。"));
		return Reply.jsonEncoded(Store.arr("Result", true, "ErrorMsg", "尾号" + phone.substring(phone.length() - 4) + "："));
	}

	static Reply withdraw(Request req, Store store) {
		Map<String, Object> m = store.member(req.decodedHeader("usersBankJJTx-restcard", "").trim());
		String bank = req.decodedHeader("usersBankJJTx-pbank", "").trim();
		String branch = req.decodedHeader("usersBankJJTx-pkhh", "").trim();
		String account = req.decodedHeader("usersBankJJTx-pzh", "").trim();
		String holder = req.decodedHeader("usersBankJJTx-pname", "").trim();
		int amount = intHeader(req, "usersBankJJTx-txamount", 0);
		String code = req.header("usersBankJJTx-mobilecode", "").trim();
		String error = m == null ? "会员不存在"
				: !code.equals(Store.map(store.root(), "_smsCodes").get(Store.str(m, "Mobile"))) ? "验证码错误"
				: !Store.items(m, "BankNames").contains(bank) ? "请选择开户银行"
				: branch.isEmpty() || account.isEmpty() || holder.isEmpty() ? "请填写完整的银行信息"
				: amount < WITHDRAW_MIN ? "提现金额不能少于" + WITHDRAW_MIN + "元"
				: amount > usable(m) ? "可提现金额不足" : "";
		if (!error.isEmpty()) {
			return failed(error);
		}
		recordList(m, "Withdrawals").add(Store.obj("Id", store.nextId("TX"), "TxType", "提现", "TxAmount", String.valueOf(amount),
				"TxDate", Store.today(), "ProcStatus", PENDING, "Bank", bank, "Branch", branch, "Holder", holder,
				"Account", account, "Remark", req.decodedHeader("usersBankJJTx-paydesc", "")));
		return Reply.jsonEncoded(Store.arr("Result", true, "ErrorMsg", "提现申请已提交，请等待处理"));
	}

	// ---------------------------------------------------------------- daily check-in

	/** The member of a signed check-in request, or null. */
	private static Map<String, Object> signedMember(Request req, Store store) {
		String card = req.param("restcard", "").trim();
		Map<String, Object> m = store.member(card);
		return m != null && OrderApi.md5(card + AccountApi.SIGN_SALT).equalsIgnoreCase(req.param("sign", "")) ? m : null;
	}

	private static Reply refused(String msg) {
		return Reply.json(Store.obj("RespCode", "1", "RespMsg", msg));
	}

	/** The lit cities (the first city of the route is lit from the start). */
	static List<Object> lit(Store store, Map<String, Object> m) {
		List<Object> lit = Store.items(m, "LitCities");
		if (lit.isEmpty() && !store.list("signInCities").isEmpty()) {
			lit.add(Store.str(store.list("signInCities").get(0), "cityName"));
		}
		return lit;
	}

	/** Days signed in a row, ending today or (when today is not signed yet) yesterday. */
	static int streak(Map<String, Object> m) {
		List<Object> days = Store.items(m, "SignIns");
		LocalDate d = LocalDate.now();
		if (!days.contains(d.toString())) {
			d = d.minusDays(1);
		}
		int n = 0;
		while (days.contains(d.toString())) {
			n++;
			d = d.minusDays(1);
		}
		return n;
	}

	/** Stamps of the current period: a period done yesterday starts a new one today. */
	static int period(Map<String, Object> m) {
		int n = streak(m);
		boolean today = Store.items(m, "SignIns").contains(Store.today());
		return n % PERIOD == 0 ? (today && n > 0 ? PERIOD : 0) : n % PERIOD;
	}

	private static Map<String, Object> city(Store store, Object name) {
		Map<String, Object> c = store.find("signInCities", "cityName", name);
		return c == null ? Store.obj("cityName", "", "CityPic", "") : c;
	}

	static Reply signInInfo(Request req, Store store) {
		Map<String, Object> m = signedMember(req, store);
		if (m == null) {
			return refused("会员信息有误");
		}
		List<Object> lit = lit(store, m);
		Map<String, Object> now = city(store, lit.isEmpty() ? "" : lit.get(lit.size() - 1));
		List<Map<String, Object>> route = store.list("signInCities");
		return Reply.json(Store.obj("RespCode", "0", "RespMsg", "", "TotalSignInDays", Store.items(m, "SignIns").size(),
				"PeriodSignInDays", period(m), "NowSignInCityName", now.get("cityName"),
				"NextSignInCityName", lit.size() < route.size() ? route.get(lit.size()).get("cityName") : "已全部点亮",
				"NowSignInCityPic", now.get("CityPic")));
	}

	static Reply signIn(Request req, Store store) {
		Map<String, Object> m = signedMember(req, store);
		if (m == null) {
			return refused("会员信息有误");
		}
		List<Object> days = Store.items(m, "SignIns");
		if (days.contains(Store.today())) {
			return refused("今天已经打过卡了，明天再来吧");
		}
		days.add(Store.today());
		List<Object> lit = lit(store, m);
		List<Map<String, Object>> route = store.list("signInCities");
		boolean lights = period(m) == PERIOD && lit.size() < route.size();
		if (lights) {
			lit.add(route.get(lit.size()).get("cityName"));
		}
		Object now = lit.get(lit.size() - 1);
		return Reply.json(Store.obj("RespCode", "0", "RespMsg", lights ? "恭喜点亮【" + now + "】" : "打卡成功，已连续打卡" + period(m) + "天",
				"IsUserLevelUp", lights, "NowSignInCityName", now, "SingInCityCount", lit.size(),
				"SignInSuccessType", lights ? 2 : 1));
	}

	static Reply signInCities(Request req, Store store) {
		Map<String, Object> m = signedMember(req, store);
		if (m == null) {
			return refused("会员信息有误");
		}
		List<Object> lit = lit(store, m);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : store.list("signInCities")) {
			out.add(Store.obj("cityName", c.get("cityName"), "CityIcon", c.get("CityIcon"), "CityPic", c.get("CityPic"),
					"IsLight", lit.contains(c.get("cityName"))));
		}
		return Reply.json(Store.obj("RespCode", "0", "RespMsg", "", "LightCityCount", lit.size(), "SignInCitys", out));
	}
}
