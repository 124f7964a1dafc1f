package com.solravik.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	@Test
	public void scratch() {
		SolravikHomeActivity home = AppDriver.home();
		Activity inq = AppDriver.tab(home, 0);
		System.out.println("CITY=" + ((TextView) inq.findViewById(R.id.city_txt)).getText());
		inq.findViewById(R.id.btn_inquire_search).performClick();
		final HotelListActivity list = AppDriver.follow("list");
		final ListView lv = list.findViewById(R.id.lv_hotels_list);
		AppDriver.waitUntil("rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		System.out.println("ROWS=" + lv.getAdapter().getCount());
	}
}
