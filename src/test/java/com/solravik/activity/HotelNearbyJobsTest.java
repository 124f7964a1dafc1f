/*
 * Drives the nearby-hotels screen end to end under Robolectric against the local backend server,
 * placing the device by setting `baidu.location.*` system properties before the screen is opened.
 * The server is started once per class and reset before each test, and the properties are cleared
 * after each test. The map tests reuse `LAT`, `LNG`, `deviceAt` and `deviceBack`. Expected lists
 * come from `hotelsAround`, which filters and sorts the server's own store, so the screen is
 * checked against the same data it was served.
 */
package com.solravik.activity;

import static com.solravik.activity.HotelListJobsTest.dialogMessage;
import static com.solravik.activity.HotelListJobsTest.ids;
import static com.solravik.activity.HotelListJobsTest.row;
import static com.solravik.activity.HotelListJobsTest.text;
import static com.solravik.activity.HotelListJobsTest.waitForHotels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;
import com.solravik.stub.server.Store;
import com.solravik.util.AppPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Jobs of the nearby hotels: the list around the device's position, its tag radios and distances. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class HotelNearbyJobsTest {

	/**
	 * With a 6 km radius around this point the server's store yields hotels 1001, 1002 and 1004,
	 * which the first test pins.
	 */
	static final double LAT = 39.9087, LNG = 116.4575; // by 国贸 in 北京

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		// Each test starts from the store's initial data, so the browse history and keyword
		// results of one test cannot affect another.
		BackendServer.reset();
	}

	@After
	public void tearDown() {
		// System properties are process-wide, so without clearing them a position set here would
		// carry into later tests in the same JVM.
		deviceBack();
	}

	/** The location stand-in puts the device at this point of the city. */
	static void deviceAt(double lat, double lng, String city, String address) {
		// The values are stored as strings, so they must be set before the screen that reads the
		// location is opened.
		System.setProperty("baidu.location.latitude", String.valueOf(lat));
		System.setProperty("baidu.location.longitude", String.valueOf(lng));
		System.setProperty("baidu.location.city", city);
		System.setProperty("baidu.location.address", address);
	}

	/** The location stand-in back at its default place. */
	static void deviceBack() {
		// Removes all four keys that `deviceAt` sets, leaving each of them unset.
		for (String k : new String[] { "latitude", "longitude", "city", "address" }) {
			System.clearProperty("baidu.location." + k);
		}
	}

	/** Launcher, home, and the nearby button of the home search tab. */
	static HotelListNearbyActivity nearbyFromHome() {
		SolravikHomeActivity home = AppDriver.home();
		// Tab 0 is the home search tab; `follow` returns the activity that the click started.
		AppDriver.tab(home, 0).findViewById(R.id.search_nearby_hotels_btn).performClick();
		return AppDriver.follow("the nearby hotels");
	}

	/** The tag radios above the list, by their text. */
	static List<TextView> tagRadios(HotelListNearbyActivity nearby) {
		List<TextView> out = new ArrayList<>();
		ViewGroup tags = nearby.findViewById(R.id.line_list_tags);
		for (int g = 0; g < tags.getChildCount(); g++) {
			View head = tags.getChildAt(g);
			// A header may hold either radio group; a missing group gives null and the loop
			// condition skips it. Radios come out in header order, then group order, then child
			// order, which is the order the test asserts.
			for (int id : new int[] { R.id.rdg_hotel_tags, R.id.rdg_hotel_tagst }) {
				RadioGroup rg = head.findViewById(id);
				for (int i = 0; rg != null && i < rg.getChildCount(); i++) {
					out.add((TextView) rg.getChildAt(i));
				}
			}
		}
		return out;
	}

	static List<String> texts(List<TextView> views) {
		List<String> out = new ArrayList<>();
		for (TextView v : views) {
			out.add(v.getText().toString());
		}
		return out;
	}

	/** The server's hotels within that many km of the point, nearest first. */
	static List<String> hotelsAround(double lat, double lng, double km) {
		List<Map<String, Object>> near = new ArrayList<>();
		for (Map<String, Object> h : BackendServer.store().list("hotels")) {
			// The radius is inclusive: a hotel exactly `km` away is kept.
			if (Store.distanceKm(lat, lng, Store.lat(h), Store.lng(h)) <= km) {
				near.add(h);
			}
		}
		// Distances are recomputed on each comparison; `List.sort` is stable, so hotels at equal
		// distance keep the store's order.
		near.sort((a, b) -> Double.compare(Store.distanceKm(lat, lng, Store.lat(a), Store.lng(a)),
				Store.distanceKm(lat, lng, Store.lat(b), Store.lng(b))));
		List<String> out = new ArrayList<>();
		for (Map<String, Object> h : near) {
			out.add(Store.str(h, "HotelId"));
		}
		return out;
	}

	@Test
	public void nearbyListsTheHotelsAroundTheDeviceWithTagRadiosAndDistances() throws Exception {
		deviceAt(LAT, LNG, "北京市", "北京市朝阳区建国路1号");
		final HotelListNearbyActivity nearby = nearbyFromHome();
		final ListView lv = nearby.findViewById(R.id.lv_hotels_list);
		waitForHotels(lv, 1);
		assertEquals("附近酒店", text(nearby.findViewById(R.id.ind_head), R.id.tv_head_title));
		// The first check ties the list to the radius rule, and the second pins the exact ids so
		// that a change in the store data shows up.
		assertEquals(hotelsAround(LAT, LNG, 6), ids(lv));
		assertEquals(Arrays.asList("1001", "1002", "1004"), ids(lv));
		// Under a kilometre the distance is shown as three digits of metres; beyond that it is
		// shown in kilometres with a decimal point.
		assertTrue(text(row(lv, R.id.hotel_name, "蓝橙国贸商务酒店"), R.id.hotel_distance).matches("距您\\d{3}米"));
		assertTrue(text(row(lv, R.id.hotel_name, "故宫东门四合院客栈"), R.id.hotel_distance).matches("距您4\\.\\d+公里"));
		final TextView count = nearby.findViewById(R.id.hotels_count);
		AppDriver.waitUntil("the count around", () -> count.getText().toString().equals("共3家酒店"));

		// the tag radios: all, and the city's hot places from the server
		AppDriver.waitUntil("the tag radios", () -> tagRadios(nearby).size() > 0);
		assertEquals(Arrays.asList("全部", "故宫", "国贸", "中关村"), texts(tagRadios(nearby)));
		// Index 1 is 故宫, because index 0 is the 全部 radio.
		tagRadios(nearby).get(1).performClick();
		AppDriver.waitUntil("the hotels by 故宫", () -> ids(lv).equals(Arrays.asList("1002", "1004")));
		assertEquals("当前：故宫", text(nearby.getWindow().getDecorView(), R.id.tv_list_nearby));
		// Once a tag is chosen, distances are measured from that place (距目标) rather than from the
		// device.
		assertTrue(text(row(lv, R.id.hotel_name, "故宫东门四合院客栈"), R.id.hotel_distance).matches("距目标0\\.\\d+公里"));

		// a row opens the hotel's details and goes into the browse history
		row(lv, R.id.hotel_name, "故宫东门四合院客栈");
		// The list's positions count header views, so the row's index among the ids is shifted by
		// the header count.
		lv.performItemClick(null, ids(lv).indexOf("1004") + lv.getHeaderViewsCount(), 0);
		Intent details = AppDriver.nextStarted();
		assertEquals(HotelDetailsRoomsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1004", details.getStringExtra("hotelid"));
		// The city is passed as 北京, without the 市 that `deviceAt` gave.
		assertEquals("北京", details.getStringExtra("cityname"));
		assertEquals("1004", new JSONObject(details.getStringExtra("hoteldata")).getString("HotelId"));
		assertTrue(AppPrefs.getHistory(nearby).startsWith("{\"HotelId\":\"1004\""));

		// a device set to German, whose numbers have a decimal comma, lists them with distances too
		Locale.setDefault(Locale.GERMANY);
		ListView de = nearbyFromHome().findViewById(R.id.lv_hotels_list);
		waitForHotels(de, 3);
		assertTrue(text(row(de, R.id.hotel_name, "故宫东门四合院客栈"), R.id.hotel_distance).matches("距您4\\.\\d+公里"));
	}

	@Test
	public void aSingleHotelOffersItsSurroundingsAndNoHotelAroundGivesAMessage() throws Exception {
		deviceAt(LAT, LNG, "北京市", "北京市朝阳区建国路1号");
		HotelListNearbyActivity nearby = nearbyFromHome();
		final ListView lv = nearby.findViewById(R.id.lv_hotels_list);
		waitForHotels(lv, 3);
		EditText keywords = nearby.findViewById(R.id.etv_list_top_keywords);
		keywords.setText("国贸商务");
		// Pressing Enter in the keyword box runs the search with the typed text.
		keywords.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppDriver.waitUntil("the one hotel of the keyword", () -> ids(lv).equals(Arrays.asList("1001")));
		View only = row(lv, R.id.hotel_name, "蓝橙国贸商务酒店");
		assertEquals(View.VISIBLE, only.findViewById(R.id.line_hotel_zhoubian).getVisibility());
		assertEquals("蓝橙国贸商务酒店周边酒店", text(only, R.id.tv_hotel_zhoubian));
		only.findViewById(R.id.line_hotel_zhoubian).performClick();
		AppDriver.waitUntil("the hotels around it", () -> ids(lv).size() == 3);
		// The surroundings button searches around the hotel's own coordinates, so the expected
		// list uses the hotel's position rather than the device's.
		assertEquals(hotelsAround(39.9102, 116.4632, 6), ids(lv));

		// the device in 广州, where the server has no hotel
		deviceAt(23.129163, 113.264435, "广州市", "广州市越秀区府前路1号");
		HotelListNearbyActivity none = nearbyFromHome();
		AppDriver.waitUntil("the message", () -> "没有查询到符合条件的酒店".equals(dialogMessage()));
		// 广州市 from `deviceAt` is shown as 广州.
		assertEquals("广州", text(none.getWindow().getDecorView(), R.id.hotel_view_city_name));
		assertEquals(0, ids((ListView) none.findViewById(R.id.lv_hotels_list)).size());
		// With an empty list, the load-more area does not take clicks.
		assertFalse(none.findViewById(R.id.need_more_layout).isClickable());
	}
}
