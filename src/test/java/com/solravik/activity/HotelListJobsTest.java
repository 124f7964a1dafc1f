package com.solravik.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HotelListJobsTest {

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		BackendServer.reset();
	}

	static void p(Object o) { System.out.println("### " + o); }

	static int rows(ListView lv) { return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount(); }

	@Test
	public void scratch() throws Exception {
		Store store = BackendServer.store();
		List<Map<String, Object>> hotels = store.list("hotels");
		Map<String, Object> base = store.hotel("1002");
		for (int k = 0; k < 20; k++) {
			Map<String, Object> h = (Map<String, Object>) Store.copy(base);
			h.put("HotelId", "19" + (10 + k));
			h.put("Hotelname", "测试酒店" + k);
			hotels.add(h);
		}
		App.selectedHotelId = "2030-05-01";
		App.selectedHotelName = "2030-05-02";
		App.destLatitude = 39.91;
		App.destLongitude = 116.46;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HotelListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("check_in_city", "北京");
		bundle.putString("key_words", "");
		bundle.putString("CITY_CODE", "1");
		bundle.putString("PRO_CODE", "1");
		bundle.putInt("inquire_type", 1);
		bundle.putString("minprice", "0");
		bundle.putString("maxprice", "");
		bundle.putString("hotelclass", "");
		bundle.putString("dangqiandizhi", "");
		bundle.putString("queryHotelType", "");
		i.putExtras(bundle);
		final HotelListActivity list = AppDriver.start(i);
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		AppDriver.waitUntil("rows", () -> rows(lv) > 1);
		p("ROWS=" + rows(lv));
		final TextView count = list.findViewById(R.id.hotels_count);
		AppDriver.waitUntil("count", () -> count.getText().length() > 0);
		p("COUNT=" + count.getText());
		// more
		View more = list.findViewById(R.id.inquires_more_layout);
		p("more vis=" + more.getVisibility());
		more.performClick();
		AppDriver.waitUntil("more rows", () -> rows(lv) > 21);
		p("ROWS2=" + rows(lv));
		// sort header
		list.findViewById(R.id.line_list_head_sort).performClick();
		AppDriver.idleFor(600);
		RadioGroup rg = list.findViewById(R.id.rdg_list_sortby);
		p("sort panel=" + rg);
		((RadioButton) list.findViewById(R.id.rdo_sortby_price_low)).setChecked(true);
		AppDriver.waitUntil("sorted", () -> rows(lv) == 21);
		AppDriver.idleFor(1000);
		lv.measure(1000,2000); lv.layout(0,0,1000,2000);
		p("first=" + ((TextView) lv.getChildAt(0).findViewById(R.id.tv_hotel_name)).getText() + " price=" + ((TextView) lv.getChildAt(0).findViewById(R.id.tv_hotel_price)).getText());
		// area panel
		list.findViewById(R.id.line_list_head_area).performClick();
		AppDriver.idleFor(600);
		TabLayout tabs = list.findViewById(R.id.tabl_list_area);
		p("tabs=" + tabs.getTabCount());
		tabs.getTabAt(2).select();
		AppDriver.idleFor(3000);
		ViewGroup vp = list.findViewById(R.id.vp_list_area);
		p("vp children=" + vp.getChildCount());
		final RecyclerView[] rv = new RecyclerView[1];
		for (int c = 0; c < vp.getChildCount(); c++) {
			RecyclerView r = vp.getChildAt(c).findViewById(R.id.rcv_list);
			p("rv " + c + " items=" + (r.getAdapter() == null ? -1 : r.getAdapter().getItemCount()) + " children=" + r.getChildCount());
			if (r.getAdapter() != null && r.getAdapter().getItemCount() > 0) rv[0] = r;
		}
		if (rv[0] != null) {
			rv[0].measure(1000, 1000); rv[0].layout(0, 0, 1000, 1000);
			TextView t = rv[0].getChildAt(0).findViewById(R.id.tv_item_text);
			p("tag=" + t.getText());
			t.performClick();
			AppDriver.idleFor(3000);
			p("ROWS after tag=" + rows(lv) + " head=" + ((TextView) list.findViewById(R.id.tv_list_head_area)).getText());
		}
		// type panel
		list.findViewById(R.id.line_list_head_price).performClick();
		AppDriver.idleFor(600);
		ViewGroup rgt = list.findViewById(R.id.rdg_list_type);
		p("types=" + rgt.getChildCount());
		((RadioButton) rgt.getChildAt(1)).setChecked(true);
		list.findViewById(R.id.line_list_type_submit).performClick();
		AppDriver.idleFor(3000);
		p("ROWS after type=" + rows(lv) + " head=" + ((TextView) list.findViewById(R.id.tv_list_head_price)).getText());
		// sort dialog
		list.findViewById(R.id.sort_layout).performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) AppDriver.shownDialog();
		p("dialog=" + d);
		// screen
		list.findViewById(R.id.screen_layout).performClick();
		Intent si = AppDriver.nextStarted();
		p("screen intent=" + si);
		final HotelScreenActivity screen = (HotelScreenActivity) org.robolectric.Robolectric.buildActivity(HotelScreenActivity.class, si).setup().get();
		final ListView areas = screen.findViewById(R.id.hotel_screen_area_list);
		AppDriver.waitUntil("areas", () -> areas.getAdapter() != null);
		p("areas=" + areas.getAdapter().getCount());
		areas.performItemClick(null, 1, 0);
		ListView classes = screen.findViewById(R.id.hotel_screen_class_list);
		classes.performItemClick(null, 1, 0);
		screen.findViewById(R.id.screen_sure).performClick();
		p("result=" + shadowOf(screen).getResultCode() + " " + shadowOf(screen).getResultIntent().getExtras());
		shadowOf(list).receiveResult(si, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		AppDriver.idleFor(3000);
		p("ROWS after screen=" + rows(lv));
		// map flip
		list.findViewById(R.id.list_map_btn).performClick();
		AppDriver.idleFor(2000);
		p("map vis=" + list.findViewById(R.id.map_content_layout).getVisibility() + " list vis=" + list.findViewById(R.id.list_layout).getVisibility());
		// row click
		lv.measure(1000,2000); lv.layout(0,0,1000,2000);
		p("lv children=" + lv.getChildCount());
		p("done");
	}
}
