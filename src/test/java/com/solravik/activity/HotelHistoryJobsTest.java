/*
 * Drives the app through the hotel list into the browse history, against the stub backend. Each
 * hotel opened from the list is saved in the preferences. The history screen then shows those
 * hotels newest first, with one row per hotel, and a row opens that hotel's details again.
 * Clearing asks for confirmation first, and confirming empties the saved history. The shared
 * helpers come from HotelListJobsTest, and the device location comes from HotelNearbyJobsTest.
 * Each test starts from a reset server with the device placed in 北京, and tearDown puts the device
 * back.
 */
package com.solravik.activity;

import static com.solravik.activity.HotelListJobsTest.layOut;
import static com.solravik.activity.HotelListJobsTest.row;
import static com.solravik.activity.HotelListJobsTest.searchFromHome;
import static com.solravik.activity.HotelListJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;
import com.solravik.util.AppPrefs;

import org.json.JSONArray;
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

/** Job of the browse history: hotels opened before, listed from the preferences, opened again, cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class HotelHistoryJobsTest {

	@BeforeClass
	public static void startServer() {
		// The server is started once for the whole class, while its data is reset before every
		// test.
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		BackendServer.reset();
		// Every test starts from the same coordinates and address, so the home search lands on the
		// same city each time.
		HotelNearbyJobsTest.deviceAt(HotelNearbyJobsTest.LAT, HotelNearbyJobsTest.LNG, "北京市", "北京市朝阳区建国路1号");
	}

	@After
	public void tearDown() {
		HotelNearbyJobsTest.deviceBack();
	}

	/**
	 * The list is laid out 20000 px tall so that every row gets a child view, because a ListView
	 * only creates children for rows that fit. Children that have no hotel_name view are skipped.
	 */
	static List<String> names(ListView lv) {
		layOut(lv, 20000);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i).findViewById(R.id.hotel_name) != null) {
				out.add(text(lv.getChildAt(i), R.id.hotel_name));
			}
		}
		return out;
	}

	static void press(AlertDialog dialog, int which) {
		// The 100 ms idle lets whatever the click sets off run before the test checks its result.
		dialog.getButton(which).performClick();
		AppDriver.idleFor(100);
	}

	@Test
	public void hotelsOpenedBeforeAreListedNewestFirstOpenAgainAndCanBeCleared() throws Exception {
		HotelListActivity list = searchFromHome();
		ListView lv = list.findViewById(R.id.lv_hotels_list);
		// The first hotel is opened twice, yet the saved history holds 2 entries, so a repeat
		// visit must not add a second entry.
		for (String name : new String[] { "蓝橙国贸商务酒店", "蓝橙王府井快捷酒店", "蓝橙国贸商务酒店" }) {
			row(lv, R.id.tv_hotel_name, name).findViewById(R.id.line_hotel_list).performClick();
			// Each click starts the details screen, and that screen's intent is taken here before
			// the next row is clicked.
			AppDriver.nextStarted(); // the details screen
		}
		// The history string holds comma-joined JSON objects without brackets, so wrapping it in [
		// ] lets it parse as an array.
		JSONArray saved = new JSONArray("[" + AppPrefs.getHistory(list) + "]");
		assertEquals(2, saved.length());

		list.findViewById(R.id.img_hotels_jilu).performClick();
		HotelHistoryActivity history = AppDriver.follow("the browse history");
		assertEquals("浏览记录", text(history.findViewById(R.id.ind_head), R.id.tv_head_title));
		ListView rows = history.findViewById(R.id.lv_hotels_list);
		// 国贸 was opened last, so it comes first: newest first and no duplicate.
		assertEquals(Arrays.asList("蓝橙国贸商务酒店", "蓝橙王府井快捷酒店"), names(rows));

		// a row opens the hotel again
		rows.performItemClick(null, 1, 0);
		// Position 1 is the second row, 王府井, so the details intent must carry hotel id 1002 and
		// that hotel's JSON.
		Intent details = AppDriver.nextStarted();
		assertEquals(HotelDetailsRoomsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1002", details.getStringExtra("hotelid"));
		assertEquals("蓝橙王府井快捷酒店", new JSONObject(details.getStringExtra("hoteldata")).getString("Hotelname"));

		// 清除 asks first: 取消 keeps the history, 确定 empties it and closes the screen
		history.findViewById(R.id.btn_head_right).performClick();
		AlertDialog ask = (AlertDialog) AppDriver.shownDialog();
		// On this dialog the positive button is labelled 取消 and the negative button 确定, so
		// "positive" here means keep the history.
		assertEquals("取消", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		assertFalse(history.isFinishing());
		assertEquals(2, new JSONArray("[" + AppPrefs.getHistory(list) + "]").length());
		// The btn_list_del button is a second way to ask for clearing, and it brings up the same
		// confirmation.
		history.findViewById(R.id.btn_list_del).performClick();
		ask = (AlertDialog) AppDriver.shownDialog();
		assertEquals("确定", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(history.isFinishing());
		// After clearing, the stored history is the empty string, which the wrapping above would
		// read as an empty array.
		assertEquals("", AppPrefs.getHistory(list));

		// The img_list_history_new button opens the history from the list screen; with nothing
		// saved, only the "none" text shows.
		list.findViewById(R.id.img_list_history_new).performClick();
		HotelHistoryActivity empty = AppDriver.follow("the empty browse history");
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_hotels_tv).getVisibility());
		assertEquals("暂无浏览记录", text(empty.getWindow().getDecorView(), R.id.no_hotels_tv));
	}
}
