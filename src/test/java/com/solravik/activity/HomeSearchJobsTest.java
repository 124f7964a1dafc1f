/*
 * Robolectric tests drive the search form that the home screen shows in its first tab, against an
 * in-process backend server whose store the tests read for expected values and edit for special
 * cases. Every test calls openHome first, which fills the home and form fields that the helpers
 * then use. A test taps a view, takes the Intent the screen started from AppDriver, and either
 * checks its extras or starts that screen itself and hands its result back to the form through
 * giveBack. setUp resets the server, writes the device position into system properties and clears
 * the App statics that keep city and keyword, and tearDown removes those properties. The remaining
 * helpers read view text, tap calendar days with touch events, drag the price bar and build
 * expected tag lists from the server's data.
 */
package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.activity.loop.LoopViewPager;
import com.solravik.stub.server.BackendServer;
import com.solravik.stub.server.Store;
import com.solravik.ui.DayCell;
import com.solravik.util.AppPrefs;
import com.solravik.util.DateUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The jobs of the home search tab (首页): city, dates, keyword, filter, search, home content, nearby, leaving. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchJobsTest {

	/**
	 * Flat key and value pairs: even indexes are property suffixes and odd indexes their values,
	 * so setUp and tearDown step by two. An odd length would make the i + 1 read run past the end.
	 */
	private static final String[] POSITION = { "city", "北京市", "latitude", "39.9102", "longitude", "116.4632",
			"address", "中国北京市朝阳区建国路88号" };

	/**
	 * Both fields are filled by openHome; giveBack and the grid helpers read form, so a test must
	 * open home before it calls them.
	 */
	private SolravikHomeActivity home;
	private HotelInquiresActivity form;

	@BeforeClass
	public static void startServer() {
		// Starts the server once for the whole class; each test then only resets its data.
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		// Puts the store back before each test, because several tests change hotels, orders or
		// config in the store, and those changes would otherwise reach the next test.
		BackendServer.reset();
		// the device (Baidu location stand-in) is at the first Beijing hotel
		for (int i = 0; i < POSITION.length; i += 2) {
			// The app reads the device position from these properties, so the form's city and the
			// nearby address follow the values in POSITION.
			System.setProperty("baidu.location." + POSITION[i], POSITION[i + 1]);
		}
		// the position of an earlier test's run stays in the app's statics
		App.searchCity = "";
		App.searchKeyword = "";
		App.locType = 0;
	}

	@After
	public void tearDown() {
		for (int i = 0; i < POSITION.length; i += 2) {
			System.clearProperty("baidu.location." + POSITION[i]);
		}
		// The type property is not part of POSITION and is set only by the no-position test, so it
		// is cleared on its own here.
		System.clearProperty("baidu.location.type");
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void chosenCityComesBackIntoTheFormAndTheSearch() {
		openHome();
		assertEquals("北京", text(form, R.id.city_txt));
		Intent started = tap(form, R.id.city_layout);
		// The picker is started by hand from the Intent the form sent, because the tests launch
		// each screen themselves.
		CityListActivity picker = AppDriver.start(started);
		ListView cities = picker.findViewById(R.id.lv_city_picker);
		// Row 0 of the city list is a heading, and the letter index starts with the same heading's
		// first character before the letters.
		assertEquals("热门城市", cityRow(cities, 0));
		LinearLayout index = picker.findViewById(R.id.line_city_index);
		assertEquals("热", ((TextView) index.getChildAt(0)).getText().toString());
		assertEquals("A", ((TextView) index.getChildAt(1)).getText().toString());
		cities.performItemClick(null, 0, 0);
		assertFalse("a heading is no city", picker.isFinishing());
		// Walks the rows until the city's name turns up; the loop has no upper bound and depends
		// on the city being in the list.
		int hangzhou = -1;
		for (int i = 0; hangzhou < 0; i++) {
			hangzhou = "杭州".equals(cityRow(cities, i)) ? i : -1;
		}
		cities.performItemClick(null, hangzhou, hangzhou);
		giveBack(picker, started);

		assertEquals("杭州", text(form, R.id.city_txt));
		// After the city changes, the guess tabs reload for that city, with city id 17 and tag
		// type 2, and the first tab's name is the one waited for.
		assertEquals(tagNames("17", "2"), waitForGuessTabs("西湖"));
		Bundle search = tap(form, R.id.btn_inquire_search).getExtras();
		assertEquals("杭州", search.getString("check_in_city"));
		assertEquals("17", search.getString("CITY_CODE"));
		assertEquals("16", search.getString("PRO_CODE"));
	}

	@Test
	public void chosenDatesAndNightsShowOnTheFormAndGoIntoTheSearch() {
		openHome();
		// Check-in three days ahead and check-out six days ahead, both at midnight, so the
		// expected stay is 6 − 3 = 3 nights.
		Calendar in = day(3), out = day(6);
		Intent started = tap(form, R.id.in_date_layout);
		CalendarActivity calendar = AppDriver.start(started);
		assertTrue(pick(calendar, in));
		giveBack(calendar, started);
		assertEquals(iso(in), text(form, R.id.in_date_txt));
		// the old check-out (tomorrow) is not after the new check-in: it moves to the day after
		assertEquals(iso(day(4)), text(form, R.id.departure_date_txt));
		// One night is expected: check-in on day 3 and the moved check-out on day 4.
		assertEquals("共1晚", text(form, R.id.tv_hotel_gongjiwan));

		started = tap(form, R.id.line_hotel_lidian);
		calendar = AppDriver.start(started);
		// Picking the check-in day again on the check-out calendar leaves the calendar open, so
		// the next pick still has a screen to act on.
		pick(calendar, in);
		assertFalse("check-out on the check-in day cannot be picked", calendar.isFinishing());
		assertTrue(pick(calendar, out));
		giveBack(calendar, started);
		assertEquals(iso(out), text(form, R.id.departure_date_txt));
		assertEquals("共3晚", text(form, R.id.tv_hotel_gongjiwan));

		// The search starts the hotel list and writes the chosen dates into the App statics
		// checked below.
		assertEquals(HotelListActivity.class.getName(), tap(form, R.id.btn_inquire_search).getComponent().getClassName());
		assertEquals(iso(in), App.checkInDate);
		assertEquals(iso(out), App.checkOutDate);
	}

	@Test
	public void aStayFromTheDayTheClocksGoForwardCountsItsNight() {
		// the app's shared date formats keep the zone they were made in: made before the switch
		DateUtil.formatIsoDate(day(0));
		TimeZone zone = TimeZone.getDefault();
		// A zone with daylight saving, so some future midnight-to-midnight span is not 24 hours.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			openHome();
			// the first day ahead whose next midnight comes after 23 hours
			int plus = 1;
			while (day(plus + 1).getTimeInMillis() - day(plus).getTimeInMillis() == 24 * 3600000L) {
				plus++;
			}
			Calendar in = day(plus);
			Intent started = tap(form, R.id.in_date_layout);
			CalendarActivity calendar = AppDriver.start(started);
			// Counts months between today and the target, for example today in March and the
			// target in October of the same year gives m = 7. It turns the page m − 1 = 6 times,
			// so pick's own first "next" turn reaches October.
			for (int m = 12 * (in.get(Calendar.YEAR) - day(0).get(Calendar.YEAR)) + in.get(Calendar.MONTH) - day(0).get(Calendar.MONTH); m > 1; m--) {
				calendar.findViewById(R.id.tv_calendar_next).performClick();
			}
			assertTrue(pick(calendar, in));
			giveBack(calendar, started);
			// A day only 23 hours long must still count as one night.
			assertEquals("共1晚", text(form, R.id.tv_hotel_gongjiwan));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void keywordScreenShowsTagsAndSuggestionsAndAHotelOpensItsDetails() {
		openHome();
		Intent started = tap(form, R.id.key_words_edit);
		// The keyword screen gets the form's city code, "1" for the city set in setUp.
		assertEquals("1", started.getStringExtra("CITY_CODE"));
		final HotelSearchActivity search = AppDriver.start(started);
		final ListView tags = search.findViewById(R.id.lv_search_list);
		// The tag list fills only after the server answers, so the test waits for an adapter
		// before reading rows.
		AppDriver.waitUntil("the hot places of the city", () -> tags.getAdapter() != null);
		// With no history, the first tab lists the city's hot tags followed by its hot areas, in
		// the order tagNames builds them.
		assertEquals(tagNames("1", ""), rowNames(tags));

		((EditText) search.findViewById(R.id.etv_search_keywords)).setText("国贸");
		final ListView hints = search.findViewById(R.id.lv_search_hotels);
		AppDriver.waitUntil("the suggestions", () -> hints.getAdapter() != null);
		List<String> names = rowNames(hints);
		assertTrue(names.toString(), names.contains(Store.str(BackendServer.store().hotel("1001"), "Hotelname")));
		assertTrue(names.toString(), names.contains("国贸"));

		// Taps the name view of the row that shows the store's name for hotel 1001; row() puts
		// that view's tap on the row.
		row(hints, names.indexOf(Store.str(BackendServer.store().hotel("1001"), "Hotelname"))).performClick();
		Intent details = AppDriver.nextStarted();
		assertEquals(HotelDetailsRoomsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1001", details.getStringExtra("hotelid"));
		// The keyword screen finishes itself when it opens a hotel, so back does not return to it.
		assertTrue(search.isFinishing());
	}

	@Test
	public void keywordAndTagPickedOnTheKeywordScreen() {
		openHome();
		Intent started = tap(form, R.id.key_words_edit);
		HotelSearchActivity search = AppDriver.start(started);
		((EditText) search.findViewById(R.id.etv_search_keywords)).setText("建国路");
		search.findViewById(R.id.btn_search_submit).performClick();
		giveBack(search, started);
		assertEquals("建国路", text(form, R.id.key_words_edit));
		// Saved keywords are one string, each entry followed by "|".
		assertEquals("建国路|", AppPrefs.getKeywords(form));
		assertEquals("建国路", tap(form, R.id.btn_inquire_search).getStringExtra("key_words"));

		// a keyword that ends an older entry is stored as an entry of its own
		AppPrefs.saveKeywords(form, "北京国贸|");
		search = AppDriver.start(started = tap(form, R.id.key_words_edit));
		((EditText) search.findViewById(R.id.etv_search_keywords)).setText("国贸");
		search.findViewById(R.id.btn_search_submit).performClick();
		giveBack(search, started);
		// The new keyword goes to the front even though it ends the older entry, so entries are
		// matched whole and not by substring.
		assertEquals("国贸|北京国贸|", AppPrefs.getKeywords(form));

		// the district tab: a district opens the list for it
		search = AppDriver.start(tap(form, R.id.key_words_edit));
		RadioButton districts = tab(search, "行政区");
		// Checking the tab loads the district rows from the server, so the test waits until the
		// district it needs appears.
		districts.setChecked(true);
		final ListView tags = search.findViewById(R.id.lv_search_list);
		AppDriver.waitUntil("the districts", () -> rowNames(tags).contains("朝阳区"));
		row(tags, rowNames(tags).indexOf("朝阳区")).performClick();
		Bundle list = AppDriver.nextStarted().getExtras();
		// A district tap starts the list right away with the district's id both as tag and as
		// area, and with its name and longitude.
		assertEquals("101", list.getString("tagid"));
		assertEquals("101", list.getString("areaid_search"));
		assertEquals("朝阳区", list.getString("areawords"));
		assertEquals("116.4435", list.getString("lng"));
		assertEquals("1", list.getString("CITY_CODE"));
	}

	@Test
	public void priceAndStarFilterGoIntoTheSearch() {
		openHome();
		form.findViewById(R.id.tv_hotel_leixing).performClick();
		// Lets the filter panel finish opening before the radio group is read.
		AppDriver.idleFor(600);
		ViewGroup types = form.findViewById(R.id.rdg_list_type);
		assertEquals(7, types.getChildCount());
		// Seven type buttons; the last one is checked when nothing has been chosen.
		assertTrue(((RadioButton) types.getChildAt(6)).isChecked());
		// The home tab bar is hidden while the filter panel is open and comes back after submit.
		assertEquals(View.GONE, home.getTabWidget().getVisibility());
		((RadioButton) types.getChildAt(1)).performClick();
		SeekBarPressure price = form.findViewById(R.id.skb_hotel_leixing);
		// Moves the upper thumb from step 5 to step 3 of five steps, which the panel shows as the
		// range 0–200.
		drag(price, 5, 3);
		form.findViewById(R.id.line_list_type_submit).performClick();
		assertEquals("[0-200] / 经济酒店", text(form, R.id.tv_hotel_leixing));
		assertEquals(View.VISIBLE, home.getTabWidget().getVisibility());

		Bundle search = tap(form, R.id.btn_inquire_search).getExtras();
		assertEquals("0", search.getString("minprice"));
		assertEquals("200", search.getString("maxprice"));
		// The second type button sends hotelclass "2", and inquire_type 1 marks a filtered search.
		assertEquals("2", search.getString("hotelclass"));
		assertEquals(1, search.getInt("inquire_type"));
	}

	@Test
	public void searchButtonOpensTheListWithTheForm() {
		openHome();
		// The address comes in after the position is found, and without this wait the address
		// extra could still be empty.
		waitForPosition();
		Bundle search = tap(form, R.id.btn_inquire_search).getExtras();
		assertEquals("北京", search.getString("check_in_city"));
		assertEquals("1", search.getString("CITY_CODE"));
		assertEquals("1", search.getString("PRO_CODE"));
		assertEquals("", search.getString("key_words"));
		assertEquals("0", search.getString("minprice"));
		// With no price chosen, the minimum goes as "0" while the maximum and class stay empty.
		assertEquals("", search.getString("maxprice"));
		assertEquals("", search.getString("hotelclass"));
		assertEquals("", search.getString("queryHotelType"));
		assertEquals(text(form, R.id.tv_nearby_address), search.getString("dangqiandizhi"));
		assertTrue(search.getString("dangqiandizhi").endsWith("建国路88号"));
		assertEquals(iso(day(0)), App.checkInDate);
		assertEquals(iso(day(1)), App.checkOutDate);
	}

	@Test
	public void adBannerLoopsAndOpensItsLinks() throws Exception {
		openHome();
		LoopViewPager ads = form.findViewById(R.id.lvp_ad);
		List<Map<String, Object>> served = Store.maps(BackendServer.store().config().get("homeAds"));
		// The pager holds one extra page at each end, so its adapter count is the real count plus
		// two.
		assertEquals(served.size(), ads.getRealCount());
		assertEquals(served.size() + 2, ads.getAdapter().getCount());
		assertEquals(0, ads.getRealCurrentItem());
		// Index 0 is the copy of the last page: the real item becomes the last ad, and the pager
		// moves to index served.size(). For example, 3 ads give real item 2 at pager index 3.
		ads.setCurrentItem(0, false);
		assertEquals("before the first page comes the last", served.size() - 1, ads.getRealCurrentItem());
		assertEquals(served.size(), ads.getCurrentItem());
		// Index served.size() + 1 is the copy of the first page, so the pager moves back to index
		// 1.
		ads.setCurrentItem(served.size() + 1, false);
		assertEquals(1, ads.getCurrentItem());

		// adPage finds a page by the link stored in its tag. A plain link opens the web screen
		// with the URL unchanged.
		adPage(ads, Store.str(served.get(0), "link")).performClick();
		Intent web = AppDriver.nextStarted();
		assertEquals(WebviewNiceActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(served.get(0).get("link"), web.getStringExtra("webUrl"));
		String invite = Store.str(served.get(1), "link");
		adPage(ads, invite).performClick();
		web = AppDriver.nextStarted();
		assertEquals(WebtopActivity.class.getName(), web.getComponent().getClassName());
		// The second ad opens a different web screen, and its link gets query parameters appended
		// after the stored URL.
		assertTrue(web.getStringExtra("webUrl"), web.getStringExtra("webUrl").startsWith(invite + "?restcard=0&sign="));
	}

	@Test
	public void guessYouLikeByTagAndAHotelOpensItsDetails() throws Exception {
		openHome();
		// For city 1 the guess tabs show tags of type 2, and the first tab's name is the first
		// sight.
		assertEquals(tagNames("1", "2"), waitForGuessTabs("故宫"));
		RecyclerView grid = guessGrid(0);
		// the city's hotels nearest the first sight
		assertEquals(5, grid.getAdapter().getItemCount());
		assertEquals(Store.str(BackendServer.store().hotel("1004"), "Hotelname"),
				((TextView) guessRow(grid, 0).findViewById(R.id.tv_hotel_name)).getText().toString());

		TabLayout tabs = form.findViewById(R.id.tabl_inquire_guess);
		// Selecting a tab loads that tab's grid; guessGrid waits until its fragment has a view and
		// an adapter.
		tabs.getTabAt(2).select();
		RecyclerView second = guessGrid(2);
		assertTrue(((TextView) guessRow(second, 0).findViewById(R.id.tv_hotel_name)).getText().toString()
				.startsWith("蓝橙中关村"));

		guessRow(grid, 0).findViewById(R.id.line_hotel_list).performClick();
		Intent details = AppDriver.nextStarted();
		assertEquals(HotelDetailsRoomsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1004", details.getStringExtra("hotelid"));
		assertEquals("北京", details.getStringExtra("cityname"));
		// The details screen gets the hotel as a JSON string besides its id and city.
		assertEquals("1004", new JSONObject(details.getStringExtra("hoteldata")).getString("hotelID"));
		// Opening a hotel writes it as JSON to the browsing history.
		assertTrue(AppPrefs.getHistory(form).startsWith("{"));
		assertEquals("1004", new JSONObject(AppPrefs.getHistory(form)).getString("hotelID"));
	}

	@Test
	public void nearbyOpensTheNearbyListAtTheDevicePosition() {
		openHome();
		waitForPosition();
		Bundle nearby = tap(form, R.id.search_nearby_hotels_btn).getExtras();
		// inquire_type 2 marks the nearby search, and the device coordinates from POSITION go into
		// App's destination fields.
		assertEquals(2, nearby.getInt("inquire_type"));
		assertEquals("北京", nearby.getString("check_in_city"));
		assertEquals("1", nearby.getString("CITY_CODE"));
		assertEquals("", nearby.getString("key_words"));
		assertEquals(39.9102, App.destLatitude, 1e-9);
		assertEquals(116.4632, App.destLongitude, 1e-9);
		// The nearby row starts a separate nearby list screen; it responds only after the position
		// is known, which waitForPosition checked.
		assertEquals(HotelListNearbyActivity.class.getName(), tap(form, R.id.line_hotel_nearby).getComponent().getClassName());
	}

	@Test
	public void backAsksFirstAndTheSecondBackLeaves() {
		openHome();
		form.onBackPressed();
		// The first back shows a toast and keeps the form open.
		assertEquals("再按一次退出星途订酒店", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		form.onBackPressed();
		// The second back finishes both the tab activity and the home screen and moves the task to
		// the back.
		assertTrue(form.isFinishing());
		assertTrue(home.isFinishing());
		assertTrue(shadowOf(form).isTaskMovedToBack());
	}

	// ---------------------------------------------------------------- rules and branches

	@Test
	public void withoutAPositionTheFormAsksForACityAndNearbyForLocating() {
		// the network fails: no position, no city
		System.setProperty("baidu.location.type", "63");
		openHome();
		// With no position, no city is filled in.
		assertEquals("", text(form, R.id.city_txt));

		form.findViewById(R.id.btn_inquire_search).performClick();
		// Search is refused with a toast when the city is empty, and no screen is started.
		assertEquals(form.getString(R.string.please_perfect_inquires), ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.peekStarted());

		form.findViewById(R.id.search_nearby_hotels_btn).performClick();
		assertNull(AppDriver.peekStarted());
		// Nearby shows a dialog about locating instead of starting the nearby list.
		assertNotNull(AppDriver.shownDialog());
		assertEquals(form.getString(R.string.gps_is_not_able_to_use),
				shadowOf((android.app.AlertDialog) AppDriver.shownDialog()).getMessage().toString());
	}

	@Test
	public void keywordScreenHistoryEmptyResultAndBack() {
		openHome();
		AppPrefs.saveKeywords(form, "王府井|");
		Intent started = tap(form, R.id.key_words_edit);
		HotelSearchActivity search = AppDriver.start(started);
		ListView history = search.findViewById(R.id.lv_search_list);
		// When keywords are saved, the keyword screen opens on the history tab.
		assertTrue(tab(search, "历史记录").isChecked());
		// The saved keyword is followed by one extra row that deletes the history.
		assertEquals(List.of("王府井", "删除历史记录"), rowNames(history));

		((EditText) search.findViewById(R.id.etv_search_keywords)).setText("不存在的地方");
		final View none = search.findViewById(R.id.ind_none);
		// A query with no matches shows the empty view once the server has answered.
		AppDriver.waitUntil("the empty answer", () -> none.getVisibility() == View.VISIBLE);

		// Tapping a history row returns that keyword to the form.
		row(history, 0).performClick();
		giveBack(search, started);
		assertEquals("王府井", text(form, R.id.key_words_edit));

		// the form's keyword comes in; deleting the history returns it
		search = AppDriver.start(started = tap(form, R.id.key_words_edit));
		// The form's current keyword is put into the keyword screen's input.
		assertEquals("王府井", text(search, R.id.etv_search_keywords));
		history = search.findViewById(R.id.lv_search_list);
		// Row 1 is the delete row: it clears the saved keywords and returns the keyword that was
		// in the input.
		row(history, 1).performClick();
		assertEquals("", AppPrefs.getKeywords(form));
		assertEquals("王府井", shadowOf(search).getResultIntent().getStringExtra("keywords"));
		assertTrue(search.isFinishing());

		// back with a query leaves without an answer, with none it returns an empty keyword
		search = AppDriver.start(started = tap(form, R.id.key_words_edit));
		assertFalse(tab(search, "热门位置").getText().toString().isEmpty());
		search.onBackPressed();
		assertTrue(search.isFinishing());
		// While the input holds a query, back finishes without a result.
		assertNull(shadowOf(search).getResultIntent());
		// Clears the form's keyword, so the next keyword screen opens with an empty input.
		form.findViewById(R.id.img_keywords_clear).performClick();
		search = AppDriver.start(started = tap(form, R.id.key_words_edit));
		search.onBackPressed();
		giveBack(search, started);
		// With an empty input, back returns an empty keyword.
		assertEquals("", shadowOf(search).getResultIntent().getStringExtra("keywords"));
	}

	@Test
	public void quickSearchTilesAndLoggedOutLike() {
		openHome();
		form.findViewById(R.id.line_index_clock).performClick();
		// The quick-search tile starts the search with hotel type "2".
		assertEquals("2", AppDriver.nextStarted().getStringExtra("queryHotelType"));
		RecyclerView grid = guessGridAfterTabs();
		guessRow(grid, 0).findViewById(R.id.img_like).performClick();
		// A like tap while logged out shows a login toast.
		assertEquals("请先登录再收藏酒店！", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- helpers

	private void openHome() {
		// The form is the activity of the home screen's first tab.
		home = AppDriver.home();
		form = (HotelInquiresActivity) AppDriver.tabActivity(home);
	}

	/** Waits until the form shows the device's address and its nearby row answers taps. */
	private void waitForPosition() {
		AppDriver.waitUntil("the device position on the form", () -> form.findViewById(R.id.line_hotel_nearby).hasOnClickListeners()
				&& !text(form, R.id.tv_nearby_address).isEmpty());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns what the screen starts (taken). */
	private static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		Intent started = AppDriver.nextStarted();
		// Fails the test when the tap started nothing, so callers can read the Intent without a
		// null check.
		assertNotNull("nothing started", started);
		return started;
	}

	/** Hands the result of a finished screen back to the form that started it. */
	private void giveBack(Activity from, Intent started) {
		// A result can be read only after the screen has finished.
		assertTrue(from.isFinishing());
		shadowOf(form).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		// Gives the form's handlers time to apply the result before the test reads its views.
		AppDriver.idleFor(200);
	}

	private static String cityRow(ListView cities, int position) {
		// Each adapter item is an array of strings whose first element is the text the row shows.
		return ((String[]) cities.getAdapter().getItem(position))[0];
	}

	/** Today plus the days, at midnight. */
	private static Calendar day(int plus) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, plus);
		// A cleared Calendar holding only year, month and day is midnight with no fields left
		// over, so it equals a day cell's date.
		Calendar d = Calendar.getInstance();
		d.clear();
		d.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		return d;
	}

	private static String iso(Calendar c) {
		// "%tF" prints yyyy-MM-dd, the form the form's date views and App's date fields use.
		return String.format("%tF", c);
	}

	/** Taps the day on the calendar, turning to the next or the last month when it is not shown. */
	private static boolean pick(CalendarActivity calendar, Calendar date) {
		// Looks at the shown month first, then the next month, then goes back two pages to the
		// previous month. A date outside those three months returns false.
		int[] turns = { 0, R.id.tv_calendar_next, R.id.tv_calendar_prev, R.id.tv_calendar_prev };
		for (int turn : turns) {
			if (turn != 0) {
				calendar.findViewById(turn).performClick();
			}
			ViewGroup rows = calendar.findViewById(R.id.line_calendar_days);
			for (int r = 0; r < rows.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) rows.getChildAt(r);
				for (int c = 0; c < row.getChildCount(); c++) {
					DayCell cell = (DayCell) row.getChildAt(c);
					if (cell.getDate().equals(date)) {
						touch(cell, MotionEvent.ACTION_DOWN, 1);
						touch(cell, MotionEvent.ACTION_UP, 1);
						return true;
					}
				}
			}
		}
		return false;
	}

	private static void touch(View v, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Touches at the given x and at half the view's height; the downtime and the event time
		// are the same moment.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags the price bar's thumb from one step to another. */
	private static void drag(SeekBarPressure bar, int from, int to) {
		assertTrue("the price bar is laid out", bar.getWidth() > 0);
		// Takes the thumb radius as 12 dp and keeps the thumb centres that far inside the padding.
		float r = 12 * bar.getResources().getDisplayMetrics().density;
		float left = bar.getPaddingLeft() + r, right = bar.getWidth() - bar.getPaddingRight() - r;
		// Step s of five sits at s/5 of the span. From 5 to 3: down at the right end, a move at
		// 8/10 of the span, then up at 3/5.
		touch(bar, MotionEvent.ACTION_DOWN, left + (right - left) * from / 5);
		touch(bar, MotionEvent.ACTION_MOVE, left + (right - left) * (from + to) / 10);
		touch(bar, MotionEvent.ACTION_UP, left + (right - left) * to / 5);
	}

	/** The names of the city's tags of a kind ("" the hot ones) as the server holds them. */
	private static List<String> tagNames(String cityId, String type) {
		List<String> out = new ArrayList<>();
		for (Map<String, Object> t : Store.maps(BackendServer.store().city(cityId).get("Tags"))) {
			// An empty type selects tags flagged Hot; any other type selects tags whose Type
			// equals it.
			if (type.isEmpty() ? Store.bool(t, "Hot") : type.equals(Store.str(t, "Type"))) {
				out.add(Store.str(t, "TagName"));
			}
		}
		// Only the hot list gets the city's hot areas, added after its tags.
		if (type.isEmpty()) {
			for (Map<String, Object> a : Store.maps(BackendServer.store().city(cityId).get("Areas"))) {
				if (Store.bool(a, "Hot")) {
					out.add(Store.str(a, "AreaName"));
				}
			}
		}
		return out;
	}

	private static List<String> rowNames(ListView list) {
		List<String> out = new ArrayList<>();
		// A list with no adapter yet gives an empty list instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) row(list, i)).getText().toString());
		}
		return out;
	}

	/** The name view of a keyword screen row (it carries the row's tap). */
	private static View row(ListView list, int position) {
		// Builds a fresh row view through the adapter with no view to reuse, so rows work even
		// when the list is not laid out.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.tv_search_name);
	}

	private static RadioButton tab(HotelSearchActivity search, String label) {
		ViewGroup tabs = search.findViewById(R.id.rdg_search_tags);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			RadioButton b = (RadioButton) tabs.getChildAt(i);
			// Labels are trimmed because the tab text may hold spaces around the name.
			if (b.getText().toString().trim().equals(label)) {
				return b;
			}
		}
		throw new AssertionError("no tab " + label);
	}

	private List<String> waitForGuessTabs(final String first) {
		final TabLayout tabs = form.findViewById(R.id.tabl_inquire_guess);
		// Waiting for a given first tab makes sure the tabs are those of the current city and not
		// ones left from an earlier load.
		AppDriver.waitUntil("the guess tabs", () -> tabs.getTabCount() > 0 && first.equals(tabs.getTabAt(0).getText()));
		List<String> out = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			out.add(tabs.getTabAt(i).getText().toString());
		}
		return out;
	}

	private RecyclerView guessGridAfterTabs() {
		waitForGuessTabs("故宫");
		return guessGrid(0);
	}

	/** The grid of a guess tab once its hotels came. */
	private RecyclerView guessGrid(final int tab) {
		final android.support.v4.view.ViewPager pager = form.findViewById(R.id.vp_inquire_guess);
		// A one-element array lets the lambda hand the grid out of the wait.
		final RecyclerView[] grid = new RecyclerView[1];
		AppDriver.waitUntil("the hotels of guess tab " + tab, () -> {
			android.support.v4.app.Fragment f = ((com.solravik.activity.adapter.TabAdapter) pager.getAdapter()).getItem(tab);
			grid[0] = f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.rcv_guess_list);
			return grid[0] != null && grid[0].getAdapter() != null;
		});
		return grid[0];
	}

	private static View guessRow(RecyclerView grid, int position) {
		// Creates and binds a holder by hand (view type 0), so a row can be read and tapped
		// without laying out the grid.
		RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
		((RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter()).bindViewHolder(holder, position);
		return holder.itemView;
	}

	private static View adPage(LoopViewPager ads, String link) {
		for (int i = 0; i < ads.getChildCount(); i++) {
			// Each ad page keeps its link as a tag, so pages are found by link whatever their
			// order.
			if (link.equals(ads.getChildAt(i).getTag(R.id.tag_f))) {
				return ads.getChildAt(i);
			}
		}
		throw new AssertionError("no ad page for " + link);
	}
}
