package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Jobs of the hotel list of a city: search from home, pages, sorting, area tabs, filter screen, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so the list below the screen's many bars has room to scroll
public class HotelListJobsTest {

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		BackendServer.reset();
		// the device (location stand-in) stands near 国贸 in 北京
		System.setProperty("baidu.location.latitude", "39.9087");
		System.setProperty("baidu.location.longitude", "116.4575");
		System.setProperty("baidu.location.city", "北京市");
		System.setProperty("baidu.location.address", "北京市朝阳区建国路1号");
	}

	@After
	public void tearDown() {
		for (String k : new String[] { "latitude", "longitude", "city", "address" }) {
			System.clearProperty("baidu.location." + k);
		}
	}

	/** Twenty more hotels in 北京 (copies of 1002 under new ids), so the list has two pages. */
	static void addHotels() {
		Store store = BackendServer.store();
		for (int k = 0; k < 20; k++) {
			@SuppressWarnings("unchecked")
			Map<String, Object> h = (Map<String, Object>) Store.copy(store.hotel("1002"));
			h.put("HotelId", String.valueOf(1100 + k));
			h.put("Hotelname", "王府井分店" + k);
			store.list("hotels").add(h);
		}
	}

	/** Launcher, home, and the search button of the home search tab. */
	static HotelListActivity searchFromHome() {
		SolravikHomeActivity home = AppDriver.home();
		AppDriver.tab(home, 0).findViewById(R.id.btn_inquire_search).performClick();
		HotelListActivity list = AppDriver.follow("the hotel list");
		waitForHotels(list.findViewById(R.id.lv_hotels_list), 1);
		return list;
	}

	static void waitForHotels(final ListView lv, final int atLeast) {
		AppDriver.waitUntil(atLeast + " hotel rows", () -> hotels(lv).size() >= atLeast);
	}

	/** The hotels the list holds, in order (the footer left out). */
	static List<JSONObject> hotels(ListView lv) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof JSONObject) {
				out.add((JSONObject) lv.getItemAtPosition(i));
			}
		}
		return out;
	}

	static void layOut(View v, int height) {
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, height);
	}

	/** The row view showing the hotel of that name (the list laid out tall enough for all rows). */
	static View row(ListView lv, int nameId, String name) {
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
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static List<Integer> grades(List<JSONObject> hotels) {
		List<Integer> out = new ArrayList<>();
		for (JSONObject h : hotels) {
			out.add(h.optInt("Avgcomment"));
		}
		return out;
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
		final View[] found = new View[1];
		AppDriver.waitUntil("the place " + name + " in the area panel", () -> {
			ViewGroup pager = list.findViewById(R.id.vp_list_area);
			for (int i = 0; i < pager.getChildCount(); i++) {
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

	/** A finger drag up the list from its bottom to its top, as a user scrolls. */
	static void dragUp(ListView lv) {
		long t = SystemClock.uptimeMillis();
		int bottom = lv.getHeight() - 10;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, bottom, 0));
		for (int y = bottom; y >= 10; y -= 20) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + (bottom - y) * 5, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + bottom * 5 + 500, MotionEvent.ACTION_UP, 100, 10, 0));
	}

	@Test
	public void searchFromHomeListsTheCityTwentyAPageAndARowOpensItsDetails() throws Exception {
		addHotels();
		HotelListActivity list = searchFromHome();
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		final TextView count = list.findViewById(R.id.hotels_count);

		assertEquals(20, hotels(lv).size());
		AppDriver.waitUntil("the hotel count", () -> count.getText().length() > 0);
		assertEquals("共25家酒店", count.getText().toString());
		assertEquals("北京", text(list.getWindow().getDecorView(), R.id.hotel_view_city_name));
		for (JSONObject h : hotels(lv)) {
			assertEquals("1", BackendServer.store().hotel(h.getString("HotelId")).get("CityId"));
		}

		// scrolling to the end loads the next (last) page
		for (int k = 0; k < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; k++) {
			dragUp(lv);
			AppDriver.idleFor(300);
		}
		waitForHotels(lv, 25);
		assertEquals(25, hotels(lv).size());
		assertEquals(View.GONE, list.findViewById(R.id.inquires_more_layout).getVisibility());

		// a row opens the hotel's details and goes to the front of the browse history
		row(lv, R.id.tv_hotel_name, "蓝橙国贸商务酒店").findViewById(R.id.line_hotel_list).performClick();
		Intent details = AppDriver.nextStarted();
		assertEquals(HotelDetailsRoomsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1001", details.getStringExtra("hotelid"));
		assertEquals("北京", details.getStringExtra("cityname"));
		assertEquals("1001", new JSONObject(details.getStringExtra("hoteldata")).getString("HotelId"));
		assertTrue(AppPrefs.getHistory(list).startsWith("{\"HotelId\":\"1001\""));
	}

	@Test
	public void sortingAreaTagsAndHotelTypeReloadFromTheServerAndTheMapFlips() throws Exception {
		HotelListActivity list = searchFromHome();
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		final TextView count = list.findViewById(R.id.hotels_count);

		// sort menu of the header: price, low to high
		list.findViewById(R.id.line_list_head_sort).performClick();
		list.findViewById(R.id.rdo_sortby_price_low).performClick();
		AppDriver.waitUntil("the list sorted by price", () -> !lv.getItemAtPosition(0).toString().contains("\"1001\""));
		List<JSONObject> rows = hotels(lv);
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).getInt("Price") <= rows.get(i).getInt("Price"));
		}
		assertEquals("价格从低到高", text(list.getWindow().getDecorView(), R.id.tv_list_head_sort));

		// the sort dialog: best grade first
		final int best = Collections.max(grades(hotels(lv)));
		list.findViewById(R.id.sort_layout).performClick();
		shadowOf((android.app.AlertDialog) AppDriver.shownDialog()).clickOnItem(1);
		AppDriver.waitUntil("the list sorted by grade", () -> hotels(lv).get(0).optInt("Avgcomment") == best);
		List<Integer> grades = grades(hotels(lv));
		List<Integer> sorted = new ArrayList<>(grades);
		sorted.sort(Collections.reverseOrder());
		assertEquals(sorted, grades);

		// area tabs: a business district, then a district, then all again
		list.findViewById(R.id.line_list_head_area).performClick();
		TabLayout tabs = list.findViewById(R.id.tabl_list_area);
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
		assertEquals("[0-不限] / 经济酒店", text(list.getWindow().getDecorView(), R.id.tv_list_head_price));

		// list and map flip
		list.findViewById(R.id.list_map_btn).performClick();
		AppDriver.idleFor(1000);
		assertEquals(View.VISIBLE, list.findViewById(R.id.map_content_layout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.list_layout).getVisibility());
		list.findViewById(R.id.list_map_btn).performClick();
		AppDriver.idleFor(1000);
		assertEquals(View.VISIBLE, list.findViewById(R.id.list_layout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.map_content_layout).getVisibility());
	}
}
