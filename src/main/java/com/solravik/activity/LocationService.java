/*
 * Tracks the device position into the shared App coordinates. onStartCommand prepares a listener
 * and the LocationManager, then a worker thread posts message 1 to mHandler. The handler either
 * stops the service when App already holds coordinates and a city, or registers the listener with
 * the GPS and network providers. The first fix is written to App, printed by LocationTask and ends
 * the service, and onDestroy unregisters the listener.
 */
package com.solravik.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.solravik.App;
import com.solravik.util.Utility;

/**
 * Fills App.destLatitude and App.destLongitude from the GPS and network providers, then stops itself
 * once a fix arrives or data already exists.
 */
public class LocationService extends Service {
    /** 用于Log调试 */
    private static final String TAG = "LocationService";
    
    private LocationManager mLocationManager;
    private CurrentLocationListener mLocationListener;

    private Location mLocation;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utility.log(TAG,"onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeping one listener across repeated start commands means onDestroy's removeUpdates
        // targets the same object that was registered with both providers.
        if (mLocationListener == null) mLocationListener = new CurrentLocationListener();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        new Thread(){
            @Override
            public void run() {
                // The Handler was created on the thread that constructed the service, so message 1
                // is handled there and the provider registration runs on that looper thread rather
                // than on this short-lived worker.
                mHandler.sendEmptyMessage(1);
            }
        }.start();
        return super.onStartCommand(intent, flags, startId);
    }
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
            case 1:
                // All three values must be present to skip registration, so a coordinate of
                // exactly 0.0 counts as missing and triggers a new request.
                if (App.destLatitude!=0.0 && App.destLongitude!=0.0 && !App.searchCity.equals("")){
                    // 当我的位置有数据信息后,关闭自己服务
                    LocationService.this.stopSelf();
                }else{
                    initCurrentLocation();
                }
                break;
            }
        };
    };
    
    private void initCurrentLocation() {
        // Zero minimum time and distance ask each provider for every update; whichever provider
        // reports first decides the stored position, because that first callback stops the
        // service.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,mLocationListener);
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,mLocationListener);
    }

    private class CurrentLocationListener implements LocationListener {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            LocationService.this.mLocation = location;
            // Only a non-null fix overwrites App's coordinates; a null one leaves the earlier
            // values and keeps the service listening.
            if (LocationService.this.mLocation != null) {
                App.destLatitude = LocationService.this.mLocation.getLatitude();
                App.destLongitude = LocationService.this.mLocation.getLongitude();
                // 获取到经纬度后输出位置信息并关闭服务
                new LocationTask().execute();
                // stopSelf leads to onDestroy, which removes the listener from both providers so
                // no later fixes overwrite App.
                LocationService.this.stopSelf();
            }
        }
    }
    
    public class LocationTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread and prints the coordinates with the current
            // App.searchCity; the null result is not used by any override.
            System.out.println(App.destLatitude+"======="+App.destLongitude+"======="+App.searchCity);
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utility.log(TAG,"onDestroy");
        try{
            // The guard covers a destroy that happens before onStartCommand has created the
            // manager or the listener.
            if (mLocationManager != null && mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
        }catch(Exception e){
            Utility.log(TAG,e.getMessage());
        }
    }
}
