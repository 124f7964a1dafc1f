/*
 * Follows the launch from the launcher to the home tabs, with the first-run, later-run and
 * splash-ad branches driven by preferences, permissions and the stub server's config. setUp resets
 * the server and caches its live config map and the application, so tests change the config
 * directly, for example the version code or splashAds, before launching. AppDriver launches the
 * start screen, follows each started screen, answers permission requests and reports the dialog on
 * show. Timing checks rely on AppDriver.idleFor to show that nothing starts while the start waits
 * for consent or for a permission answer.
 */
package com.solravik.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TabWidget;

import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.activity.config.ServiceUrls;
import com.solravik.activity.device.AppExitHelper;
import com.solravik.stub.server.BackendServer;
import com.solravik.stub.server.Store;
import com.solravik.util.AppPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The start path from the launcher: consent, update check, permission, splash ad, video, home tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * The pair of permissions the start screen asks for; the splash test grants them up front so
	 * no request interrupts it.
	 */
	private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	private Application app;
	/**
	 * The stub server's live config map, read again after every reset.
	 */
	private Map<String, Object> config;

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		BackendServer.reset();
		config = BackendServer.store().config();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void launcherReachesHomeWithItsTabs() {
		SolravikHomeActivity home = AppDriver.home();

		// Home opens for city "1" with four tabs whose labels and screens are listed by index.
		assertEquals("1", home.getIntent().getStringExtra("cityId"));
		TabWidget tabs = home.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		String[] labels = {"首页", "订单", "悦居", "我的"};
		Class<?>[] screens = {HotelInquiresActivity.class, UserOrdersActivity.class, WebviewNiceActivity.class,
				LoginAndMemberCenterActivity.class};
		assertEquals(HotelInquiresActivity.class, AppDriver.tabActivity(home).getClass());
		// Going from the last tab down means each call selects a tab other than the one showing,
		// and the loop ends back on the first.
		for (int i = 3; i >= 0; i--) {
			TextView label = tabs.getChildTabViewAt(i).findViewById(R.id.tv_navi_item);
			assertEquals(labels[i], label.getText().toString());
			Activity screen = AppDriver.tab(home, i);
			assertEquals(screens[i], screen.getClass());
			assertSame(home, screen.getParent());
			assertTrue(screen.getWindow().getDecorView().isShown());
			// The third tab is a web screen loading the portal page.
			if (i == 2) {
				assertEquals("http://m.portal.example/", screen.getIntent().getStringExtra("webUrl"));
			}
		}
	}

	@Test
	public void firstRunShowsConsentAndVideoLaterRunGoesStraightHome() {
		int installed = AppExitHelper.getAppVersionCode(app);
		// The server reports a version one above the installed code, and no splash ad is sent, so
		// this run takes the video path without an ad.
		config.put("versioncode", installed + 1);
		config.put("splashAds", new ArrayList<Object>());
		// Cleared so the empty value checked after the denial comes from this run.
		App.searchCity = "";
		final Activity starting = AppDriver.launch();

		// First run: the consent dialog, whose links open the two pages; nothing goes on before agreeing.
		Dialog consent = AppDriver.shownDialog();
		assertNotNull(consent);
		TextView content = consent.findViewById(R.id.tv_agm_content);
		Spanned text = (Spanned) content.getText();
		// The consent text holds exactly two clickable spans, in the order user service then
		// privacy policy.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		String[] pages = {ServiceUrls.userServiceUrl, ServiceUrls.privacyPolicyUrl};
		for (int i = 0; i < 2; i++) {
			links[i].onClick(content);
			Intent page = AppDriver.nextStarted();
			assertEquals(WebtopActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i], page.getStringExtra("webUrl"));
		}
		// Three seconds with the dialog up prove that nothing starts and no permission is asked
		// before consent.
		AppDriver.idleFor(3000);
		assertNull(AppDriver.peekStarted());
		assertNull(shadowOf(starting).getLastRequestedPermission());
		// Back leaves the dialog showing.
		consent.onBackPressed();
		assertTrue("back closed the consent without going on", consent.isShowing());

		// line_agm_close dismisses the dialog and lets the start go on.
		consent.findViewById(R.id.line_agm_close).performClick();
		assertFalse(consent.isShowing());

		// The update check, then the location request; the start waits for its answer, and a denial goes on.
		AppDriver.waitUntil("the location permission is asked", () -> shadowOf(starting).getLastRequestedPermission() != null);
		// The update check stores the server's tips before the location request appears.
		assertEquals(config.get("tips"), AppPrefs.getUpdateTips(starting));
		assertArrayEquals(LOCATION, shadowOf(starting).getLastRequestedPermission().requestedPermissions);
		AppDriver.idleFor(3000);
		assertNull(AppDriver.peekStarted());
		// Denying location still moves on, and no search city is set.
		AppDriver.answerPermissions(starting, false);
		AppDriver.idleFor(1000);
		assertEquals("", App.searchCity);

		// A new version code: the video screen, whose button appears later and goes home.
		Activity video = AppDriver.follow("the video screen opens");
		assertTrue(video instanceof StartingViedoActivity);
		assertTrue(starting.isFinishing());
		// After the video screen opens, the saved version code is the installed one.
		assertEquals(installed, AppPrefs.getVersionCode(app));
		final View go = video.findViewById(R.id.btn_video_go);
		// The go button starts INVISIBLE and the video screen shows it later.
		assertEquals(View.INVISIBLE, go.getVisibility());
		AppDriver.waitUntil("the video's button shows", () -> go.getVisibility() == View.VISIBLE);
		go.performClick();
		Intent home = AppDriver.nextStarted();
		assertEquals(SolravikHomeActivity.class.getName(), home.getComponent().getClassName());
		// Home is opened with provinceId "1"; its form shows an empty city since location was
		// denied.
		assertEquals("1", home.getStringExtra("provinceId"));
		Activity form = AppDriver.tabActivity(AppDriver.start(home));
		assertEquals("", ((TextView) form.findViewById(R.id.city_txt)).getText().toString());
		// The dialog shown over home is dismissed so that the next launch's check for no dialog is
		// not misled.
		AppDriver.shownDialog().dismiss();

		// A later run of the same version: no consent, no video, straight home.
		final Activity again = AppDriver.launch();
		assertNull(AppDriver.shownDialog());
		AppDriver.waitUntil("the location permission is asked again", () -> shadowOf(again).getLastRequestedPermission() != null);
		AppDriver.answerPermissions(again, true);
		assertTrue(AppDriver.follow("home opens") instanceof SolravikHomeActivity);
	}

	@Test
	public void splashAdCountsDownAndOpensItsLinkNoAdGoesHome() {
		// Set up as a later run of the installed version with location granted, so only the splash
		// ad stands between launch and home.
		AppPrefs.setFirstOpen(app, false);
		AppPrefs.saveVersionCode(app, AppExitHelper.getAppVersionCode(app));
		shadowOf(app).grantPermissions(LOCATION);
		Map<String, Object> ad = Store.maps(config.get("splashAds")).get(0);
		final String jump = app.getString(R.string.jump_go);

		// The cached ad: image, label and skip button with its countdown; the image opens the link.
		// The server is held while the screen opens, so no answer, ad or image can have come yet.
		final Activity starting;
		final TextView skip;
		// The lock must be released before the waits below, or the server could never answer them.
		synchronized (BackendServer.store().lock()) {
			starting = AppDriver.launch();
			skip = starting.findViewById(R.id.btn_index_jump);
			assertEquals(View.GONE, skip.getVisibility());
		}
		AppDriver.waitUntil("the ad image arrives", () -> skip.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, starting.findViewById(R.id.tv_index_ad).getVisibility());
		ImageView image = starting.findViewById(R.id.img_index_ad);
		assertNotNull(image.getDrawable());
		// During the countdown the skip text is 1 or 2 followed by the jump label.
		AppDriver.waitUntil("the countdown moves on", () -> skip.getText().toString().matches("[12] " + jump));
		image.performClick();
		Intent web = AppDriver.nextStarted();
		assertEquals(WebviewNiceActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ad.get("link"), web.getStringExtra("webUrl"));
		// Clicking the ad does not finish the start screen; the countdown still ends by opening
		// home, leaving the jump label alone.
		assertFalse(starting.isFinishing());
		assertTrue(AppDriver.follow("the countdown ends and home opens") instanceof SolravikHomeActivity);
		assertEquals(jump, skip.getText().toString());

		// The skip button goes home at once.
		Activity again = AppDriver.launch();
		final View skipAgain = again.findViewById(R.id.btn_index_jump);
		AppDriver.waitUntil("the ad shows again", () -> skipAgain.getVisibility() == View.VISIBLE);
		skipAgain.performClick();
		assertEquals(SolravikHomeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

		// No ad on the server: nothing shown, home after a short pause.
		config.put("splashAds", new ArrayList<Object>());
		Activity plain = AppDriver.launch();
		assertTrue(AppDriver.follow("home opens") instanceof SolravikHomeActivity);
		assertEquals(View.GONE, plain.findViewById(R.id.btn_index_jump).getVisibility());
		// With no ad on the server, the cached ad is cleared to an empty string.
		assertEquals("", AppPrefs.getIndexAd(app));

		// An ad the server sends without its type: home all the same.
		config.put("splashAds", new ArrayList<Object>(List.of(Store.obj("ImgUrl", ad.get("ImgUrl"), "link", ad.get("link")))));
		AppDriver.launch();
		assertTrue(AppDriver.follow("home opens") instanceof SolravikHomeActivity);
	}
}
