package com.solravik.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;
import com.solravik.stub.server.Store;
import com.solravik.util.AppPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The jobs of the hotel details: rooms and prices, photos, reviews, favourite, share, introduction. */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailsJobsTest {

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		BackendServer.reset();
	}

	/** Lays a view out tall enough that lists and grids make a view for every row. */
	static void layOut(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 20000);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The details screen as a hotel list row opens it (HotelListActivity.openHotelDetail). */
	static HotelDetailsRoomsActivity openFromListRow(String hotelId) throws Exception {
		Map<String, Object> h = BackendServer.store().hotel(hotelId);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), HotelDetailsRoomsActivity.class);
		JSONObject row = new JSONObject().put("HotelId", hotelId).put("Hotelname", h.get("Hotelname")).put("cityname", "北京");
		it.putExtra("hoteldata", row.toString());
		it.putExtra("cityname", "北京");
		it.putExtra("hotelid", hotelId);
		return waitForRooms(AppDriver.<HotelDetailsRoomsActivity>start(it));
	}

	static HotelDetailsRoomsActivity waitForRooms(HotelDetailsRoomsActivity d) {
		final ListView rooms = d.findViewById(R.id.hotel_details_rooms);
		AppDriver.waitUntil("the room types and nearby hotels", () -> rooms.getFooterViewsCount() > 0);
		layOut(rooms);
		return d;
	}

	/** The row views of the room types (header and footer left out). */
	static List<View> roomTypes(HotelDetailsRoomsActivity d) {
		ListView rooms = d.findViewById(R.id.hotel_details_rooms);
		layOut(rooms);
		List<View> out = new ArrayList<>();
		for (int i = 0; i < rooms.getChildCount(); i++) {
			View row = rooms.getChildAt(i);
			if (row.findViewById(R.id.room_list_info_layout) != null) {
				out.add(row);
			}
		}
		return out;
	}

	static View priceRow(View roomType, int index) {
		return ((ViewGroup) roomType.findViewById(R.id.line_room_prices)).getChildAt(index);
	}

	/** Launcher, home, search, the hotel list, and a tap on the hotel's row. */
	static HotelDetailsRoomsActivity fromLauncherThroughList(String hotelId) throws Exception {
		if (Boolean.getBoolean("details.direct")) {
			return openFromListRow(hotelId);
		}
		SolravikHomeActivity home = AppDriver.home();
		AppDriver.tab(home, 0).findViewById(R.id.btn_inquire_search).performClick();
		HotelListActivity list = AppDriver.follow("the hotel list");
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		AppDriver.waitUntil("hotel rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		int pos = -1;
		for (int i = 0; i < lv.getAdapter().getCount() && pos < 0; i++) {
			Object item = lv.getItemAtPosition(i);
			pos = item != null && item.toString().contains("\"HotelId\":\"" + hotelId + "\"") ? i : -1;
		}
		assertTrue("the hotel's row in the list", pos >= 0);
		lv.performItemClick(null, pos, 0);
		return waitForRooms(AppDriver.follow("the hotel details"));
	}

	@Test
	public void detailsFromListShowRoomsHourlyRoomsAndNearbyAndBookARoom() throws Exception {
		HotelDetailsRoomsActivity d = fromLauncherThroughList("1001");

		Map<String, Object> hotel = BackendServer.store().hotel("1001");
		assertEquals(hotel.get("Hotelname"), text(d, R.id.hotel_display_name));
		assertEquals(hotel.get("Address"), text(d, R.id.hotel_address_tv));
		List<View> types = roomTypes(d);
		// three room types a night, then the hourly room
		assertEquals(4, types.size());
		assertEquals("高级大床房", text(types.get(0), R.id.hotel_room_style));
		assertEquals("408/晚", text(types.get(0), R.id.hotel_room_price)); // 428 less 20 cash back
		assertEquals("钟点房", text(types.get(3), R.id.hotel_room_style));
		assertEquals("(4小时)", text(types.get(3), R.id.hotel_room_style_hour));
		assertEquals("预订", text(priceRow(types.get(0), 0), R.id.hotel_room_book_tv));
		// nearby: the other hotel of the same class in the province
		assertEquals("(1家)", text(d, R.id.tv_detail_around_num));

		// only the first room type starts open; a title tap opens another
		View second = types.get(1).findViewById(R.id.line_room_prices);
		assertEquals(View.GONE, second.getVisibility());
		types.get(1).findViewById(R.id.room_list_info_layout).performClick();
		assertEquals(View.VISIBLE, second.getVisibility());

		priceRow(types.get(0), 0).findViewById(R.id.hotel_room_book_tv).performClick();
		Intent order = AppDriver.nextStarted();
		assertEquals(HotelOrderActivity.class.getName(), order.getComponent().getClassName());
		assertTrue(order.getStringExtra("hotelroom").contains("\"RoomCode\":\"1001-01\""));
		assertTrue(order.getStringExtra("hoteldata").contains("\"HotelId\":\"1001\""));
		assertEquals(App.selectedHotelId, order.getStringExtra("sdate"));
		assertEquals(App.selectedHotelName, order.getStringExtra("edate"));
		assertFalse(order.getBooleanExtra("isclock", true));

		// an hourly room is booked for its day
		priceRow(types.get(3), 0).findViewById(R.id.hotel_room_book_tv).performClick();
		order = AppDriver.nextStarted();
		assertTrue(order.getBooleanExtra("isclock", false));
		assertEquals(order.getStringExtra("sdate"), order.getStringExtra("edate"));
		assertTrue(order.getStringExtra("details").contains("·"));

		// a nearby hotel opens in its place, and goes to the front of the history
		View nearby = d.findViewById(R.id.line_detail_around_list);
		((ViewGroup) nearby).getChildAt(1).findViewById(R.id.line_hotel_list).performClick();
		assertTrue(d.isFinishing());
		assertEquals("1003", AppDriver.nextStarted().getStringExtra("hotelid"));
		assertTrue(AppPrefs.getHistory(d).startsWith("{\"HotelId\":\"1003\""));
	}

	@Test
	public void changedDatesReloadRoomPricesAndAFullRoomCannotBeBooked() throws Exception {
		HotelDetailsRoomsActivity d = openFromListRow("1001");
		View suite = roomTypes(d).get(2);
		assertEquals("行政套房", text(suite, R.id.hotel_room_style));
		assertEquals("预订", text(priceRow(suite, 0), R.id.hotel_room_book_tv));
		// the one suite is taken on the night the user picks
		LocalDate in = LocalDate.now().plusDays(5);
		Map<String, Object> taken = Store.obj("Orderid", "H-TEST", "Hotelid", "1001", "RoomCode", "1001-03", "RoomCount", 1,
				"Sdate1", in.toString(), "Edate1", in.plusDays(1).toString(), "OrderStatus", 1);
		BackendServer.store().list("orders").add(taken);

		d.findViewById(R.id.line_hotel_ruzhu).performClick();
		CalendarActivity calendar = AppDriver.follow("the check-in calendar");
		tapDay(calendar, in);
		assertTrue(calendar.isFinishing());
		shadowOf(d).receiveResult(calendar.getIntent(), shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		assertEquals(in.toString(), App.selectedHotelId);
		assertEquals(in.plusDays(1).toString(), App.selectedHotelName); // check-out moved to the next day
		assertEquals("共1晚", text(d, R.id.tv_hotel_gongjiwan));
		final ListView rooms = d.findViewById(R.id.hotel_details_rooms);
		final Object before = rooms.getAdapter();
		AppDriver.waitUntil("the room prices for the new dates", () -> rooms.getAdapter() != before);

		suite = roomTypes(d).get(2);
		assertEquals("满房", text(priceRow(suite, 0), R.id.hotel_room_book_tv));
		assertEquals(View.VISIBLE, suite.findViewById(R.id.img_detail_alert_full).getVisibility());
		priceRow(suite, 0).findViewById(R.id.hotel_room_book_tv).performClick();
		suite.findViewById(R.id.hotel_room_book_tv).performClick();
		assertNull(AppDriver.nextStarted());
		// the other rooms are still free those nights
		assertEquals("预订", text(priceRow(roomTypes(d).get(0), 0), R.id.hotel_room_book_tv));
	}

	/** Taps the calendar's cell for the day (paging to its month). */
	static void tapDay(CalendarActivity calendar, LocalDate day) {
		for (int month = 0; month < 3; month++) {
			List<View> cells = new ArrayList<>();
			collect(calendar.findViewById(R.id.line_calendar_days), cells);
			for (View v : cells) {
				java.util.Calendar c = ((com.solravik.ui.DayCell) v).getDate();
				if (c.get(java.util.Calendar.YEAR) == day.getYear() && c.get(java.util.Calendar.MONTH) == day.getMonthValue() - 1
						&& c.get(java.util.Calendar.DATE) == day.getDayOfMonth()) {
					v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
					v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
					return;
				}
			}
			calendar.findViewById(R.id.tv_calendar_next).performClick();
		}
		fail("no cell for " + day);
	}

	static void collect(View v, List<View> cells) {
		if (v instanceof com.solravik.ui.DayCell) {
			cells.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), cells);
			}
		}
	}
}
