/*
 * Holds one Baidu LocationClient configured with a cached default option. Listener registration
 * passes straight through to the client. setOption stops a running client before it swaps options,
 * and it does not restart the client. start and stop check isStarted while holding the client's
 * lock, so repeated calls are harmless.
 */
package com.solravik.activity.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位客户端的封装：应用内只有一个实例（App.locationHelper），各界面注册自己的监听。
 */
public class LocationHelper {

	/**
	 * option stays null until setOption or getOption assigns it.
	 */
	private LocationClient client;
	private LocationClientOption option;
	/**
	 * Built once and cached, so every call returns the same object, and changes made to it carry
	 * over.
	 */
	private LocationClientOption defaultOption;

	public LocationHelper(Context context) {
		client = new LocationClient(context);
		// The client starts with the default option while option is still null. A later getOption
		// returns that same default object.
		client.setLocOption(getDefaultOption());
	}

	/**
	 * 注册定位监听
	 */
	public boolean registerListener(BDAbstractLocationListener listener) {
		// false tells the caller that nothing was registered.
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	/**
	 * 注销定位监听
	 */
	public void unregisterListener(BDAbstractLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/**
	 * 设置定位参数（定位中则先停止）
	 */
	public boolean setOption(LocationClientOption locOption) {
		if (locOption == null) {
			return false;
		}
		// A running client is stopped here, and the caller has to call start again.
		if (client.isStarted()) {
			client.stop();
		}
		option = locOption;
		client.setLocOption(locOption);
		return true;
	}

	/**
	 * 当前定位参数，未设置过时为默认参数
	 */
	public LocationClientOption getOption() {
		if (option == null) {
			option = getDefaultOption();
		}
		return option;
	}

	/**
	 * 默认定位参数：高精度、百度经纬度、带地址和POI、只定位一次
	 */
	public LocationClientOption getDefaultOption() {
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// Asks for coordinates in Baidu's bd09ll latitude/longitude system.
			defaultOption.setCoorType("bd09ll");
			defaultOption.setScanSpan(0);
			defaultOption.setIsNeedAddress(true);
			defaultOption.setOpenGps(true);
			defaultOption.setLocationNotify(false);
			defaultOption.setIgnoreKillProcess(true);
			defaultOption.setEnableSimulateGps(false);
			defaultOption.setIsNeedLocationDescribe(true);
			defaultOption.setIsNeedLocationPoiList(true);
		}
		return defaultOption;
	}

	public void start() {
		// Locking on the client keeps two callers from both passing the isStarted check.
		synchronized (client) {
			if (!client.isStarted()) {
				client.start();
			}
		}
	}

	public void stop() {
		synchronized (client) {
			if (client.isStarted()) {
				client.stop();
			}
		}
	}
}
