package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;
import com.solravik.stub.server.Store;
import com.solravik.util.AppPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.Callable;

/** Push messages, the link into the app and the tile index they lead to, and WeChat's refresh broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushLinkJobsTest {

	/**
	 * Runs once for the class; per-test data is restored separately in resetData.
	 */
	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Before
	public void resetData() {
		// Restores the stub data before each test, since tests here change the config, for example
		// by emptying splashAds.
		BackendServer.reset();
	}

	/** Opens the app by a link (VIEW intent resolved through the manifest) and follows it to the tile index. */
	static NewIndexActivity openTileIndex() {
		Application app = RuntimeEnvironment.getApplication();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("solravik://index?from=h5"));
		// Resolving through the package manager proves the manifest's intent filter accepts this
		// link; a null result means no screen declares it.
		ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
		assertNotNull("no screen takes the link", target);
		// The link is made explicit with the resolved class so it starts exactly the screen that
		// the filter chose.
		link.setClassName(app, target.activityInfo.name);
		assertTrue(AppDriver.start(link) instanceof JumpActivity);
		// The link screen is expected to go straight on to the tile index; follow returns that
		// next screen and reports the message if none comes.
		return AppDriver.follow("the link opens the tile index");
	}

	/**
	 * Takes the next started intent and fails with "<what> opens nothing" when a click started no
	 * screen, so each tap is checked against its own intent.
	 */
	private static Intent started(String what) {
		Intent i = AppDriver.nextStarted();
		assertNotNull(what + " opens nothing", i);
		return i;
	}

	@Test
	public void linkOpensTheTileIndex() {
		NewIndexActivity index = openTileIndex();
		assertFalse(index.isFinishing());
		// Opening the tile index also starts LocationService, which
		// tileIndexOpensItsTilesAndBannerAndAsksBeforeExit later expects to be stopped on exit.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void tileIndexOpensItsTilesAndBannerAndAsksBeforeExit() {
		final Map<String, Object> config = BackendServer.store().config();
		// Cleared first so the banner wait below only passes once this index has fetched the
		// config and stored the link, not because of a value left by an earlier test.
		App.adUrlIndex = "";
		NewIndexActivity index = openTileIndex();
		// webTiles and pages are paired by index: tile t must open WebviewNiceActivity with
		// pages[t] as its webUrl.
		int[] webTiles = { R.id.line_new_index_ly, R.id.line_new_index_faxian, R.id.line_new_index_kf };
		String[] pages = { "http://m.hotel.example/channel/?partnerid=androidhotelapplyhtml5&url=http://m.hotel.example/travel/",
				"http://m.life.example/", "http://chat.looyu.com/chat/chat/p.do?c=YOUR_COMPANY_ID&f=YOUR_FORM_ID&g=YOUR_GROUP_ID" };
		for (int t = 0; t < webTiles.length; t++) {
			index.findViewById(webTiles[t]).performClick();
			Intent web = started("a web tile");
			assertEquals(WebviewNiceActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(pages[t], web.getStringExtra("webUrl"));
		}
		// The hotel tile opens the home screen for city "1" instead of a web page.
		index.findViewById(R.id.line_new_index_jd).performClick();
		Intent hotels = started("the hotel tile");
		assertEquals(SolravikHomeActivity.class.getName(), hotels.getComponent().getClassName());
		assertEquals("1", hotels.getStringExtra("cityId"));
		index.findViewById(R.id.line_new_index_user).performClick();
		assertEquals(LoginAndMemberCenterActivity.class.getName(), started("the member tile").getComponent().getClassName());
		// The more tile and the about tile both lead to MoreActivity.
		for (int tile : new int[] { R.id.line_new_index_more, R.id.line_new_index_about }) {
			index.findViewById(tile).performClick();
			assertEquals(MoreActivity.class.getName(), started("the more tiles").getComponent().getClassName());
		}

		final ImageView banner = (ImageView) index.findViewById(R.id.img_new_index_ad);
		// Polls until the fetched config has set App.adUrlIndex to the server's adurl; clicking
		// the banner before that would open a stale link.
		AppDriver.waitUntil("the banner link comes with the configuration", new Callable<Boolean>() {
			public Boolean call() {
				return config.get("adurl").equals(App.adUrlIndex);
			}
		});
		banner.performClick();
		assertEquals(config.get("adurl"), started("the banner").getStringExtra("webUrl"));

		// Back on the tile index does not finish it at once; it raises a confirmation dialog whose
		// message is checked.
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(index.getString(R.string.sure_exit_solravik), shadowOf(exit).getMessage().toString());
		// The negative button only closes the dialog; the main looper is idled so any posted work
		// has run before isFinishing is read.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(index.isFinishing());
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button finishes the index and stops the LocationService that opening it
		// started.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(index.isFinishing());
		assertEquals(LocationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void splashAdOnTheTileIndexOpensItsLinkAndHidesBySkipOrCountdown() {
		final Context app = RuntimeEnvironment.getApplication();
		// The first splash ad in the stub config; its link is what the image must open.
		Map<String, Object> splash = Store.maps(BackendServer.store().config().get("splashAds")).get(0);
		// This first open only fetches the splash ad and caches it in AppPrefs; the wait then
		// confirms the cache is filled, and the second open below shows the overlay from it.
		openTileIndex();
		AppDriver.waitUntil("the splash ad comes with the configuration", new Callable<Boolean>() {
			public Boolean call() {
				return !AppPrefs.getIndexAd(app).equals("");
			}
		});
		NewIndexActivity index = openTileIndex();
		final View overlay = index.findViewById(R.id.line_index_bg_tran);
		final Button skip = (Button) index.findViewById(R.id.btn_index_jump);
		final ImageView image = (ImageView) index.findViewById(R.id.img_index_ad);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		AppDriver.waitUntil("the splash image is drawn from its file", new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
		// When the countdown starts, the skip button's text is the count 5 followed by the skip
		// label.
		AppDriver.waitUntil("the countdown starts", new Callable<Boolean>() {
			public Boolean call() {
				return skip.getText().toString().equals("5 跳过");
			}
		});
		// Clicking the image opens the ad's link in a web screen, and the overlay stays until skip
		// hides it.
		index.findViewById(R.id.img_index_ad).performClick();
		assertEquals(splash.get("link"), started("the splash ad").getStringExtra("webUrl"));
		skip.performClick();
		assertEquals(View.GONE, overlay.getVisibility());

		// an ad without a link shows for its countdown, then hides
		AppPrefs.saveIndexAd(app, "{\"result\":[{\"ImgUrl\":\"http://a.hotelbooking.example/ad/unserved\",\"link\":\"\",\"type\":\"1\"}]}");
		// With the server's list empty, the next fetch cannot bring back the ad that has a link,
		// so only the cached one can show.
		BackendServer.store().config().put("splashAds", new java.util.ArrayList<Object>());
		final View plain = openTileIndex().findViewById(R.id.line_index_bg_tran);
		assertEquals(View.VISIBLE, plain.getVisibility());
		AppDriver.waitUntil("the countdown hides the ad", new Callable<Boolean>() {
			public Boolean call() {
				return plain.getVisibility() == View.GONE;
			}
		});

		// an ad without its type does not stay over the tiles
		AppPrefs.saveIndexAd(app, "{\"result\":[{\"ImgUrl\":\"http://a.hotelbooking.example/ad/unserved\",\"link\":\"\"}]}");
		assertEquals(View.GONE, openTileIndex().findViewById(R.id.line_index_bg_tran).getVisibility());
	}

	@Test
	public void jpushMessageAndOpenedNotificationReachTheStartScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// A custom push message broadcast; the category is the app's own package name.
		Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
				.putExtra("cn.jpush.android.MESSAGE", "周末特惠房").putExtra("cn.jpush.android.TITLE", "蓝橙");
		app.sendBroadcast(message);
		// Gives the receiver time to run before the notification manager is inspected.
		AppDriver.idleFor(100);
		// The receiver posts the message as notification id 1, with the message as ticker and text
		// and the title as title.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("周末特惠房", shown.tickerText);
		assertEquals("蓝橙", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("周末特惠房", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The notification's pending intent is unwrapped to check which screen a tap would start.
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(StartingActivity.class.getName(), opens.getComponent().getClassName());

		// An opened notification makes the receiver start StartingActivity with CLEAR_TOP and pass
		// the title extra through; starting that intent must succeed.
		app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
				.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "周末特惠房"));
		AppDriver.idleFor(100);
		Intent start = started("the opened notification");
		assertEquals(StartingActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("周末特惠房", start.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertNotNull(AppDriver.start(start));
	}

	@Test
	public void baiduPushOpensWelcomeThenTheTileIndexOrTheBrowserForALink() {
		Application app = RuntimeEnvironment.getApplication();
		// A push message starts WelcomeActivity carrying the text as "message"; that screen then
		// moves on to the tile index and finishes.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "新店开业"));
		AppDriver.idleFor(100);
		Intent welcome = started("a Baidu push message");
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals("新店开业", welcome.getStringExtra("message"));
		WelcomeActivity screen = AppDriver.start(welcome);
		assertTrue(AppDriver.follow("the welcome screen moves on") instanceof NewIndexActivity);
		assertTrue(screen.isFinishing());

		// A clicked notification whose content has no URL goes to WelcomeActivity with the
		// content; when the content contains a URL, the receiver instead opens that URL with
		// ACTION_VIEW in the com.android.browser package.
		String click = "com.baidu.android.pushservice.action.notification.CLICK";
		app.sendBroadcast(new Intent(click).putExtra("notification_title", "活动").putExtra("notification_content", "五折酒店"));
		AppDriver.idleFor(100);
		Intent plain = started("a clicked notification");
		assertEquals(WelcomeActivity.class.getName(), plain.getComponent().getClassName());
		assertEquals("五折酒店", plain.getStringExtra("notification_content"));
		app.sendBroadcast(new Intent(click).putExtra("notification_title", "活动")
				.putExtra("notification_content", "五折酒店 http://m.hotelbooking.example/act/summer.html"));
		AppDriver.idleFor(100);
		Intent browser = started("a clicked notification with a link");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.hotelbooking.example/act/summer.html", browser.getDataString());
		assertEquals("com.android.browser", browser.getComponent().getPackageName());
	}

	@Test
	public void weChatRefreshRegistersTheAppWithWeChat() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The registration below is only sent once WeChat is present, so the package is installed
		// first.
		WebPagesJobsTest.installWeChat();
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		AppDriver.idleFor(100);
		Intent register = null;
		// Scans every broadcast sent so far, the refresh itself included, and keeps the last
		// register broadcast found.
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(b.getAction())) {
				register = b;
			}
		}
		assertNotNull("nothing registered with WeChat", register);
		// The register broadcast carries the registerapp URI with the app id and the app's package
		// name.
		assertEquals("weixin://registerapp?appid=YOUR_WX_APP_ID", register.getStringExtra("_mmessage_content"));
		assertEquals(app.getPackageName(), register.getStringExtra("_mmessage_appPackage"));
		// Registration is done by broadcast alone; no screen is started.
		assertNull(AppDriver.nextStarted());
	}
}
