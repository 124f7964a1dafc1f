package com.solravik.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotelMapScratchTest {
	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}
	static void p(Object o) { System.out.println("### " + o); }

	@Test
	public void scratch() throws Exception {
		System.setProperty("baidu.location.latitude", "39.9087");
		System.setProperty("baidu.location.longitude", "116.4575");
		System.setProperty("baidu.location.city", "北京市");
		SolravikHomeActivity home = AppDriver.home();
		AppDriver.tab(home, 0).findViewById(R.id.btn_inquire_search).performClick();
		final HotelListActivity list = AppDriver.follow("list");
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		AppDriver.waitUntil("rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		lv.performItemClick(null, 0, 0);
		final HotelDetailsRoomsActivity d = AppDriver.follow("details");
		AppDriver.idleFor(2000);
		d.findViewById(R.id.line_detail_location).performClick();
		Intent li = AppDriver.nextStarted();
		p("loc intent " + li + " " + li.getExtras());
		HotelNewLocationActivity loc = AppDriver.start(li);
		MapView mv = loc.findViewById(R.id.location_new_mapview);
		p("markers=" + mv.getMap().getMarkers().size() + " pos=" + mv.getMap().getMarkers().get(0).getPosition().latitude + "," + mv.getMap().getMarkers().get(0).getPosition().longitude + " zoom=" + mv.getMap().getMapStatus().zoom + " target=" + mv.getMap().getMapStatus().target.latitude);
		p("title=" + ((TextView) loc.findViewById(R.id.hotel_location_head)).getText() + " pop=" + ((TextView) loc.findViewById(R.id.tv_pop_title)).getText() + " addr=" + ((TextView) loc.findViewById(R.id.tv_pop_addr)).getText());
		loc.findViewById(R.id.tv_pop_daohang).performClick();
		p("toast=" + ShadowToast.getTextOfLatestToast());
		java.lang.reflect.Field f = HotelNewLocationActivity.class.getDeclaredField("hasAmap"); f.setAccessible(true); f.setInt(loc, 1);
		f = HotelNewLocationActivity.class.getDeclaredField("hasTencentMap"); f.setAccessible(true); f.setInt(loc, 1);
		loc.findViewById(R.id.tv_pop_daohang).performClick();
		PopupWindow pw = loc.popupWindow;
		p("popup showing=" + pw.isShowing());
		View c = pw.getContentView();
		p("f=" + c.findViewById(R.id.line_popup_f).getVisibility() + " s=" + c.findViewById(R.id.line_popup_s).getVisibility() + " t=" + c.findViewById(R.id.line_popup_t).getVisibility());
		c.findViewById(R.id.line_popup_s).performClick();
		Intent nav = AppDriver.nextStarted();
		p("nav=" + nav + " data=" + (nav == null ? "" : nav.getData()) + " popup=" + pw.isShowing());
		loc.findViewById(R.id.tv_pop_book).performClick();
		p("finishing=" + loc.isFinishing());
		d.findViewById(R.id.hotel_map_around).performClick();
		Intent ai = AppDriver.nextStarted();
		p("around=" + ai + " " + ai.getExtras());
		Activity a = AppDriver.start(ai);
		p("around act=" + a);
	}
}
