package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.activity.wxapi.WXPayEntryActivity;
import com.solravik.net.HotelDetailsNet;
import com.solravik.stub.server.BackendServer;
import com.solravik.stub.server.Store;
import com.solravik.ui.DayCell;
import com.solravik.util.AppPrefs;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** Jobs of booking and payment: the form and its price, log-in to book, coupons, paying, the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

	/**
	 * The mobile is eleven digits starting 138; the rule cases in
	 * guestNameAndMobileAreCheckedBeforeEachPayment vary around it.
	 */
	static final String NAME = "张三", PHONE = "13812345678";

	@BeforeClass
	public static void startServer() {
		// The server is started once for the class; its data is reset before every test.
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		// The store, restCard and appConfig are reset, so a log-in or config from an earlier test
		// cannot change this test's form.
		BackendServer.reset();
		App.restCard = "";
		App.appConfig = null;
	}

	@After
	public void tearDown() {
		PayTask.setPaid(false);
		UPPayAssistEx.setPaid(false);
	}

	// ---------------------------------------------------------------- helpers

	/** The intent HotelDetailsRoomsActivity builds for a bookable room, from the rooms details loads. */
	static Intent formIntent(String hotelId, String roomCode, int inDays, int nights) throws Exception {
		// Dates count from today. With inDays 1 and nights 2, check-in is tomorrow and check-out
		// is in three days. The app-wide dates are set to match the extras.
		String sdate = LocalDate.now().plusDays(inDays).toString(), edate = LocalDate.now().plusDays(inDays + nights).toString();
		App.checkInDate = sdate;
		App.checkOutDate = edate;
		// Each entry is one room type as JSON. Only its first room is compared, and it must carry
		// the wanted code and a RoomState above zero.
		for (String t : HotelDetailsNet.getInstance().fetchRoomPrices(hotelId, sdate, edate)) {
			JSONObject type = new JSONObject(t), room = type.getJSONArray("Rooms").getJSONObject(0);
			if (room.getString("RoomCode").equals(roomCode) && room.getInt("RoomState") > 0) {
				// A room type with HourRoom_Hours is hourly. Its check-out date is then the
				// check-in date, both in App.checkOutDate and in the edate extra.
				boolean isClock = !type.isNull("HourRoom_Hours");
				Map<String, Object> h = BackendServer.store().hotel(hotelId);
				Bundle b = new Bundle();
				b.putString("hotelroom", room.toString());
				b.putString("hoteldata", new JSONObject().put("HotelId", hotelId).put("Hotelname", h.get("Hotelname")).toString());
				b.putString("address", Store.str(h, "Address"));
				b.putString("PicUrl", room.getString("LogPic").trim());
				b.putString("sdate", sdate);
				b.putBoolean("isclock", isClock);
				if (isClock) {
					App.checkOutDate = sdate;
				}
				b.putString("edate", isClock ? sdate : edate);
				b.putString("details", "");
				return new Intent(RuntimeEnvironment.getApplication(), HotelOrderActivity.class).putExtras(b);
			}
		}
		// Fails the test when no room type offers the code as bookable on those dates.
		throw new AssertionError("no bookable room " + roomCode);
	}

	/** Details opened as a hotel-list row opens it, then "预订" on the first price row of a room type. */
	static Intent bookFromDetails(String hotelId, int roomType, int inDays, int nights) throws Exception {
		App.checkInDate = LocalDate.now().plusDays(inDays).toString();
		App.checkOutDate = LocalDate.now().plusDays(inDays + nights).toString();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), HotelDetailsRoomsActivity.class).putExtra("cityname", "北京")
				.putExtra("hotelid", hotelId).putExtra("hoteldata", new JSONObject().put("HotelId", hotelId).toString());
		HotelDetailsRoomsActivity details = AppDriver.start(it);
		ListView rooms = details.findViewById(R.id.hotel_details_rooms);
		// The room list gets its footer only after the room types are in, so this waits for the
		// load.
		AppDriver.waitUntil("the room types", () -> rooms.getFooterViewsCount() > 0);
		// A ListView only builds rows that fit its height. A tall exact layout makes it build a
		// row for every item, so getChildCount covers all room types.
		rooms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		rooms.layout(0, 0, 1080, 20000);
		for (int i = 0; i < rooms.getChildCount(); i++) {
			ViewGroup prices = rooms.getChildAt(i).findViewById(R.id.line_room_prices);
			// Rows without a price block are skipped without counting, because the decrement only
			// runs when prices is non-null. Example: roomType 1 passes over the first priced row
			// and books from the second.
			if (prices != null && roomType-- == 0) {
				prices.getChildAt(0).findViewById(R.id.hotel_room_book_tv).performClick();
				// Returns the intent the tap started, not a started activity, so callers can open
				// it through form().
				return AppDriver.nextStarted();
			}
		}
		throw new AssertionError("no room type " + roomType);
	}

	/** Opens the booking form and waits for its price. */
	static HotelOrderActivity form(Intent intent) {
		HotelOrderActivity form = AppDriver.start(intent);
		settle();
		return form;
	}

	/** Waits until no dialog (the loading dialogs) shows. */
	static void settle() {
		// Requests on these screens show a loading dialog, so no dialog means the last request has
		// answered.
		AppDriver.waitUntil("the request ends", () -> AppDriver.shownDialog() == null);
	}

	/** Logs in as the demo member on LoginActivity opened with the booking's extras, back to the form. */
	static HotelOrderActivity memberForm(Intent formIntent) {
		// The log-in screen gets the booking's extras, which lets it return to the same form.
		// follow then picks up the form it starts.
		LoginActivity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtras(formIntent.getExtras()));
		// These are the demo member's account and password in the stub store;
		// memberPaysFromTheBalance finds that member under card 800001.
		type(login, R.id.user_login_account, "13800138000");
		type(login, R.id.user_login_pwd, "abcd1234");
		login.findViewById(R.id.user_login_btn).performClick();
		HotelOrderActivity form = AppDriver.follow("the form after log-in");
		settle();
		return form;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void guest(Activity form, String name, String phone) {
		type(form, R.id.check_in_people_name, name);
		type(form, R.id.check_in_people_phone, phone);
	}

	static void waitToast(String text) {
		// Polls until the latest toast has exactly this text. An earlier toast with other text
		// does not end the wait.
		AppDriver.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "" when no alert has shown, so predicates can compare with equals without a null
		// check.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	static List<Map<String, Object>> orders() {
		return BackendServer.store().list("orders");
	}

	static Map<String, Object> lastOrder() {
		// The newest order is the last one the store listed. The call throws if the store has no
		// orders.
		return orders().get(orders().size() - 1);
	}

	static Map<String, Object> room(String hotelId, String roomCode) {
		return Store.room(BackendServer.store().hotel(hotelId), roomCode);
	}

	/** Taps the calendar's day inDays from today, as the user does. */
	static void pickDay(Activity calendar, int inDays) {
		// Scans every cell of the shown month. If the day is not there, it taps "next" and scans
		// again. The loop only ends once the day is found.
		LocalDate want = LocalDate.now().plusDays(inDays);
		ViewGroup grid = calendar.findViewById(R.id.line_calendar_days);
		while (true) {
			for (int r = 0; r < grid.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) grid.getChildAt(r);
				for (int c = 0; c < row.getChildCount(); c++) {
					DayCell cell = (DayCell) row.getChildAt(c);
					java.util.Calendar d = cell.getDate();
					// Calendar.MONTH counts from 0 while LocalDate months count from 1, hence the
					// +1.
					if (d.get(java.util.Calendar.YEAR) == want.getYear() && d.get(java.util.Calendar.MONTH) + 1 == want.getMonthValue()
							&& d.get(java.util.Calendar.DATE) == want.getDayOfMonth()) {
						// A down and an up at the same time and place are sent as the user's tap
						// would be, so the cell's own touch handling picks the day.
						long t = SystemClock.uptimeMillis();
						cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
						cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
						return;
					}
				}
			}
			calendar.findViewById(R.id.tv_calendar_next).performClick();
		}
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void bookingFormShowsTheStayAndRepricesWhenRoomsDatesOrInsuranceChange() throws Exception {
		// Hotel 1001's first room type, from tomorrow for two nights: 2 nights × 428 = 856, and
		// the deposit is one night, 428.
		HotelOrderActivity form = form(bookFromDetails("1001", 0, 1, 2));
		assertEquals("蓝橙国贸商务酒店", text(form, R.id.book_hotel_name));
		assertEquals("高级大床房", text(form, R.id.book_hotel_room));
		assertEquals("2", text(form, R.id.tv_ord_gong));
		assertEquals("订单总额：￥856", text(form, R.id.hotel_order_price));
		assertEquals("428", text(form, R.id.tv_order_yufudingjin));

		// One more room doubles it: 2 rooms × 856 = 1712. The insurance box then adds 40, giving
		// 1752.
		form.findViewById(R.id.add_nights_btn).performClick();
		settle();
		assertEquals("2", text(form, R.id.book_hotel_room_nights));
		assertEquals("订单总额：￥1712", text(form, R.id.hotel_order_price));

		form.findViewById(R.id.chb_qxx).performClick();
		settle();
		assertEquals("订单总额：￥1752", text(form, R.id.hotel_order_price));

		form.findViewById(R.id.tv_ord_lidian).performClick();
		Intent pick = AppDriver.nextStarted();
		Activity calendar = AppDriver.start(pick);
		pickDay(calendar, 4);
		// Hands the calendar's result back to the form, as the framework does when the picker
		// closes.
		shadowOf(form).receiveResult(pick, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		settle();
		assertEquals(LocalDate.now().plusDays(4).toString(), App.checkOutDate);
		assertEquals("3", text(form, R.id.tv_ord_gong));
		// Check-out on day 4 makes three nights: 3 × 2 rooms × 428 = 2568, and the insurance now
		// adds 60, giving 2628.
		assertEquals("订单总额：￥2628", text(form, R.id.hotel_order_price));

		form.findViewById(R.id.line_order_latest_time).performClick();
		AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
		// The latest-arrival list has 17 choices, and item 13 is 20:00.
		assertEquals(17, times.getListView().getAdapter().getCount());
		shadowOf(times).clickOnItem(13);
		assertEquals("20:00", text(form, R.id.latest_time));
	}

	@Test
	public void discountAndIdCardFollowTheRoomsPriceAnswer() throws Exception {
		// Room 1004-01 asks for no ID card and shows no discount.
		HotelOrderActivity plain = form(formIntent("1004", "1004-01", 1, 1));
		assertEquals(View.GONE, plain.findViewById(R.id.line_order_card).getVisibility());
		assertEquals("", text(plain, R.id.hotel_order_lijian_price));

		// 1004-02: the ID card is asked; the discount is urpOrderAmount, or under "onlyone" Comm less the deposit
		HotelOrderActivity special = form(formIntent("1004", "1004-02", 1, 1));
		assertEquals(View.VISIBLE, special.findViewById(R.id.line_order_card).getVisibility());
		assertEquals("立减30元", text(special, R.id.hotel_order_lijian_price));
		// With "onlyone" saved in the prefs, the next form for the same room shows a 40 discount
		// instead of 30.
		AppPrefs.saveEvents(special, "onlyone");
		assertEquals("立减40元", text(form(formIntent("1004", "1004-02", 1, 1)), R.id.hotel_order_lijian_price));
	}

	@Test
	public void hourlyRoomOffersItsSlotsAndTheChosenSlotIsBooked() throws Exception {
		// Room 1005-09 is hourly, booked for today. The form starts on the first slot, 8:00-12:00,
		// and shows 4 as its hour count.
		PayTask.setPaid(true);
		HotelOrderActivity form = form(formIntent("1005", "1005-09", 0, 1));
		assertEquals(View.VISIBLE, form.findViewById(R.id.line_order_room_hours).getVisibility());
		assertEquals("8:00-12:00", text(form, R.id.tv_order_room_hours));
		assertEquals("4", text(form, R.id.tv_ord_gong));
		form.findViewById(R.id.line_order_room_hours).performClick();
		AlertDialog slots = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("14:00-18:00", slots.getListView().getAdapter().getItem(6));
		// Item 6 is 14:00-18:00. The chosen slot reaches the confirmation and the order's start
		// and end times.
		shadowOf(slots).clickOnItem(6);
		assertEquals("14:00-18:00", text(form, R.id.tv_order_room_hours));

		guest(form, NAME, PHONE);
		form.findViewById(R.id.hotel_order_submit_order_layout).performClick();
		HotelReservationActivity done = AppDriver.follow("the confirmation");
		assertEquals(LocalDate.now() + " 14:00-18:00", text(done, R.id.book_hotel_date_tv));
		assertEquals("14:00", lastOrder().get("HourRoom_STime"));
		assertEquals("18:00", lastOrder().get("HourRoom_ETime"));
	}

	@Test
	public void alipayUnpaidLeavesTheOrderUnpaidAndPaidGoesOnToTheConfirmation() throws Exception {
		// With PayTask unpaid, Alipay answers as cancelled by the user. The order is still stored,
		// with Status 0 and OrderStatus 2. Its Restcard is empty because no member is logged in.
		HotelOrderActivity form = form(formIntent("1001", "1001-01", 1, 2));
		guest(form, NAME, PHONE);
		form.findViewById(R.id.hotel_order_submit_order_layout).performClick();
		waitToast("用户中途取消");
		assertNull(AppDriver.nextStarted());
		Map<String, Object> unpaid = lastOrder();
		assertEquals(NAME, unpaid.get("Contactor"));
		assertEquals("", unpaid.get("Restcard"));
		assertEquals(0, Store.integer(unpaid, "Status", -1));
		assertEquals(2, Store.integer(unpaid, "OrderStatus", -1));

		// Paying again from the same form stores a new order rather than changing the first. The
		// new one has Status 1 and OrderStatus 6, and it carries the 428 one-night deposit as
		// Ysprice.
		PayTask.setPaid(true);
		form.findViewById(R.id.hotel_order_submit_order_layout).performClick();
		HotelReservationActivity done = AppDriver.follow("the confirmation");
		Map<String, Object> order = lastOrder();
		assertTrue(order != unpaid);
		assertEquals(order.get("Orderid"), done.getIntent().getStringExtra("ordernumber"));
		assertEquals(1, Store.integer(order, "Status", -1));
		assertEquals(6, Store.integer(order, "OrderStatus", -1));
		assertEquals(428, Store.integer(order, "Ysprice", -1));
		assertEquals("alipay", order.get("PayType"));
		assertEquals(0, Store.integer(unpaid, "Status", -1));
		// The order, signing and callback requests must all have gone to the backend over HTTPS.
		AppDriver.assertSentOverHttps("/HotelOrder", "/RSATrade", "/RSACallBack");
	}

	@Test
	public void unionPayUnpaidShowsTheResultAndPaidGoesOnToTheConfirmation() throws Exception {
		HotelOrderActivity form = form(formIntent("1002", "1002-01", 1, 1));
		// the code hides the UnionPay button after every price answer; its handler stays joined
		assertEquals(View.GONE, form.findViewById(R.id.hotel_order_union_pay).getVisibility());
		guest(form, NAME, PHONE);
		form.findViewById(R.id.hotel_order_union_pay).performClick();
		// An unpaid UnionPay answer shows an alert and starts no screen. The order it made stays
		// at Status 0.
		AppDriver.waitUntil("the UnionPay result", () -> "用户取消了支付".equals(alertMessage()));
		assertNull(AppDriver.nextStarted());
		assertEquals("unionpay", lastOrder().get("PayType"));
		assertEquals(0, Store.integer(lastOrder(), "Status", -1));

		UPPayAssistEx.setPaid(true);
		form.findViewById(R.id.hotel_order_union_pay).performClick();
		HotelReservationActivity done = AppDriver.follow("the confirmation");
		assertEquals(lastOrder().get("Orderid"), text(done, R.id.order_number_tv));
		// Each tap stores its own order, so the cancelled try and the paid one make two UnionPay
		// orders.
		assertEquals(2, orders().stream().filter(o -> "unionpay".equals(o.get("PayType"))).count());
	}

	@Test
	public void weixinPayWithoutTheWeixinAppStaysUnpaidAndAlipayOnTheSameFormProceeds() throws Exception {
		// Without the Weixin app, Weixin pay shows a toast and stores no order. Alipay on the same
		// form still stores one.
		HotelOrderActivity form = form(formIntent("1001", "1001-01", 1, 1));
		int before = orders().size();
		guest(form, NAME, PHONE);
		form.findViewById(R.id.hotel_order_weixin_pay).performClick();
		assertEquals(form.getString(R.string.weixin_version_not_support), ShadowToast.getTextOfLatestToast());
		assertEquals(before, orders().size());
		assertNull(AppDriver.nextStarted());

		form.findViewById(R.id.hotel_order_submit_order_layout).performClick();
		waitToast("用户中途取消");
		assertEquals(before + 1, orders().size());
	}

	@Test
	public void logInFromTheFormReturnsToTheSameBookingAsMemberOrAsGuest() throws Exception {
		Intent booking = formIntent("1001", "1001-01", 1, 2);
		HotelOrderActivity form = memberForm(booking);
		assertEquals(booking.getExtras().getString("hotelroom"), form.getIntent().getStringExtra("hotelroom"));
		assertEquals("蓝橙国贸商务酒店", text(form, R.id.book_hotel_name));
		// The member's 120 in funds is taken off the 428 deposit: 428 − 120 = 308 left to pay.
		assertEquals("账户资金可抵扣120元，还需支付308元", text(form, R.id.tv_order_zijin));

		// The log-in screen opened again shows the saved account. Ordering as a non-member starts
		// the same form with the booking's extras, logs no member in and finishes the log-in
		// screen.
		LoginActivity login = AppDriver.start(new Intent(form, LoginActivity.class).putExtras(booking.getExtras()));
		assertEquals("13800138000", text(login, R.id.user_login_account));
		login.findViewById(R.id.user_login_non_member_order_btn).performClick();
		Intent again = AppDriver.nextStarted();
		assertEquals(HotelOrderActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(booking.getExtras().getString("hoteldata"), again.getStringExtra("hoteldata"));
		assertFalse(App.memberLoggedIn);
		assertTrue(login.isFinishing());
	}

	@Test
	public void memberChoosesACouponThatLowersThePrice() throws Exception {
		// Hotel 1002's room for one night costs 268, and that amount is passed to the coupon
		// screen as a string.
		HotelOrderActivity form = memberForm(formIntent("1002", "1002-01", 1, 1));
		assertEquals("订单总额：￥268", text(form, R.id.hotel_order_price));
		form.findViewById(R.id.tv_yhq_choose).performClick();
		Intent pick = AppDriver.nextStarted();
		assertEquals("268", pick.getStringExtra("orderAmount"));
		OrderQuanActivity quan = AppDriver.start(pick);
		AppDriver.waitUntil("the coupons", () -> text(quan, R.id.tv_order_quan_canuse).contains("张"));
		assertEquals("可用优惠券（1张）", text(quan, R.id.tv_order_quan_canuse));
		assertEquals("不可用优惠券（1张）", text(quan, R.id.tv_order_quan_cant));
		ListView usable = quan.findViewById(R.id.lv_coupon_list);
		View row = usable.getAdapter().getView(0, null, usable);
		assertEquals("￥20", ((TextView) row.findViewById(R.id.tv_quan_jine)).getText().toString());
		// Tapping the usable ¥20 coupon sets the result and finishes the coupon screen.
		row.findViewById(R.id.line_quan).performClick();
		assertTrue(quan.isFinishing());

		// Handing back the result fills in the code and takes the coupon off the total: 268 − 20 =
		// 248.
		shadowOf(form).receiveResult(pick, shadowOf(quan).getResultCode(), shadowOf(quan).getResultIntent());
		settle();
		assertEquals("WELCOME20", text(form, R.id.et_order_youhuiquan));
		assertEquals("-￥20", text(form, R.id.tv_yhq_money));
		assertEquals("订单总额：￥248", text(form, R.id.hotel_order_price));
		assertEquals("-￥20", text(form, R.id.tv_mingxi_yhq));

		// An amount written with decimals still lists the one usable coupon. An empty amount makes
		// the coupon screen show the error toast.
		pick.putExtra("orderAmount", "268.00");
		OrderQuanActivity decimal = AppDriver.start(pick);
		AppDriver.waitUntil("the coupons for 268.00", () -> text(decimal, R.id.tv_order_quan_canuse).contains("张"));
		assertEquals("可用优惠券（1张）", text(decimal, R.id.tv_order_quan_canuse));
		pick.putExtra("orderAmount", "");
		AppDriver.start(pick);
		waitToast(form.getString(R.string.result_error));
	}

	@Test
	public void memberPaysFromTheBalance() throws Exception {
		// For hotel 2004 the member's funds cover the booking, so the balance button shows and the
		// Alipay button is hidden.
		HotelOrderActivity form = memberForm(formIntent("2004", "2004-01", 1, 2));
		assertEquals(View.VISIBLE, form.findViewById(R.id.hotel_order_zijin_pay).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.hotel_order_submit_order_layout).getVisibility());
		guest(form, NAME, PHONE);
		form.findViewById(R.id.hotel_order_zijin_pay).performClick();
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.zijin_zhifu_sure), shadowOf(sure).getMessage().toString());
		// In this confirm dialog, the negative button is the one that goes on to pay.
		sure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		HotelReservationActivity done = AppDriver.follow("the confirmation");
		Map<String, Object> order = lastOrder();
		assertEquals(order.get("Orderid"), text(done, R.id.order_number_tv));
		assertEquals("800001", order.get("Restcard"));
		assertEquals("balance", order.get("PayType"));
		// Member 800001 starts with 120 in funds and the booking charges 88 of it, leaving 32.
		assertEquals(120 - 88, Store.integer(BackendServer.store().member("800001"), "Funds", -1));
	}

	@Test
	public void confirmationShowsTheOrderAddsItToTheWalletsAndShares() throws Exception {
		// A Samsung model and the wallet's package are faked so the confirmation offers the wallet
		// button. PayTask is set to paid so the form goes straight on.
		ShadowBuild.setModel("SM-G9730");
		PackageInfo wallet = new PackageInfo();
		wallet.packageName = "com.sec.android.wallet";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
		PayTask.setPaid(true);
		HotelOrderActivity form = form(formIntent("1001", "1001-01", 1, 2));
		guest(form, NAME, PHONE);
		form.findViewById(R.id.man_radio).performClick();
		form.findViewById(R.id.hotel_order_submit_order_layout).performClick();
		HotelReservationActivity done = AppDriver.follow("the confirmation");
		String id = Store.str(lastOrder(), "Orderid");
		assertEquals("预订成功！订单号：" + id, text(done, R.id.hotel_reservation_success));
		assertEquals("高级大床房（1间）", text(done, R.id.book_hotel_room_tv));
		assertEquals("428", text(done, R.id.pay_at_hotel_tv));
		assertEquals(NAME, text(done, R.id.check_in_people_name_tv));
		assertEquals(done.getString(R.string.man), text(done, R.id.check_in_people_sex_tv));
		assertEquals("23:00", text(done, R.id.check_in_time_tv));

		done.findViewById(R.id.btn_add_alipass).performClick();
		AppDriver.waitUntil("the Alipass answer", () -> done.getString(R.string.alipass_add_success).equals(alertMessage()));
		done.findViewById(R.id.btn_samsung).performClick();
		AppDriver.waitUntil("the wallet answer", () -> done.getString(R.string.samsung_add_success).equals(alertMessage()));
		// Each wallet button makes the backend store one pass for the same order, so two passes
		// are expected.
		List<Map<String, Object>> passes = BackendServer.store().list("passes");
		assertEquals(2, passes.size());
		for (Map<String, Object> p : passes) {
			assertEquals(id, p.get("solravikOrderNo"));
			assertEquals("蓝橙国贸商务酒店", p.get("title"));
			assertEquals(NAME, p.get("userName"));
			assertEquals("1间", p.get("roomNum"));
		}
		Intent ticket = AppDriver.nextStarted();
		assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity", ticket.getComponent().getClassName());
		// The wallet is opened with the second pass, the one the Samsung button added.
		assertEquals(passes.get(1).get("Id"), ticket.getStringExtra("TICKET_ID"));
		AppDriver.assertSentOverHttps("/HotelappAlipass", "/SamsungWallet");

		done.findViewById(R.id.btn_order_share).performClick();
		// Share item 2 starts a chooser wrapping a text share; the text must end with
		// App.partnerUrl plus "&cid=".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent chooser = AppDriver.nextStarted();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(App.partnerUrl + "&cid="));
	}

	@Test
	public void weixinPayResultHandedOverByTheSdk() {
		// Both the success code 0 and the cancel code -2 are handed over through
		// MMessageActV2.send, as the Weixin app would do. That starts WXPayEntryActivity with the
		// response bundle.
		for (int errCode : new int[] { 0, -2 }) {
			PayResp resp = new PayResp();
			resp.errCode = errCode;
			resp.prepayId = "wxH0001";
			Bundle b = new Bundle();
			resp.toBundle(b);
			b.putString("wx_token_key", "com.tencent.mm.openapi.token");
			MMessageActV2.Args args = new MMessageActV2.Args();
			args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
			args.targetClassName = WXPayEntryActivity.class.getName();
			args.bundle = b;
			args.content = "";
			assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
			WXPayEntryActivity result = AppDriver.start(AppDriver.nextStarted());
			assertEquals(result.getString(errCode == 0 ? R.string.weixin_reservation_success : R.string.weixin_reservation_fail),
					text(result, R.id.hotel_reservation_success));
			assertEquals(result.getString(errCode == 0 ? R.string.send_sms_to_user : R.string.weixin_reservation_ff),
					text(result, R.id.hotel_reservation_succ));
			result.findViewById(R.id.back_home_btn).performClick();
			// Going back home starts SolravikHomeActivity for either answer.
			assertEquals(SolravikHomeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		}
	}

	// ---------------------------------------------------------------- rules and failures

	@Test
	public void guestNameAndMobileAreCheckedBeforeEachPayment() throws Exception {
		// All three pay buttons are tried with five bad guests: a blank name, an empty mobile, ten
		// digits, a mobile starting 12, and twelve digits. Each must show its toast before any
		// order is stored or any screen started.
		HotelOrderActivity form = form(formIntent("1001", "1001-01", 1, 1));
		int before = orders().size();
		String noName = form.getString(R.string.people_name_is_null), badPhone = form.getString(R.string.people_phone_is_null);
		for (int pay : new int[] { R.id.hotel_order_submit_order_layout, R.id.hotel_order_weixin_pay, R.id.hotel_order_union_pay }) {
			String[][] cases = { { " ", PHONE, noName }, { NAME, "", badPhone }, { NAME, "1381234567", badPhone },
					{ NAME, "12812345678", badPhone }, { NAME, "138123456789", badPhone } };
			for (String[] c : cases) {
				// Clearing the toasts makes sure each case is judged by its own toast, not by an
				// earlier one.
				ShadowToast.reset();
				guest(form, c[0], c[1]);
				form.findViewById(pay).performClick();
				assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
			}
		}
		assertEquals(before, orders().size());
		assertNull(AppDriver.nextStarted());
	}

	@Test
	public void refusalsOfTheServerAndTheLoginAreShown() throws Exception {
		HotelOrderActivity form = form(formIntent("1001", "1001-01", 1, 1));
		// A guest cannot choose coupons: a toast shows and nothing starts.
		form.findViewById(R.id.tv_yhq_choose).performClick();
		assertEquals(form.getString(R.string.mine_hasnot_login), ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextStarted());

		// With one room in stock, adding a second is refused with a toast, and the price stays at
		// one room, 428.
		room("1001", "1001-01").put("Stock", 1);
		form.findViewById(R.id.add_nights_btn).performClick();
		settle();
		assertEquals("该房型仅剩1间", ShadowToast.getTextOfLatestToast());
		assertEquals("订单总额：￥428", text(form, R.id.hotel_order_price));

		// With no stock left, paying fails with a toast and stores no order.
		room("1001", "1001-01").put("Stock", 0);
		int before = orders().size();
		guest(form, NAME, PHONE);
		form.findViewById(R.id.hotel_order_submit_order_layout).performClick();
		waitToast(form.getString(R.string.pay_result_failed));
		assertEquals(before, orders().size());

		LoginActivity login = AppDriver.start(new Intent(form, LoginActivity.class).putExtras(form.getIntent().getExtras()));
		// An empty account and a blank password are refused on the screen. A wrong password is
		// refused by the backend's answer in an alert, and nothing starts.
		type(login, R.id.user_login_account, "");
		login.findViewById(R.id.user_login_btn).performClick();
		assertEquals(login.getString(R.string.phone_number_is_invalid), ShadowToast.getTextOfLatestToast());
		type(login, R.id.user_login_account, "13800138000");
		type(login, R.id.user_login_pwd, " ");
		login.findViewById(R.id.user_login_btn).performClick();
		assertEquals(login.getString(R.string.pwd_is_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.user_login_pwd, "wrong");
		login.findViewById(R.id.user_login_btn).performClick();
		AppDriver.waitUntil("the log-in answer", () -> login.getString(R.string.login_to_order_fail).equals(alertMessage()));
		assertNull(AppDriver.nextStarted());
	}
}
