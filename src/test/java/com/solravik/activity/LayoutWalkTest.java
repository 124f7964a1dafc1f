package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The screens within three touches of the start, on a phone of 360 by 740 dp, walked by touch: on each
 * screen and dialog every control is checked to have a size, to lie on the screen (after scrolling its
 * scroll view) and to be the view that a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class LayoutWalkTest {

	@Before
	public void setUp() {
		BackendServer.reset();
		// the device is in Beijing, where the server has hotels; an earlier test's position stays in the app's statics
		System.setProperty("baidu.location.city", "北京市");
		App.searchCity = "";
		App.locType = 0;
	}

	@After
	public void tearDown() {
		System.clearProperty("baidu.location.city");
	}

	@Test
	public void eachControlNearTheStartHasASizeLiesOnTheScreenAndIsReachedByATouch() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		final Activity starting = AppDriver.launch();
		AppDriver.waitUntil("the consent dialog", () -> AppDriver.shownDialog() != null);
		Dialog consent = AppDriver.shownDialog();
		checkControls(consent.getWindow().getDecorView());
		touch(consent.findViewById(R.id.line_agm_close));
		AppDriver.waitUntil("the start opens the next screen", () -> {
			View skip = starting.findViewById(R.id.btn_index_jump);
			if (skip.isShown()) {
				checkControls(starting.getWindow().getDecorView());
				touch(skip);
			}
			return AppDriver.peekStarted() != null;
		});
		Activity video = AppDriver.start(AppDriver.nextStarted());
		View go = video.findViewById(R.id.btn_video_go);
		AppDriver.waitUntil("the video screen's button", () -> go.getVisibility() == View.VISIBLE);
		checkControls(video.getWindow().getDecorView());
		touch(go);
		SolravikHomeActivity home = AppDriver.start(AppDriver.nextStarted());

		View screen = home.getWindow().getDecorView();
		for (int tab = 3; tab >= 0; tab--) {
			touch(home.getTabWidget().getChildTabViewAt(tab));
			assertEquals(tab, home.getTabHost().getCurrentTab());
			AppDriver.idleFor(1000);
			checkControls(screen);
		}
		HotelInquiresActivity form = (HotelInquiresActivity) AppDriver.tabActivity(home);
		for (int id : new int[] { R.id.city_layout, R.id.in_date_layout, R.id.key_words_edit }) {
			touch(form.findViewById(id));
			Activity picker = AppDriver.start(AppDriver.nextStarted());
			checkControls(picker.getWindow().getDecorView());
			picker.onBackPressed();
		}
		touch(form.findViewById(R.id.btn_inquire_search));
		Activity list = AppDriver.start(AppDriver.nextStarted());
		checkControls(list.getWindow().getDecorView());
		ListView hotels = list.findViewById(R.id.lv_hotels_list);
		AppDriver.waitUntil("the hotel list", () -> firstHotel(hotels) != null);
		checkControls(list.getWindow().getDecorView());
		touch(firstHotel(hotels));
		Activity details = AppDriver.follow("the hotel's details");
		AppDriver.idleFor(2000);
		checkControls(details.getWindow().getDecorView());

		touch(home.getTabWidget().getChildTabViewAt(3));
		Activity mine = AppDriver.tabActivity(home);
		touch(mine.findViewById(R.id.tv_member_register));
		checkControls(AppDriver.follow("the register screen").getWindow().getDecorView());
		((EditText) mine.findViewById(R.id.et_member_account)).setText("13800138000");
		((EditText) mine.findViewById(R.id.et_member_pwd)).setText("abcd1234");
		touch(mine.findViewById(R.id.btn_member_login));
		AppDriver.waitUntil("the member centre", () -> ((TextView) mine.findViewById(R.id.tv_member_funds)).getText().toString().contains("120"));
		checkControls(screen);
	}

	/** The row of the list's first hotel, once shown. */
	private static View firstHotel(ListView hotels) {
		for (int i = 0; i < hotels.getChildCount(); i++) {
			if (hotels.getItemAtPosition(hotels.getFirstVisiblePosition() + i) instanceof org.json.JSONObject) {
				return hotels.getChildAt(i);
			}
		}
		return null;
	}

	/** Checks every control shown in the window: sized, on the screen once scrolled to, reached by a touch. */
	private static void checkControls(View window) {
		AppDriver.idleFor(200);
		for (View v : controls(window, new java.util.ArrayList<View>())) {
			String name = name(v);
			assertTrue(name + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
			Rect seen = scrolledTo(v);
			if (seen == null) {
				if (sideways(v)) {
					continue; // on a page or row that a swipe brings
				}
				fail(name + " is off the screen");
			}
			View hit = target(window, seen.centerX(), seen.centerY());
			View reached = hit;
			while (reached != null && reached != v && reached.getParent() instanceof View) {
				reached = (View) reached.getParent();
			}
			assertTrue(name + " is covered by " + name(hit), reached == v);
		}
	}

	private static java.util.List<View> controls(View v, java.util.List<View> out) {
		if (!v.isShown()) {
			return out;
		}
		if (v.isClickable() && (v.hasOnClickListeners() || v instanceof CompoundButton) || v instanceof EditText
				|| v instanceof AbsListView && ((AbsListView) v).getOnItemClickListener() != null) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				controls(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** Whether the view sits in a pager, a sideways scroller or a list, whose other pages and rows a swipe brings. */
	private static boolean sideways(View v) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			String type = p.getClass().getName();
			if (p instanceof AbsListView || type.contains("ViewPager") || type.contains("RecyclerView")
					|| type.contains("HorizontalScrollView")) {
				return true;
			}
		}
		return false;
	}

	/** The view a touch at the window point reaches: the topmost clickable one, as the touch dispatch finds it. */
	private static View target(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View t = target(((ViewGroup) v).getChildAt(i), x, y);
				if (t != null) {
					return t;
				}
			}
		}
		return v.isClickable() || v.isLongClickable() || v instanceof AbsListView ? v : null;
	}

	/** Scrolls the view's scroll views to it (as a finger would); its part then on the screen, or null. */
	private static Rect scrolledTo(View v) {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		AppDriver.idleFor(100);
		Rect seen = new Rect();
		return v.getGlobalVisibleRect(seen) ? seen : null;
	}

	/** A finger's tap at the centre of the view's visible part, through its window. */
	private static void touch(View v) {
		assertNotNull(v);
		Rect seen = scrolledTo(v);
		assertNotNull(name(v) + " is on the screen", seen);
		View window = v.getRootView();
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(now, now, action, seen.exactCenterX(), seen.exactCenterY(), 0);
			window.dispatchTouchEvent(e);
			e.recycle();
		}
		AppDriver.idleFor(300);
	}

	private static String name(View v) {
		if (v == null) {
			return "nothing";
		}
		String id = "(no id)";
		try {
			id = v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			// a view without a resource id
		}
		return v.getClass().getSimpleName() + " " + id + " in " + v.getContext().getClass().getSimpleName();
	}
}
