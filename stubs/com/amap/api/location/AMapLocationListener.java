// Stand-in for AMap location's listener: receives each fix (or an error) on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
