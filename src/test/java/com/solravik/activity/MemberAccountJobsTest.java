/*
 * Robolectric tests that drive the member-account screens by clicking real views, then read the
 * outcome from toasts, the latest alert dialog, started intents, app preferences and statics, and
 * the stub backend's store. The backend is started once for the class and reset before each test.
 * Statics that outlive a test, such as App.memberMobile, the stubbed Tencent login answer and the
 * open-API system property, are cleared around each test. The helpers fix the order of a step: tap
 * empties the queue of started intents before clicking, so the screen it follows is the one that
 * click opened. answer waits for the exact dialog message, clicks the button and runs the main
 * looper's queued work.
 */
package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.activity.config.ServiceUrls;
import com.solravik.prefs.LoginLimitStore;
import com.solravik.prefs.QqAuthInfo;
import com.solravik.prefs.ThirdPartyAccount;
import com.solravik.prefs.UserAccount;
import com.solravik.stub.server.BackendServer;
import com.solravik.stub.server.Store;
import com.solravik.util.AppPrefs;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs of the member account on the 我的 tab: log in, register, password, settings, third-party logins. */
@RunWith(RobolectricTestRunner.class)
public class MemberAccountJobsTest {

	/**
	 * Runs once for the whole class, so every test shares one started backend; each test's
	 * isolation comes only from the reset in setUp.
	 */
	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		// Each test starts from the same server data; counts such as the number of sent texts, and
		// the index 0 reads, depend on this reset.
		BackendServer.reset();
		// A static that outlives activities; the register test asserts it holds the
		// already-registered phone, so a stale value would hide a failure.
		App.memberMobile = "";
	}

	@After
	public void tearDown() {
		// The QQ test leaves a stubbed login answer on the static Tencent class; it is cleared so
		// later tests do not inherit it.
		Tencent.setLoginAnswer(null);
		// The QQ test points the open API at a URL through this property, and clearing it keeps
		// other tests off that setting.
		System.clearProperty("qq.openapi.url");
	}

	// ---------------------------------------------------------------- helpers

	/** The home screen's 我的 tab. */
	private static LoginAndMemberCenterActivity mineTab() {
		// Index 3 is the 我的 tab; the cast throws if a different activity sits at that index.
		return (LoginAndMemberCenterActivity) AppDriver.tab(AppDriver.home(), 3);
	}

	/** The 我的 tab after logging in as the demo member. */
	private static LoginAndMemberCenterActivity loggedIn() {
		LoginAndMemberCenterActivity mine = mineTab();
		logIn(mine, "13800138000", "abcd1234");
		// Login completes asynchronously, so the funds view showing 120, the demo member's funds
		// in the stub data, is the sign that the member centre has loaded.
		AppDriver.waitUntil("the member centre shows the balances", () -> text(mine, R.id.tv_member_funds).contains("120"));
		return mine;
	}

	/**
	 * Fills both fields and clicks, without waiting; each caller checks the resulting toast,
	 * dialog or member centre itself.
	 */
	private static void logIn(Activity mine, String account, String pwd) {
		type(mine, R.id.et_member_account, account);
		type(mine, R.id.et_member_pwd, pwd);
		mine.findViewById(R.id.btn_member_login).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * T is inferred from the caller's variable, so a screen of the wrong type fails with a
	 * ClassCastException at the call site.
	 */
	private static <T extends Activity> T tap(Activity a, int id) {
		// The loop has an empty body and only empties intents left queued by earlier clicks, so
		// the follow below picks up the screen this click opens.
		while (AppDriver.nextStarted() != null) {
		}
		a.findViewById(id).performClick();
		return AppDriver.follow("the screen " + a.getResources().getResourceEntryName(id) + " opens");
	}

	/** The screen comes back to the front (paused by the screen it opened, then resumed). */
	private static void backTo(Activity a) {
		// Pauses and then resumes the opener by hand, so whatever it refreshes in onResume runs as
		// it would after a real return; the assertions that follow backTo read that refresh.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	private static String toast() {
		// This is the latest toast of the whole test, so a click that shows no toast leaves the
		// earlier text in place.
		return ShadowToast.getTextOfLatestToast();
	}

	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// An answered dialog stays the latest one; without the isShowing check, the next wait
		// could match a dialog that is already dismissed.
		return d != null && d.isShowing() ? d : null;
	}

	/** Waits for the alert with that message (and the text after it) and answers it with the button. */
	private static void answer(Activity a, int messageId, String extra, int button) {
		// The whole message is compared, the resource text plus extra; for a server refusal, extra
		// is the server's text appended after the resource.
		String message = a.getString(messageId) + extra;
		// String.valueOf turns a null message into text, so the equals check never throws while
		// the wait is polling.
		AppDriver.waitUntil("the dialog " + message,
				() -> dialog() != null && message.equals(String.valueOf(shadowOf(dialog()).getMessage())));
		dialog().getButton(button).performClick();
		// Runs the work that the button's handler posts before the caller's next assertion reads
		// its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answer(Activity a, int messageId) {
		answer(a, messageId, "", DialogInterface.BUTTON_POSITIVE);
	}

	private static Map<String, Object> member(String mobile) {
		// Returns the stored record itself, as the profile test shows: a put on it changes what
		// the server later finds.
		return BackendServer.store().find("members", "Mobile", mobile);
	}

	// ---------------------------------------------------------------- 1. log in, member centre

	@Test
	public void logInOnMyTabShowsTheMemberCentre() throws Exception {
		LoginAndMemberCenterActivity mine = loggedIn();
		// The login panel is hidden once the member centre is shown.
		assertEquals(View.GONE, mine.findViewById(R.id.line_member_login).getVisibility());
		assertTrue(text(mine, R.id.tv_member_card).contains("800001"));
		assertTrue(text(mine, R.id.tv_member_mobile).contains("13800138000"));
		assertTrue(text(mine, R.id.tv_member_bonus).contains("60"));
		assertTrue(text(mine, R.id.tv_member_red_packet).contains("20"));
		assertTrue(AppPrefs.hasLogined(mine));
		assertEquals("token800001", AppPrefs.getUserToken(mine));
		// The member's data is saved as JSON text; the demo member's Male field is "F".
		assertEquals("F", new JSONObject(AppPrefs.getUserData(mine)).getString("Male"));
		UserAccount saved = UserAccount.loadAccount();
		assertEquals("800001", saved.restCard);
		assertEquals("13800138000", saved.account);
		assertEquals("800001", App.appConfig.restCard);
		// containsValue compares each stored preference value exactly, so the test fails if the
		// password is kept as a plain value.
		assertFalse(App.preferences.getAll().containsValue("abcd1234"));
		// The login request to the /UserMember path must have gone over HTTPS.
		AppDriver.assertSentOverHttps("/UserMember");
	}

	@Test
	public void logInNeedsAccountAndPasswordTheServerAccepts() {
		LoginAndMemberCenterActivity mine = mineTab();
		// A blank account is refused on the device with a toast, before any request is made.
		logIn(mine, " ", "abcd1234");
		assertEquals(mine.getString(R.string.phone_number_is_invalid), toast());
		logIn(mine, "13800138000", "");
		assertEquals(mine.getString(R.string.pwd_is_null), toast());
		// Only this case reaches the server, which refuses it with the login_fail dialog.
		logIn(mine, "13800138000", "wrong");
		answer(mine, R.string.login_fail);
		// After a refused login the login panel stays and nothing is saved as logged in.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.line_member_login).getVisibility());
		assertFalse(AppPrefs.hasLogined(mine));
	}

	@Test
	public void memberCentreOpensEachMemberScreenWithTheExtrasItReads() throws Exception {
		LoginAndMemberCenterActivity mine = mineTab();
		// Before login, the order query opens the non-member order screen; its intent is only
		// inspected, not started.
		mine.findViewById(R.id.tv_member_order_query).performClick();
		assertEquals(NonMemberOrderInquiresActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		logIn(mine, "13800138000", "abcd1234");
		AppDriver.waitUntil("the member centre shows the balances", () -> text(mine, R.id.tv_member_funds).contains("120"));
		// Each row holds the view id, the expected screen, then key and value pairs of string
		// extras. The money row, for example, checks four extras. Rows of length two check only
		// the target screen.
		Object[][] entries = {
				{ R.id.tv_member_funds, UserFundsActivity.class, "restCard", "800001", "funds", "120" },
				{ R.id.tv_member_bonus, UserBonusActivity.class, "restCard", "800001", "bonus", "60" },
				{ R.id.tv_member_red_packet, UserRedPacketActivity.class, "restCard", "800001", "redPacket", "20" },
				{ R.id.tv_member_money, MoneyActivity.class, "restCard", "800001", "userPhone", "13800138000", "funds", "120", "bonus", "60" },
				{ R.id.tv_member_coupon, UserCouponActivity.class, "restCard", "800001" },
				{ R.id.tv_member_collection, UserCollectionActivity.class, "restCard", "800001" },
				{ R.id.tv_member_yhq, UserYhqActivity.class },
				{ R.id.tv_member_task, UserTaskActivity.class },
				{ R.id.tv_member_more, UserThirdDingActivity.class },
				{ R.id.tv_member_set, UserSetActivity.class } };
		for (Object[] e : entries) {
			mine.findViewById((Integer) e[0]).performClick();
			Intent started = AppDriver.nextStarted();
			assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
			// k moves two at a time over the pairs; the message names the screen and the key, so a
			// failure points at the exact extra.
			for (int k = 2; k < e.length; k += 2) {
				assertEquals(e[1] + " " + e[k], e[k + 1], started.getStringExtra((String) e[k]));
			}
		}
		mine.findViewById(R.id.tv_member_set).performClick();
		// The settings screen also receives the whole member record as JSON in "data".
		String data = AppDriver.nextStarted().getStringExtra("data");
		assertEquals("800001", new JSONObject(data).getString("Restcard"));
	}

	// ---------------------------------------------------------------- 2. register

	@Test
	public void registerANewPhoneThenLogIn() {
		LoginAndMemberCenterActivity mine = mineTab();
		// tap returns the started RegisterActivity, built through follow.
		RegisterActivity register = tap(mine, R.id.tv_member_register);
		type(register, R.id.register_phone_et, "13700137000");
		type(register, R.id.register_pwd_et, "pass99");
		type(register, R.id.register_pwd_again_et, "pass99");
		register.findViewById(R.id.sure_register).performClick();
		answer(register, R.string.register_success);
		// After the success dialog is answered, the register screen finishes.
		assertTrue(register.isFinishing());
		// The stub keeps the password exactly as it was sent.
		assertEquals("pass99", member("13700137000").get("Pwd"));

		backTo(mine);
		// On return, the login field is filled with the newly registered phone.
		assertEquals("13700137000", text(mine, R.id.et_member_account));
		logIn(mine, "13700137000", "pass99");
		// The card number is assigned by the server, so it is read from the store rather than
		// assumed.
		String card = (String) member("13700137000").get("Restcard");
		AppDriver.waitUntil("the new member's centre", () -> text(mine, R.id.tv_member_card).contains(card));
	}

	@Test
	public void registerChecksInTheCodesOrder() {
		// Built on its own, without the home screen, so only the register checks are exercised.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row holds the phone, the password, the repeated password and the name of the
		// expected toast string. Each row is valid up to the check it should fail. Row one has a
		// 10-digit phone and matching passwords, so only the phone check can fail. The 3-character
		// password of row three fails only the length check. The order of the checks is therefore
		// pinned.
		String[][] cases = {
				{ "1380013800", "abcd", "abcd", "please_input_your_phone_number" },
				{ "13700137000", "", "", "please_input_register_pwd" },
				{ "13700137000", "abc", "abc", "pwd_is_short" },
				{ "13700137000", "abcd", "", "please_input_register_pwd_again" },
				{ "13700137000", "abcd", "abce", "input_register_pwd_again_error" } };
		for (String[] c : cases) {
			type(register, R.id.register_phone_et, c[0]);
			type(register, R.id.register_pwd_et, c[1]);
			type(register, R.id.register_pwd_again_et, c[2]);
			register.findViewById(R.id.sure_register).performClick();
			// getIdentifier turns the string name in the row into its resource id.
			assertEquals(register.getString(register.getResources().getIdentifier(c[3], "string", register.getPackageName())), toast());
		}
		// None of the refused cases reached the server.
		assertNull(member("13700137000"));
		type(register, R.id.register_phone_et, "13900139000");
		// Only the repeat is retyped; the password field still holds "abcd" from the last row, so
		// the two fields match.
		type(register, R.id.register_pwd_again_et, "abcd");
		register.findViewById(R.id.sure_register).performClick();
		answer(register, R.string.phone_is_registered);
		// For an already-registered phone, the app keeps the number in App.memberMobile.
		assertEquals("13900139000", App.memberMobile);
		// The existing member's stored password is left unchanged.
		assertEquals("qwer5678", member("13900139000").get("Pwd"));
	}

	// ---------------------------------------------------------------- 3. recover password

	@Test
	public void recoverPasswordSendsANewOne() {
		LoginAndMemberCenterActivity mine = mineTab();
		GetPwdActivity getPwd = tap(mine, R.id.tv_member_get_pwd);
		type(getPwd, R.id.get_pwd_phone, "13800138000");
		getPwd.findViewById(R.id.get_back_pwd_btn).performClick();
		// Two dialogs come in order: first the confirmation, then the notice that the request was
		// sent.
		answer(getPwd, R.string.send_new_pwd_to_the_user);
		answer(getPwd, R.string.request_has_been_sent);
		String pwd = (String) member("13800138000").get("Pwd");
		assertNotEquals("abcd1234", pwd);
		// The first sent text goes to the phone and carries the new password.
		Map<String, Object> sms = BackendServer.store().list("smsSent").get(0);
		assertEquals("13800138000", sms.get("Mobile"));
		assertTrue(((String) sms.get("Text")).contains(pwd));
		// The count of remaining sends starts at three and drops by one per successful send, so
		// one send leaves 2.
		assertEquals(2, LoginLimitStore.getPwdNums());
	}

	@Test
	public void recoverPasswordMessagesAndThreeSendsADay() {
		GetPwdActivity getPwd = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
		View send = getPwd.findViewById(R.id.get_back_pwd_btn);
		// A 10-digit phone is refused locally with a toast, and no dialog is opened.
		type(getPwd, R.id.get_pwd_phone, "1380013800");
		send.performClick();
		assertEquals(getPwd.getString(R.string.please_input_your_phone_number), toast());
		assertNull(dialog());

		type(getPwd, R.id.get_pwd_phone, "13000000000");
		send.performClick();
		answer(getPwd, R.string.send_new_pwd_to_the_user);
		answer(getPwd, R.string.phone_is_not_register);
		// Two records with the same mobile make the server answer with the multiple-records
		// dialog.
		BackendServer.store().list("members").add(Store.obj("Restcard", "800009", "Mobile", "13000000000", "Pwd", "x"));
		BackendServer.store().list("members").add(Store.obj("Restcard", "800010", "Mobile", "13000000000", "Pwd", "y"));
		send.performClick();
		answer(getPwd, R.string.send_new_pwd_to_the_user);
		answer(getPwd, R.string.mobile_phone_number_may_have_multiple_records);
		// Still 3: the unregistered phone and the duplicate records used up no send.
		assertEquals(3, LoginLimitStore.getPwdNums());

		type(getPwd, R.id.get_pwd_phone, "13900139000");
		for (int k = 0; k < 3; k++) {
			send.performClick();
			answer(getPwd, R.string.send_new_pwd_to_the_user);
			answer(getPwd, R.string.request_has_been_sent);
		}
		// The fourth send shows no dialog at all, because the day's three are used.
		send.performClick();
		assertNull(dialog());
		// A new screen instance is refused too, so the count is kept beyond a single screen.
		GetPwdActivity later = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
		type(later, R.id.get_pwd_phone, "13900139000");
		later.findViewById(R.id.get_back_pwd_btn).performClick();
		assertNull(dialog());
		// Only the three successful sends produced texts.
		assertEquals(3, BackendServer.store().list("smsSent").size());

		// a day later the three sends are back
		LoginLimitStore.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd 00:00:00")
				.format(new java.util.Date(System.currentTimeMillis() - 86400000L)));
		GetPwdActivity nextDay = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
		// The count is back to 3 right after the screen is set up, so the daily reset happens when
		// the screen is created.
		assertEquals(3, LoginLimitStore.getPwdNums());
		type(nextDay, R.id.get_pwd_phone, "13900139000");
		nextDay.findViewById(R.id.get_back_pwd_btn).performClick();
		answer(nextDay, R.string.send_new_pwd_to_the_user);
		answer(nextDay, R.string.request_has_been_sent);
		assertEquals(4, BackendServer.store().list("smsSent").size());
	}

	// ---------------------------------------------------------------- 4. settings, log out

	@Test
	public void settingsOpenTheDocumentsAndLogOut() {
		SolravikHomeActivity home = AppDriver.home();
		LoginAndMemberCenterActivity mine = (LoginAndMemberCenterActivity) AppDriver.tab(home, 3);
		logIn(mine, "13800138000", "abcd1234");
		AppDriver.waitUntil("the member centre", () -> text(mine, R.id.tv_member_funds).contains("120"));
		UserSetActivity set = tap(mine, R.id.tv_member_set);
		// The agreement and privacy lines open a screen whose webUrl extra is the configured
		// address.
		assertEquals(ServiceUrls.userServiceUrl, tap(set, R.id.line_set_agm).getIntent().getStringExtra("webUrl"));
		assertEquals(ServiceUrls.privacyPolicyUrl, tap(set, R.id.line_set_privacy).getIntent().getStringExtra("webUrl"));

		set.findViewById(R.id.btn_set_out).performClick();
		// The logout is carried out by the dialog's negative button.
		answer(set, R.string.sure_to_logout, "", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(set.isFinishing());
		// Settings returns RESULT_OK to its opener after logout.
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		assertFalse(AppPrefs.hasLogined(set));
		assertEquals("", AppPrefs.getUserToken(set));
		assertFalse(UserAccount.loadAccount().loggedIn);
		// Logout empties the card number both in appConfig and in the App static.
		assertEquals("", App.appConfig.restCard);
		assertEquals("", App.restCard);

		backTo(mine);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.line_member_login).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.line_member_center).getVisibility());
		Activity orders = AppDriver.tab(home, 1);
		// With nobody logged in, the orders tab shows its empty-orders view.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.line_user_order_null).getVisibility());
	}

	// ---------------------------------------------------------------- 5. edit profile and password

	@Test
	public void editProfileAndPasswordIsSavedOnTheServer() {
		LoginAndMemberCenterActivity mine = loggedIn();
		// Two taps in a row: settings first, then its edit line.
		UpdateUserInfoActivity edit = tap(tap(mine, R.id.tv_member_set), R.id.line_set_xiugai);
		assertEquals("800001", text(edit, R.id.update_user_restcard_tv));
		assertEquals("13800138000", text(edit, R.id.update_user_mobile_tv));
		assertEquals("demo@hotelbooking.example", text(edit, R.id.update_user_mail_et));
		// Clicking the man radio sets Male to "M" in what is saved.
		edit.findViewById(R.id.update_man_radio).performClick();
		type(edit, R.id.update_user_mail_et, "new+mail@hotelbooking.example");
		type(edit, R.id.update_user_password_et, "newpass1");
		type(edit, R.id.update_user_password_again_et, "newpass1");
		edit.findViewById(R.id.sure_to_update).performClick();
		answer(edit, R.string.update_user_info_ok);
		Map<String, Object> m = member("13800138000");
		assertEquals("M", m.get("Male"));
		assertEquals("new+mail@hotelbooking.example", m.get("Email"));
		assertEquals("newpass1", m.get("Pwd"));

		// a second edit shows and keeps what the first saved
		backTo(mine);
		UpdateUserInfoActivity again = tap(tap(mine, R.id.tv_member_set), R.id.line_set_xiugai);
		// getCreatedFromResId reveals which drawable the radio shows; the checked one means the
		// saved "M" was read back.
		assertEquals(R.drawable.action_radio_checked,
				shadowOf(((ImageView) again.findViewById(R.id.update_man_radio)).getDrawable()).getCreatedFromResId());
		assertEquals("new+mail@hotelbooking.example", text(again, R.id.update_user_mail_et));
		// The password field is prefilled with the password saved by the first edit.
		assertEquals("newpass1", text(again, R.id.update_user_password_et));
		// Saving again without changes keeps every field as it was.
		again.findViewById(R.id.sure_to_update).performClick();
		answer(again, R.string.update_user_info_ok);
		m = member("13800138000");
		assertEquals("M", m.get("Male"));
		assertEquals("new+mail@hotelbooking.example", m.get("Email"));
		assertEquals("newpass1", m.get("Pwd"));
	}

	@Test
	public void editProfileChecksThePasswordAndShowsTheServersRefusal() {
		// Email holds the text "null", which the screen shows as an empty field.
		Intent intent = new Intent().putExtra("data", "{\"Restcard\":\"800002\",\"Mobile\":\"13900139000\","
				+ "\"Male\":\"M\",\"Email\":\"null\",\"Pwd\":\"qwer5678\"}");
		UpdateUserInfoActivity edit = Robolectric.buildActivity(UpdateUserInfoActivity.class, intent).setup().get();
		assertEquals("", text(edit, R.id.update_user_mail_et));
		type(edit, R.id.update_user_password_et, "abc");
		type(edit, R.id.update_user_password_again_et, "abc");
		edit.findViewById(R.id.sure_to_update).performClick();
		// A 3-character password is refused as too short.
		assertEquals(edit.getString(R.string.pwd_is_short), toast());
		type(edit, R.id.update_user_password_et, "abcd");
		edit.findViewById(R.id.sure_to_update).performClick();
		// The repeat still holds "abc", so the mismatch toast is shown.
		assertEquals(edit.getString(R.string.input_register_pwd_again_error), toast());

		// Changing the stored mobile makes the screen's data no longer match a server record, so
		// the update is refused.
		member("13900139000").put("Mobile", "13900139001");
		type(edit, R.id.update_user_password_again_et, "abcd");
		edit.findViewById(R.id.sure_to_update).performClick();
		// The refusal dialog shows the fail text followed by the server's own message.
		answer(edit, R.string.update_user_info_fail, "会员信息不符", DialogInterface.BUTTON_POSITIVE);
		// The refused update left the password unchanged.
		assertEquals("qwer5678", member("13900139001").get("Pwd"));
	}

	// ---------------------------------------------------------------- 6. third-party logins

	/** The home screen launched with the Alipay extras, once the Alipay-platform login is done. */
	private static SolravikHomeActivity alipayLoggedIn() {
		Bundle extras = new Bundle();
		extras.putString("alipay_user_id", "2088102000000001");
		extras.putString("auth_code", "code42");
		extras.putString("app_id", "app1");
		extras.putString("version", "1.0");
		extras.putString("alipay_client_version", "10.1");
		SolravikHomeActivity home = AppDriver.home(extras);
		// The first tab's screen is the one that carries out the login from the launch extras.
		AppDriver.tab(home, 0);
		AppDriver.waitUntil("the Alipay account is saved and the token fetched",
				() -> UserAccount.loadAccount() != null && !App.alipayAccessToken.equals(""));
		return home;
	}

	@Test
	public void alipayPlatformLoginFromTheLaunchExtras() {
		alipayLoggedIn();
		UserAccount saved = UserAccount.loadAccount();
		assertEquals("800001", saved.restCard);
		assertEquals("13800138000", saved.account);
		assertEquals("800001", App.appConfig.restCard);
		// The Alipay user id is kept as the third-party account's openId.
		assertEquals("2088102000000001", ThirdPartyAccount.loadThirdParty().openId);
		assertTrue(App.alipayAccessToken.startsWith("tok"));
	}

	@Test
	public void alipayPlatformLoginThenShowsTheMemberCentreAndTheMembersOrders() {
		SolravikHomeActivity home = alipayLoggedIn();
		LoginAndMemberCenterActivity mine = (LoginAndMemberCenterActivity) AppDriver.tab(home, 3);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.line_member_center).getVisibility());
		AppDriver.waitUntil("the member centre shows the balances", () -> text(mine, R.id.tv_member_funds).contains("120"));
		assertTrue(text(mine, R.id.tv_member_card).contains("800001"));
		assertEquals("token800001", AppPrefs.getUserToken(mine));

		UserOrdersActivity orders = (UserOrdersActivity) AppDriver.tab(home, 1);
		assertEquals(View.GONE, orders.findViewById(R.id.line_user_order_null).getVisibility());
		RecyclerView list = OrderJobsTest.list(orders, 0);
		// The demo member has two orders in the stub data.
		AppDriver.waitUntil("the member's orders", () -> list.getAdapter().getItemCount() == 2);
	}

	@Test
	public void alipayPlatformLoginRefusedByTheServerSaysSo() {
		Intent intent = new Intent().putExtra("hotelName", "").putExtra("cityName", "").putExtra("cityId", "1")
				.putExtra("provinceId", "1").putExtra("alipay_user_id", "").putExtra("auth_code", "code42");
		HotelInquiresActivity first = Robolectric.buildActivity(HotelInquiresActivity.class, intent).setup().get();
		answer(first, R.string.login_fail);
		assertNull(UserAccount.loadAccount());
	}

	@Test
	public void unionLoginSendsItsRequestAndShowsTheAnswer() {
		Intent intent = new Intent().putExtra("shareId", "wx-openid-7").putExtra("shareAgentId", "800001")
				.putExtra("userName", "微信用户").putExtra("userLogo", "http://a.hotelbooking.example/u7.png");
		UserThirdDengluActivity union = Robolectric.buildActivity(UserThirdDengluActivity.class, intent).setup().get();
		union.findViewById(R.id.btn_third_denglu).performClick();
		AppDriver.waitUntil("the member is made", () -> BackendServer.store().find("members", "ShareId", "wx-openid-7") != null);
		// Gives any dialog time to appear; success shows none.
		AppDriver.idleFor(500);
		assertNull(dialog());
		assertEquals("微信用户", BackendServer.store().find("members", "ShareId", "wx-openid-7").get("MemberName"));

		// An empty shareId is refused by the server with login_fail.
		intent.putExtra("shareId", "");
		union = Robolectric.buildActivity(UserThirdDengluActivity.class, intent).setup().get();
		union.findViewById(R.id.btn_third_denglu).performClick();
		answer(union, R.string.login_fail);

		// With no extras at all, the screen shows the network_error dialog.
		union = Robolectric.buildActivity(UserThirdDengluActivity.class).setup().get();
		union.findViewById(R.id.btn_third_denglu).performClick();
		answer(union, R.string.network_error);
	}

	@Test
	public void qqLoginFromTheMemberCentreIsKeptForLaterVisits() throws Exception {
		UserThirdDingActivity more = tap(loggedIn(), R.id.tv_member_more);
		TencentStoryActivity story = tap(more, R.id.solravik_share);
		AppDriver.idleFor(200);
		// No QQ sign-in is kept before the first login.
		assertNull(QqAuthInfo.loadQqAuth());

		Tencent.setLoginAnswer(new JSONObject().put("openid", "QQ0001").put("access_token", "AT1").put("expires_in", "3600"));
		story.findViewById(R.id.tencent_story_btn).performClick();
		// The toast appears right after the click, before the stored auth is checked.
		assertEquals(story.getString(R.string.story_revoked), toast());
		AppDriver.idleFor(200);
		QqAuthInfo auth = QqAuthInfo.loadQqAuth();
		assertEquals("QQ0001", auth.openId);
		assertEquals("AT1", auth.accessToken);
		// expires_in of 3600 seconds is stored as absolute milliseconds, now plus 3,600,000; the
		// test checks it against now plus 3,500,000 to allow for elapsed time.
		assertTrue(Long.parseLong(auth.expiresIn) > System.currentTimeMillis() + 3500 * 1000L);

		// a later visit shares with the kept sign-in, without signing in again
		Tencent.setLoginAnswer(null);
		System.setProperty("qq.openapi.url", "http://graph.qq.com/");
		// tap empties leftover intents, so reusing the same screen still yields the newly opened
		// one.
		TencentStoryActivity again = tap(more, R.id.solravik_share);
		again.findViewById(R.id.tencent_story_btn).performClick();
		AppDriver.waitUntil("the share is done", () -> again.getString(R.string.story_success).equals(toast()));
		// The share is recorded under the openid kept from the first visit.
		assertEquals("QQ0001", BackendServer.store().list("qqShares").get(0).get("openid"));
	}
}
