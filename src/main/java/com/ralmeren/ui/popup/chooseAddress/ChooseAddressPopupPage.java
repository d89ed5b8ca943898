/*
 * Popup letting the user pick an address in one of two ways. "city" asks the presenter for an
 * address kept by the server, while "location" uses the device position after a
 * location-permission check run by the host activity. A cached AMap fix from the map LocationUtils
 * singleton is used when present; otherwise the presenter starts a one-shot AMap request and
 * reports back. Either way a LocationEntity reaches getLocationAddress, which broadcasts it over
 * EventBus as event 300116 and closes the popup half a second later. Dismissing unregisters the
 * listener of the other LocationUtils class.
 */
package com.ralmeren.ui.popup.chooseAddress;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.XPermissionUtilOld;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.LocationEntity;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.map.LocationUtils;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.base.utils.os.SystemSettingUtils;

import org.greenrobot.eventbus.EventBus;

@YContentView(R.layout.popup_page_choose_address)
public class ChooseAddressPopupPage extends BasePopupPage<ChooseAddressPresenter> implements ChooseAddressView, View.OnClickListener, PopupWindow.OnDismissListener {


    private TextView mTvCancel;
    private TextView mTvCity;
    private TextView mTvLocation;


    public ChooseAddressPopupPage(Activity context) {
        super(context);
    }

    @Override
    protected ChooseAddressPresenter createPresenter() {
        return new ChooseAddressPresenter();
    }


    @Override
    protected void initView(View parent) {
        mTvCancel = parent.findViewById(R.id.tv_cancel);
        mTvCity = parent.findViewById(R.id.tv_city);
        mTvLocation = parent.findViewById(R.id.tv_location);
    }

    @Override
    protected void initListener() {
        mTvCancel.setOnClickListener(this);
        mTvCity.setOnClickListener(this);
        mTvLocation.setOnClickListener(this);
        setOnDismissListener(this);
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_city:
                mPresenter.getMaxLoginAddress();
                break;
            case R.id.tv_location:
                // The permission helper belongs to BaseActivity, so when the popup was built with
                // any other Activity this tap does nothing.
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).xPermissionUtil.checkRun(new XPermissionUtilOld.OnNext() {
                        @Override
                        public void onNext() {
                            boolean enabled = SystemSettingUtils.isLocationEnabled(mContext);
                            // With permission granted but the system location switch off, the user
                            // only sees a toast and the popup stays open.
                            if (enabled) {
                                AMapLocation aMapLocation = LocationUtils.getInstance().getaMapLocation();
                                // A cached fix skips the presenter entirely and is mapped into the
                                // entity field by field, with the district going to area.
                                if (aMapLocation!=null) {
                                    //国家
                                    String country = aMapLocation.getCountry();
                                    //省
                                    String province = aMapLocation.getProvince();
                                    //市
                                    String city = aMapLocation.getCity();
                                    //区
                                    String district = aMapLocation.getDistrict();
                                    LocationEntity entity = new LocationEntity();
                                    entity.setCountry(country);
                                    entity.setProvince(province);
                                    entity.setCity(city);
                                    entity.setArea(district);
                                    entity.setAddress(aMapLocation.getAddress());
                                    getLocationAddress(entity);
                                }else {
                                    // No cached fix yet: the presenter shows a load dialog and
                                    // asks AMap for a single fresh position.
                                    mPresenter.aMapLocation();
                                }
                            } else {
                                YToastUtils.showError("请打开GPS位置信息");
                            }
                        }

                        @Override
                        public void onCancel() {
                            YToastUtils.showError("请开启定位权限");
                        }
                    }, MyContext.permissions_location);
                }
                break;
            default:
        }
    }

    @Override
    public void onDismiss() {
        // This releases com.ralmeren.utils.LocationUtils, the helper the presenter's location()
        // registers with, not the map LocationUtils read in onClick.
        com.ralmeren.utils.LocationUtils.unregister();
    }

    @Override
    public void getAddress(String address) {
        // A plain address string is only logged; unlike getLocationAddress, nothing is posted, and
        // the popup just closes 500 ms later.
        YLog.E(address);
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 500);
    }

    @Override
    public void getLocationAddress(LocationEntity entity) {
        MyEventEntity myEventEntity=new MyEventEntity(300116);
        myEventEntity.setData(entity);
        // Receivers identify the result by the event code 300116 and read the LocationEntity from
        // its data; a null entity from the server is posted unchanged.
        EventBus.getDefault().post(myEventEntity);
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 500);
    }
}
