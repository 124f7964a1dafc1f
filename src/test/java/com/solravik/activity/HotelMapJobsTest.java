package com.solravik.activity;

import static com.solravik.activity.HotelListJobsTest.row;
import static com.solravik.activity.HotelListJobsTest.searchFromHome;
import static com.solravik.activity.HotelListJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job of the hotel on the map and the way there: from the details screen to the map and the map apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class HotelMapJobsTest {

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		BackendServer.reset();
		HotelNearbyJobsTest.deviceAt(HotelNearbyJobsTest.LAT, HotelNearbyJobsTest.LNG, "北京市", "北京市朝阳区建国路1号");
	}

	@After
	public void tearDown() {
		HotelNearbyJobsTest.deviceBack();
	}

	/**
	 * The map screen asks the package manager whether a map app is installed and keeps the answer in
	 * its flag for that app; the test marks the app as found by setting that flag.
	 */
	static void installed(HotelNewLocationActivity map, String flag) throws Exception {
		java.lang.reflect.Field f = HotelNewLocationActivity.class.getDeclaredField(flag);
		f.setAccessible(true);
		f.setInt(map, 1);
	}

	/** Searches from home, opens 蓝橙国贸商务酒店's details and from there its map. */
	private static HotelNewLocationActivity mapFromTheHotelsDetails() {
		HotelListActivity list = searchFromHome();
		row((ListView) list.findViewById(R.id.lv_hotels_list), R.id.tv_hotel_name, "蓝橙国贸商务酒店")
				.findViewById(R.id.line_hotel_list).performClick();
		final HotelDetailsRoomsActivity details = AppDriver.follow("the hotel details");
		AppDriver.waitUntil("the hotel's details", () -> text(details.getWindow().getDecorView(), R.id.hotel_display_name).length() > 0);
		details.findViewById(R.id.line_detail_location).performClick();
		return AppDriver.follow("the hotel on the map");
	}

	@Test
	public void theHotelOnTheMapAndTheMapAppsThatShowTheWayThere() throws Exception {
		Map<String, Object> hotel = BackendServer.store().hotel("1001");

		// the hotel on the map: a marker at its coordinates, the map centred there, an info window
		HotelNewLocationActivity map = mapFromTheHotelsDetails();
		assertEquals("1001", new JSONObject(map.getIntent().getStringExtra("hoteldata")).getString("HotelId"));
		assertEquals(hotel.get("Hotelname"), text(map.getWindow().getDecorView(), R.id.hotel_location_head));
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.location_new_mapview)).getMap();
		assertEquals(1, baiduMap.getMarkers().size());
		Marker marker = baiduMap.getMarkers().get(0);
		assertEquals(39.9102, marker.getPosition().latitude, 1e-9); // Coord "116.4632,39.9102"
		assertEquals(116.4632, marker.getPosition().longitude, 1e-9);
		assertEquals(39.9102, baiduMap.getMapStatus().target.latitude, 1e-9);
		assertEquals(15f, baiduMap.getMapStatus().zoom, 0f);
		assertEquals(hotel.get("Hotelname"), text(map.getWindow().getDecorView(), R.id.tv_pop_title));
		assertEquals(hotel.get("Address"), text(map.getWindow().getDecorView(), R.id.tv_pop_addr));

		// no map app: a hint
		View navigate = map.findViewById(R.id.tv_pop_daohang);
		navigate.performClick();
		assertEquals("请安装百度地图或高德地图应用。", ShadowToast.getTextOfLatestToast());
		assertEquals(null, AppDriver.nextStarted());

		// one map app (腾讯地图): it opens with the route at once
		installed(map, "hasTencentMap");
		navigate.performClick();
		Intent route = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=&to=蓝橙国贸商务酒店&tocoord=39.9102,116.4632"
				+ "&policy=0&referer=示例酒店预订", route.getData().toString());

		// two map apps: a chooser with their rows; 高德地图 gets the route, and the chooser closes
		installed(map, "hasAmap");
		navigate.performClick();
		PopupWindow chooser = map.popupWindow;
		assertTrue(chooser.isShowing());
		View rows = chooser.getContentView();
		assertEquals(View.GONE, rows.findViewById(R.id.line_popup_f).getVisibility());
		assertEquals(View.VISIBLE, rows.findViewById(R.id.line_popup_s).getVisibility());
		assertEquals(View.VISIBLE, rows.findViewById(R.id.line_popup_t).getVisibility());
		rows.findViewById(R.id.line_popup_s).performClick();
		assertFalse(chooser.isShowing());
		route = AppDriver.nextStarted();
		assertEquals("androidamap://route?sourceApplication=softname&sname=我的位置&dlat=39.9102&dlon=116.4632"
				+ "&dname=蓝橙国贸商务酒店&dev=0&t=0", route.getData().toString());

		// all three: 百度地图 too, by its intent URI; cancel closes the chooser without a route
		installed(map, "hasBaiduMap");
		navigate.performClick();
		rows = map.popupWindow.getContentView();
		assertEquals(View.VISIBLE, rows.findViewById(R.id.line_popup_f).getVisibility());
		rows.findViewById(R.id.line_popup_f).performClick();
		route = AppDriver.nextStarted();
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		assertTrue(route.getData().toString().startsWith("bdapp://map/direction?origin=我的位置&destination=latlng:39.9102,116.4632|name:蓝橙国贸商务酒店"));
		navigate.performClick();
		map.popupWindow.getContentView().findViewById(R.id.line_popup_cancel).performClick();
		assertFalse(map.popupWindow.isShowing());
		assertEquals(null, AppDriver.nextStarted());

		// 预订 goes back to the details to book
		map.findViewById(R.id.tv_pop_book).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void aMapAppInstalledOnTheDeviceShowsTheWay() throws Exception {
		HotelNewLocationActivity map = mapFromTheHotelsDetails();

		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		shadowOf(map.getPackageManager()).installPackage(amap);
		map.findViewById(R.id.tv_pop_daohang).performClick();
		Intent route = AppDriver.nextStarted();
		assertEquals("androidamap://route?sourceApplication=softname&sname=我的位置&dlat=39.9102&dlon=116.4632"
				+ "&dname=蓝橙国贸商务酒店&dev=0&t=0", route.getData().toString());
	}
}
