// Stand-in for AMap location's client: fixes come from Android's LocationManager (GPS and/or
// network provider by mode, the last known fix first when caching is on, once or every interval),
// address fields from Android's Geocoder, and an error result when there is no permission, no
// enabled provider, or no fix within the timeout. Results reach the listener on the main thread.
package com.amap.api.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    /** Error codes of this stand-in (0 is success). */
    static final int ERROR_NO_FIX = 4;
    static final int ERROR_NO_PERMISSION = 12;
    static final int ERROR_NO_PROVIDER = 13;
    static final int ERROR_MOCK = 15;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean running;
    private boolean gotFix;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (running && !gotFix) {
                if (option.onceLocation) {
                    stopLocation();
                }
                deliver(new AMapLocation(ERROR_NO_FIX, "no location fix within " + option.httpTimeOut + " ms"));
            }
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        stopLocation();
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            deliver(new AMapLocation(ERROR_NO_PERMISSION, "no location permission"));
            return;
        }
        // Fixes come only from Android's GPS and network providers, while AMap locates mainly
        // through Wi-Fi and cell data sent to its own service.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (manager != null) {
            for (String p : candidates()) {
                if (manager.isProviderEnabled(p)) {
                    providers.add(p);
                }
            }
        }
        if (providers.isEmpty()) {
            deliver(new AMapLocation(ERROR_NO_PROVIDER, "no location provider enabled"));
            return;
        }
        running = true;
        gotFix = false;
        // The cache here is the newest last known fix among the enabled providers, not AMap's own
        // result cache.
        if (option.locationCacheEnable) {
            Location last = null;
            for (String p : providers) {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                onFix(last);
                if (!running) {
                    return;
                }
            }
        }
        for (String p : providers) {
            manager.requestLocationUpdates(p, Math.max(0, option.interval), 0, systemListener, Looper.getMainLooper());
        }
        // Here httpTimeOut bounds the wait for a first fix, while in AMap it is the timeout of its
        // network requests.
        main.postDelayed(timeout, Math.max(1, option.httpTimeOut));
    }

    public void stopLocation() {
        running = false;
        main.removeCallbacks(timeout);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(systemListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private List<String> candidates() {
        List<String> list = new ArrayList<>();
        if (option.mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            list.add(LocationManager.GPS_PROVIDER);
        }
        if (option.mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            list.add(LocationManager.NETWORK_PROVIDER);
        }
        return list;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void onFix(Location fix) {
        if (!running) {
            return;
        }
        gotFix = true;
        if (option.onceLocation) {
            stopLocation();
        }
        if (!option.mockEnable && fix.isFromMockProvider()) {
            deliver(new AMapLocation(ERROR_MOCK, "mock location refused"));
            return;
        }
        // Coordinates pass through as Android reports them (WGS-84), with no conversion to the
        // GCJ-02 system in which AMap reports positions inside China.
        final AMapLocation result = new AMapLocation(fix);
        if (!option.needAddress || !Geocoder.isPresent()) {
            deliver(result);
            return;
        }
        // The geocoder may go to the network: look the address up off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(result.getLatitude(), result.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        StringBuilder line = new StringBuilder();
                        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                            line.append(a.getAddressLine(i));
                        }
                        result.setAddressFields(line.toString(), text(a.getCountryName()), text(a.getAdminArea()),
                                text(a.getLocality()), text(a.getSubLocality()));
                    }
                } catch (Exception ignored) {
                    // No address: the fix is still reported, with empty address fields.
                }
                deliver(result);
            }
        }, "amap-geocode").start();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private void deliver(final AMapLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
