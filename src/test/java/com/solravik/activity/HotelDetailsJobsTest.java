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
public class HotelDetailsJobsTest {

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
		android.content.Intent it = new android.content.Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), HotelDetailsRoomsActivity.class);
		it.putExtra("hoteldata", "{\"HotelId\":\"1001\",\"Hotelname\":\"x\"}");
		it.putExtra("cityname", "北京");
		it.putExtra("hotelid", "1001");
		com.solravik.App.selectedHotelId = "2030-05-01";
		com.solravik.App.selectedHotelName = "2030-05-03";
		final HotelDetailsRoomsActivity d = AppDriver.start(it);
		final ListView rooms = d.findViewById(R.id.hotel_details_rooms);
		AppDriver.waitUntil("rooms", () -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 2);
		AppDriver.idleFor(3000);
		System.out.println("COUNT=" + rooms.getAdapter().getCount() + " footers=" + rooms.getFooterViewsCount());
		System.out.println("NAME=" + ((TextView) d.findViewById(R.id.hotel_display_name)).getText());
	}
}
