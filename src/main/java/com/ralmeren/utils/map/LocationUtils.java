/*
 * Holds the latest successful AMap fix in a singleton and turns it into city, coordinate and
 * address strings. When no fix exists, fixed defaults are used. init, startLocation and
 * stopLocation only forward to AMapUtils, whose listener fills both location slots with the same
 * object.
 */
package com.ralmeren.utils.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;

public class LocationUtils {

    private static final LocationUtils instance = new LocationUtils();

    private AMapLocation aMapLocation = null;
    /**
     * Written alongside aMapLocation by the AMapUtils listener; here it is only exposed through
     * its getter and setter.
     */
    private AMapLocation aMapLocation2 = null;

    private LocationUtils() {}

    public static LocationUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        AMapUtils.getInstance().init(context);
    }

    public void startLocation() {
        AMapUtils.getInstance().startLocation();
    }

    public void stopLocation() {
        AMapUtils.getInstance().stopLocation();
    }

    public AMapLocation getaMapLocation() {
        return aMapLocation;
    }

    /**
     * True once any successful fix has been stored; it becomes false again only if null is passed
     * to setaMapLocation.
     */
    public boolean isLocationSuccess() {
        return this.aMapLocation != null;
    }

    public void setaMapLocation(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
    }

    /**
     * With no fix, a fixed default city is returned. Otherwise the fix's city is returned as the
     * SDK reports it.
     */
    public String getCity() {
        if (aMapLocation == null) {
            return "重庆";
        } else {
            return aMapLocation.getCity();
        }
    }

    public String getLongitude() {
        // A missing fix and a longitude of exactly 0 both fall back to the fixed default string.
        // Any other value is turned into text by Double string conversion, e.g. 106.5 gives
        // "106.5".
        double longitude = aMapLocation != null ? aMapLocation.getLongitude() : 0;
        if (longitude == 0) {
            return "106.498386";
        }
        return "" + longitude;
    }

    public String getLatitude() {
        // Same rule as getLongitude: a missing fix or a latitude of exactly 0 gives the fixed
        // default string.
        double latitude = aMapLocation != null ? aMapLocation.getLatitude() : 0;
        if (latitude == 0) {
            return "29.614173";
        }
        return "" + latitude;
    }

    public String getAddress() {
        // Returns an empty string rather than null when no fix has arrived.
        if (aMapLocation == null) {
            return "";
        } else {
            return aMapLocation.getAddress();
        }
    }

    public AMapLocation getaMapLocation2() {
        return aMapLocation2;
    }

    public void setaMapLocation2(AMapLocation aMapLocation2) {
        this.aMapLocation2 = aMapLocation2;
    }
}
