/*
 * Shows a full-screen popup, anchored at the bottom, that sends the user to an external map app
 * for navigation to a destination. Call setData before the user can click, because onClick passes
 * the stored destination and current coordinates straight to MapJumpUtils. showSelect hides the
 * llBaidu and llTengxu rows when MapJumpUtils reports them unavailable, switches to the app-choice
 * panel, then shows the window. A click on any option starts a jump and dismisses the popup. A tap
 * inside the content container is swallowed, and any other tap dismisses it.
 */
package com.renvaren.base.popup.map;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvatra.mvpframework.R;
import com.renvaren.base.popup.base.BasePopupWindow;
import com.renvaren.base.utils.map.MapJumpUtils;

public class MapJumpPopup extends BasePopupWindow implements View.OnClickListener {


    protected LinearLayout llBaidu;
    protected LinearLayout llGaode;
    protected LinearLayout llTengxu;

    private Activity activity;
    private View rootView;
    private Listener listener;
    /**
     * Destination and current-position coordinates are kept as strings and set only through
     * setData. They stay null until setData runs, and onClick forwards them unchanged.
     */
    private String endLat;
    private String endLng;
    private String endName;
    private String endAddress;
    private String myLat;
    private String myLng;
    protected LinearLayout LinearLayoutParent;
    protected LinearLayout llSelectApp;
    protected LinearLayout llSelectType0;
    protected LinearLayout llSelectType1;
    protected LinearLayout llSelectType2;
    protected LinearLayout llSelectType3;
    protected LinearLayout llSelectType4;
    protected LinearLayout llSelectType5;
    protected LinearLayout llSelectType;

    public interface Listener {
        void callBack();
    }

    public MapJumpPopup(Activity activity, Listener listener) {
        super();
        this.activity = activity;
        this.listener = listener;

        // The view is inflated with no parent, so the popup itself fixes the size below rather
        // than the layout root's own parameters.
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.msdy_popup_map_jump, null);
        initView(rootView);

        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Integer.MIN_VALUE as an ARGB colour is 0x80000000, a half-transparent black that dims
        // the screen behind the menu.
        this.setBackgroundDrawable(new ColorDrawable(Integer.MIN_VALUE));
        this.setAnimationStyle(R.style.MSDY_Anim_Bottom);
        this.setTouchable(true);
        // The window covers the whole screen, so outside touches are disabled and dismissal on an
        // empty-area tap comes from the root view's click listener instead.
        this.setOutsideTouchable(false);
        this.setFocusable(true);

    }

    private void initView(View view) {
        // Taps on the dimmed root area reach onClick's final else branch and dismiss the popup.
        view.setOnClickListener(this);
        llBaidu = (LinearLayout) view.findViewById(R.id.ll_baidu);
        llBaidu.setOnClickListener(this);
        llGaode = (LinearLayout) view.findViewById(R.id.ll_gaode);
        llGaode.setOnClickListener(this);
        llTengxu = (LinearLayout) view.findViewById(R.id.ll_tengxu);
        llTengxu.setOnClickListener(this);
        LinearLayoutParent = (LinearLayout) view.findViewById(R.id.LinearLayout_parent);
        // This container gets a listener only so that taps inside the content are caught by
        // onClick's empty branch and do not fall through to the dismissing root view.
        LinearLayoutParent.setOnClickListener(this);

        llSelectApp = (LinearLayout) view.findViewById(R.id.ll_select_app);
        llSelectType0 = (LinearLayout) view.findViewById(R.id.ll_select_type_0);
        llSelectType0.setOnClickListener(this);
        llSelectType1 = (LinearLayout) view.findViewById(R.id.ll_select_type_1);
        llSelectType1.setOnClickListener(this);
        llSelectType2 = (LinearLayout) view.findViewById(R.id.ll_select_type_2);
        llSelectType2.setOnClickListener(this);
        llSelectType3 = (LinearLayout) view.findViewById(R.id.ll_select_type_3);
        llSelectType3.setOnClickListener(this);
        llSelectType4 = (LinearLayout) view.findViewById(R.id.ll_select_type_4);
        llSelectType4.setOnClickListener(this);
        llSelectType5 = (LinearLayout) view.findViewById(R.id.ll_select_type_5);
        llSelectType5.setOnClickListener(this);
        // llSelectType has no listener of its own. It is the panel holding the select_type rows,
        // and showSelect toggles its visibility.
        llSelectType = (LinearLayout) view.findViewById(R.id.ll_select_type);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_baidu) {//百度地图
            MapJumpUtils.jumpBD(activity, endLat, endLng, endName, endAddress);
            dismiss();
        } else if (v.getId() == R.id.ll_gaode) {//高德地图
            // The llGaode row passes null as the mode argument, while the select_type rows pass
            // "0" to "5". MapJumpUtils decides what each value means.
            MapJumpUtils.jumpGDOrBrowser(activity, endLat, endLng, endAddress, null, myLat, myLng);
            dismiss();
        } else if (v.getId() == R.id.ll_tengxu) {//腾讯地图
            MapJumpUtils.jumpTX(activity, endLat, endLng, endName, endAddress);
            dismiss();
        } else if (v.getId() == R.id.LinearLayout_parent) {
            // 点击内容区域不关闭
        } else if (v.getId() == R.id.ll_select_type_0) {//高德地图
            MapJumpUtils.jumpGDOrBrowser(activity, endLat, endLng, endAddress, "0", myLat, myLng);
            dismiss();
        } else if (v.getId() == R.id.ll_select_type_1) {//高德地图
            MapJumpUtils.jumpGDOrBrowser(activity, endLat, endLng, endAddress, "1", myLat, myLng);
            dismiss();
        } else if (v.getId() == R.id.ll_select_type_2) {//高德地图
            MapJumpUtils.jumpGDOrBrowser(activity, endLat, endLng, endAddress, "2", myLat, myLng);
            dismiss();
        } else if (v.getId() == R.id.ll_select_type_3) {//高德地图
            MapJumpUtils.jumpGDOrBrowser(activity, endLat, endLng, endAddress, "3", myLat, myLng);
            dismiss();
        } else if (v.getId() == R.id.ll_select_type_4) {//高德地图
            MapJumpUtils.jumpGDOrBrowser(activity, endLat, endLng, endAddress, "4", myLat, myLng);
            dismiss();
        } else if (v.getId() == R.id.ll_select_type_5) {//高德地图
            MapJumpUtils.jumpGDOrBrowser(activity, endLat, endLng, endAddress, "5", myLat, myLng);
            dismiss();
        } else {
            // Reached by taps on the root view outside the content.
            dismiss();
        }
    }

    /**
     * Returns this so calls can be chained, for example new MapJumpPopup(a, l).setData(lat, lng,
     * name, addr, myLat, myLng).showSelect(anchor).
     */
    public MapJumpPopup setData(String endLat, String endLng, String endName, String endAddress, String myLat, String myLng) {
        this.endLat = endLat;
        this.endLng = endLng;
        this.endName = endName;
        this.endAddress = endAddress;
        this.myLat = myLat;
        this.myLng = myLng;
        return this;
    }

    public void showSelect(View parent) {
        // These rows are only ever set to GONE here and never set back to VISIBLE, so once hidden
        // they stay hidden for this popup instance.
        if (!MapJumpUtils.isAvailableBD(activity)) {
            llBaidu.setVisibility(View.GONE);
        }
        if (!MapJumpUtils.isAvailableTx(activity)) {
            llTengxu.setVisibility(View.GONE);
        }
        // showSelect always opens on the app-choice panel with the type panel hidden.
        llSelectType.setVisibility(View.GONE);
        llSelectApp.setVisibility(View.VISIBLE);
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
