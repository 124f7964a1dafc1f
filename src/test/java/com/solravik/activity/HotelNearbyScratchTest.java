package com.solravik.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;
import com.solravik.util.AppPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotelNearbyScratchTest {

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	static void p(Object o) { System.out.println("### " + o); }
	static int rows(ListView lv) { return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount(); }

	@Test
	public void scratch() throws Exception {
		App.selectedHotelId = "2030-05-01";
		App.selectedHotelName = "2030-05-02";
		App.destLatitude = 39.91;
		App.destLongitude = 116.46;
		AppPrefs.saveLocation(RuntimeEnvironment.getApplication(), "北京");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HotelListNearbyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("check_in_city", "北京");
		bundle.putString("key_words", "");
		bundle.putString("CITY_CODE", "1");
		bundle.putString("PRO_CODE", "1");
		bundle.putInt("inquire_type", 2);
		bundle.putString("minprice", "0");
		bundle.putString("maxprice", "");
		bundle.putString("hotelclass", "");
		bundle.putString("dangqiandizhi", "北京市朝阳区建国路");
		bundle.putString("queryHotelType", "");
		i.putExtras(bundle);
		final HotelListNearbyActivity list = AppDriver.start(i);
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		AppDriver.waitUntil("rows", () -> rows(lv) > 1);
		AppDriver.idleFor(2000);
		p("ROWS=" + rows(lv) + " count=" + ((TextView) list.findViewById(R.id.hotels_count)).getText());
		lv.measure(1000,3000); lv.layout(0,0,1000,3000);
		for (int c = 0; c < lv.getChildCount(); c++) {
			View r = lv.getChildAt(c);
			TextView n = r.findViewById(R.id.hotel_name), d = r.findViewById(R.id.hotel_distance);
			if (n != null) p("row " + n.getText() + " / " + d.getText());
		}
		ViewGroup tl = list.findViewById(R.id.line_list_tags);
		p("tagsLayout children=" + tl.getChildCount());
		RadioGroup tags = tl.getChildAt(2).findViewById(R.id.rdg_hotel_tags);
		RadioGroup tags2 = tl.getChildAt(2).findViewById(R.id.rdg_hotel_tagst);
		p("tags=" + tags.getChildCount() + "/" + tags2.getChildCount());
		for (int c = 0; c < tags.getChildCount(); c++) p("tag " + ((TextView) tags.getChildAt(c)).getText());
		for (int c = 0; c < tags2.getChildCount(); c++) p("tag2 " + ((TextView) tags2.getChildAt(c)).getText());
		tags.getChildAt(1).performClick();
		AppDriver.idleFor(3000);
		lv.measure(1000,3000); lv.layout(0,0,1000,3000);
		p("ROWS=" + rows(lv) + " label=" + ((TextView) list.findViewById(R.id.tv_list_nearby)).getText());
		for (int c = 0; c < lv.getChildCount(); c++) {
			View r = lv.getChildAt(c);
			TextView n = r.findViewById(R.id.hotel_name), d = r.findViewById(R.id.hotel_distance);
			if (n != null) p("row " + n.getText() + " / " + d.getText() + " zb=" + r.findViewById(R.id.line_hotel_zhoubian).getVisibility());
		}
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent det = AppDriver.nextStarted();
		p("detail=" + det + " " + (det == null ? "" : det.getExtras()));
		p("history=" + AppPrefs.getHistory(list));
		Intent hi = new Intent(list, HotelHistoryActivity.class);
		HotelHistoryActivity h = AppDriver.start(hi);
		ListView hl = h.findViewById(R.id.lv_hotels_list);
		AppDriver.idleFor(500);
		p("hist rows=" + rows(hl));
		hl.measure(1000,3000); hl.layout(0,0,1000,3000);
		p("hist first=" + ((TextView) hl.getChildAt(0).findViewById(R.id.hotel_name)).getText());
		hl.performItemClick(hl.getChildAt(0), 0, 0);
		det = AppDriver.nextStarted();
		p("detail2=" + det + " " + (det == null ? "" : det.getExtras()));
		h.findViewById(R.id.btn_head_right).performClick();
		android.app.AlertDialog ad = (android.app.AlertDialog) AppDriver.shownDialog();
		p("dlg=" + ad + " neg=" + ad.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText());
		ad.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idleFor(300);
		p("history after=" + AppPrefs.getHistory(list) + " finishing=" + h.isFinishing());
		p("done");
	}
}
