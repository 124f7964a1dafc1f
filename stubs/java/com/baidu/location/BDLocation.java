/*
 * Stand-in for the Baidu location SDK's BDLocation: one position as a LocationClient delivers it
 * (type, time, coordinates, address parts, POIs). A failed fix carries no coordinates or address.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType;
    String time;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    String countryCode;
    String country;
    String cityCode;
    String city;
    String district;
    String street;
    String addrStr;
    String locationDescribe;
    List<Poi> poiList = new ArrayList<Poi>();
    float speed;
    int satelliteNumber;
    double altitude;
    boolean hasAltitude;
    float direction = -1;

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        switch (locType) {
            case TypeGpsLocation:
                return "GPS location successful";
            case TypeNetWorkLocation:
                return "NetWork location successful";
            case TypeOffLineLocation:
                return "Offline location successful";
            case TypeCriteriaException:
                return "Location failed: no usable location basis";
            case TypeNetWorkException:
                return "Location failed: network unreachable";
            case TypeServerError:
                return "Location failed: server error";
            default:
                return "Location type " + locType;
        }
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** Indoor/outdoor is not known here: -1. */
    public int getUserIndoorState() {
        return -1;
    }

    public float getDirection() {
        return direction;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    /** GPS accuracy is not known here: 0. */
    public int getGpsAccuracyStatus() {
        return 0;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    /** The network operator is not known here: 0. */
    public int getOperators() {
        return 0;
    }
}
