/*
 * Tells whether the phone's location service is on, counting it on when either the GPS provider or
 * the network provider is enabled.
 */
package com.renvaren.base.utils.os;

import android.content.Context;
import android.location.LocationManager;

public class SystemSettingUtils {
    /**
     * 手机的定位服务是否开启
     * @param context
     * @return
     */
    public static boolean isLocationEnabled(Context context){
        try{
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // A missing location service, or any exception from the provider queries, gives false.
            if (locationManager == null)
                return false;

            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(gpsEnabled || networkEnabled){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }
}
