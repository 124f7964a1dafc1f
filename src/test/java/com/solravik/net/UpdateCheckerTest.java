package com.solravik.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solravik.App;
import com.solravik.stub.server.BackendServer;
import com.solravik.stub.server.Store;
import com.solravik.util.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The update and configuration request of the start path, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

	private Activity activity;
	private Map<String, Object> config;

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		BackendServer.reset();
		config = BackendServer.store().config();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void newerVersionOnServerIsOfferedAndConfigurationApplied() throws Exception {
		int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		config.put("versioncode", installed + 1);
		config.put("version", "2.0");

		assertTrue(new UpdateChecker(activity).checkAndApplyUpdate());

		assertEquals(installed + 1, App.versionCode);
		assertEquals("2.0", App.versionName);
		assertEquals(config.get("url"), App.appStoreUrlQQ);
		assertEquals(config.get("tips"), App.currentDistrict);
		assertEquals(config.get("eventsinfo"), App.selectedArea);
		assertEquals(config.get("shareinfo"), App.selectedDate);
		assertEquals(config.get("hottitle"), App.hotDestinationTip);
		assertEquals(((Number) config.get("payzerolimit")).intValue(), App.screenWidth);
		assertEquals(((Number) config.get("ondayhour")).intValue(), App.idCardLength);
		assertEquals(config.get("ondaypay"), App.channelName);
		assertEquals("北京", new JSONArray(App.userName).getJSONObject(0).getString("cityname"));
		assertEquals(config.get("tips"), AppPrefs.getUpdateTips(activity));
		List<Map<String, Object>> homeAds = Store.maps(config.get("homeAds"));
		assertEquals(homeAds.get(1).get("link"),
				new JSONObject(App.currentCityName).getJSONArray("result").getJSONObject(1).getString("link"));
		Map<String, Object> splash = Store.maps(config.get("splashAds")).get(0);
		JSONObject ad = new JSONObject(AppPrefs.getIndexAd(activity)).getJSONArray("result").getJSONObject(0);
		assertEquals(splash.get("ImgUrl"), ad.getString("ImgUrl"));
		assertEquals(splash.get("link"), ad.getString("link"));
	}

	@Test
	public void sameVersionAndNoSplashAdOnServer() throws Exception {
		int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		config.put("versioncode", installed);
		AppPrefs.saveIndexAd(activity, "{\"result\":[{\"ImgUrl\":\"http://a.hotelbooking.example/ad/old.png\",\"link\":\"\",\"type\":\"1\"}]}");
		config.put("splashAds", new ArrayList<Object>());

		assertFalse(new UpdateChecker(activity).checkAndApplyUpdate());

		assertEquals(installed, App.versionCode);
		assertEquals("", AppPrefs.getIndexAd(activity));
	}
}
