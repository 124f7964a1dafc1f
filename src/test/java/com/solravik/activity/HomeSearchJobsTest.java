package com.solravik.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solravik.stub.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSearchJobsTest {

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Test
	public void explore() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("hotelName", "");
		intent.putExtra("cityName", "北京");
		intent.putExtra("cityId", "1");
		intent.putExtra("provinceId", "1");
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), SolravikHomeActivity.class);
		SolravikHomeActivity home = Robolectric.buildActivity(SolravikHomeActivity.class, intent).setup().get();
		System.out.println("TAB="+home.getTabHost().getCurrentTab()+" act="+home.getLocalActivityManager().getActivity("1")+" cv="+home.getTabHost().getCurrentView());
		Intent tabIntent = shadowOf(shadowOf(home.getTabHost()).getSpecByTag("1")).getContentAsIntent();
		System.out.println("TABINTENT="+tabIntent+" "+tabIntent.getExtras());
		org.robolectric.android.controller.ActivityController<HotelInquiresActivity> c = Robolectric.buildActivity(HotelInquiresActivity.class, tabIntent);
		shadowOf(c.get()).setParent(home);
		HotelInquiresActivity inq = c.setup().get();
		for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
		System.out.println("CITY=" + ((android.widget.TextView) inq.findViewById(R.id.city_txt)).getText());
	}
}
