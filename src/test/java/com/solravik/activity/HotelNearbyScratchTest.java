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
		RadioGroup tags = list.findViewById(R.id.rdg_hotel_tags);
		p("tags group children=" + tags.getChildCount());
		p("done");
	}
}
