/*
 * Presenter for the address popup, with three independent ways to produce an address.
 * getMaxLoginAddress asks the server for one tied to the current user. aMapLocation runs a single
 * high-accuracy AMap fix and maps it to a LocationEntity. location registers with LocationUtils
 * and turns raw Location callbacks into a text address through geocoding helpers. The two device
 * paths share one lazily created load dialog, which results and status changes close, and
 * detachView closes the dialog and destroys the AMap client.
 */
package com.ralmeren.ui.popup.chooseAddress;

import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.LocationEntity;
import com.ralmeren.utils.LocationUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;

public class ChooseAddressPresenter extends BasePresenter<ChooseAddressView> {

    public void getMaxLoginAddress() {
        if (getView() != null) {
            BaseApi.request(BaseApi.createApi_1(Api.class).getMaxLoginAddress(X.user().getUserInfo().getUid()), new ObserverPack<CommonJEntity<LocationEntity>>() {
                @Override
                public void onNext(CommonJEntity<LocationEntity> jEntity) {
                    super.onNext(jEntity);
                    if (getView() != null) {
                        // The data is forwarded as received, even when null, so the view posts
                        // whatever came back.
                        getView().getLocationAddress(jEntity.getData());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (getView() != null) {
                        YToastUtils.showError(e.getMessage());
                    }
                }
            }, DialogUtils.getLoad(mContext));
        }
    }

    /**
     * Holds the current AMap client; aMapLocation replaces it on each call and detachView destroys
     * it.
     */
    public AMapLocationClient mLocationClient = null;
    //异步获取定位结果
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // The dialog is closed before the view check so the spinner goes away even if the view
            // has already detached.
            dismissDialog();
            if (getView() == null) {
                return;
            }
            // A null result closes the dialog and nothing more: no entity and no toast.
            if (amapLocation != null) {
                // Error code 0 marks success; any other code is logged with AMap's error info and
                // shown to the user as a generic failure toast.
                if (amapLocation.getErrorCode() == 0) {
                    String country=amapLocation.getCountry();
                    String province=amapLocation.getProvince();
                    String city=amapLocation.getCity();
                    String district=amapLocation.getDistrict();
                    LocationEntity entity=new LocationEntity();
                    entity.setCountry(country);
                    entity.setProvince(province);
                    entity.setCity(city);
                    entity.setArea(district);
                    entity.setAddress(amapLocation.getAddress());
                    getView().getLocationAddress(entity);
                } else {
                    //定位失败:错误码,错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    YToastUtils.showError("定位失败");
                }
            }
        }
    };
    //声明定位参数
    public AMapLocationClientOption mLocationOption = null;



    /**
     * Shared by location() and aMapLocation(): created on first use and reused, so repeated calls
     * show one spinner rather than stacking new ones.
     */
    private Dialog mDialog;
    /**
     * 开始定位
     */
    public void location() {
        if (getView() != null) {
            if (mDialog == null) {
                mDialog = DialogUtils.getLoad(mContext);
            }
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
            // Both the last known and the updated position go through getLocationAddress, which
            // closes the dialog once an address is built; a provider status change closes it too.
            LocationUtils.register(mContext, 0, 0, new LocationUtils.OnLocationChangeListener() {
                @Override
                public void getLastKnownLocation(Location location) {
                    getLocationAddress(location);
                }

                @Override
                public void onLocationChanged(Location location) {
                    getLocationAddress(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    dismissDialog();
                }
            });
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // The base detach runs first, then the spinner is closed and the AMap client released.
        dismissDialog();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    private void getLocationAddress(Location location) {
        // A null position returns before dismissDialog, so the spinner stays up until another
        // callback arrives.
        if (location == null) {
            return;
        }
        Log.e("xyh", "定位方式：" + location.getProvider());
        Log.e("xyh", "纬度：" + location.getLatitude());
        Log.e("xyh", "经度：" + location.getLongitude());
        Log.e("xyh", "海拔：" + location.getAltitude());
        Log.e("xyh", "时间：" + location.getTime());
        Log.e("xyh", "国家：" + LocationUtils.getCountryName(mContext, location.getLatitude(), location.getLongitude()));
        Log.e("xyh", "获取地理位置：" + LocationUtils.getAddress(mContext, location.getLatitude(), location.getLongitude()));
        Log.e("xyh", "所在地：" + LocationUtils.getLocality(mContext, location.getLatitude(), location.getLongitude()));
        Log.e("xyh", "所在街道：" + LocationUtils.getStreet(mContext, location.getLatitude(), location.getLongitude()));
        // Country, city and feature name are joined with no separator, so parts "A", "B" and "C"
        // give "ABC", and a null part appears as the text "null".
        String address = LocationUtils.getCountryName(mContext, location.getLatitude(), location.getLongitude())+
                LocationUtils.getCity(mContext, location.getLatitude(), location.getLongitude())
                +LocationUtils.getFeature(mContext, location.getLatitude(), location.getLongitude());
        getView().getAddress(address);
        dismissDialog();
    }

    public void aMapLocation() {
        if (getView() != null) {
            if (mDialog == null) {
                mDialog = DialogUtils.getLoad(mContext);
            }
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
            // Any previous client is stopped and destroyed first so an older client does not keep
            // reporting to the shared listener.
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            //初始化client
            mLocationClient = new AMapLocationClient(mContext);
            //设置定位监听
            mLocationClient.setLocationListener(mLocationListener);
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            //获取一次定位结果：
            mLocationOption.setOnceLocation(true);
            // Address data is needed because the listener copies country, province, city, district
            // and address into the entity.
            mLocationOption.setNeedAddress(true); //设置是否返回地址信息
            mLocationOption.setMockEnable(true); //设置是否允许模拟位置
            //设置单次定位请求超时时间
            mLocationOption.setHttpTimeOut(20000);
            mLocationOption.setLocationCacheEnable(true); //开启缓存机制
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        }
    }
}
