/*
 * Stand-in for the Baidu location SDK's LocationClient: the device's position. After start() it
 * delivers a BDLocation to the registered listeners on the main looper, once, or every scan span
 * (1000 ms or more) until stop(). The position comes from system properties, read at each
 * delivery, with a default in 广州:
 *   baidu.location.type (161 network fix; 61 GPS, 66 offline; 62, 63, 167 failures),
 *   baidu.location.latitude / longitude / radius / altitude,
 *   baidu.location.city / citycode / district / street / address,
 *   baidu.location.pois (names separated by ';').
 * Without a location permission granted to the app, every delivery is a failure (62) with no position.
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable delivery = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readPosition();
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /** The context tells whether the app may locate the device; the position comes from the settings. */
    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption locOption) {
        if (locOption != null) {
            option = locOption;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(delivery);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(delivery);
    }

    private static String setting(String name, String defaultValue) {
        return System.getProperty("baidu.location." + name, defaultValue);
    }

    private BDLocation readPosition() {
        BDLocation location = new BDLocation();
        location.locType = Integer.parseInt(setting("type", String.valueOf(BDLocation.TypeNetWorkLocation)));
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            location.locType = BDLocation.TypeCriteriaException;
        }
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        if (location.locType != BDLocation.TypeGpsLocation
                && location.locType != BDLocation.TypeNetWorkLocation
                && location.locType != BDLocation.TypeOffLineLocation) {
            // A failed fix carries no position.
            return location;
        }
        location.latitude = Double.parseDouble(setting("latitude", "23.129163"));
        location.longitude = Double.parseDouble(setting("longitude", "113.264435"));
        location.radius = Float.parseFloat(setting("radius", "40.0"));
        String altitude = setting("altitude", null);
        if (altitude != null) {
            location.hasAltitude = true;
            location.altitude = Double.parseDouble(altitude);
        }
        String street = setting("street", "府前路");
        if (option.needAddress) {
            location.countryCode = "0";
            location.country = "中国";
            location.cityCode = setting("citycode", "257");
            location.city = setting("city", "广州市");
            location.district = setting("district", "越秀区");
            location.street = street;
            location.addrStr = setting("address", "中国广东省广州市越秀区府前路1号");
        }
        if (option.needLocationDescribe) {
            location.locationDescribe = "在" + street + "附近";
        }
        if (option.needPoiList) {
            for (String name : setting("pois", "").split(";")) {
                if (name.trim().length() > 0) {
                    location.poiList.add(new Poi(name.trim()));
                }
            }
        }
        return location;
    }
}
