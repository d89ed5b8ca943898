/*
 * Popup with two friend-notice switches and a list of friends. The switch images come from cached
 * user info, where only the string "1" means on. A tap hands the change to SettingNoticePresenter,
 * which saves it on the server and then calls refersh. Each reload fetches the friend list,
 * replaces the list contents and redraws the switches when the request completes. Reloads are
 * triggered by a delayed post on resume, by incoming RongIM messages while the page is showing,
 * and by refersh; a CALL_Refresh_SettingNotice event redraws only the switches.
 */
package com.ralmeren.ui.popup.settingNotice;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.popup.settingNotice.holder.SettingNoticeHolder;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.RongIMMessageListenerUtils;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import io.rong.imlib.model.Message;

import java.util.List;

@YContentView(R.layout.popup_page_setting_notice)
public class SettingNoticePopupPage extends BasePopupPage<SettingNoticePresenter> implements SettingNoticeView, View.OnClickListener {

    protected View viewHeadClose;
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected YRecyclerView yRecyclerView;
    protected ImageView ivSet1;
    protected ImageView ivSet2;

    boolean isOpen1;
    boolean isOpen2;

    public SettingNoticePopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected SettingNoticePresenter createPresenter() {
        return new SettingNoticePresenter();
    }

    @Override
    protected void initView(View view) {
        viewHeadClose = view.findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);

        ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        tvTitle = view.findViewById(R.id.tv_title);

        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        ivSet1 = view.findViewById(R.id.iv_set_1);
        ivSet1.setOnClickListener(this);

        ivSet2 = view.findViewById(R.id.iv_set_2);
        ivSet2.setOnClickListener(this);

        yRecyclerView = view.findViewById(R.id.yRecyclerView);
    }

    @Override
    protected void initListener() {
        // The holder must be bound before loadData fills the adapter's section 0 with FriendEntity
        // rows.
        yRecyclerView.getAdapter().bindHolder(new SettingNoticeHolder());
        yRecyclerView.getAdapter().setShowDefault(false);
    }

    @Override
    protected void initData() {
        UserInfoEntity info = UserInfoUtils.getUserInfo();

        String sendOther = info.getSendOther();
        String acceptOther = info.getAcceptOther();

        // TextUtils.equals accepts null, so a missing value shows as off. Only the exact string
        // "1" shows as on; for example, "0" or "true" both show the close image.
        boolean sendOpen = TextUtils.equals("1", sendOther);
        boolean acceptOpen = TextUtils.equals("1", acceptOther);

        ivSet1.setImageResource(sendOpen ? R.mipmap.open : R.mipmap.close);
        ivSet2.setImageResource(acceptOpen ? R.mipmap.open : R.mipmap.close);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_head_close) {
            dismiss();
        } else if (view.getId() == R.id.iv_close) {
            dismiss();
        } else if (view.getId() == R.id.iv_back) {
            dismiss();
        } else if (view.getId() == R.id.iv_set_1) {
            // The tap is ignored while the list's SmartRefreshLayout is in the Refreshing state.
            if (yRecyclerView.getSmartRefreshLayout().getState() == RefreshState.Refreshing) return;
            // true selects the send setting (iv_set_1) and false the accept setting (iv_set_2),
            // matching the presenter's isState1 branch.
            mPresenter.userSetChange(true, isOpen1, isOpen2);
        } else if (view.getId() == R.id.iv_set_2) {
            if (yRecyclerView.getSmartRefreshLayout().getState() == RefreshState.Refreshing) return;
            mPresenter.userSetChange(false, isOpen1, isOpen2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The load is posted to the UI thread with a delay argument of 500 instead of being run
        // directly.
        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
            @Override
            public void work() {
                loadData();
            }
        }, 500);

    }

    private void loadData() {
        BaseApi.request(BaseApi.createApi_1(Api.class).getFriendList(UserInfoUtils.getUserInfo().getUid(), null), new ObserverPack<CommonJEntity<List<FriendEntity>>>() {

            @Override
            public void onNext(CommonJEntity<List<FriendEntity>> body) {
                List<FriendEntity> list = body.getData();

                // Section 0 is cleared before it is filled, so a null or empty response leaves the
                // list empty instead of keeping the old rows.
                List data = yRecyclerView.getAdapter().getData(0);
                data.clear();
                if (!EmptyUtils.isEmpty(list)) {
                    data.addAll(list);
                }
                yRecyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                YToastUtils.showError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // The switches are redrawn after the reload, so they reflect the user info the
                // presenter saved before it called refersh.
                initData();
            }

        });
    }

    /**
     * Called by SettingNoticePresenter after a switch change has been saved.
     */
    @Override
    public void refersh() {
        loadData();
    }

    @Override
    protected void onEventBus(MyEventEntity eventEntity) {
        // This event only redraws the switches from cached user info; the friend list is not
        // reloaded.
        if (eventEntity.getType() == AppMyEventType.CALL_Refresh_SettingNotice) {
            initData();
        }
    }

    /**
     * Kept in a field so that onDestroy removes the same instance that was added on show.
     */
    private RongIMMessageListenerUtils.RefreshListener refreshListener;

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        refreshListener = new RongIMMessageListenerUtils.RefreshListenerPack() {

            // One runnable is shared by all messages, so every message posts the same object.
            // isShowing is checked when the runnable runs, not when the message arrives.
            private RunnablePack runnablePack = new RunnablePack() {
                @Override
                public void work() {
                    if (!isShowing()) return;

                    loadData();
                }
            };

            @Override
            public void onRefresh(Message message) {

                // Each incoming message schedules a reload with a delay argument of 1000.
                AppThreadUtils.getInstance().runOnUiThread(runnablePack, 1000);
            }
        };

        // Registered once the page shows and removed in onDestroy. Keep the two matched, or the
        // singleton keeps this page reachable after it is destroyed.
        addOnShowListener(basePopupWindow -> {
            if (isShowing()) {
                RongIMMessageListenerUtils.getInstance().addListener(refreshListener);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RongIMMessageListenerUtils.getInstance().removeListener(refreshListener);
    }
}
