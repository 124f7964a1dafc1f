/*
 * Robolectric tests of the hotel details screen and the screens it opens: rooms and prices,
 * photos, reviews, favourites, sharing, introduction and map. A test opens the screen with
 * openFromListRow, which sends the Intent a list row sends, with fromLauncherThroughList, which
 * walks from home through search and the list, or by id alone. Each of these waits through
 * waitForRooms for the rooms and nearby hotels, then lays the list out tall so every row has a
 * view. Room rows and price rows are then read through roomTypes and priceRow. Test data comes
 * from the in-process server's store, which setUp resets. Several tests edit the store before
 * opening the screen so the screen loads the changed data. The static helpers are package-visible,
 * and tearDown undoes the device position that fromLauncherThroughList sets through
 * HotelNearbyJobsTest.
 */
package com.solravik.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
		// Starts the server once for the class; setUp only resets its data.
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		// Resets the store, because tests change hotels, comments, rooms and orders in it.
		BackendServer.reset();
	}

	@After
	public void tearDown() {
		// Undoes the device position that fromLauncherThroughList sets. Tests that never set it
		// also run this.
		HotelNearbyJobsTest.deviceBack();
	}

	/** Lays a view out tall enough that lists and grids make a view for every row. */
	static void layOut(View v) {
		// A ListView or grid makes views only for rows that fit, so a 1080 by 20000 pixel layout
		// lets every row of these screens get a child view to read.
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 20000);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Reads through the decor view so the same lookup serves activities and dialog windows.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The details screen as a hotel list row opens it (HotelListActivity.openHotelDetail). */
	static HotelDetailsRoomsActivity openFromListRow(String hotelId) throws Exception {
		Map<String, Object> h = BackendServer.store().hotel(hotelId);
		// the dates the search screen set
		App.checkInDate = LocalDate.now().toString();
		App.checkOutDate = LocalDate.now().plusDays(1).toString();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), HotelDetailsRoomsActivity.class);
		// The row JSON has only id, name and city, and the screen loads the rest from the server.
		JSONObject row = new JSONObject().put("HotelId", hotelId).put("Hotelname", h.get("Hotelname")).put("cityname", "北京");
		it.putExtra("hoteldata", row.toString());
		it.putExtra("cityname", "北京");
		it.putExtra("hotelid", hotelId);
		return waitForRooms(AppDriver.<HotelDetailsRoomsActivity>start(it));
	}

	static HotelDetailsRoomsActivity waitForRooms(HotelDetailsRoomsActivity d) {
		final ListView rooms = d.findViewById(R.id.hotel_details_rooms);
		// The footer is added once the room types and the nearby hotels have both loaded, so
		// waiting for it waits for both.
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
			// Only room type rows contain the info layout, so header and footer views are skipped.
			if (row.findViewById(R.id.room_list_info_layout) != null) {
				out.add(row);
			}
		}
		return out;
	}

	static View priceRow(View roomType, int index) {
		// Price rows are the children of a room type's price container, in order.
		return ((ViewGroup) roomType.findViewById(R.id.line_room_prices)).getChildAt(index);
	}

	/** Launcher, home, search, the hotel list, and a tap on the hotel's row. */
	static HotelDetailsRoomsActivity fromLauncherThroughList(String hotelId) throws Exception {
		// the device (location stand-in) stands in 北京
		HotelNearbyJobsTest.deviceAt(HotelNearbyJobsTest.LAT, HotelNearbyJobsTest.LNG, "北京市", "北京市朝阳区建国路1号");
		SolravikHomeActivity home = AppDriver.home();
		// The search uses the form's defaults: the city from the device position and today's
		// dates.
		AppDriver.tab(home, 0).findViewById(R.id.btn_inquire_search).performClick();
		HotelListActivity list = AppDriver.follow("the hotel list");
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		// A one-element array lets the wait lambda report the position it found.
		final int[] pos = { -1 };
		AppDriver.waitUntil("the hotel's row", () -> {
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
				Object item = lv.getItemAtPosition(i);
				// Matches by the row item's JSON text, keeping the last row that matches; rows
				// that do not match keep the earlier result.
				pos[0] = item != null && item.toString().contains("\"HotelId\":\"" + hotelId + "\"") ? i : pos[0];
			}
			return pos[0] >= 0;
		});
		// Taps the row at the found position; the row view and id passed are not used by this
		// call.
		lv.performItemClick(null, pos[0], 0);
		return waitForRooms(AppDriver.follow("the hotel details"));
	}

	@Test
	public void detailsFromListShowRoomsHourlyRoomsAndNearbyAndBookARoom() throws Exception {
		// a hotel of the same class 5 km away
		BackendServer.store().hotel("1004").put("Hotelclassid", "1");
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
		// nearby: the other hotel of the same class around it
		assertEquals("(1家)", text(d, R.id.tv_detail_around_num));

		// only the first room type starts open; a title tap opens another
		View second = types.get(1).findViewById(R.id.line_room_prices);
		assertEquals(View.GONE, second.getVisibility());
		types.get(1).findViewById(R.id.room_list_info_layout).performClick();
		assertEquals(View.VISIBLE, second.getVisibility());

		priceRow(types.get(0), 0).findViewById(R.id.hotel_room_book_tv).performClick();
		// Booking a nightly room sends the room JSON, the hotel JSON and App's dates to the order
		// screen.
		Intent order = AppDriver.nextStarted();
		assertEquals(HotelOrderActivity.class.getName(), order.getComponent().getClassName());
		assertTrue(order.getStringExtra("hotelroom").contains("\"RoomCode\":\"1001-01\""));
		assertTrue(order.getStringExtra("hoteldata").contains("\"HotelId\":\"1001\""));
		assertEquals(App.checkInDate, order.getStringExtra("sdate"));
		assertEquals(App.checkOutDate, order.getStringExtra("edate"));
		// The default true makes the check fail unless the screen sends false for a nightly room.
		assertFalse(order.getBooleanExtra("isclock", true));

		// an hourly room is booked for its day
		priceRow(types.get(3), 0).findViewById(R.id.hotel_room_book_tv).performClick();
		order = AppDriver.nextStarted();
		assertTrue(order.getBooleanExtra("isclock", false));
		// An hourly room is booked for one day, so check-in and check-out dates are the same.
		assertEquals(order.getStringExtra("sdate"), order.getStringExtra("edate"));
		assertTrue(order.getStringExtra("details").contains("·"));

		// a nearby hotel opens in its place, and goes to the front of the history
		View nearby = d.findViewById(R.id.line_detail_around_list);
		((ViewGroup) nearby).getChildAt(1).findViewById(R.id.line_hotel_list).performClick();
		assertTrue(d.isFinishing());
		assertEquals("1004", AppDriver.nextStarted().getStringExtra("hotelid"));
		// The nearby hotel opened goes to the front of the history, as the JSON of its row.
		assertTrue(AppPrefs.getHistory(d).startsWith("{\"HotelId\":\"1004\""));
	}

	@Test
	public void redPacketTextFollowsTheRoomsFees() throws Exception {
		List<View> types = roomTypes(openFromListRow("1004"));
		// The text gives a cash-back amount for the stay and a review bonus of 5 for each room
		// type.
		assertEquals("入住返0元，点评再返5元", text(types.get(0), R.id.hotel_room_review_price));
		assertEquals("入住返20元，点评再返5元", text(types.get(1), R.id.hotel_room_review_price));

		// under "onlyone" a price row shows the red packet alone, nothing for none
		AppPrefs.saveEvents(RuntimeEnvironment.getApplication(), "onlyone");
		// The event mode is read when the screen loads, so it is opened again after the preference
		// is saved.
		types = roomTypes(openFromListRow("1004"));
		// A price row with no cash back shows empty text under this mode.
		assertEquals("", text(priceRow(types.get(0), 0), R.id.hotel_room_review_price));
		assertEquals("入住返20元", text(priceRow(types.get(1), 0), R.id.hotel_room_review_price));
	}

	@Test
	public void changedDatesReloadRoomPricesAndAFullRoomCannotBeBooked() throws Exception {
		HotelDetailsRoomsActivity d = openFromListRow("1001");
		View suite = roomTypes(d).get(2);
		assertEquals("行政套房", text(suite, R.id.hotel_room_style));
		assertEquals("预订", text(priceRow(suite, 0), R.id.hotel_room_book_tv));
		// the one suite is taken on the night the user picks
		LocalDate in = LocalDate.now().plusDays(5);
		// An order for one suite (room code 1001-03) on the night from the new check-in, which
		// uses up the only suite that night.
		Map<String, Object> taken = Store.obj("Orderid", "H-TEST", "Hotelid", "1001", "RoomCode", "1001-03", "RoomCount", 1,
				"Sdate1", in.toString(), "Edate1", in.plusDays(1).toString(), "OrderStatus", 1);
		BackendServer.store().list("orders").add(taken);

		d.findViewById(R.id.line_hotel_ruzhu).performClick();
		CalendarActivity calendar = AppDriver.follow("the check-in calendar");
		tapDay(calendar, in);
		assertTrue(calendar.isFinishing());
		// Hands the calendar's result back to the details screen, with the calendar's own Intent
		// as the request.
		shadowOf(d).receiveResult(calendar.getIntent(), shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		assertEquals(in.toString(), App.checkInDate);
		assertEquals(in.plusDays(1).toString(), App.checkOutDate); // check-out moved to the next day
		assertEquals("共1晚", text(d, R.id.tv_hotel_gongjiwan));
		final ListView rooms = d.findViewById(R.id.hotel_details_rooms);
		// Changed dates load a new adapter, so the test waits for the adapter object to change,
		// not for its contents.
		final Object before = rooms.getAdapter();
		AppDriver.waitUntil("the room prices for the new dates", () -> rooms.getAdapter() != before);

		suite = roomTypes(d).get(2);
		assertEquals("满房", text(priceRow(suite, 0), R.id.hotel_room_book_tv));
		assertEquals(View.VISIBLE, suite.findViewById(R.id.img_detail_alert_full).getVisibility());
		// Neither the price row's button nor the room type's button may start a screen for a full
		// room.
		priceRow(suite, 0).findViewById(R.id.hotel_room_book_tv).performClick();
		suite.findViewById(R.id.hotel_room_book_tv).performClick();
		assertNull(AppDriver.nextStarted());
		// the other rooms are still free those nights
		assertEquals("预订", text(priceRow(roomTypes(d).get(0), 0), R.id.hotel_room_book_tv));

		// an hourly room is booked for its day alone; a check-in picked after it keeps the check-out shown
		priceRow(roomTypes(d).get(3), 0).findViewById(R.id.hotel_room_book_tv).performClick();
		// The hourly room's check-out equals its check-in day, not App's check-out date.
		assertEquals(in.toString(), AppDriver.nextStarted().getStringExtra("edate"));
		d.findViewById(R.id.line_hotel_ruzhu).performClick();
		CalendarActivity earlier = AppDriver.follow("the check-in calendar");
		// A check-in one day earlier keeps the shown check-out, so the stay grows to 2 nights.
		tapDay(earlier, in.minusDays(1));
		shadowOf(d).receiveResult(earlier.getIntent(), shadowOf(earlier).getResultCode(), shadowOf(earlier).getResultIntent());
		assertEquals("共2晚", text(d, R.id.tv_hotel_gongjiwan));
		assertEquals(in.plusDays(1).toString(), App.checkOutDate);
		final Object shown = rooms.getAdapter();
		AppDriver.waitUntil("the room prices for the two nights", () -> rooms.getAdapter() != shown);
	}

	/** Taps the calendar's cell for the day (paging to its month). */
	static void tapDay(CalendarActivity calendar, LocalDate day) {
		// Looks at up to three months: the shown one and the next two, turning one page after each
		// miss.
		for (int month = 0; month < 3; month++) {
			List<View> cells = new ArrayList<>();
			collect(calendar.findViewById(R.id.line_calendar_days), cells);
			for (View v : cells) {
				java.util.Calendar c = ((com.solravik.ui.DayCell) v).getDate();
				// Compares year, month and day only, because Calendar months start at 0 and
				// LocalDate months at 1. For example, March is Calendar month 2 and
				// getMonthValue() 3.
				if (c.get(java.util.Calendar.YEAR) == day.getYear() && c.get(java.util.Calendar.MONTH) == day.getMonthValue() - 1
						&& c.get(java.util.Calendar.DATE) == day.getDayOfMonth()) {
					v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
					v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
					return;
				}
			}
			calendar.findViewById(R.id.tv_calendar_next).performClick();
		}
		// No cell was found in those three months, so the test fails with the missing date.
		fail("no cell for " + day);
	}

	static void collect(View v, List<View> cells) {
		// Walks the view tree depth first and collects every day cell, whatever rows hold them.
		if (v instanceof com.solravik.ui.DayCell) {
			cells.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), cells);
			}
		}
	}

	@Test
	public void photoGroupsOpenTheGalleryAtTheTappedPhoto() throws Exception {
		HotelDetailsRoomsActivity d = openFromListRow("1001");
		d.findViewById(R.id.hotel_images).performClick();
		Intent it = AppDriver.nextStarted();
		assertTrue(it.getStringExtra("hoteldata").contains("\"HotelId\":\"1001\""));
		HotelNewImagesActivity images = AppDriver.start(it);
		final ViewGroup groups = images.findViewById(R.id.line_imgs_all);
		// The photo groups arrive from the server, so the test waits for three groups.
		AppDriver.waitUntil("the photo groups", () -> groups.getChildCount() == 3);
		assertEquals(View.GONE, images.findViewById(R.id.no_images_tv).getVisibility());
		assertEquals("外观 (2张)", text(groups.getChildAt(0), R.id.tv_new_img_title));
		assertEquals("客房 (3张)", text(groups.getChildAt(2), R.id.tv_new_img_title));
		ViewGroup grid = groups.getChildAt(2).findViewById(R.id.gv_new_imgs);
		layOut(grid);
		// Tapping the second photo of the room group opens the gallery at it, shown as "2/3"
		// because the number counts from 1.
		grid.getChildAt(1).findViewById(R.id.img_new_img).performClick();

		HotelNormalImagesActivity gallery = AppDriver.start(AppDriver.nextStarted());
		AppDriver.waitUntil("the photo's number", () -> text(gallery, R.id.image_position).length() > 0);
		assertEquals("2/3", text(gallery, R.id.image_position));
		assertEquals("双床房", text(gallery, R.id.image_title));
		assertEquals("蓝橙国贸商务酒店", text(gallery, R.id.hotel_name));

		// a room type's photo opens the gallery titled with the room name
		roomTypes(d).get(0).findViewById(R.id.img_detail_room).performClick();
		HotelNormalImagesActivity room = AppDriver.start(AppDriver.nextStarted());
		AppDriver.waitUntil("the room photo's number", () -> text(room, R.id.image_position).length() > 0);
		assertEquals("1/1", text(room, R.id.image_position));
		assertEquals("高级大床房", text(room, R.id.image_title));
	}

	@Test
	public void photoGroupOfMoreThanEightAndUntitledAndNoPhotos() throws Exception {
		Map<String, Object> hotel = BackendServer.store().hotel("1002");
		List<Object> many = new ArrayList<>();
		for (int i = 1; i <= 10; i++) {
			// Ten photos with empty titles in one group, so the tests cover both the eight-photo
			// limit and the untitled case.
			many.add(Store.obj("HotelImgUrl", "http://a.hotelbooking.example/img/hotel/1002/m" + i + ".png", "HotelImgTitle", ""));
		}
		hotel.put("Images", new ArrayList<>(List.of(Store.obj("Classname", "客房", "HotelImgs", many))));
		HotelDetailsRoomsActivity d = openFromListRow("1002");
		d.findViewById(R.id.hotel_display_pic).performClick();
		HotelNewImagesActivity images = AppDriver.start(AppDriver.nextStarted());
		final ViewGroup groups = images.findViewById(R.id.line_imgs_all);
		AppDriver.waitUntil("the photo group", () -> groups.getChildCount() == 1);
		assertEquals("客房 (10张)", text(groups.getChildAt(0), R.id.tv_new_img_title));
		ViewGroup grid = groups.getChildAt(0).findViewById(R.id.gv_new_imgs);
		layOut(grid);
		// A group of more than eight photos first shows eight, and only the eighth has the "more"
		// overlay.
		assertEquals(8, grid.getChildCount());
		View more = grid.getChildAt(7).findViewById(R.id.line_img_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(View.GONE, grid.getChildAt(6).findViewById(R.id.line_img_more).getVisibility());
		// The "more" tap shows all ten photos, and the grid is laid out again so it makes views
		// for them.
		more.performClick();
		layOut(grid);
		assertEquals(10, grid.getChildCount());
		grid.getChildAt(9).findViewById(R.id.img_new_img).performClick();
		HotelNormalImagesActivity gallery = AppDriver.start(AppDriver.nextStarted());
		AppDriver.waitUntil("the photo's number", () -> text(gallery, R.id.image_position).length() > 0);
		assertEquals("10/10", text(gallery, R.id.image_position));
		assertEquals("蓝橙王府井快捷酒店", text(gallery, R.id.image_title)); // no title: the hotel's name

		// Empties the hotel's photos in the store, so the next gallery shows its empty state.
		hotel.put("Images", new ArrayList<>());
		d.findViewById(R.id.hotel_brief_info_layout).performClick();
		HotelNewImagesActivity none = AppDriver.start(AppDriver.nextStarted());
		AppDriver.waitUntil("the empty state", () -> none.findViewById(R.id.no_images_tv).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.line_imgs_all)).getChildCount());
	}

	@Test
	public void reviewsTenAPageMoreOnDemand() throws Exception {
		Map<String, Object> hotel = BackendServer.store().hotel("1001");
		List<Map<String, Object>> comments = Store.maps(hotel.get("Comments"));
		for (int i = 1; i <= 8; i++) {
			comments.add(Store.obj("CommentName", "", "CommentDate", LocalDate.now().minusDays(30 + i).toString(),
					"CommentTitle", "第" + i + "次", "CommentContent", "还行", "Score", 6, "IsTj", "不推荐"));
		}
		hotel.put("Comments", comments); // twelve in all
		HotelDetailsRoomsActivity d = openFromListRow("1001");
		d.findViewById(R.id.line_detail_dianping).performClick();
		HotelDetailsCommentsActivity reviews = AppDriver.start(AppDriver.nextStarted());
		final ListView list = reviews.findViewById(R.id.hotel_comments_list);
		// Comments come in pages of ten; the adapter count adds one for the "more" footer.
		AppDriver.waitUntil("the first page", () -> list.getAdapter() != null);
		assertEquals(10 + 1, list.getAdapter().getCount()); // and the "more" footer
		assertEquals(View.GONE, reviews.findViewById(R.id.no_comments_tv).getVisibility());
		layOut(list);
		// The first row is the newest review.
		View newest = list.getChildAt(0);
		assertEquals("刘女士", text(newest, R.id.hotel_comment_user_name));
		assertEquals("干净舒适", text(newest, R.id.hotel_commnet_title));
		assertEquals("推荐", text(newest, R.id.hotel_recommend));
		View more = reviews.findViewById(R.id.show_more_comments_layout);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The second page adds the last two reviews and hides "more", since no reviews remain.
		AppDriver.waitUntil("the second page", () -> list.getAdapter().getCount() == 12 + 1);
		assertEquals(View.GONE, more.getVisibility());
		layOut(list);
		View oldest = list.getChildAt(11);
		assertEquals("第8次", text(oldest, R.id.hotel_commnet_title));
		assertEquals("不推荐", text(oldest, R.id.hotel_recommend));
		// A review with an empty name shows the default name string.
		assertEquals(reviews.getString(R.string.comment_person), text(oldest, R.id.hotel_comment_user_name));
	}

	@Test
	public void hotelWithoutReviewsShowsTheEmptyState() throws Exception {
		HotelDetailsRoomsActivity d = openFromListRow("1005");
		d.findViewById(R.id.hotel_comments).performClick();
		HotelDetailsCommentsActivity reviews = AppDriver.start(AppDriver.nextStarted());
		AppDriver.waitUntil("the empty state", () -> reviews.findViewById(R.id.no_comments_tv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, reviews.findViewById(R.id.show_more_comments_layout).getVisibility());
	}

	@Test
	public void favouriteNeedsLoginThenTheHeartRemovesAndAddsTheHotel() throws Exception {
		HotelDetailsRoomsActivity d = openFromListRow("1001");
		// A logged-out heart tap opens the login screen instead of saving the favourite.
		d.findViewById(R.id.img_detail_like).performClick();
		LoginAndMemberCenterActivity login = AppDriver.start(AppDriver.nextStarted());
		((TextView) login.findViewById(R.id.et_member_account)).setText("13800138000");
		((TextView) login.findViewById(R.id.et_member_pwd)).setText("abcd1234");
		login.findViewById(R.id.btn_member_login).performClick();
		// Login runs against the server, so the test waits until the preference says logged in.
		AppDriver.waitUntil("the login", () -> AppPrefs.hasLogined(login));

		// the hotel opened again now shows it is a favourite of the member
		final List<Object> favourites = Store.items(BackendServer.store().member("800001"), "Favourites");
		assertTrue(favourites.contains("1001"));
		final HotelDetailsRoomsActivity again = openFromListRow("1001");
		final android.widget.ImageView heart = again.findViewById(R.id.img_detail_like);
		// The heart's state is read from the resource id of its drawable, and the state comes from
		// the server after loading.
		AppDriver.waitUntil("the favourite state", () -> shadowOf(heart.getDrawable()).getCreatedFromResId()
				== R.drawable.icon_hotel_detail_collect_selected);
		heart.performClick();
		// A heart tap on a favourite removes it from the member's list in the store.
		AppDriver.waitUntil("the removal", () -> "已取消收藏".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(favourites.contains("1001"));
		assertEquals(R.drawable.icon_hotel_detail_collect, shadowOf(heart.getDrawable()).getCreatedFromResId());
		heart.performClick();
		AppDriver.waitUntil("the addition", () -> "收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// A favourite added again goes to the front of the member's list.
		assertEquals("1001", favourites.get(0));
		assertEquals(R.drawable.icon_hotel_detail_collect_selected, shadowOf(heart.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shareToWeChatWithoutTheWeChatApp() throws Exception {
		HotelDetailsRoomsActivity d = openFromListRow("1001");
		d.findViewById(R.id.img_detail_share).performClick();
		// The share button opens a sheet with two share buttons and a cancel button.
		Dialog sheet = AppDriver.shownDialog();
		assertEquals("微信好友", text(sheet.getWindow().getDecorView(), R.id.tv_dlg_wx));
		sheet.findViewById(R.id.tv_dlg_wx).performClick();
		sheet.findViewById(R.id.tv_dlg_pyq).performClick();
		// the SDK finds no WeChat app and sends nothing; the screen stays as it was
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextStarted());
		assertFalse(d.isFinishing());
		assertEquals("3", AppPrefs.getCallWxType(d)); // a WeChat reply would be read as a share
		sheet.findViewById(R.id.tv_dlg_cancel).performClick();
		// Cancel closes the sheet.
		assertFalse(sheet.isShowing());
	}

	@Test
	public void introductionAndTheWayToTheMap() throws Exception {
		HotelDetailsRoomsActivity d = openFromListRow("1001");
		Map<String, Object> hotel = BackendServer.store().hotel("1001");
		d.findViewById(R.id.line_detail_jieshao).performClick();
		HotelInfoActivity info = AppDriver.start(AppDriver.nextStarted());
		assertEquals(hotel.get("Hotelname"), text(info, R.id.hotel_name));
		// The introduction screen shows the store's description, transport and address.
		assertEquals(hotel.get("Description"), text(info, R.id.hotel_introduction_tv));
		assertEquals(hotel.get("Jiaotong"), text(info, R.id.hotel_traffic_tv));
		assertEquals(hotel.get("Address"), text(info, R.id.tv_hotel_address));

		// the address row and the map button both open the hotel's map
		for (int id : new int[] { R.id.line_detail_location, R.id.hotel_map_around }) {
			d.findViewById(id).performClick();
			Intent map = AppDriver.nextStarted();
			assertEquals(HotelNewLocationActivity.class.getName(), map.getComponent().getClassName());
			assertEquals("北京", map.getStringExtra("cityname"));
			JSONObject data = new JSONObject(map.getStringExtra("hoteldata"));
			// Both map entries send the hotel's coordinates and address in the JSON.
			assertEquals(hotel.get("Coord"), data.getString("Coord"));
			assertEquals(hotel.get("Address"), data.getString("Address"));
		}
	}

	@Test
	public void keywordSearchOpensByIdAndUnknownHotelOrNoRoomsAreReported() throws Exception {
		App.checkInDate = LocalDate.now().toString();
		App.checkOutDate = LocalDate.now().plusDays(1).toString();
		// as the keyword search opens a hotel: its id alone
		Intent it = new Intent(RuntimeEnvironment.getApplication(), HotelDetailsRoomsActivity.class);
		it.putExtra("hotelid", "3003");
		// Opens by id alone, with the flag the keyword search sets.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		HotelDetailsRoomsActivity d = waitForRooms(AppDriver.start(it));
		assertEquals("湖滨酒店公寓", text(d, R.id.hotel_display_name));
		// This hotel has a single room type.
		assertEquals(1, roomTypes(d).size());

		it.putExtra("hotelid", "9999");
		// An unknown id is answered with a toast from the server.
		AppDriver.start(it);
		AppDriver.waitUntil("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("酒店不存在", ShadowToast.getTextOfLatestToast());

		// A hotel with no rooms shows a notice.
		BackendServer.store().hotel("1003").put("Rooms", new ArrayList<>());
		it.putExtra("hotelid", "1003");
		final HotelDetailsRoomsActivity empty = AppDriver.start(it);
		AppDriver.waitUntil("the no-rooms notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		android.app.AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(empty.getString(R.string.hotel_inquires_is_null), shadowOf(notice).getMessage().toString());
		notice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK in the notice finishes the details screen.
		AppDriver.waitUntil("OK closes the screen", empty::isFinishing);
	}
}
