/*
 * Screen for adjusting face-filter and beauty settings while in a video room: a local camera
 * preview, five filter buttons, a beauty on/off switch and a two-page pager driven by a horizontal
 * tab strip. Each filter or switch change is written into the shared FuLiveParamEntity from
 * FuLiveParamUtils and saved at once, so there is no confirm step. startActivity gates entry and
 * sets MainVideoUtils' fuliveSet flag, which onDestroy clears. The tab strip moves the pager
 * through a TabHolder callback.
 */
package com.ralmeren.ui.fuliveSet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.utils.XToastUtil;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.ralmeren.ui.fuliveSet.holder.TabHolder;
import com.ralmeren.ui.fuliveSet.tab.tab1.Tab1Tab;
import com.ralmeren.ui.fuliveSet.tab.tab2.Tab2Tab;
import com.ralmeren.ui.main.room.AgoraVideoRoomUtils;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.video.FuLiveParamEntity;
import com.ralmeren.utils.video.FuLiveParamUtils;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.tab.base.BaseTab;
import com.renvaren.base.tab.base.ViewPagerAdapter;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.MyViewPager;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;

import java.util.ArrayList;
import java.util.List;

@YContentView(R.layout.activity_fulive_set)
public class FuliveSetActivity extends BaseActivity<FuliveSetPresenter> implements FuliveSetView, View.OnClickListener {
    protected ImageView ivBack;
    protected ImageView ivFace1;
    protected ImageView ivFace2;
    protected ImageView ivFace3;
    protected ImageView ivFace4;
    protected ImageView ivFace5;
    protected MyViewPager viewPager;
    protected Button btCancel;
    protected FrameLayout flVideoMy;
    protected YRecyclerView yRecyclerView;
    protected ImageView ivSetOpen;
    protected TextView tvSetOpen;
    protected ImageView ivSetClose;
    protected TextView tvSetClose;

    /**
     * Refuses to open the screen, with a toast, when the camera permission is missing on API 23+
     * or the local user has not joined the room. The permission request is asynchronous and the
     * method returns right away, so the user must tap again after granting. Only after both checks
     * pass is fuliveSet set to true and the activity launched.
     */
    public static void startActivity(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            int check = activity.checkSelfPermission(Manifest.permission.CAMERA);
            if (check != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 0x1e);
                XToastUtil.showToast("请开启摄像头权限");
                return;
            }
        }
        if (!AgoraVideoRoomUtils.getInstance().isJoinRoom()) {
            YToastUtils.showError("还未加入房间");
            return;
        }
        // Set here and reset in onDestroy, so the flag is true only while this screen exists after
        // a checked launch.
        MainVideoUtils.getInstance().setFuliveSet(true);
        activity.startActivity(new Intent(activity, FuliveSetActivity.class));
    }

    @Override
    protected FuliveSetPresenter createPresenter() {
        return new FuliveSetPresenter();
    }

    @Override
    protected void initView() {
        // changeTop and changeSwith use these view fields, so they must be bound before either
        // method runs.
        this.ivBack = (ImageView) findViewById(R.id.iv_back);
        this.ivBack.setOnClickListener(this);
        this.ivFace1 = (ImageView) findViewById(R.id.iv_face_1);
        this.ivFace1.setOnClickListener(this);
        this.ivFace2 = (ImageView) findViewById(R.id.iv_face_2);
        this.ivFace2.setOnClickListener(this);
        this.ivFace3 = (ImageView) findViewById(R.id.iv_face_3);
        this.ivFace3.setOnClickListener(this);
        this.ivFace4 = (ImageView) findViewById(R.id.iv_face_4);
        this.ivFace4.setOnClickListener(this);
        this.ivFace5 = (ImageView) findViewById(R.id.iv_face_5);
        this.ivFace5.setOnClickListener(this);
        this.viewPager = (MyViewPager) findViewById(R.id.viewPager);
        this.btCancel = (Button) findViewById(R.id.bt_cancel);
        this.btCancel.setOnClickListener(this);
        this.flVideoMy = (FrameLayout) findViewById(R.id.fl_video_my);
        this.yRecyclerView = (YRecyclerView) findViewById(R.id.yRecyclerView);
        this.ivSetOpen = (ImageView) findViewById(R.id.iv_set_open);
        this.ivSetOpen.setOnClickListener(this);
        this.tvSetOpen = (TextView) findViewById(R.id.tv_set_open);
        this.ivSetClose = (ImageView) findViewById(R.id.iv_set_close);
        this.ivSetClose.setOnClickListener(this);
        this.tvSetClose = (TextView) findViewById(R.id.tv_set_close);
    }

    @Override
    protected void initListener() {
        // The tapped item's base index is used directly as the pager position, so each tab's index
        // must match its page's position in mDataViews.
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        yRecyclerView.getRecyclerView().setLayoutManager(manager);
        yRecyclerView.getAdapter().bindHolder(new TabHolder(new RunnablePack() {
            @Override
            public void work() {
                BaseItemData data = (BaseItemData) getData();
                int index = data.getBaseIndex();
                viewPager.setCurrentItem(index, false);
            }
        }));
        {//美型
            // Tab 0 starts selected, matching the pager's default first page.
            BaseItemData data = new BaseItemData();
            data.setBaseSelect(true);
            data.setBaseName("美型");
            data.setBaseIndex(0);
            yRecyclerView.getAdapter().setData(0, data);
        }
        {//美肤
            BaseItemData data = new BaseItemData();
            data.setBaseSelect(false);
            data.setBaseName("美肤");
            data.setBaseIndex(1);
            yRecyclerView.getAdapter().addData(0, data);
        }
        yRecyclerView.getAdapter().notifyDataSetChanged();

        viewPager.setScanScroll(false);
        this.mDataViews = new ArrayList<>();
        baseTabs = new ArrayList<>();
        int count = 2;
        // Page i comes from baseTabs[i]: 0 is Tab1Tab and 1 is Tab2Tab, matching the tab indices 0
        // and 1 set above.
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                baseTabs.add(i, new Tab1Tab(mContext));
            } else if (i == 1) {
                baseTabs.add(i, new Tab2Tab(mContext));
            } else {
                continue;
            }
            View view = baseTabs.get(i).getView();
            if (view != null) {
                mDataViews.add(i, view);
            }
        }
        mAdapter = new ViewPagerAdapter(this.mDataViews);
        viewPager.setAdapter(mAdapter);
        // With the offscreen limit equal to the tab count, both pages stay alive and are not
        // rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(baseTabs.size());

        // Restores the filter highlight by name prefix: a stored bailiang3 starts with bailiang
        // and selects button 1, while origin or any unknown name selects button 5. Because
        // changeTop also writes and saves, the stored name is normalised, so bailiang3 is saved
        // back as bailiang1 and an unknown name as origin.
        FuLiveParamEntity fuLiveParamEntity = FuLiveParamUtils.getInstance().getFuLiveParamEntity();
        String filter_name = fuLiveParamEntity.getFilter_name();
        if (TextUtils.equals("origin", filter_name)) {
            changeTop(5);
        } else if (filter_name.startsWith("bailiang")) {
            changeTop(1);
        } else if (filter_name.startsWith("xiaoqingxin")) {
            changeTop(2);
        } else if (filter_name.startsWith("fennen")) {
            changeTop(3);
        } else if (filter_name.startsWith("nuansediao")) {
            changeTop(4);
        } else {
            changeTop(5);
        }
        // The stored filter stays selected (no second changeTop(5) resetting it to "origin").

        changeSwith(fuLiveParamEntity.getIs_beauty_on() == 1);
    }

    /**
     * Pager pages in tab order, their adapter, and the tab objects that own them; all are filled
     * once in initListener.
     */
    private List<View> mDataViews = null;
    private ViewPagerAdapter mAdapter;
    private List<BaseTab> baseTabs = null;

    @Override
    protected void initData() {
        // Renders this user's local camera into flVideoMy using the video id held by
        // MainVideoUtils.
        AgoraVideoRoomUtils.getInstance().setupLocalVideo(flVideoMy, MainVideoUtils.getInstance().myVideoId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainVideoUtils.getInstance().setFuliveSet(false);
    }

    /**
     * Back and cancel both just finish, since every setting was already saved when it was changed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.iv_face_1) {
            changeTop(1);
        } else if (v.getId() == R.id.iv_face_2) {
            changeTop(2);
        } else if (v.getId() == R.id.iv_face_3) {
            changeTop(3);
        } else if (v.getId() == R.id.iv_face_4) {
            changeTop(4);
        } else if (v.getId() == R.id.iv_face_5) {
            changeTop(5);
        } else if (v.getId() == R.id.bt_cancel) {
            finish();
        } else if (v.getId() == R.id.iv_set_open) {
            changeSwith(true);
        } else if (v.getId() == R.id.iv_set_close) {
            changeSwith(false);
        }
    }

    /**
     * Makes button select (1 to 5) the only highlighted filter, stores that button's fixed filter
     * name and saves the whole entity. A value outside 1 to 5 clears every highlight but still
     * saves the entity with its name unchanged.
     */
    private void changeTop(int select) {
        this.ivFace1.setBackground(null);
        this.ivFace2.setBackground(null);
        this.ivFace3.setBackground(null);
        this.ivFace4.setBackground(null);
        this.ivFace5.setBackground(null);
        FuLiveParamEntity fuLiveParamEntity = FuLiveParamUtils.getInstance().getFuLiveParamEntity();
        switch (select) {
            case 1:
                this.ivFace1.setBackgroundResource(R.drawable.bg_bt_fulive_set_select);
                fuLiveParamEntity.setFilter_name("bailiang1");
                break;
            case 2:
                this.ivFace2.setBackgroundResource(R.drawable.bg_bt_fulive_set_select);
                fuLiveParamEntity.setFilter_name("xiaoqingxin6");
                break;
            case 3:
                this.ivFace3.setBackgroundResource(R.drawable.bg_bt_fulive_set_select);
                fuLiveParamEntity.setFilter_name("fennen1");
                break;
            case 4:
                this.ivFace4.setBackgroundResource(R.drawable.bg_bt_fulive_set_select);
                fuLiveParamEntity.setFilter_name("nuansediao1");
                break;
            case 5:
                this.ivFace5.setBackgroundResource(R.drawable.bg_bt_fulive_set_select);
                fuLiveParamEntity.setFilter_name("origin");
                break;
        }
        FuLiveParamUtils.getInstance().save(fuLiveParamEntity);
    }

    /**
     * Highlights the chosen side of the on/off pair and gives only its label the accent colour,
     * resetting the other. It then stores 1 or 0 in is_beauty_on and saves the entity.
     */
    private void changeSwith(boolean select) {
        FuLiveParamEntity fuLiveParamEntity = FuLiveParamUtils.getInstance().getFuLiveParamEntity();
        this.ivSetOpen.setBackground(null);
        this.ivSetClose.setBackground(null);
        this.tvSetOpen.setTextColor(0xFF333333);
        this.tvSetClose.setTextColor(0xFF333333);
        if (select) {
            this.ivSetOpen.setBackgroundResource(R.drawable.bg_bt_fulive_set_select);
            fuLiveParamEntity.setIs_beauty_on(1);
            this.tvSetOpen.setTextColor(0xFFF54671);
        } else {
            this.ivSetClose.setBackgroundResource(R.drawable.bg_bt_fulive_set_select);
            fuLiveParamEntity.setIs_beauty_on(0);
            this.tvSetClose.setTextColor(0xFFF54671);
        }
        FuLiveParamUtils.getInstance().save(fuLiveParamEntity);
    }
}
