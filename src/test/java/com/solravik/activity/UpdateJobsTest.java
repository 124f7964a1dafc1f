/*
 * Robolectric tests for the home screen's update prompt, UpdateService and LocationService, run
 * against a stub backend whose configuration map each test edits before starting the code under
 * test. The server is started once for the class and reset before every test. The installed
 * version code read in setUp is the baseline that the server's versioncode is set against. Each
 * test compares what the app shows, stores or starts with the values in that same map.
 */
package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;
import com.solravik.util.AppPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

/** The update prompt on the home screen, the update service and the location service. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

	/**
	 * The map the stub server answers from: tests put or remove keys here, then assert that the
	 * app's prompt text, preferences or App statics equal the same entries.
	 */
	private Map<String, Object> config;
	private int installed;

	@BeforeClass
	public static void startServer() {
		// Started once for the whole class; setUp resets its state before each test instead of
		// starting it again.
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() throws Exception {
		// Reset comes before reading config, so each test edits a fresh configuration rather than
		// one left over from an earlier test.
		BackendServer.reset();
		config = BackendServer.store().config();
		Application app = RuntimeEnvironment.getApplication();
		// Read from the package manager, not hard-coded, so the offsets below stay correct:
		// installed + 1 must prompt and installed must not.
		installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
	}

	/** The update prompt showing on the home screen, or null. */
	private static Dialog updatePrompt() {
		Dialog d = AppDriver.shownDialog();
		// Any other dialog on the home screen counts as no prompt; only one holding
		// btn_update_sure is returned.
		return d != null && d.findViewById(R.id.btn_update_sure) != null ? d : null;
	}

	@Test
	public void newerVersionOnServerIsOfferedAndOpensTheDownload() {
		// With installed 5 the server reports 6, which is newer, so opening home must show the
		// prompt with the server's tips.
		config.put("versioncode", installed + 1);
		AppDriver.home();
		Dialog prompt = updatePrompt();
		assertEquals(config.get("tips"), ((TextView) prompt.findViewById(R.id.tv_update_content)).getText().toString());
		prompt.findViewById(R.id.btn_update_sure).performClick();
		Intent download = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(config.get("url"), download.getDataString());
		// Besides starting the download, the update check must have reached /AppUpdate over https.
		AppDriver.assertSentOverHttps("/AppUpdate");
	}

	@Test
	public void noPromptForTheSameVersionOrAfterNoAlert() {
		config.put("versioncode", installed);
		AppDriver.home();
		assertNull(updatePrompt());

		config.put("versioncode", installed + 1);
		AppDriver.home();
		Dialog prompt = updatePrompt();
		// After "no alert" the server still reports a newer version; only the non-empty update
		// time stored in preferences keeps the next home start from prompting.
		prompt.findViewById(R.id.btn_update_noalert).performClick();
		assertFalse(prompt.isShowing());
		assertFalse(AppPrefs.getUpdateTime(RuntimeEnvironment.getApplication()).equals(""));
		AppDriver.home();
		assertNull("asked again within the quiet days", updatePrompt());
	}

	@Test
	public void theStartKeepsTheConfigurationOfAServerThatNamesNoVersionCode() {
		// Even without a versioncode to compare, the start must still store the server's
		// eventsinfo.
		config.remove("versioncode");
		AppDriver.home();
		assertEquals(config.get("eventsinfo"), AppPrefs.getEventsInfo(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void updateServiceChecksTheVersionAndKeepsTheConfiguration() {
		final Context app = RuntimeEnvironment.getApplication();
		// UpdateService compares the configured version name with App.versionName; when they are
		// equal it stops itself after storing shareinfo and eventsinfo.
		config.put("version", App.versionName);
		final UpdateService same = Robolectric.buildService(UpdateService.class).create().get();
		same.onStartCommand(new Intent(app, UpdateService.class), 0, 1);
		AppDriver.waitUntil("the service stops: no update", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(same).isStoppedBySelf();
			}
		});
		assertEquals(config.get("shareinfo"), AppPrefs.getShareInfo(app));
		assertEquals(config.get("eventsinfo"), AppPrefs.getEventsInfo(app));

		// Appending ".1" makes the names differ, so this instance must store the new tips, stay
		// running and copy the version and url into App.
		config.put("version", App.versionName + ".1");
		config.put("tips", "新版本更快");
		UpdateService newer = Robolectric.buildService(UpdateService.class).create().get();
		newer.onStartCommand(new Intent(app, UpdateService.class), 0, 2);
		AppDriver.waitUntil("the service keeps the new tips", new Callable<Boolean>() {
			public Boolean call() {
				return "新版本更快".equals(AppPrefs.getUpdateTips(app));
			}
		});
		assertFalse(shadowOf(newer).isStoppedBySelf());
		assertEquals(config.get("version"), App.versionName);
		assertEquals(config.get("url"), App.appStoreUrlQQ);
	}

	@Test
	public void locationServiceFromTheTileIndexTakesTheFirstFix() {
		Application app = RuntimeEnvironment.getApplication();
		// Both permissions are granted before the tile index opens, because the service intent
		// used below is the one that screen starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		PushLinkJobsTest.openTileIndex();
		Intent started = shadowOf(app).getNextStartedService();
		// App's destination and city are cleared first, so the asserts below see values set by
		// this fix and not earlier ones.
		App.destLatitude = 0;
		App.destLongitude = 0;
		App.searchCity = "";
		final LocationService service = Robolectric.buildService(LocationService.class, started).create().get();
		service.onStartCommand(started, 0, 1);
		final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		AppDriver.waitUntil("the service asks GPS and network for the position", new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()
						&& !shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty();
			}
		});
		// started again before the fix comes
		service.onStartCommand(started, 0, 2);
		// A GPS fix at 39.915, 116.404 is fed through the shadow manager, and idleFor(100) lets
		// the main looper deliver it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		shadowOf(manager).simulateLocation(fix);
		AppDriver.idleFor(100);
		assertEquals(39.915, App.destLatitude, 1e-9);
		assertEquals(116.404, App.destLongitude, 1e-9);
		// The service must stop itself after the first fix, even though it was started a second
		// time while waiting.
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Setting a city alongside the now non-zero position gives the state in which a fresh
		// start is expected to stop at once.
		App.searchCity = "北京";
		// once destroyed, it asks GPS and network for nothing more
		service.onDestroy();
		assertTrue(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		assertTrue(shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());

		// with a position and a city known, a new start stops at once
		final LocationService again = Robolectric.buildService(LocationService.class, started).create().get();
		again.onStartCommand(started, 0, 2);
		AppDriver.waitUntil("the service stops", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(again).isStoppedBySelf();
			}
		});
	}
}
