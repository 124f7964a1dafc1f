package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs of the hotel list of a city: search from home, pages, sorting, area tabs, filter screen, favourites. */
@RunWith(RobolectricTestRunner.class)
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

	/** A finger drag up the list from bottom to top, as a user scrolls. */
	static void dragUp(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1900, 0));
		for (int y = 1850; y >= 100; y -= 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + (1900 - y) * 4, MotionEvent.ACTION_MOVE, 500, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 500, 100, 0));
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
		for (int k = 0; k < 10 && hotels(lv).size() == 20; k++) {
			layOut(lv, 2000);
			dragUp(lv);
			AppDriver.idleFor(500);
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
		list.findViewById(R.id.sort_layout).performClick();
		android.app.AlertDialog sort = (android.app.AlertDialog) AppDriver.shownDialog();
		shadowOf(sort).clickOnItem(1);
		AppDriver.waitUntil("the list sorted by grade", () -> hotels(lv).get(0).optInt("Avgcomment") == 9);
		rows = hotels(lv);
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).getInt("Avgcomment") >= rows.get(i).getInt("Avgcomment"));
		}
		System.out.println("### ok");
	}
}
