/*
 * Robolectric tests of the order screens: the member's 订单 tab with its five state tabs and paging,
 * order details and their actions, reviews, a guest's look-up by order number and mobile, and the
 * check-in time picker of the booking form. The helpers log in through the 我的 tab, wait until
 * every state tab has either rows or its empty label, reach each tab's RecyclerView through the
 * pager's TabAdapter, and force a tall layout so rows can be read by position. The stub backend is
 * reset before each test, so tests may change stored orders before opening a screen.
 */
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
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.activity.adapter.TabAdapter;
import com.solravik.stub.server.BackendServer;
import com.solravik.stub.server.Store;
import com.solravik.ui.ScaledDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** Jobs of orders: my orders on the 订单 tab, order details, review, a guest's order look-up, check-in time. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * The demo member's two seeded orders: STAYED is shown as 待评价 and COMING as 待入住.
	 */
	static final String STAYED = "H202401010001", COMING = "H202401010002";

	@BeforeClass
	public static void startServer() {
		// Runs once before any test in this class, so every test talks to the same running
		// backend.
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		// Reset before each test, since tests add orders, move an order to another member or store
		// reviews.
		BackendServer.reset();
	}

	// ---------------------------------------------------------------- helpers

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" rather than null when no alert is showing, so waits can compare with equals
		// directly.
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	static Map<String, Object> order(String id) {
		// Looks the order up in the live store by its Orderid; tests change the returned map
		// before opening screens.
		return BackendServer.store().find("orders", "Orderid", id);
	}

	/** Logs in as the demo member on the 我的 tab, as a user does. */
	static void logIn(SolravikHomeActivity home) {
		LoginAndMemberCenterActivity mine = (LoginAndMemberCenterActivity) AppDriver.tab(home, 3);
		type(mine, R.id.et_member_account, "13800138000");
		type(mine, R.id.et_member_pwd, "abcd1234");
		mine.findViewById(R.id.btn_member_login).performClick();
		// Login is done once the member centre layout becomes visible.
		AppDriver.waitUntil("the member centre", () -> mine.findViewById(R.id.line_member_center).getVisibility() == View.VISIBLE);
	}

	/** The 订单 tab of a logged-in member, its lists loaded. */
	static UserOrdersActivity myOrders() {
		SolravikHomeActivity home = AppDriver.home();
		logIn(home);
		UserOrdersActivity orders = (UserOrdersActivity) AppDriver.tab(home, 1);
		// Waits on all five state tabs, because each loads its list separately; a tab is done when
		// it has rows or shows its empty label.
		for (int k = 0; k < 5; k++) {
			RecyclerView list = list(orders, k);
			AppDriver.waitUntil("the orders of tab " + k, () -> list.getAdapter().getItemCount() > 0
					|| ((View) list.getParent()).findViewById(R.id.tv_order_list_null).getVisibility() == View.VISIBLE);
		}
		return orders;
	}

	/** The order list of a state tab. */
	static RecyclerView list(UserOrdersActivity orders, int tab) {
		TabAdapter pages = (TabAdapter) ((ViewPager) orders.findViewById(R.id.vp_order)).getAdapter();
		// Uses the view of the tab's fragment, so that page must already have been created;
		// Fragment.getView is null before that.
		return pages.getItem(tab).getView().findViewById(R.id.rcv_order_list);
	}

	/** The view of the list's row at a position (the list laid out tall enough first). */
	static View row(RecyclerView list, int position) {
		// Measuring 480 by 8000 pixels exactly lets the RecyclerView bind enough rows, since
		// findViewHolderForAdapterPosition returns null for rows it has not laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The order details a row of the 全部 tab opens. */
	static OrderDetailsActivity details(String orderId) {
		RecyclerView all = list(myOrders(), 0);
		for (int k = 0; k < all.getAdapter().getItemCount(); k++) {
			View row = row(all, k);
			// The row shows the number with the "订单号：" prefix, so it is matched with endsWith.
			if (text(row, R.id.order_num).endsWith(orderId)) {
				row.performClick();
				return AppDriver.follow("the order's details");
			}
		}
		throw new AssertionError("no row for " + orderId);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void myOrdersTabAsksToLogInThenListsTheMembersOrdersAndARowOpensItsDetails() {
		SolravikHomeActivity home = AppDriver.home();
		UserOrdersActivity orders = (UserOrdersActivity) AppDriver.tab(home, 1);
		// Before login the tab shows its not-logged-in layout and toasts mine_hasnot_login.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.line_user_order_null).getVisibility());
		assertEquals(orders.getString(R.string.mine_hasnot_login), ShadowToast.getTextOfLatestToast());

		logIn(home);
		// The same tab activity is reused after login and refreshes in place.
		assertTrue(orders == AppDriver.tab(home, 1));
		assertEquals(View.GONE, orders.findViewById(R.id.line_user_order_null).getVisibility());
		TabLayout tabs = orders.findViewById(R.id.tabl_order);
		assertEquals(5, tabs.getTabCount());
		assertEquals("待评价", tabs.getTabAt(4).getText().toString());
		RecyclerView list = list(orders, 0);
		// Both seeded orders are listed with COMING first.
		AppDriver.waitUntil("the orders", () -> list.getAdapter().getItemCount() == 2);
		View first = row(list, 0);
		assertEquals("蓝橙西湖精品酒店", text(first, R.id.hotel_name));
		assertEquals("订单号：" + COMING, text(first, R.id.order_num));
		assertEquals("待入住", text(first, R.id.order_state));
		assertEquals("1380", text(first, R.id.order_price));
		// COMING starts 10 days from today and lasts 2 nights at 1380.
		assertEquals(LocalDate.now().plusDays(10).toString(), text(first, R.id.tv_ord_sdate));
		assertEquals("2晚", text(first, R.id.tv_ord_num));
		assertEquals("待评价", text(row(list, 1), R.id.order_state));

		first.performClick();
		OrderDetailsActivity details = AppDriver.follow("the order's details");
		// Opening from a member's row passes type 1 to the details.
		assertEquals(1, details.getIntent().getIntExtra("type", -1));
		assertEquals(COMING, text(details, R.id.order_details_order_num));
		assertEquals("待入住", text(details, R.id.order_details_order_status));
	}

	@Test
	public void eachStateTabHoldsItsOrdersAndMoreArePagedInWithTheFooter() {
		List<Map<String, Object>> all = BackendServer.store().list("orders");
		for (int k = 0; k < 23; k++) {
			@SuppressWarnings("unchecked")
			Map<String, Object> o = (Map<String, Object>) Store.copy(order(STAYED));
			o.put("Orderid", "H20230101" + String.format("%04d", k));
			// Dated 100 + k days ago, older than the seeded orders, so the copies are listed after
			// STAYED in k order.
			o.put("Idate", LocalDate.now().minusDays(100 + k).toString());
			// Even k (0, 2, …, 22: 12 copies) gets status 8, shown as 已评价; odd k (11 copies) gets
			// 7.
			o.put("OrderStatus", k % 2 == 0 ? 8 : 7);
			all.add(o);
		}
		Map<String, Object> other = order(COMING);
		// Moving COMING to member 800002 leaves this member STAYED plus the 23 copies, 24 orders.
		other.put("Restcard", "800002");
		UserOrdersActivity orders = myOrders();

		RecyclerView list = list(orders, 0);
		// A first page of 20 orders plus the footer row gives 21 items.
		assertEquals(21, list.getAdapter().getItemCount());
		assertEquals("订单号：" + STAYED, text(row(list, 0), R.id.order_num));
		View footer = row(list, 20);
		assertEquals(orders.getString(R.string.need_more), text(footer, R.id.show_more_comments_text));
		footer.findViewById(R.id.show_more_comments_layout).performClick();
		// The second page adds the last 4 orders and the footer goes, 24 items; the last is copy k
		// = 22, even, so 已评价.
		AppDriver.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 24);
		assertEquals("订单号：H202301010022", text(row(list, 23), R.id.order_num));
		assertEquals("已评价", text(row(list, 23), R.id.order_state));

		// 待评价: the stayed order and the 11 reviewable copies; 待入住 and 待付款: none of this member's
		RecyclerView toReview = list(orders, 4);
		assertEquals(12, toReview.getAdapter().getItemCount());
		for (int k = 0; k < 12; k++) {
			assertEquals("待评价", text(row(toReview, k), R.id.order_state));
		}
		for (int tab : new int[] { 1, 3 }) {
			// Tabs 1 and 3 hold none of this member's orders, so their lists are empty and each
			// shows its empty label.
			assertEquals(0, list(orders, tab).getAdapter().getItemCount());
			View empty = ((View) list(orders, tab).getParent()).findViewById(R.id.tv_order_list_null);
			assertEquals(View.VISIBLE, empty.getVisibility());
		}
	}

	@Test
	public void orderDetailsShowTheStayAndItsActionsBookAgainShareAddToTheWalletAndReview() {
		// Sets the device model and installs the wallet package before the details open; the
		// wallet steps below then expect the add to succeed.
		ShadowBuild.setModel("SM-G9730");
		PackageInfo wallet = new PackageInfo();
		wallet.packageName = "com.sec.android.wallet";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
		OrderDetailsActivity details = details(STAYED);
		assertEquals("蓝橙国贸商务酒店", text(details, R.id.order_details_hotel_name));
		assertEquals("高级大床房", text(details, R.id.order_details_hotel_room));
		// The stay dates end with the nights and rooms, 2 nights × 1 room.
		assertTrue(text(details, R.id.order_details_hotel_date).endsWith(" , 共2晚×1间"));
		assertEquals("北京市朝阳区建国路88号", text(details, R.id.order_details_hotel_address));
		assertEquals("010-65001001", text(details, R.id.order_details_hotel_contact_phone));
		assertEquals("张三", text(details, R.id.order_details_check_in_name));
		assertEquals(details.getString(R.string.man), text(details, R.id.order_details_check_gender));
		assertEquals("18:00", text(details, R.id.order_details_check_time));
		assertEquals("13800138000", text(details, R.id.order_details_check_phone));
		assertEquals("￥856", text(details, R.id.order_details_order_deposit));
		assertEquals("￥0", text(details, R.id.order_details_order_pay_at_hotel));
		assertEquals("待评价", text(details, R.id.order_details_order_status));

		details.findViewById(R.id.order_again_btn).performClick();
		Intent again = AppDriver.nextStarted();
		assertEquals(HotelDetailsRoomsActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("1001", again.getStringExtra("hotelid"));
		assertEquals("北京", again.getStringExtra("cityname"));

		details.findViewById(R.id.btn_order_share).performClick();
		// Picks item 2 of the share list; the started intent wraps the real share intent in
		// EXTRA_INTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent share = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text ends with the partner URL plus the member's card number.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(App.partnerUrl + "&cid=800001"));

		details.findViewById(R.id.btn_samsung).performClick();
		// The first tap stores a pass for the order on the server and then starts the wallet's
		// download screen with that pass's Id.
		AppDriver.waitUntil("the wallet answer", () -> details.getString(R.string.samsung_add_success).equals(alertMessage()));
		Map<String, Object> pass = BackendServer.store().list("passes").get(0);
		assertEquals(STAYED, pass.get("solravikOrderNo"));
		assertEquals("蓝橙国贸商务酒店", pass.get("title"));
		Intent ticket = AppDriver.nextStarted();
		assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity", ticket.getComponent().getClassName());
		assertEquals(pass.get("Id"), ticket.getStringExtra("TICKET_ID"));
		// A second tap on the same order opens the wallet's detail view instead of adding again.
		details.findViewById(R.id.btn_samsung).performClick();
		assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity",
				AppDriver.nextStarted().getComponent().getClassName());

		assertEquals(View.VISIBLE, details.findViewById(R.id.order_comments_btn).getVisibility());
		details.findViewById(R.id.order_comments_btn).performClick();
		Intent review = AppDriver.nextStarted();
		assertEquals(CommentActivity.class.getName(), review.getComponent().getClassName());
		// The review screen gets the order as a data extra that contains the order number.
		assertTrue(review.getStringExtra("data").contains(STAYED));
	}

	@Test
	public void reviewOfAStayedOrderIsSentJoinsTheHotelsCommentsAndGoesHome() {
		OrderDetailsActivity details = details(STAYED);
		details.findViewById(R.id.order_comments_btn).performClick();
		CommentActivity review = AppDriver.follow("the review screen");
		assertEquals(STAYED, text(review, R.id.comment_order_num));
		assertEquals("蓝橙国贸商务酒店", text(review, R.id.comment_hotel_name));
		// The review reward is ￥5; after the review the funds go from 120 to 125.
		assertEquals("￥5", text(review, R.id.comment_prize));
		type(review, R.id.comment_content, "早餐很好，服务周到");
		review.findViewById(R.id.comment_submit_btn).performClick();
		// The second tap arrives while the first is being sent; the funds check below shows only
		// one reward was paid.
		review.findViewById(R.id.comment_submit_btn).performClick(); // a second tap while it is sent
		AppDriver.waitUntil("the answer", () -> review.getString(R.string.comment_success).equals(alertMessage()));
		// No loading dialog may still be showing once the answer has arrived.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse("a loading dialog stays", shown instanceof ScaledDialog && shown.isShowing());
		}

		Map<String, Object> comment = Store.maps(BackendServer.store().hotel("1001").get("Comments")).get(0);
		assertEquals("早餐很好，服务周到", comment.get("CommentContent"));
		assertEquals("推荐", comment.get("IsTj"));
		assertEquals("张先生", comment.get("CommentName"));
		// The reviewed order becomes 8 and can no longer be reviewed.
		assertEquals(8, Store.integer(order(STAYED), "OrderStatus", 0));
		assertEquals(0, Store.integer(order(STAYED), "IsCanComment", 1));
		assertEquals(125, Store.integer(BackendServer.store().member("800001"), "Funds", 0));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Home starts only after the alert's button handler runs, so the test waits for a started
		// intent.
		AppDriver.waitUntil("home", () -> AppDriver.peekStarted() != null);
		assertEquals(SolravikHomeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		assertTrue(review.isFinishing());
	}

	@Test
	public void guestLooksUpAnOrderByItsNumberAndMobile() {
		SolravikHomeActivity home = AppDriver.home();
		AppDriver.tab(home, 3).findViewById(R.id.tv_member_order_query).performClick();
		NonMemberOrderInquiresActivity query = AppDriver.follow("the order look-up");
		type(query, R.id.non_member_order_num, COMING);
		type(query, R.id.non_member_phone, "13800138000");
		query.findViewById(R.id.non_member_order_inquires_btn).performClick();
		OrderDetailsActivity details = AppDriver.follow("the order's details");
		AppDriver.waitUntil("the order", () -> COMING.equals(text(details, R.id.order_details_order_num)));
		assertEquals("蓝橙西湖精品酒店", text(details, R.id.order_details_hotel_name));
		assertEquals("园景双床房", text(details, R.id.order_details_hotel_room));
		assertEquals("待入住", text(details, R.id.order_details_order_status));
		assertEquals(View.VISIBLE, details.findViewById(R.id.line_order_detail_line).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.order_comments_btn).getVisibility());
	}

	@Test
	public void checkInTimeIsPickedFromTheBookingForm() throws Exception {
		// Builds the booking form for hotel 1001, room 1001-01, through the booking tests'
		// helpers.
		HotelOrderActivity form = BookingJobsTest.form(BookingJobsTest.formIntent("1001", "1001-01", 1, 1));
		form.findViewById(R.id.change_latest_checktime).performClick();
		Intent pick = AppDriver.nextStarted();
		// The picker is started for a result with request code 1.
		assertEquals(1, shadowOf(form).getNextStartedActivityForResult().requestCode);
		ModifyBookingInfoActivity times = AppDriver.start(pick);
		ListView list = times.findViewById(R.id.check_in_time_list);
		// Item 3 of the time list is 20:00; choosing it finishes the picker with result code 2.
		shadowOf(list).performItemClick(3);
		assertTrue(times.isFinishing());
		assertEquals(2, shadowOf(times).getResultCode());
		// The result is handed back to the form by hand, since the picker was started as a
		// separate activity.
		shadowOf(form).receiveResult(pick, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
		assertEquals("20:00", text(form, R.id.latest_time));
	}

	// ---------------------------------------------------------------- rules and failures

	@Test
	public void reviewWithoutTextSendsTheDefaultAndASecondReviewIsRefused() {
		OrderDetailsActivity details = details(STAYED);
		details.findViewById(R.id.order_comments_btn).performClick();
		Intent reviewIntent = AppDriver.nextStarted();
		CommentActivity review = AppDriver.start(reviewIntent);
		// Tapping the grade switches the review to 不推荐.
		review.findViewById(R.id.comment_grade).performClick();
		// Whitespace-only text counts as empty, so the default comment text is sent instead.
		type(review, R.id.comment_content, "  ");
		review.findViewById(R.id.comment_submit_btn).performClick();
		AppDriver.waitUntil("the answer", () -> review.getString(R.string.comment_success).equals(alertMessage()));
		Map<String, Object> comment = Store.maps(BackendServer.store().hotel("1001").get("Comments")).get(0);
		assertEquals(review.getString(R.string.comment_default), comment.get("CommentContent"));
		assertEquals("不推荐", comment.get("IsTj"));
		int comments = Store.maps(BackendServer.store().hotel("1001").get("Comments")).size();

		// Reusing the same intent submits a second review; it is refused with comment_successed,
		// the comment count stays and the funds stay 125.
		CommentActivity again = AppDriver.start(reviewIntent);
		again.findViewById(R.id.comment_submit_btn).performClick();
		AppDriver.waitUntil("the answer", () -> again.getString(R.string.comment_successed).equals(alertMessage()));
		assertEquals(comments, Store.maps(BackendServer.store().hotel("1001").get("Comments")).size());
		assertEquals(125, Store.integer(BackendServer.store().member("800001"), "Funds", 0));
	}

	@Test
	public void orderLookUpChecksItsFieldsAndSaysWhenNoOrderMatches() {
		AppDriver.home();
		NonMemberOrderInquiresActivity query = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
				NonMemberOrderInquiresActivity.class));
		// Each case gives a toast and opens no screen: a blank order number, an empty mobile, and
		// a 10-digit mobile.
		String[][] cases = { { " ", "13800138000", query.getString(R.string.input_order_num) },
				{ COMING, "", query.getString(R.string.please_input_phone_number) },
				{ COMING, "1380013800", query.getString(R.string.please_input_phone_number) } };
		for (String[] c : cases) {
			type(query, R.id.non_member_order_num, c[0]);
			type(query, R.id.non_member_phone, c[1]);
			query.findViewById(R.id.non_member_order_inquires_btn).performClick();
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
			assertNull(AppDriver.nextStarted());
		}

		type(query, R.id.non_member_order_num, COMING);
		// A mobile that does not match the order still opens the details, which show the error
		// alert and hide their order lines.
		type(query, R.id.non_member_phone, "13900139000");
		query.findViewById(R.id.non_member_order_inquires_btn).performClick();
		OrderDetailsActivity details = AppDriver.follow("the order's details");
		AppDriver.waitUntil("the answer", () -> details.getString(R.string.non_member_order_inquires_error).equals(alertMessage()));
		assertEquals(View.GONE, details.findViewById(R.id.line_order_detail_line).getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the alert closes only the details; the look-up screen stays open.
		AppDriver.waitUntil("the details close", details::isFinishing);
		assertFalse(query.isFinishing());
	}
}
