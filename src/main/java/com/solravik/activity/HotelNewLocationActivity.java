/*
 * Shows one hotel on a Baidu map and hands off driving directions to an installed map app.
 * onCreate calls initData, which reads the hotel JSON from the launching intent into the name,
 * address and coordinate fields, then sets the title, back button and map zoom and calls
 * showHotelMarker. showHotelMarker draws a draggable marker plus an info window built by
 * createInfoView, whose navigate label calls navigateToHotel. navigateToHotel flags which of three
 * map apps are installed, launches the only one directly or opens showNavigationChooser when
 * several exist. The map view follows the activity's pause, resume and destroy callbacks.
 */
package com.solravik.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.solravik.activity.base.BaseActivity;
import com.solravik.util.DebugLog2;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelNewLocationActivity extends BaseActivity {

	private String TAG = "HotelNewLocationActivity";

	private MapView mapView;
	private BaiduMap baiduMap;
	private InfoWindow infoWindow;
	private Marker locationMarker;
	BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_marka);
	BitmapDescriptor gcodingIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);

	private TextView titleView;

	private String hotelName = "";
	private String cityName = "";
	private String address = "";
	/**
	 * Filled from the JSON "Coord" value, longitude first; both stay 0.0 when the extra, the key
	 * or a usable comma is missing.
	 */
	private double longitude;
	private double latitude;

	// 已安装的导航应用标记（1 表示已安装）
	private int hasBaiduMap = 0;
	private int hasAmap = 0;
	private int hasTencentMap = 0;
	/**
	 * Sum of the three flags above, 0 to 3; navigateToHotel uses it to choose between a toast, a
	 * direct launch and the chooser popup.
	 */
	private int installedMapCount = 0;

	/**
	 * Assigned in showNavigationChooser before any row is tappable, since every row and the
	 * dismiss buttons read this field to close it.
	 */
	public PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_new_location);

		// Runs after setContentView because initData looks up views in that layout by id.
		initData();
	}

	// 通过包管理器判断该包名的应用是否已安装
	private boolean isInstalled(String string) {

		// The argument is a package name, for example "com.tencent.map", which is looked up in
		// the package manager.
		try {
			// Flag 0 requests no extra package details; only whether the lookup throws matters
			// here.
			getPackageManager().getPackageInfo(string, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	// The hotel name goes into the map apps' URIs as it is; only '%', '&' and '#', which would
	// end or garble its value there, are escaped.
	private String routeName() {
		// '%' is escaped first so the '%' added by the later replacements is not escaped twice;
		// for example "A&B #1" becomes "A%26B %231".
		return hotelName.replace("%", "%25").replace("&", "%26").replace("#", "%23");
	}

	/**
	 * 读取传入的酒店数据，并初始化标题和地图.
	 */
	private void initData() {

		// 从intent的extras中提取出该酒店的信息
		Bundle extras = getIntent().getExtras();

		try {
			// Without this extra every field keeps its default, so the title is empty and the
			// marker sits at latitude 0, longitude 0.
			if (extras.containsKey("hoteldata")) {
				JSONObject hotel = new JSONObject(extras.getString("hoteldata"));

				String latlon = hotel.getString("Coord");
				// A comma at index 0 or none at all skips parsing; "116.40,39.91" gives longitude
				// 116.40 and latitude 39.91, and only the first two parts are read.
				if (latlon.indexOf(",") > 0) {
					String[] llarr = latlon.split(",");
					longitude = Double.parseDouble(llarr[0]);
					latitude = Double.parseDouble(llarr[1]);
				}

				hotelName = hotel.getString("Hotelname");
				// The city comes from its own intent extra, not from the hotel JSON.
				cityName = extras.getString("cityname");
				address = hotel.getString("Address");
			}
			DebugLog2.logDebug(TAG + "_cityname", cityName + "," + hotelName
					+ "," + longitude + "," + latitude);
		} catch (JSONException e) {
			// A missing key stops reading at that point, so fields read before it keep their
			// values; a JSON without "Address" leaves the name set and the address empty.
			DebugLog2.logDebug(TAG, e.toString());
		}

		titleView = (TextView) findViewById(R.id.hotel_location_head);
		titleView.setText(hotelName);

		ImageView btnBack = (ImageView) findViewById(R.id.img_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mapView = (MapView) findViewById(R.id.location_new_mapview);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();

		// The zoom is applied before showHotelMarker, whose newLatLng update only recentres and
		// keeps level 15.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
		baiduMap.setMapStatus(msu);

		showHotelMarker();

		// 点击地图上的marker回调
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			// Returning true consumes the tap, so the map does nothing further when the marker is
			// tapped.
			public boolean onMarkerClick(Marker marker) {
				return true;
			}
		});

	}

	/**
	 * 清除掉地图上的覆盖物
	 * 
	 * @param view
	 */
	public void clearOverlay(View view) {
		// Removes every overlay, including the hotel marker; resetOverlay draws it again
		// afterwards.
		baiduMap.clear();
	}

	/**
	 * 添加一个Marker，经纬度信息来自于传过来的 latitude, longitude;
	 */
	public void showHotelMarker() {

		// 定义Maker坐标点
		LatLng point = new LatLng(latitude, longitude);
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions options = new MarkerOptions().position(point)
				.icon(gcodingIcon).zIndex(9).draggable(true);
		// 在地图上添加Marker，并显示
		locationMarker = (Marker) baiduMap.addOverlay(options);

		// Centres the map on the hotel point set from the parsed coordinates.
		MapStatusUpdate advancedMapStatus = MapStatusUpdateFactory
				.newLatLng(point);
		baiduMap.setMapStatus(advancedMapStatus);

		// 构建按钮视图（未添加到地图）
		Button button = new Button(getApplicationContext());
		button.setBackgroundResource(R.drawable.map_popup_bg_press);
		button.setText(" " + hotelName + " ");
		button.setTextColor(getResources().getColor(R.color.black));

		// 构建InfoWindow
		infoWindow = new InfoWindow(createInfoView(), point, -47);
		// 使InfoWindow生效
		baiduMap.showInfoWindow(infoWindow);

		// A drag only reports the new position in a toast; latitude and longitude are not changed,
		// so navigation still targets the parsed coordinates.
		baiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {
				// 拖动中
			}

			public void onMarkerDragEnd(Marker marker) {
				// 拖动结束
				Toast.makeText(
						HotelNewLocationActivity.this,
						"拖拽结束，新位置：" + marker.getPosition().latitude + ", "
								+ marker.getPosition().longitude,
						Toast.LENGTH_LONG).show();
			}

			public void onMarkerDragStart(Marker marker) {
				// 拖动开始
			}
		});
	}

	/**
	 * Reads hotelName and address, so it gives empty text if called before initData; the book
	 * label closes the activity and the navigate label calls navigateToHotel.
	 */
	public View createInfoView() {
		View view = getLayoutInflater().inflate(R.layout.pop_map_new, null);

		TextView tv_pop_title = (TextView) view
				.findViewById(R.id.tv_pop_title);
		TextView tv_pop_addr = (TextView) view.findViewById(R.id.tv_pop_addr);
		TextView tv_pop_book = (TextView) view.findViewById(R.id.tv_pop_book);
		TextView tv_pop_daohang = (TextView) view
				.findViewById(R.id.tv_pop_daohang);

		tv_pop_title.setText(hotelName);
		tv_pop_addr.setText(address);
		tv_pop_book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_pop_daohang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navigateToHotel();
			}
		});
		return view;
	}

	/**
	 * Each check is a package-manager lookup through isInstalled; a flag is only ever raised to 1
	 * here, never set back to 0.
	 */
	public void navigateToHotel() {

		if (isInstalled("com.baidu.BaiduMap")) {
			hasBaiduMap = 1;
		}

		if (isInstalled("com.autonavi.minimap")) {
			hasAmap = 1;
		}

		if (isInstalled("com.tencent.map")) {
			hasTencentMap = 1;
		}

		// Example: only the Amap package installed gives 0 + 1 + 0 = 1, so the single-app branch
		// builds the androidamap route intent.
		installedMapCount = hasBaiduMap + hasAmap + hasTencentMap;

		if (installedMapCount <= 0) {
			Toast.makeText(HotelNewLocationActivity.this, "请安装百度地图或高德地图应用。",
					Toast.LENGTH_LONG).show();
		} else if (installedMapCount == 1) {
			try {
				Intent intent = null;

				// The branches are tried in the same Baidu, Amap, Tencent order the chooser lists
				// its rows in; each puts routeName() into the destination name.
				if (hasBaiduMap == 1) {
					// 导航到百度地图
					intent = Intent
							.getIntent("intent://map/direction?origin=我的位置&destination=latlng:"
									+ latitude
									+ ","
									+ longitude
									+ "|name:"
									+ routeName()
									+ "&mode=driving&src=DemoHotel|示例酒店预订#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				} else if (hasAmap == 1) {
					// 导航到高德地图
					intent = Intent
							.getIntent("androidamap://route?sourceApplication=softname&sname=我的位置&dlat="
									+ latitude
									+ "&dlon="
									+ longitude
									+ "&dname="
									+ routeName() + "&dev=0&t=0");

				} else if (hasTencentMap == 1) {
					// 导航到腾讯地图
					intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=&to="
									+ routeName()
									+ "&tocoord="
									+ latitude
									+ ","
									+ longitude + "&policy=0&referer=示例酒店预订"));

				} else {
					return;
				}

				startActivity(intent); // 启动调用

			} catch (Exception e) {
				// Any failure to parse the URI or start the intent is only logged, so the user
				// sees nothing.
				DebugLog2.logDebug(TAG + "_showDaohang", e.toString());
			}
		} else if (installedMapCount > 1) {

			showNavigationChooser();
		}

	}

	/**
	 * Inflates a fresh full-screen, focusable popup on every call and shows only the rows for apps
	 * flagged by navigateToHotel, so it must run after those flags are set.
	 */
	public void showNavigationChooser() {

		final View view = getLayoutInflater().inflate(R.layout.popup_new_choose,
				null);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		DebugLog2.logDebug(TAG + "_popup_new_choose", "1");

		final LinearLayout line_popup_main = (LinearLayout) view
				.findViewById(R.id.line_popup_main);

		LinearLayout line_popup_top = (LinearLayout) view
				.findViewById(R.id.line_popup_top);
		LinearLayout line_popup_bottom = (LinearLayout) view
				.findViewById(R.id.line_popup_bottom);
		LinearLayout line_popup_cancel = (LinearLayout) view
				.findViewById(R.id.line_popup_cancel);

		LinearLayout line_popup_f = (LinearLayout) view
				.findViewById(R.id.line_popup_f);
		LinearLayout line_popup_line_one = (LinearLayout) view
				.findViewById(R.id.line_popup_line_one);
		LinearLayout line_popup_s = (LinearLayout) view
				.findViewById(R.id.line_popup_s);
		LinearLayout line_popup_line_two = (LinearLayout) view
				.findViewById(R.id.line_popup_line_two);
		LinearLayout line_popup_t = (LinearLayout) view
				.findViewById(R.id.line_popup_t);

		// Tapping the top area, outside the option rows, closes the popup like the cancel row.
		line_popup_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		line_popup_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});

		// Each app row is shown or hidden together with its line_popup_line_one or
		// line_popup_line_two view; the Tencent row has no such companion view.
		if (hasBaiduMap == 1) {
			line_popup_f.setVisibility(View.VISIBLE);
			line_popup_line_one.setVisibility(View.VISIBLE);
		} else {
			line_popup_f.setVisibility(View.GONE);
			line_popup_line_one.setVisibility(View.GONE);
		}

		if (hasAmap == 1) {
			line_popup_s.setVisibility(View.VISIBLE);
			line_popup_line_two.setVisibility(View.VISIBLE);
		} else {

			line_popup_s.setVisibility(View.GONE);
			line_popup_line_two.setVisibility(View.GONE);
		}

		if (hasTencentMap == 1) {
			line_popup_t.setVisibility(View.VISIBLE);
		} else {
			line_popup_t.setVisibility(View.GONE);
		}

		// Each row dismisses the popup first, then starts the same URI navigateToHotel builds for
		// that app; any exception is swallowed.
		line_popup_f.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				try {
					// 导航到百度地图
					Intent intent = Intent
							.getIntent("intent://map/direction?origin=我的位置&destination=latlng:"
									+ latitude
									+ ","
									+ longitude
									+ "|name:"
									+ routeName()
									+ "&mode=driving&src=DemoHotel|示例酒店预订#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					startActivity(intent); // 启动调用
				} catch (Exception e) {
				}

			}
		});
		line_popup_s.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				try {
					Intent intent = Intent
							.getIntent("androidamap://route?sourceApplication=softname&sname=我的位置&dlat="
									+ latitude
									+ "&dlon="
									+ longitude
									+ "&dname="
									+ routeName() + "&dev=0&t=0");
					startActivity(intent); // 启动调用

				} catch (Exception e) {
				}
			}
		});
		line_popup_t.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				try {
					// 导航到腾讯地图
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=&to="
									+ routeName()
									+ "&tocoord="
									+ latitude
									+ ","
									+ longitude + "&policy=0&referer=示例酒店预订"));
					startActivity(intent); // 启动调用
				} catch (Exception e) {
				}
			}
		});

		popupWindow.setOutsideTouchable(true);

		// A background drawable is set so that touches outside the popup can dismiss it, together
		// with setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setFocusable(true);

		// Anchored to the map view's window, shown at the bottom with 20-pixel x and y offsets.
		popupWindow.showAtLocation((View) findViewById(R.id.location_new_mapview),
				Gravity.BOTTOM, 20, 20);

		popupWindow.update();

		// 关闭事件
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				// Hides the inflated content on dismissal; the next call inflates a new view, so
				// this does not carry over.
				line_popup_main.setVisibility(View.GONE);

			}
		});

	}

	/**
	 * The map view is destroyed before super.onDestroy and the icon descriptors are recycled last,
	 * after the map no longer draws them.
	 */
	@Override
	protected void onDestroy() {
		// 在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
		mapView.onDestroy();
		super.onDestroy();
		// 回收 bitmap 资源
		markerIcon.recycle();
		gcodingIcon.recycle();
	}

	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// 在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
		mapView.onResume();
		super.onResume();
	};

	/**
	 * Clears all overlays, then redraws the marker and info window; the view argument is not used.
	 */
	public void resetOverlay(View view) {
		clearOverlay(null);
		showHotelMarker();
	}
}
