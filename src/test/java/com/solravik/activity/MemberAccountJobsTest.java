package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.prefs.UserAccount;
import com.solravik.stub.server.BackendServer;
import com.solravik.util.AppPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Jobs of the member account on the 我的 tab: log in, register, password, settings, third-party logins. */
@RunWith(RobolectricTestRunner.class)
public class MemberAccountJobsTest {

	@BeforeClass
	public static void startServer() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		BackendServer.reset();
	}

	/** The home screen's 我的 tab, logged out. */
	private static LoginAndMemberCenterActivity mineTab() {
		SolravikHomeActivity h = AppDriver.home();
		System.out.println("DBG tabs=" + h.getTabWidget().getChildCount() + " " + h.getTabHost().getTabWidget() + " " + h.getTabWidget() + " cur=" + h.getTabHost().getCurrentTabTag());
		return (LoginAndMemberCenterActivity) AppDriver.tab(AppDriver.home(), 3);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void logInOnMyTabShowsTheMemberCentre() throws Exception {
		final LoginAndMemberCenterActivity mine = mineTab();
		type(mine, R.id.et_member_account, "13800138000");
		type(mine, R.id.et_member_pwd, "abcd1234");
		mine.findViewById(R.id.btn_member_login).performClick();
		AppDriver.waitUntil("the member centre shows the balances", new Callable<Boolean>() {
			public Boolean call() {
				return text(mine, R.id.tv_member_funds).contains("120");
			}
		});
		assertEquals(View.VISIBLE, mine.findViewById(R.id.line_member_center).getVisibility());
		assertTrue(text(mine, R.id.tv_member_card).contains("800001"));
		assertTrue(text(mine, R.id.tv_member_bonus).contains("60"));
		assertTrue(text(mine, R.id.tv_member_red_packet).contains("20"));
		assertTrue(AppPrefs.hasLogined(mine));
		assertEquals("token800001", AppPrefs.getUserToken(mine));
		assertEquals("F", new JSONObject(AppPrefs.getUserData(mine)).getString("Male"));
		UserAccount saved = UserAccount.loadAccount();
		assertEquals("800001", saved.restCard);
		assertEquals("13800138000", saved.account);
		assertEquals("800001", App.appConfig.restCard);
	}
}
