/*
 * Wraps LocationManager so the app holds at most one location subscription, kept in static fields.
 * register first tears down any previous subscription. It then picks a provider, delivers the last
 * known fix once and requests updates, which MyLocationListener forwards to the caller's listener
 * until unregister clears everything. The Geocoder helpers are independent of that state: each
 * resolves coordinates to one Address and extracts a single field, returning an empty string
 * rather than null.
 */
package com.ralmeren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.renvaren.base.utils.log.YLog;

import java.util.List;
import java.util.Locale;

/**
 * 系统定位（LocationManager）和地址解析（Geocoder）
 * 调用前需已有定位权限
 */
public class LocationUtils {

    /**
     * These fields are shared by register, unregister and MyLocationListener, and describe the
     * single current subscription.
     */
    private static LocationManager mLocationManager;
    private static OnLocationChangeListener mListener;
    private static MyLocationListener myLocationListener;

    /**
     * 开始定位：先回调最后一次已知位置，再持续回调位置变化，直到 unregister()
     *
     * @param minTime     位置更新的最小间隔 ms
     * @param minDistance 位置更新的最小距离 m
     * @return 是否注册成功
     */
    @SuppressLint("MissingPermission")
    public static boolean register(Context context, long minTime, long minDistance, OnLocationChangeListener listener) {
        // A null listener fails before unregister is reached, so an existing subscription keeps
        // running.
        if (listener == null) {
            return false;
        }
        // The old subscription is removed first, so it is gone even if this call then fails.
        unregister();
        // The application context keeps the static manager from holding on to the caller's
        // Activity.
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return false;
        }
        mListener = listener;
        // This asks for the best enabled provider for coarse, low-power criteria; if none matches,
        // network is tried before GPS, and with neither enabled registration fails.
        String provider = mLocationManager.getBestProvider(getCriteria(), true);
        if (provider == null) {
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else {
                YLog.e("无可用定位方式");
                return false;
            }
        }
        try {
            // The last known fix is delivered synchronously before updates are requested, so it
            // always comes first; it is skipped when the provider has none.
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                listener.getLastKnownLocation(location);
            }
            myLocationListener = new MyLocationListener();
            // Updates are delivered on the main looper, e.g. minTime 5000 and minDistance 10 asks
            // for updates no more often than every 5 s and 10 m.
            mLocationManager.requestLocationUpdates(provider, minTime, minDistance, myLocationListener, Looper.getMainLooper());
            return true;
        } catch (SecurityException e) {
            YLog.e(e);
            return false;
        }
    }

    /**
     * 停止定位
     */
    public static void unregister() {
        // removeUpdates needs both the manager and the listener. Afterwards mListener is null, so
        // a callback still in flight is dropped by MyLocationListener.
        if (mLocationManager != null && myLocationListener != null) {
            mLocationManager.removeUpdates(myLocationListener);
        }
        myLocationListener = null;
        mListener = null;
        mLocationManager = null;
    }

    private static Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * 经纬度解析出的地址，失败返回 null
     */
    public static Address getAddressInfo(Context context, double latitude, double longitude) {
        try {
            // At most one result is requested. Geocoder can throw when its service or the network
            // is unavailable; this is logged and turns into null, as does an empty list.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (Exception e) {
            YLog.e(e);
        }
        return null;
    }

    /**
     * 国家
     */
    public static String getCountryName(Context context, double latitude, double longitude) {
        // Each of these helpers runs its own geocoder lookup, so calling several for one point
        // makes several lookups.
        Address address = getAddressInfo(context, latitude, longitude);
        return address == null || address.getCountryName() == null ? "" : address.getCountryName();
    }

    /**
     * 详细地址
     */
    public static String getAddress(Context context, double latitude, double longitude) {
        Address address = getAddressInfo(context, latitude, longitude);
        return address == null || address.getAddressLine(0) == null ? "" : address.getAddressLine(0);
    }

    /**
     * 所在地（市）
     */
    public static String getLocality(Context context, double latitude, double longitude) {
        Address address = getAddressInfo(context, latitude, longitude);
        return address == null || address.getLocality() == null ? "" : address.getLocality();
    }

    /**
     * 所在街道
     */
    public static String getStreet(Context context, double latitude, double longitude) {
        Address address = getAddressInfo(context, latitude, longitude);
        return address == null || address.getThoroughfare() == null ? "" : address.getThoroughfare();
    }

    /**
     * 城市：市，没有时用省
     */
    public static String getCity(Context context, double latitude, double longitude) {
        Address address = getAddressInfo(context, latitude, longitude);
        if (address == null) {
            return "";
        }
        // This falls back to the province, e.g. an address with no locality but admin area "A"
        // gives "A"; with neither it returns an empty string.
        if (address.getLocality() != null) {
            return address.getLocality();
        }
        return address.getAdminArea() == null ? "" : address.getAdminArea();
    }

    /**
     * 地点名（如小区、楼）
     */
    public static String getFeature(Context context, double latitude, double longitude) {
        Address address = getAddressInfo(context, latitude, longitude);
        return address == null || address.getFeatureName() == null ? "" : address.getFeatureName();
    }

    /**
     * Position and status changes are forwarded to the current mListener; provider enable and
     * disable events are not.
     */
    private static class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (mListener != null) {
                mListener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * getLastKnownLocation is called at most once per register, always before any
     * onLocationChanged.
     */
    public interface OnLocationChangeListener {

        /**
         * 最后一次已知位置
         */
        void getLastKnownLocation(Location location);

        /**
         * 位置变化
         */
        void onLocationChanged(Location location);

        /**
         * 定位状态变化
         */
        void onStatusChanged(String provider, int status, Bundle extras);
    }
}
