/*
 * Runs a single AMap location client for the whole process. init builds the client once with these
 * settings: high-accuracy mode, a one-minute interval, address lookup, mock locations allowed, a
 * 20-second HTTP timeout and caching. startLocation and stopLocation switch the client on and off
 * under a shared lock. Each successful fix is stored in LocationUtils and announced by posting a
 * CALL_Refresh_Location event on the default EventBus. Failed or null results are only logged.
 * init must run first, because start and stop do nothing while the client is null.
 */
package com.ralmeren.utils.map;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.ralmeren.event.AppMyEventType;

import org.greenrobot.eventbus.EventBus;

public class AMapUtils {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares one client.
     */
    private static final AMapUtils instance = new AMapUtils();

    /**
     * Guards mLocationClient and isRun so that init, startLocation and stopLocation see a
     * consistent pair across threads.
     */
    private Object ob_lock = new Object();
    private AMapLocationClient mLocationClient;
    /**
     * Set by startLocation and cleared by stopLocation, so repeated start calls do not restart a
     * running client.
     */
    private boolean isRun;

    private AMapUtils() { }

    public static AMapUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        synchronized (ob_lock) {
            // A second init call keeps the existing client and its settings; a new context passed
            // later is ignored.
            if (mLocationClient == null) {
                // The application context is used, so the client holds no reference to the Context
                // object the caller passed in.
                mLocationClient = new AMapLocationClient(context.getApplicationContext());
                //设置定位回调监听
                mLocationClient.setLocationListener(mLocationListener);
                //初始化定位参数
                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // 1000 * 60 = 60,000 ms, so a fix is requested once a minute while running.
                mLocationOption.setInterval(1000 * 60);//可选，设置定位间隔
                //设置是否返回地址信息
                mLocationOption.setNeedAddress(true);
                //设置是否允许模拟位置
                mLocationOption.setMockEnable(true);
                //单位是毫秒
                mLocationOption.setHttpTimeOut(20000);
                //开启缓存机制
                mLocationOption.setLocationCacheEnable(true);
                //给定位客户端对象设置定位参数
                mLocationClient.setLocationOption(mLocationOption);
                // A freshly built client is not running until startLocation is called.
                isRun = false;
            }
        }
    }

    //声明定位回调监听器
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // An error code of 0 marks a usable fix; any other code is logged with its info and
            // leaves the stored location unchanged.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    // The same AMapLocation object goes into both LocationUtils slots.
                    LocationUtils.getInstance().setaMapLocation(amapLocation);
                    LocationUtils.getInstance().setaMapLocation2(amapLocation);
                    // The event carries no location; subscribers are expected to read it back from
                    // LocationUtils.
                    MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_Location);
                    EventBus.getDefault().post(myEventEntity);
                } else {
                    Log.e("MSDY","定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo());
                }
            } else {
                Log.e("MSDY","定位异常aMapLocation is null");
            }
        }
    };

    public void startLocation() {
        synchronized (ob_lock) {
            // Does nothing before init, or while already running.
            if (mLocationClient != null && !isRun) {
                isRun = true;
                mLocationClient.startLocation();
            }
        }
    }

    public void stopLocation() {
        synchronized (ob_lock) {
            // Does not check isRun, so stopping an idle client still calls stopLocation on it.
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                isRun = false;
            }
        }
    }
}
