package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.Map;

/** Jobs of the member centre: coupons, bonus, red packets, favourites, check-in, tasks, funds, wallet. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreJobsTest {

	@BeforeClass
	public static void startServer() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		BackendServer.reset();
	}

	// ---------------------------------------------------------------- helpers

	/** The 我的 tab after logging in as the demo member through its form, with the balances shown. */
	private static LoginAndMemberCenterActivity centre() {
		LoginAndMemberCenterActivity mine = (LoginAndMemberCenterActivity) AppDriver.tab(AppDriver.home(), 3);
		type(mine, R.id.et_member_account, "13800138000");
		type(mine, R.id.et_member_pwd, "abcd1234");
		mine.findViewById(R.id.btn_member_login).performClick();
		String funds = mine.getString(R.string.member_funds, Store.str(demo(), "Funds"));
		AppDriver.waitUntil("the member centre shows the balances", () -> text(mine, R.id.tv_member_card).contains("800001")
				&& text(mine, R.id.tv_member_funds).equals(funds));
		return mine;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the screen it opens. */
	private static <T extends Activity> T open(Activity a, int id) {
		while (AppDriver.nextStarted() != null) {
		}
		a.findViewById(id).performClick();
		return AppDriver.follow("the screen " + a.getResources().getResourceEntryName(id) + " opens");
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the alert with that message and answers it with OK. */
	private static void answer(String message) {
		AppDriver.waitUntil("the dialog " + message, () -> message.equals(alertMessage()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static String alertMessage() {
		return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
	}

	private static Map<String, Object> demo() {
		return BackendServer.store().member("800001");
	}

	// ---------------------------------------------------------------- 1. activate a coupon code

	@Test
	public void couponCodeIsBoundToTheMember() {
		UserCouponActivity coupon = open(centre(), R.id.tv_member_coupon);
		type(coupon, R.id.coupons_activation_num, "SUMMER30");
		coupon.findViewById(R.id.coupons_activation_btn).performClick();
		answer(coupon.getString(R.string.coupons_activation_success));
		assertEquals("800001", Store.str(BackendServer.store().find("coupons", "CouponCode", "SUMMER30"), "Owner"));
	}
}
