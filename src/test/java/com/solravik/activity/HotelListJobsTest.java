/*
 * Drives the hotel list of a city against a stub backend and checks the results. Covered jobs are
 * the search from home, loading the next page on scroll, keyword, sort, area and type choices, the
 * results of the filter screen, the favourites heart, and the empty and offline cases. The static
 * helpers read rows after laying the ListView out tall, read adapter items as JSONObjects, fake
 * finger drags and switch the network through Robolectric shadows. Several helpers are also used
 * by HotelHistoryJobsTest. Before each test the server data is reset and the device is placed in
 * 北京; tearDown undoes the placement.
 */
package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solravik.App;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Jobs of the hotel list of a city: search from home, pages, sorting, area tabs, filter screen, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // a phone of 360 by 740 dp, on which the list has room below its bars
public class HotelListJobsTest {

	@BeforeClass
	public static void startServer() {
		// The server is started once for the class, and its data is reset before each test.
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		// The tests count on the starting data: five hotels in 北京, and member 800001 with
		// favourites 1001 and 3001. Changes from an earlier test must not carry over.
		BackendServer.reset();
		HotelNearbyJobsTest.deviceAt(HotelNearbyJobsTest.LAT, HotelNearbyJobsTest.LNG, "北京市", "北京市朝阳区建国路1号");
	}

	@After
	public void tearDown() {
		HotelNearbyJobsTest.deviceBack();
	}

	/** Twenty more hotels in 北京 (copies of 1002 under new ids), so the list has two pages. */
	static void addHotels() {
		Store store = BackendServer.store();
		for (int k = 0; k < 20; k++) {
			@SuppressWarnings("unchecked")
			Map<String, Object> h = (Map<String, Object>) Store.copy(store.hotel("1002"));
			// The new ids run from 1100 to 1119 and the names from 王府井分店0 to 王府井分店19. Each copy
			// keeps 1002's other fields, its city among them, so the city ends up with 25 hotels.
			h.put("HotelId", String.valueOf(1100 + k));
			h.put("Hotelname", "王府井分店" + k);
			store.list("hotels").add(h);
		}
	}

	/** Launcher, home, and the search button of the home search tab. */
	static HotelListActivity searchFromHome() {
		SolravikHomeActivity home = AppDriver.home();
		// Tab 0 is the search tab of the home screen.
		AppDriver.tab(home, 0).findViewById(R.id.btn_inquire_search).performClick();
		HotelListActivity list = AppDriver.follow("the hotel list");
		// The helper returns only once at least one hotel row is loaded, so callers can read the
		// list at once.
		waitForHotels(list.findViewById(R.id.lv_hotels_list), 1);
		return list;
	}

	static void waitForHotels(final ListView lv, final int atLeast) {
		// "atLeast" allows more rows than asked for, so this also passes once a later page has
		// been appended.
		AppDriver.waitUntil(atLeast + " hotel rows", () -> hotels(lv).size() >= atLeast);
	}

	/** The hotels the list holds, in order (the footer left out). */
	static List<JSONObject> hotels(ListView lv) {
		List<JSONObject> out = new ArrayList<>();
		// If the list has no adapter yet the result is empty. Positions run over the whole
		// adapter, not only the rows on screen.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof JSONObject) {
				out.add((JSONObject) lv.getItemAtPosition(i));
			}
		}
		return out;
	}

	static void layOut(View v, int height) {
		// The view is measured at exactly 1080 px wide and the given height, then placed at the
		// origin. Without a window this is what makes the ListView create its child views.
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, height);
	}

	/** The row view showing the hotel of that name (the list laid out tall enough for all rows). */
	static View row(ListView lv, int nameId, String name) {
		// Tall enough for a whole page of rows. An AssertionError is thrown if no child shows that
		// name.
		layOut(lv, 20000);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(nameId);
			if (t != null && t.getText().toString().equals(name)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + name);
	}

	static String text(View root, int id) {
		// The id must exist under root and be a TextView; otherwise this throws.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A number of each hotel of the list, in order. */
	static List<Integer> values(ListView lv, String key) {
		List<Integer> out = new ArrayList<>();
		for (JSONObject h : hotels(lv)) {
			// optInt gives 0 when the key is missing or not numeric, so such a hotel counts as 0
			// in the sort checks.
			out.add(h.optInt(key));
		}
		return out;
	}

	static boolean sorted(List<Integer> values, boolean ascending) {
		// Sorts a copy and compares it with the original, so ties are allowed. For example,
		// [1,3,3,5] passes ascending, and [5,3,4] fails descending.
		List<Integer> s = new ArrayList<>(values);
		s.sort(ascending ? Comparator.naturalOrder() : Comparator.reverseOrder());
		return s.equals(values);
	}

	static List<String> ids(ListView lv) {
		List<String> out = new ArrayList<>();
		for (JSONObject h : hotels(lv)) {
			out.add(h.optString("HotelId"));
		}
		return out;
	}

	/** A place of the open area tab, once the tab's places came from the server. */
	static View tagOfAreaPanel(final HotelListActivity list, final String name) {
		// The one-slot array lets the lambda hand the found view back, since a lambda can only
		// capture effectively final locals.
		final View[] found = new View[1];
		AppDriver.waitUntil("the place " + name + " in the area panel", () -> {
			ViewGroup pager = list.findViewById(R.id.vp_list_area);
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Scans every page the pager has created; each page is laid out 2000 px tall so
				// its RecyclerView binds its items. When names repeat, the last match wins.
				RecyclerView rv = pager.getChildAt(i).findViewById(R.id.rcv_list);
				layOut(rv, 2000);
				for (int j = 0; j < rv.getChildCount(); j++) {
					TextView t = rv.getChildAt(j).findViewById(R.id.tv_item_text);
					if (t.getText().toString().equals(name)) {
						found[0] = t;
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static List<String> names(ListView lv) {
		List<String> out = new ArrayList<>();
		layOut(lv, 5000);
		for (int i = 0; i < lv.getChildCount(); i++) {
			out.add(text(lv.getChildAt(i), R.id.screen_value_item));
		}
		return out;
	}

	/**
	 * The position is a child index. It equals the adapter position here only because the list is
	 * laid out from its top.
	 */
	static int checkIcon(ListView lv, int position) {
		layOut(lv, 5000);
		ImageView icon = lv.getChildAt(position).findViewById(R.id.screen_check_item);
		// getCreatedFromResId gives the drawable resource the icon was set from, so the test can
		// compare it with R.drawable ids.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** The heart of the hotel's row, as the row was last bound. */
	static ImageView heartView(ListView lv, String hotelId) {
		// Unlike row, this does no new layout, so it sees the children as they were last bound.
		// The tag_ff tag of the heart holds the hotel id.
		for (int i = 0; i < lv.getChildCount(); i++) {
			ImageView h = lv.getChildAt(i).findViewById(R.id.img_hotel_like);
			if (h != null && hotelId.equals(h.getTag(R.id.tag_ff))) {
				return h;
			}
		}
		throw new AssertionError("no row on screen for " + hotelId);
	}

	static int heart(ListView lv, String hotelId) {
		return shadowOf(heartView(lv, hotelId).getDrawable()).getCreatedFromResId();
	}

	/** A finger drag up the list from its bottom to its top (down from its top to its bottom), as a user scrolls. */
	static void drag(ListView lv, boolean up) {
		long t = SystemClock.uptimeMillis();
		// Coordinates stay 10 px inside the list's top and bottom edges.
		int bottom = lv.getHeight() - 10;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, up ? bottom : 10, 0));
		// The moves go in 20 px steps, spaced 5 ms per pixel travelled. For a dragging-down call
		// the y coordinate is mirrored. Example: height 1000 gives bottom 990, so 50 moves run
		// from y 990 to 10 (up) or 10 to 990 (down).
		for (int y = bottom; y >= 10; y -= 20) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + (bottom - y) * 5, MotionEvent.ACTION_MOVE, 100, up ? y : bottom + 10 - y, 0));
		}
		// The finger lifts half a second after the last move. For height 1000 that is at t + 5450
		// ms.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + bottom * 5 + 500, MotionEvent.ACTION_UP, 100, up ? 10 : bottom, 0));
	}

	/** Finger drags until the list shows its last row (up) or its first row (down). */
	static void scroll(ListView lv, boolean up) {
		// At most 40 drags. The loop stops once the last adapter position is visible (this count
		// includes any footer) or once position 0 is visible. The 300 ms idle after each drag lets
		// scrolling and any page load run.
		for (int k = 0; k < 40 && (up ? lv.getLastVisiblePosition() < lv.getCount() - 1 : lv.getFirstVisiblePosition() > 0); k++) {
			drag(lv, up);
			AppDriver.idleFor(300);
		}
	}

	/** Launcher, home, the demo member logged in on the member tab, and the search button of the search tab. */
	static HotelListActivity searchLoggedIn() {
		SolravikHomeActivity home = AppDriver.home();
		// Tab 3 is the member tab; the demo member's account and password are typed into it.
		final Activity mine = AppDriver.tab(home, 3);
		((EditText) mine.findViewById(R.id.et_member_account)).setText("13800138000");
		((EditText) mine.findViewById(R.id.et_member_pwd)).setText("abcd1234");
		mine.findViewById(R.id.btn_member_login).performClick();
		// The search waits for the preferences to show the login, so the list is built for a
		// logged-in member and shows that member's favourites.
		AppDriver.waitUntil("the member is logged in", () -> AppPrefs.hasLogined(mine));
		AppDriver.tab(home, 0).findViewById(R.id.btn_inquire_search).performClick();
		HotelListActivity list = AppDriver.follow("the hotel list");
		waitForHotels(list.findViewById(R.id.lv_hotels_list), 1);
		return list;
	}

	@Test
	public void searchFromHomeListsTheCityTwentyAPageAndARowOpensItsDetails() throws Exception {
		addHotels();
		HotelListActivity list = searchFromHome();
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		final TextView count = list.findViewById(R.id.hotels_count);

		// Only the first page: 20 of the 25 hotels.
		assertEquals(20, hotels(lv).size());
		AppDriver.waitUntil("the hotel count", () -> count.getText().length() > 0);
		// 25 is the 5 seeded hotels plus the 20 added by addHotels.
		assertEquals("共25家酒店", count.getText().toString());
		assertEquals("北京", text(list.getWindow().getDecorView(), R.id.hotel_view_city_name));
		for (JSONObject h : hotels(lv)) {
			// Every listed hotel belongs to city "1" in the store, the same city code that
			// cityIntent sends.
			assertEquals("1", BackendServer.store().hotel(h.getString("HotelId")).get("CityId"));
		}

		// scrolling to the end loads the next (last) page
		scroll(lv, true);
		waitForHotels(lv, 25);
		assertEquals(25, hotels(lv).size());
		// Once the last page is loaded, the "more" layout is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.inquires_more_layout).getVisibility());

		// a row opens the hotel's details and goes to the front of the browse history
		row(lv, R.id.tv_hotel_name, "蓝橙国贸商务酒店").findViewById(R.id.line_hotel_list).performClick();
		Intent details = AppDriver.nextStarted();
		assertEquals(HotelDetailsRoomsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1001", details.getStringExtra("hotelid"));
		assertEquals("北京", details.getStringExtra("cityname"));
		assertEquals("1001", new JSONObject(details.getStringExtra("hoteldata")).getString("HotelId"));
		// The opened hotel's JSON begins the history string, so the newest visit is saved first.
		assertTrue(AppPrefs.getHistory(list).startsWith("{\"HotelId\":\"1001\""));
	}

	@Test
	public void sortingAreaTagsAndHotelTypeReloadFromTheServerAndTheMapFlips() throws Exception {
		HotelListActivity list = searchFromHome();
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		// The header joins the App check-in and check-out dates with " 至 ".
		assertEquals(App.checkInDate + " 至 " + App.checkOutDate,
				text(list.getWindow().getDecorView(), R.id.check_in_and_departure_time));

		// a keyword typed into the search box
		EditText keywords = list.findViewById(R.id.etv_list_top_keywords);
		keywords.setText("王府井");
		keywords.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Compared as sets, because only membership is checked here, not order.
		AppDriver.waitUntil("the hotels of 王府井", () -> new HashSet<>(ids(lv)).equals(new HashSet<>(Arrays.asList("1002", "1004"))));
		keywords.setText("");
		keywords.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Clearing the box and pressing ENTER again brings back all five hotels.
		AppDriver.waitUntil("all hotels of the city", () -> ids(lv).size() == 5);

		// sort menu of the header: price, low to high
		list.findViewById(R.id.line_list_head_sort).performClick();
		list.findViewById(R.id.rdo_sortby_price_low).performClick();
		AppDriver.waitUntil("the list sorted by price", () -> sorted(values(lv, "Price"), true));
		assertEquals("价格从低到高", text(list.getWindow().getDecorView(), R.id.tv_list_head_sort));

		// the sort dialog: best grade first
		list.findViewById(R.id.sort_layout).performClick();
		// Item 1 of the sort dialog sorts by grade, checked as Avgcomment going down.
		shadowOf((android.app.AlertDialog) AppDriver.shownDialog()).clickOnItem(1);
		AppDriver.waitUntil("the list sorted by grade", () -> sorted(values(lv, "Avgcomment"), false));
		// and nearest first (from the device, in its own city)
		list.findViewById(R.id.sort_layout).performClick();
		shadowOf((android.app.AlertDialog) AppDriver.shownDialog()).clickOnItem(2);
		// The expected order comes from the HotelNearbyJobsTest helper for the device's
		// coordinates, so the list must match it exactly.
		final List<String> nearest = HotelNearbyJobsTest.hotelsAround(HotelNearbyJobsTest.LAT, HotelNearbyJobsTest.LNG, 100);
		AppDriver.waitUntil("the list sorted by distance", () -> ids(lv).equals(nearest));

		// area tabs: a business district, then a district, then all again
		list.findViewById(R.id.line_list_head_area).performClick();
		TabLayout tabs = list.findViewById(R.id.tabl_list_area);
		// The area panel has five tabs; tab 2 holds 国贸 and tab 3 holds 朝阳区.
		assertEquals(5, tabs.getTabCount());
		tabs.getTabAt(2).select();
		tagOfAreaPanel(list, "国贸").performClick();
		AppDriver.waitUntil("the hotels near 国贸", () -> ids(lv).equals(Arrays.asList("1001")));
		assertEquals("国贸", text(list.getWindow().getDecorView(), R.id.tv_list_head_area));
		list.findViewById(R.id.line_list_head_area).performClick();
		tabs.getTabAt(3).select();
		tagOfAreaPanel(list, "朝阳区").performClick();
		AppDriver.waitUntil("the hotels of 朝阳区", () -> new HashSet<>(ids(lv)).equals(new HashSet<>(Arrays.asList("1001", "1005"))));
		list.findViewById(R.id.line_list_head_area).performClick();
		// Submitting with no place chosen returns to the whole city and puts 位置区域 back in the
		// header.
		list.findViewById(R.id.line_list_area_submit).performClick();
		AppDriver.waitUntil("all hotels of the city", () -> ids(lv).size() == 5);
		assertEquals("位置区域", text(list.getWindow().getDecorView(), R.id.tv_list_head_area));

		// price and type: 经济酒店
		list.findViewById(R.id.line_list_head_price).performClick();
		RadioGroup types = list.findViewById(R.id.rdg_list_type);
		for (int i = 0; i < types.getChildCount(); i++) {
			RadioButton b = (RadioButton) types.getChildAt(i);
			if (b.getText().toString().equals("经济酒店")) {
				b.performClick();
			}
		}
		list.findViewById(R.id.line_list_type_submit).performClick();
		AppDriver.waitUntil("the 经济酒店 of the city", () -> new HashSet<>(ids(lv)).equals(new HashSet<>(Arrays.asList("1002", "1005"))));
		// The header shows the price choice and the type together, joined by " / ".
		assertEquals("[0-不限] / 经济酒店", text(list.getWindow().getDecorView(), R.id.tv_list_head_price));

		// list and map flip
		list.findViewById(R.id.list_map_btn).performClick();
		// Each flip is given a second to run before its visibility is checked.
		AppDriver.idleFor(1000);
		assertEquals(View.VISIBLE, list.findViewById(R.id.map_content_layout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.list_layout).getVisibility());
		list.findViewById(R.id.list_map_btn).performClick();
		AppDriver.idleFor(1000);
		assertEquals(View.VISIBLE, list.findViewById(R.id.list_layout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.map_content_layout).getVisibility());
	}

	@Test
	public void areaAndClassChosenOnTheFilterScreenComeBackAndReloadTheList() throws Exception {
		HotelListActivity list = searchFromHome();
		ListView lv = list.findViewById(R.id.lv_hotels_list);
		list.findViewById(R.id.screen_layout).performClick();
		HotelScreenActivity screen = AppDriver.follow("the filter screen");
		assertEquals("1", screen.getIntent().getStringExtra("cityid"));
		ListView areas = screen.findViewById(R.id.hotel_screen_area_list);
		AppDriver.waitUntil("the areas of 北京", () -> areas.getAdapter() != null);
		assertEquals(Arrays.asList("全部区域", "朝阳区", "东城区", "海淀区"), names(areas));
		ListView classes = screen.findViewById(R.id.hotel_screen_class_list);
		assertEquals(Arrays.asList("不限", "经济型酒店", "客栈", "青年旅舍", "酒店公寓"), names(classes));

		areas.performItemClick(null, 3, 0);
		screen.findViewById(R.id.screen_reset).performClick();
		// Reset moves the check back to row 0 (全部区域) after 海淀区 was chosen.
		assertEquals(R.drawable.action_radio_checked, checkIcon(areas, 0));
		areas.performItemClick(null, 2, 0); // 东城区
		classes.performItemClick(null, 2, 0); // 客栈
		assertEquals(R.drawable.action_radio_checked, checkIcon(areas, 2));
		assertEquals(R.drawable.action_radio_normal, checkIcon(areas, 0));
		screen.findViewById(R.id.screen_sure).performClick();
		assertTrue(screen.isFinishing());
		// The filter screen finishes with result code 2. Its intent carries areaId 102 for 东城区 and
		// class "3" for 客栈.
		assertEquals(2, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(102, result.getIntExtra("areaId", 0));
		assertEquals("3", result.getStringExtra("class"));

		// The result is handed to the list as if the filter screen had returned to it, which
		// starts the reload with those choices.
		shadowOf(list).receiveResult(screen.getIntent(), 2, result);
		AppDriver.waitUntil("the 客栈 of 东城区", () -> ids(lv).equals(Arrays.asList("1004")));
		final TextView count = list.findViewById(R.id.hotels_count);
		AppDriver.waitUntil("their count", () -> count.getText().toString().equals("共1家酒店"));
	}

	@Test
	public void theHeartAddsAndRemovesTheHotelFromTheMembersFavourites() throws Exception {
		HotelListActivity list = searchLoggedIn();
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		waitForHotels(lv, 5);
		// The checks below poll this list to see the server's changes after each tap.
		final List<Object> favourites = Store.items(BackendServer.store().member("800001"), "Favourites");

		// each row shows its own hotel's state: 1001 is a favourite of the member, 1003 not
		assertEquals(R.drawable.icon_hotel_collect, heart(lv, "1001"));
		ImageView heart = heartView(lv, "1003");
		assertEquals(R.drawable.icon_hotel_uncollect, heart(lv, "1003"));
		heart.performClick();
		AppDriver.waitUntil("1003 among the favourites", () -> favourites.contains("1003"));
		AppDriver.waitUntil("the toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The same heart view is redrawn as collected once the server has added the hotel.
		assertEquals(R.drawable.icon_hotel_collect, heart(lv, "1003"));
		heart.performClick();
		AppDriver.waitUntil("1003 no longer a favourite", () -> !favourites.contains("1003"));
		AppDriver.waitUntil("the toast", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.icon_hotel_uncollect, heart(lv, "1003"));
		heart.performClick();
		AppDriver.waitUntil("1003 a favourite again", () -> favourites.contains("1003"));
		AppDriver.waitUntil("the toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// scrolled on, the row views show the hotels now in them with their own state
		for (int k = 0; k < 20 && lv.getFirstVisiblePosition() < 2; k++) {
			drag(lv, true);
			AppDriver.idleFor(300);
		}
		for (int i = 0; i < lv.getChildCount(); i++) {
			ImageView h = lv.getChildAt(i).findViewById(R.id.img_hotel_like);
			if (h != null) {
				// Child i shows adapter position first + i. A child that is not a hotel gives "",
				// which is never among the favourites.
				String id = lv.getItemAtPosition(lv.getFirstVisiblePosition() + i) instanceof JSONObject
						? ((JSONObject) lv.getItemAtPosition(lv.getFirstVisiblePosition() + i)).getString("HotelId") : "";
				assertEquals(id, favourites.contains(id) ? R.drawable.icon_hotel_collect : R.drawable.icon_hotel_uncollect,
						shadowOf(h.getDrawable()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAfterTheMapFlipAndAfterASort() throws Exception {
		addHotels();
		HotelListActivity list = searchFromHome();
		final ListView lv = list.findViewById(R.id.lv_hotels_list);

		// to the map and back to the list: its end loads the next page
		list.findViewById(R.id.list_map_btn).performClick();
		AppDriver.idleFor(1000);
		list.findViewById(R.id.list_map_btn).performClick();
		AppDriver.idleFor(1000);
		// The list must still load its next page after a flip to the map and back.
		scroll(lv, true);
		waitForHotels(lv, 25);

		// a sort brings a new first page, whose end loads the next page again
		list.findViewById(R.id.line_list_head_sort).performClick();
		list.findViewById(R.id.rdo_sortby_price_low).performClick();
		// A size of exactly 20 shows the sort replaced all 25 rows with a new first page.
		AppDriver.waitUntil("the first page sorted by price", () -> hotels(lv).size() == 20 && sorted(values(lv, "Price"), true));
		scroll(lv, true);
		waitForHotels(lv, 25);
	}

	@Test
	public void aNextPageThatFailedOfflineLoadsAtTheEndOnceBackOnline() throws Exception {
		addHotels();
		HotelListActivity list = searchFromHome();
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		final TextView count = list.findViewById(R.id.hotels_count);
		AppDriver.waitUntil("the hotel count", () -> count.getText().length() > 0);
		// The first page loaded while online; the next-page request at the end now fails and shows
		// network_error.
		goOffline();
		scroll(lv, true);
		AppDriver.waitUntil("the network message", () -> list.getString(R.string.network_error).equals(dialogMessage()));
		((android.app.AlertDialog) AppDriver.shownDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi is restored; mobile data stays disconnected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Going back to the top and down again reaches the end anew, which makes the list ask for
		// the page that failed before.
		scroll(lv, false);
		scroll(lv, true);
		waitForHotels(lv, 25);
	}

	@Test
	public void aRowsNewHeartStaysAfterScrollingAwayAndBackAndTheNextTapRemoves() throws Exception {
		addHotels();
		HotelListActivity list = searchLoggedIn();
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		final List<Object> favourites = Store.items(BackendServer.store().member("800001"), "Favourites");

		heartView(lv, "1003").performClick();
		AppDriver.waitUntil("1003 among the favourites", () -> favourites.contains("1003"));
		// Waits for the row to be redrawn, not only for the server to change.
		AppDriver.waitUntil("a full heart", () -> heart(lv, "1003") == R.drawable.icon_hotel_collect);
		scroll(lv, true);
		scroll(lv, false);
		// After scrolling to the end and back, the rebound row still shows the full heart.
		assertEquals(R.drawable.icon_hotel_collect, heart(lv, "1003"));
		heartView(lv, "1003").performClick();
		AppDriver.waitUntil("1003 no longer a favourite", () -> !favourites.contains("1003"));
	}

	/** The exact intent the home search tab builds for a city search (HotelInquiresActivity.search). */
	static Intent cityIntent(String keywords) {
		// Sets the shared App dates to today and tomorrow in ISO yyyy-MM-dd form; the list header
		// reads these same fields.
		App.checkInDate = LocalDate.now().toString();
		App.checkOutDate = LocalDate.now().plusDays(1).toString();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HotelListActivity.class);
		i.putExtra("check_in_city", "北京");
		i.putExtra("key_words", keywords);
		// CITY_CODE "1" is the city id that the list later passes to the filter screen.
		i.putExtra("CITY_CODE", "1");
		i.putExtra("PRO_CODE", "1");
		i.putExtra("inquire_type", 1);
		i.putExtra("minprice", "0");
		i.putExtra("maxprice", "");
		i.putExtra("hotelclass", "");
		i.putExtra("dangqiandizhi", "");
		i.putExtra("queryHotelType", "");
		return i;
	}

	/** The device without Wi-Fi and mobile data. */
	static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			// Both Wi-Fi and mobile are marked disconnected, so no type of network is left up.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED));
		}
	}

	static String dialogMessage() {
		android.app.Dialog d = AppDriver.shownDialog();
		// Returns null when no dialog is shown or when the shown dialog is not an AlertDialog.
		return d instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) d).getMessage().toString() : null;
	}

	@Test
	public void noHotelsFoundLoggedOutHeartEmptyFilterAndNoNetwork() throws Exception {
		// a keyword no hotel matches: a message, the screen stays
		HotelListActivity none = AppDriver.start(cityIntent("没有这家"));
		AppDriver.waitUntil("the message", () -> "没有查询到符合条件的酒店".equals(dialogMessage()));
		assertFalse(none.isFinishing());
		final TextView count = none.findViewById(R.id.hotels_count);
		// A keyword with no matches still sets the count, to 共0家酒店.
		assertEquals("共0家酒店", count.getText().toString());
		AppDriver.shownDialog().dismiss();

		// logged out, the heart asks to log in and the server keeps the favourites
		HotelListActivity list = AppDriver.start(cityIntent(""));
		ListView lv = list.findViewById(R.id.lv_hotels_list);
		waitForHotels(lv, 5);
		heartView(lv, "1003").performClick();
		assertEquals("请先登录再收藏酒店！", ShadowToast.getTextOfLatestToast());
		// The logged-out tap leaves the member's favourites at their seeded 1001 and 3001.
		assertEquals(Arrays.<Object>asList("1001", "3001"), Store.items(BackendServer.store().member("800001"), "Favourites"));

		// a filter no hotel passes: the list gives way to the "none" text
		list.findViewById(R.id.screen_layout).performClick();
		HotelScreenActivity screen = AppDriver.follow("the filter screen");
		ListView areas = screen.findViewById(R.id.hotel_screen_area_list);
		AppDriver.waitUntil("the areas", () -> areas.getAdapter() != null);
		// 海淀区 together with 客栈 matches no hotel. Unlike the keyword case, no dialog appears: only
		// the "none" text.
		areas.performItemClick(null, 3, 0); // 海淀区
		((ListView) screen.findViewById(R.id.hotel_screen_class_list)).performItemClick(null, 2, 0); // 客栈
		screen.findViewById(R.id.screen_sure).performClick();
		shadowOf(list).receiveResult(screen.getIntent(), 2, shadowOf(screen).getResultIntent());
		AppDriver.waitUntil("the none text", () -> list.findViewById(R.id.no_hotels_tv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lv.getVisibility());
		assertNull(AppDriver.shownDialog());

		// no network: a message, and OK closes the list
		goOffline();
		HotelListActivity offline = AppDriver.start(cityIntent(""));
		// Going offline before the start makes the list show 没有查询到相关数据, and OK on that message
		// closes the list.
		AppDriver.waitUntil("the message", () -> "没有查询到相关数据".equals(dialogMessage()));
		((android.app.AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleFor(100);
		assertTrue(offline.isFinishing());
	}

	@Test
	public void filterScreenWithoutAreasOrWithoutNetworkClosesWithAMessage() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HotelScreenActivity.class);
		i.putExtra("cityname", "北京");
		i.putExtra("cityid", "99"); // a city the server has no areas for
		HotelScreenActivity empty = AppDriver.start(i);
		AppDriver.waitUntil("the message", () -> "暂无筛选条件".equals(dialogMessage()));
		((android.app.AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleFor(100);
		assertTrue(empty.isFinishing());

		goOffline();
		// The same intent is reused with city 1, which does have areas, so here the message can
		// only come from the failed network.
		i.putExtra("cityid", "1");
		HotelScreenActivity offline = AppDriver.start(i);
		AppDriver.waitUntil("the message", () -> "网络异常，请稍后重试".equals(dialogMessage()));
		((android.app.AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleFor(100);
		assertTrue(offline.isFinishing());
	}
}
