/*
 * Robolectric tests that drive the member centre as a user would: log in through the 我的 tab form,
 * tap an entry to open a screen, then check what the screen shows and what the in-process stub
 * backend stored for the demo member 800001. The backend starts once for the class and is reset
 * before each test, so a test may change the member's record before opening a screen. Server
 * answers arrive asynchronously, so checks poll with AppDriver.waitUntil. The shared helpers open
 * screens by tapping, answer alerts, read list rows through the adapter and read the latest toast.
 */
package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;
import com.solravik.stub.server.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs of the member centre: coupons, bonus, red packets, favourites, check-in, tasks, funds, wallet. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreJobsTest {

	/**
	 * Runs once before any test in this class, so every test talks to the same running backend.
	 */
	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		// Resetting before each test keeps changes such as demo().put("Bonus", 30) or extra
		// sign-in days from leaking into the next test.
		BackendServer.reset();
	}

	// ---------------------------------------------------------------- helpers

	/** The 我的 tab after logging in as the demo member through its form, with the balances shown. */
	private static LoginAndMemberCenterActivity centre() {
		// Tab index 3 is the 我的 tab; the cast holds only while that tab hosts
		// LoginAndMemberCenterActivity.
		LoginAndMemberCenterActivity mine = (LoginAndMemberCenterActivity) AppDriver.tab(AppDriver.home(), 3);
		type(mine, R.id.et_member_account, "13800138000");
		type(mine, R.id.et_member_pwd, "abcd1234");
		mine.findViewById(R.id.btn_member_login).performClick();
		// The expected funds line is built from the store's value through the same string resource
		// the screen uses, so the wait ends only once the balances have been filled in, not merely
		// the card number.
		String funds = mine.getString(R.string.member_funds, Store.str(demo(), "Funds"));
		AppDriver.waitUntil("the member centre shows the balances", () -> text(mine, R.id.tv_member_card).contains("800001")
				&& text(mine, R.id.tv_member_funds).equals(funds));
		return mine;
	}

	/**
	 * Sets the text directly rather than sending key events, so no keyboard or focus is involved.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		// Turns the view's CharSequence into a String so it can be compared with equals, contains
		// or endsWith.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the screen it opens. */
	private static <T extends Activity> T open(Activity a, int id) {
		// Drains every started intent still queued, so the follow call below picks up the screen
		// this tap opens rather than one left over from an earlier step; the loop body is empty
		// because nextStarted itself removes the intent.
		while (AppDriver.nextStarted() != null) {
		}
		a.findViewById(id).performClick();
		// The view's resource entry name goes into the wait's description, so a failure names the
		// view that was tapped.
		return AppDriver.follow("the screen " + a.getResources().getResourceEntryName(id) + " opens");
	}

	private static void pressBack(Activity a) {
		// Both the down and the up event are sent because a back press is completed on the up
		// event.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling the main looper runs whatever the back press posted, so the finishing state is
		// settled before the caller asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the alert with that message and answers it with OK. */
	private static void answer(String message) {
		// Polls until the showing alert carries exactly this message, then presses its positive
		// button and idles so the button's handler has run.
		AppDriver.waitUntil("the dialog " + message, () -> message.equals(alertMessage()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		// Only a dialog still on screen counts; once the latest one is dismissed this returns
		// null, which alertMessage then reports as null.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static String alertMessage() {
		// String.valueOf turns the dialog's CharSequence message into a String for comparison.
		return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** A text of the list's row at that position, as the list's adapter binds it. */
	private static String rowText(ListView list, int position, int id) {
		// Asks the adapter for a fresh row with no recycled view, so the text is read even when
		// the ListView has not been laid out and has no child views.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Rows of a list without its footer. */
	private static int rows(ListView list) {
		// When a footer is added, the ListView's adapter also counts the footer views, so they are
		// subtracted; a list whose data has not arrived has no adapter yet and counts as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void answerToast(String message) {
		// Only the latest toast is compared, so an earlier toast with the same text would end the
		// wait at once.
		AppDriver.waitUntil("the toast " + message, () -> message.equals(toast()));
	}

	private static Map<String, Object> demo() {
		// The tests change this map before opening a screen, as in bonusRulesUnder50AndPagesOf20,
		// and expect the screens to show the changed values.
		return BackendServer.store().member("800001");
	}

	// ---------------------------------------------------------------- 1. activate a coupon code

	@Test
	public void couponCodeIsBoundToTheMember() {
		UserCouponActivity coupon = open(centre(), R.id.tv_member_coupon);
		type(coupon, R.id.coupons_activation_num, "SUMMER30");
		coupon.findViewById(R.id.coupons_activation_btn).performClick();
		// The success alert must be answered before the store is read; the server has bound the
		// code once the alert shows.
		answer(coupon.getString(R.string.coupons_activation_success));
		assertEquals("800001", Store.str(BackendServer.store().find("coupons", "CouponCode", "SUMMER30"), "Owner"));
		pressBack(coupon);
		assertTrue(coupon.isFinishing());
		// pressBack only marks the screen finishing; destroy is run by hand so the screen's
		// teardown also runs within the test.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(coupon);
	}

	// ---------------------------------------------------------------- 2. my coupons

	@Test
	public void myCouponsShowEachStateWithItsCount() {
		UserYhqActivity yhq = open(centre(), R.id.tv_member_yhq);
		// The labels gain their "(count)" suffix only after the coupons load, so the bracket marks
		// that the data has arrived.
		AppDriver.waitUntil("the coupons arrive", () -> text(yhq, R.id.rdi_nouse).contains("("));
		// The seeded member has 2 unused, 1 used and 1 expired coupon.
		assertEquals("未使用(2)", text(yhq, R.id.rdi_nouse));
		assertEquals("已使用(1)", text(yhq, R.id.rdi_haduse));
		assertEquals("已过期(1)", text(yhq, R.id.rdi_useness));
		assertEquals(2, ((ListView) yhq.findViewById(R.id.lv_nouse)).getAdapter().getCount());
		((RadioButton) yhq.findViewById(R.id.rdi_useness)).setChecked(true);
		assertEquals(View.VISIBLE, yhq.findViewById(R.id.line_useness).getVisibility());
		assertEquals(View.GONE, yhq.findViewById(R.id.line_nouse).getVisibility());
		assertEquals("春季券", rowText((ListView) yhq.findViewById(R.id.lv_useness), 0, R.id.tv_quan_leixing));
	}

	@Test
	public void myCouponsAndTaskPointsStillLoadAfterTheAppWasLeftWithBack() {
		HotelInquiresActivity search = (HotelInquiresActivity) AppDriver.tabActivity(AppDriver.home());
		// Back is pressed twice on the search screen to leave the app; the coupons and task points
		// must still load afterwards in the same process.
		search.onBackPressed();
		search.onBackPressed();
		UserYhqActivity yhq = open(centre(), R.id.tv_member_yhq);
		AppDriver.waitUntil("the coupons arrive", () -> text(yhq, R.id.rdi_nouse).contains("("));
		assertEquals("未使用(2)", text(yhq, R.id.rdi_nouse));
		// centre() logs in again from the 我的 tab before the task screen is opened.
		UserTaskActivity task = open(centre(), R.id.tv_member_task);
		AppDriver.waitUntil("the reward points arrive", () -> text(task, R.id.tv_task_invite).equals("奖励:10芒果"));
	}

	// ---------------------------------------------------------------- 3. bonus

	@Test
	public void bonusIsMovedIntoTheFunds() {
		UserBonusActivity bonus = open(centre(), R.id.tv_member_bonus);
		assertTrue(text(bonus, R.id.bonus_balance_num_tv).contains("￥60.00"));
		bonus.findViewById(R.id.bonus_balance_carry_btn).performClick();
		answer(bonus.getString(R.string.bonus_transfer_success));
		assertTrue(text(bonus, R.id.bonus_balance_num_tv).contains("￥0.00"));
		// The seeded 60 of bonus has moved into the funds: bonus 60 → 0, funds 120 + 60 = 180.
		assertEquals(0, Store.integer(demo(), "Bonus", -1));
		assertEquals(180, Store.integer(demo(), "Funds", -1));
		bonus.findViewById(R.id.bonus_records_tv).performClick();
		ListView list = bonus.findViewById(R.id.user_bonus_records_list);
		AppDriver.waitUntil("the records arrive", () -> rows(list) > 0);
		// The two seeded bonus records plus the transfer just made give 3 rows, with the new 转入账户
		// row first.
		assertEquals(3, rows(list));
		assertEquals("转入账户", rowText(list, 0, R.id.bonus_records_title));
		pressBack(bonus);
		assertTrue(bonus.isFinishing());
	}

	@Test
	public void bonusRulesUnder50AndPagesOf20() {
		// 30 is below the 50 a transfer needs, so the tap below is refused with a toast and the
		// stored bonus stays 30.
		demo().put("Bonus", 30);
		List<Object> records = Store.items(Store.map(demo(), "Records"), "Bonus");
		// Adds 25 records to the front; with the 2 seeded ones that is 27, so the first page shows
		// 20 and the second the remaining 7.
		for (int k = 0; k < 25; k++) {
			records.add(0, Store.obj("Type", "分享分红", "Idate", "2024-01-01", "FSAmount", "1", "YXAmount", "1"));
		}
		UserBonusActivity bonus = open(centre(), R.id.tv_member_bonus);
		bonus.findViewById(R.id.bonus_balance_carry_btn).performClick();
		assertEquals(bonus.getString(R.string.bonus_transfer_less_error), toast());
		assertEquals(30, Store.integer(demo(), "Bonus", -1));
		bonus.findViewById(R.id.bonus_records_tv).performClick();
		ListView list = bonus.findViewById(R.id.user_bonus_records_list);
		AppDriver.waitUntil("the first page arrives", () -> rows(list) > 0);
		assertEquals(20, rows(list));
		View more = bonus.findViewById(R.id.show_more_comments_layout);
		// The footer's visibility is switched on the parent of the clickable layout, so the parent
		// is what is checked; it is hidden once all 27 rows are shown.
		assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());
		more.performClick();
		AppDriver.waitUntil("the second page arrives", () -> rows(list) > 20);
		assertEquals(27, rows(list));
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
	}

	// ---------------------------------------------------------------- 4. red packets

	@Test
	public void redPacketsShowBalanceAndRecords() {
		UserRedPacketActivity red = open(centre(), R.id.tv_member_red_packet);
		assertTrue(text(red, R.id.red_packet_balance_num_tv).contains("￥20.00"));
		red.findViewById(R.id.red_packet_records_tv).performClick();
		ListView list = red.findViewById(R.id.red_packet_records_list);
		AppDriver.waitUntil("the records arrive", () -> rows(list) > 0);
		assertEquals("注册红包", rowText(list, 0, R.id.red_packet_records_title));
	}

	// ---------------------------------------------------------------- 5. favourites

	@Test
	public void favouritesAreListedDeletedAndOpened() {
		UserCollectionActivity coll = open(centre(), R.id.tv_member_collection);
		ListView list = coll.findViewById(R.id.lv_user_coll);
		AppDriver.waitUntil("the favourites arrive", () -> rows(list) > 0);
		assertEquals(2, rows(list));
		// Idling lets the ListView lay out its child views; getChildAt below needs real laid-out
		// rows, unlike rowText.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(0);
		assertEquals(Store.str(BackendServer.store().hotel("1001"), "Hotelname"), ((TextView) row.findViewById(R.id.hotel_name)).getText().toString());
		Button edit = coll.findViewById(R.id.btn_head_right);
		// The header button switches into edit mode: its label turns to 取消 and each row shows its
		// delete icon.
		edit.performClick();
		assertEquals("取消", edit.getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_item_del).getVisibility());
		row.findViewById(R.id.img_item_del).performClick();
		assertEquals(coll.getString(R.string.user_coll_del_sure_not), alertMessage());
		// After the confirmation alert shows user_coll_del_sure_not, the test presses the negative
		// button and then expects the row to be gone.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.waitUntil("the row is removed", () -> rows(list) == 1);
		assertEquals("已取消收藏", toast());
		// Only hotel 3001 is left in the stored favourites, so hotel 1001 was removed on the
		// server too.
		assertEquals(Arrays.asList("3001"), Store.items(demo(), "Favourites"));
		// Idles again so the list lays out its remaining row before it is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.line_hotel_list).performClick();
		// The started intent is read without launching the screen, so only its target class and
		// hotelid extra are checked.
		Intent details = AppDriver.nextStarted();
		assertEquals(HotelDetailsRoomsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("3001", details.getStringExtra("hotelid"));
	}

	// ---------------------------------------------------------------- 6. daily check-in

	@Test
	public void dailyCheckInStampsTodayAndShowsTheCities() {
		UserTaskActivity task = open(centre(), R.id.tv_member_task);
		UserDakaActivity daka = open(task, R.id.btn_task_checkin);
		// The seeded member has signed in 2 days running; the screen shows 7 day slots.
		AppDriver.waitUntil("the check-in info arrives", () -> text(daka, R.id.tv_daka_tianshu).equals("2"));
		assertEquals("上海", text(daka, R.id.tv_daka_benzhan));
		assertEquals("下一站：杭州", text(daka, R.id.tv_daka_xiazhan));
		assertEquals(7, ((LinearLayout) daka.findViewById(R.id.line_daka_days)).getChildCount());
		daka.findViewById(R.id.btn_daka).performClick();
		AppDriver.waitUntil("the stamp popup shows", () -> daka.successPopup != null && daka.successPopup.isShowing());
		// Stamping today makes the run 3 days, and today's date is stored with the sign-ins.
		assertEquals("打卡成功，已连续打卡3天", ((TextView) daka.successPopup.getContentView().findViewById(R.id.tv_daka_pop_get)).getText().toString());
		assertTrue(Store.items(demo(), "SignIns").contains(Store.today()));
		daka.successPopup.getContentView().findViewById(R.id.btn_daka_pop_yes).performClick();
		// Closing the popup reloads the info, which now shows 3.
		AppDriver.waitUntil("the info is reloaded", () -> text(daka, R.id.tv_daka_tianshu).equals("3"));
		daka.findViewById(R.id.btn_daka).performClick();
		// A second stamp on the same day is refused with a toast and the store still holds 3
		// sign-ins.
		AppDriver.waitUntil("the second sign-in is answered", () -> "今天已经打过卡了，明天再来吧".equals(toast()));
		assertEquals(3, Store.items(demo(), "SignIns").size());

		UserDakaCityActivity cities = open(daka, R.id.img_daka_map);
		ViewGroup grid = cities.findViewById(R.id.bam_daka_citys);
		// The city grid is filled asynchronously; 8 child views means it has loaded.
		AppDriver.waitUntil("the cities arrive", () -> grid.getChildCount() == 8);
		assertEquals("2", text(cities, R.id.tv_daka_city_jizuo));
		// The third city is not lit, so tapping it only toasts; the second (上海) is lit and opens
		// the city popup.
		grid.getChildAt(2).findViewById(R.id.img_daka_city_item).performClick();
		assertEquals("不可查看，暂未点亮该城市", toast());
		grid.getChildAt(1).findViewById(R.id.img_daka_city_item).performClick();
		assertTrue(cities.cityPopup.isShowing());
		assertEquals("恭喜点亮【上海】", ((TextView) cities.cityPopup.getContentView().findViewById(R.id.tv_daka_pop_city_title)).getText().toString());
	}

	@Test
	public void litCityAnswerShowsTheCityPopup() {
		// Replaces the sign-ins with the six days before today (k = 6 down to 1), so the run shows
		// 6 and today's stamp makes it 7.
		List<Object> days = Store.items(demo(), "SignIns");
		days.clear();
		for (int k = 6; k >= 1; k--) {
			days.add(LocalDate.now().minusDays(k).toString());
		}
		UserDakaActivity daka = open(open(centre(), R.id.tv_member_task), R.id.btn_task_checkin);
		AppDriver.waitUntil("the check-in info arrives", () -> text(daka, R.id.tv_daka_tianshu).equals("6"));
		daka.findViewById(R.id.btn_daka).performClick();
		// On that stamp the screen is expected to show the city popup, naming 杭州 with 3 in
		// tv_daka_pop_jizuo, rather than the plain stamp popup.
		AppDriver.waitUntil("the city popup shows", () -> daka.cityPopup != null && daka.cityPopup.isShowing());
		View pop = daka.cityPopup.getContentView();
		assertEquals("杭州", ((TextView) pop.findViewById(R.id.tv_daka_pop_benzhan)).getText().toString());
		assertEquals("3", ((TextView) pop.findViewById(R.id.tv_daka_pop_jizuo)).getText().toString());
	}

	// ---------------------------------------------------------------- 7. tasks and invite

	@Test
	public void tasksShowTheRewardsAndOpenInviteAndReviews() {
		UserTaskActivity task = open(centre(), R.id.tv_member_task);
		AppDriver.waitUntil("the reward points arrive", () -> text(task, R.id.tv_task_invite).equals("奖励:10芒果"));
		assertEquals("最多可奖励:5青芒果", text(task, R.id.tv_task_comment));
		WebtopActivity invite = open(task, R.id.btn_task_invite);
		// The invite page's URL carries the member's card number 800001 followed by a sign
		// parameter.
		assertTrue(invite.getIntent().getStringExtra("webUrl").startsWith("http://m.hotelapp.example/activity/InviteShare_promoter/?restcard=800001&sign="));
		assertEquals("邀请好友", invite.getIntent().getStringExtra("title"));
		UserOrdersActivity orders = open(task, R.id.btn_task_comment);
		// Reviews open the orders screen marked as coming from tasks, and it starts on page 4, the
		// 待评价 tab.
		assertEquals("task", orders.getIntent().getStringExtra("from"));
		assertEquals(4, ((ViewPager) orders.findViewById(R.id.vp_order)).getCurrentItem());
	}

	// ---------------------------------------------------------------- 8. funds

	@Test
	public void fundsShowBalanceRecordsAndWithdrawals() {
		UserFundsActivity funds = open(centre(), R.id.tv_member_funds);
		assertTrue(text(funds, R.id.balance_num_tv).contains("￥120.00"));
		funds.findViewById(R.id.funds_records_tv).performClick();
		ListView list = funds.findViewById(R.id.user_funds_records_list);
		AppDriver.waitUntil("the records arrive", () -> rows(list) > 0);
		assertEquals(3, rows(list));
		// Three funds records are seeded; the first is the cashback of order H202401010001.
		assertEquals("订单返现：H202401010001", rowText(list, 0, R.id.records_title));
		FundsCarryActivity carry = open(funds, R.id.balance_carry_tv);
		ListView carried = carry.findViewById(R.id.user_funds_carry_list);
		AppDriver.waitUntil("the withdrawals arrive", () -> rows(carried) > 0);
		assertEquals("提现：￥100", rowText(carried, 0, R.id.funds_carry_title));
		// The seeded withdrawal of 100 shows the dealt status text.
		assertEquals(carry.getString(R.string.dealt_status), rowText(carried, 0, R.id.funds_carry_status));
	}

	// ---------------------------------------------------------------- 9. wallet and withdraw

	/** The withdrawal form opened from the wallet, with the balances shown. */
	private static UserTixianActivity withdrawForm() {
		MoneyActivity money = open(centre(), R.id.tv_member_money);
		// The stored funds as an amount with two decimals, e.g. 120 → "120.00", which both the
		// wallet and the form are expected to show.
		String funds = String.format("%.2f", (double) Store.integer(demo(), "Funds", 0));
		AppDriver.waitUntil("the wallet shows the balance", () -> text(money, R.id.tv_money_yue).equals(funds));
		UserTixianActivity form = open(money, R.id.tv_money_tixian);
		AppDriver.waitUntil("the form shows the balance", () -> text(form, R.id.tv_tixian_money).equals("￥" + funds));
		return form;
	}

	private static void chooseBank(UserTixianActivity form, int item) {
		form.findViewById(R.id.tv_tixian_yinghang).performClick();
		// Picks an item of the bank list dialog; item 1 is stored as 建设银行, as
		// withdrawalIsRecordedOnTheServer checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void fill(UserTixianActivity form, String branch, String holder, String account, String amount, String code) {
		type(form, R.id.et_tixian_fenhang, branch);
		type(form, R.id.et_tixian_xingming, holder);
		type(form, R.id.et_tixian_zhanghao, account);
		type(form, R.id.et_tixian_jiner, amount);
		type(form, R.id.et_tixian_yanzheng, code);
	}

	/** Asks for the SMS code and returns the one the server sent. */
	private static String smsCode(UserTixianActivity form) {
		form.findViewById(R.id.btn_tixian_huoqu).performClick();
		Button get = form.findViewById(R.id.btn_tixian_huoqu);
		// The button is disabled once the countdown starts, which happens only after the server
		// has answered the code request.
		AppDriver.waitUntil("the countdown starts", () -> !get.isEnabled());
		List<Map<String, Object>> sms = BackendServer.store().list("smsSent");
		// Takes the most recent SMS the stub server recorded and keeps every digit of its text as
		// the code, so the message must hold no other digits.
		String text = Store.str(sms.get(sms.size() - 1), "Text");
		return text.replaceAll("\\D", "");
	}

	@Test
	public void withdrawalIsRecordedOnTheServer() {
		UserTixianActivity form = withdrawForm();
		assertEquals("￥120.00", text(form, R.id.tv_tixian_usemoney));
		String code = smsCode(form);
		// The toast names the phone's last four digits, 8000 from 13800138000.
		assertEquals("尾号8000：" + form.getString(R.string.MSG_code_send_succ), toast());
		assertEquals(form.getString(R.string.user_tixian_huoqu) + "(60)", text(form, R.id.btn_tixian_huoqu));
		// Waiting for "(59)" shows the countdown really ticks from 60.
		AppDriver.waitUntil("the countdown ticks", () -> text(form, R.id.btn_tixian_huoqu).endsWith("(59)"));
		chooseBank(form, 1);
		fill(form, "国贸支行", "张三", "6222000000000000001", "100", "12345");
		form.findViewById(R.id.btn_tixian_tijiao).performClick();
		// Submitting with a wrong code is refused with a toast and the form stays open, so the
		// right code can then be filled in.
		answerToast("验证码错误");
		fill(form, "国贸支行", "张三", "6222000000000000001", "100", code);
		form.findViewById(R.id.btn_tixian_tijiao).performClick();
		answer("提现申请已提交，请等待处理");
		AppDriver.assertSentOverHttps("/UserMember");
		assertTrue(form.isFinishing());
		// The newest withdrawal is the last entry of the member's Withdrawals records.
		List<Map<String, Object>> sent = Store.maps(Store.map(demo(), "Records").get("Withdrawals"));
		Map<String, Object> w = sent.get(sent.size() - 1);
		assertEquals("建设银行", w.get("Bank"));
		assertEquals("100", w.get("TxAmount"));
		assertEquals("待处理", w.get("ProcStatus"));
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(form);
		// A fresh form after the old one is destroyed is expected to start its countdown at 60
		// again.
		UserTixianActivity again = withdrawForm();
		smsCode(again);
		assertEquals(again.getString(R.string.user_tixian_huoqu) + "(60)", text(again, R.id.btn_tixian_huoqu));
	}

	@Test
	public void withdrawalFormChecksEachFieldInOrder() {
		UserTixianActivity form = withdrawForm();
		View submit = form.findViewById(R.id.btn_tixian_tijiao);
		// Each row is: bank item to pick (null keeps the current one), branch, holder, account,
		// amount, code, then the expected toast; each row fixes one more field, so each submit
		// stops at the next check in order, from a missing bank to amounts of 99 and 100.5 and
		// finally a missing code.
		String[][] steps = {
				{ null, "", "", "", "", "", form.getString(R.string.user_tixian_err_two) },
				{ "0", "", "", "", "", "", form.getString(R.string.user_tixian_err_three) },
				{ null, "国贸支行", "", "", "", "", form.getString(R.string.user_tixian_err_four) },
				{ null, "国贸支行", "张三", "", "", "", form.getString(R.string.user_tixian_err_five) },
				{ null, "国贸支行", "张三", "6222", "", "", form.getString(R.string.user_tixian_err_six) },
				{ null, "国贸支行", "张三", "6222", "99", "", "请输入大于100元金额" },
				{ null, "国贸支行", "张三", "6222", "100.5", "", "数据有误，请检查金额后重试" },
				{ null, "国贸支行", "张三", "6222", "100", "", form.getString(R.string.user_tixian_err_seven) } };
		for (String[] s : steps) {
			if (s[0] != null) {
				chooseBank(form, Integer.parseInt(s[0]));
			}
			fill(form, s[1], s[2], s[3], s[4], s[5]);
			submit.performClick();
			assertEquals(s[6], toast());
		}
		// Only the seeded withdrawal is stored, so none of these submits reached the server.
		assertTrue(Store.maps(Store.map(demo(), "Records").get("Withdrawals")).size() == 1);
	}

	@Test
	public void withdrawalNeedsAUsableAmountOf100() {
		// With 80 usable, below 100, the submit is refused before any field is looked at.
		demo().put("Funds", 80);
		UserTixianActivity form = withdrawForm();
		assertEquals("￥80.00", text(form, R.id.tv_tixian_usemoney));
		form.findViewById(R.id.btn_tixian_tijiao).performClick();
		assertEquals(form.getString(R.string.user_tixian_err_one), toast());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void couponCodeRulesGiveTheirMessages() {
		UserCouponActivity coupon = open(centre(), R.id.tv_member_coupon);
		View activate = coupon.findViewById(R.id.coupons_activation_btn);
		activate.performClick();
		// Tapping with an empty code box gives the coupons_is_null toast without any alert.
		assertEquals(coupon.getString(R.string.coupons_is_null), toast());
		type(coupon, R.id.coupons_activation_num, "NOSUCHCODE");
		activate.performClick();
		answer("券码无效");
		// The failed attempt leaves the unrelated code GIFT100 without an owner.
		assertEquals("", Store.str(BackendServer.store().find("coupons", "CouponCode", "GIFT100"), "Owner"));
	}

	@Test
	public void anActivationAnsweredAfterItsScreenIsGoneShowsNothing() throws Exception {
		UserCouponActivity coupon = open(centre(), R.id.tv_member_coupon);
		type(coupon, R.id.coupons_activation_num, "SUMMER30");
		// The tap and the destroy both happen inside the store's lock, so the screen is already
		// gone before the wait below sees the code bound.
		synchronized (BackendServer.store().lock()) {
			coupon.findViewById(R.id.coupons_activation_btn).performClick();
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(coupon);
		}
		AppDriver.waitUntil("the code is bound",
				() -> "800001".equals(Store.str(BackendServer.store().find("coupons", "CouponCode", "SUMMER30"), "Owner")));
		// Gives the late reply time to be posted to the main looper, then idles so it runs; no
		// alert may show on the destroyed screen.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog());
	}
}
