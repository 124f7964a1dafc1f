package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.net.HotelDetailsNet;
import com.solravik.stub.server.BackendServer;
import com.solravik.stub.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		BackendServer.reset();
	}

	/** The booking form as details opens it for a bookable room (HotelDetailsRoomsActivity's intent). */
	static Intent formIntent(String hotelId, String roomCode, int inDays, int nights) throws Exception {
		String sdate = LocalDate.now().plusDays(inDays).toString(), edate = LocalDate.now().plusDays(inDays + nights).toString();
		App.selectedHotelId = sdate;
		App.selectedHotelName = edate;
		for (String t : HotelDetailsNet.getInstance().fetchRoomPrices(hotelId, sdate, edate)) {
			JSONObject type = new JSONObject(t), room = type.getJSONArray("Rooms").getJSONObject(0);
			if (!room.getString("RoomCode").equals(roomCode)) {
				continue;
			}
			boolean isClock = !type.isNull("HourRoom_Hours");
			Map<String, Object> h = BackendServer.store().hotel(hotelId);
			Bundle b = new Bundle();
			b.putString("hotelroom", room.toString());
			b.putString("hoteldata", new JSONObject().put("HotelId", hotelId).put("Hotelname", h.get("Hotelname")).toString());
			b.putString("address", Store.str(h, "Address"));
			b.putString("PicUrl", room.getString("LogPic").trim());
			b.putString("sdate", sdate);
			b.putBoolean("isclock", isClock);
			if (isClock) {
				App.selectedHotelName = sdate;
			}
			b.putString("edate", isClock ? sdate : edate);
			b.putString("details", "");
			return new Intent(RuntimeEnvironment.getApplication(), HotelOrderActivity.class).putExtras(b);
		}
		throw new AssertionError("no room " + roomCode);
	}

	@Test
	public void scratch() throws Exception {
		final HotelOrderActivity form = AppDriver.start(formIntent("1001", "1001-01", 1, 2));
		AppDriver.waitUntil("price", () -> ((TextView) form.findViewById(R.id.tv_order_yufudingjin)).getText().length() > 0);
		System.out.println("PRICE " + ((TextView) form.findViewById(R.id.hotel_order_price)).getText()
				+ " / " + ((TextView) form.findViewById(R.id.tv_order_yufudingjin)).getText()
				+ " / " + ((TextView) form.findViewById(R.id.book_hotel_date)).getText()
				+ " toast " + ShadowToast.getTextOfLatestToast());
	}
}
