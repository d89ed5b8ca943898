package com.ralmeren.ui.popup.main.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.utils.PermissionUtils;
import com.elvatra.mvpframework.utils.XPermissionUtilOld;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.utils.ContactUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.utils.storage.SharedPreferencesUtils;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

/**
 * Top list row with two prompts: ll1 asks for contacts permission and ll2 points to notification
 * settings. Each prompt can be dismissed per user id.
 */
public class TopPermissionHolder extends YViewHolderPack {
    @Override
    protected YViewHolder create(View rootView, YRecyclerViewAdapter adapter) {
        return new TopPermissionHolder.ViewHolder(rootView, adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.item_top_permission;
    }

    private class ViewHolder extends YViewHolder<BaseItemData> implements View.OnClickListener {
        protected ImageView iv1;
        protected View view1;
        protected RelativeLayout ll1;

        protected ImageView iv2;
        protected View view2;
        protected RelativeLayout ll2;

        public ViewHolder(View rootView, YRecyclerViewAdapter adapter) {
            super(rootView, adapter);
        }

        /**
         * Nothing is loaded here. Visibility is recomputed from preferences and system state on
         * every bind.
         */
        @Override
        public void onRefreshLoadData() {

        }

        @Override
        protected void initView(View rootView) {
            iv1 = (ImageView) rootView.findViewById(R.id.iv_1);
            view1 = rootView.findViewById(R.id.view_1);
            view1.setOnClickListener(this);
            ll1 = (RelativeLayout) rootView.findViewById(R.id.ll_1);
            ll1.setOnClickListener(this);

            iv2 = (ImageView) rootView.findViewById(R.id.iv_2);
            view2 = rootView.findViewById(R.id.view_2);
            view2.setOnClickListener(this);
            ll2 = (RelativeLayout) rootView.findViewById(R.id.ll_2);
            ll2.setOnClickListener(this);

            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
        }

        @Override
        protected void onBindData(BaseItemData itemData) {
            BaseItemData[] strings = (BaseItemData[]) itemData.getBaseData();
            // Without data, a two-element placeholder array is stored on the item. Nothing else in
            // this holder reads it.
            if (strings == null) {
                itemData.setBaseData(new BaseItemData[]{new BaseItemData(), new BaseItemData()});
            }

            SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getSharedPreferencesUtils(mContext, TopPermissionHolder.class.getName());
            // A dismissed prompt stays hidden even while the contacts permission is still missing.
            if (sharedPreferencesUtils.readB("phone_" + UserInfoUtils.getUserInfo().getUid())) {
                ll1.setVisibility(View.GONE);
            } else {
                if (!PermissionUtils.hasSelfPermissions(mContext, MyContext.permissions_contacts)) {
                    ll1.setVisibility(View.VISIBLE);
                } else {
                    ll1.setVisibility(View.GONE);
                }
            }

            if (sharedPreferencesUtils.readB("notice_" + UserInfoUtils.getUserInfo().getUid())) {
                ll2.setVisibility(View.GONE);
            } else {
                // Shown only while JPush reports 0, meaning notifications are off, and the user
                // has not dismissed it.
                if (JPushInterface.isNotificationEnabled(mContext) == 0) {
                    ll2.setVisibility(View.VISIBLE);
                } else {
                    ll2.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_1) {
                SharedPreferencesUtils.getSharedPreferencesUtils(mContext, TopPermissionHolder.class.getName())
                        .save("phone_" + UserInfoUtils.getUserInfo().getUid(), true);
                adapter.notifyItemChanged(getAdapterPosition());
            } else if (v.getId() == R.id.ll_1) {
                // The permission request runs only when hosted in a BaseActivity; otherwise
                // tapping ll1 does nothing.
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).xPermissionUtil.checkRun(new XPermissionUtilOld.OnNext() {
                        @Override
                        public void onNext() {
                            // After the grant, the address book is uploaded and its response is
                            // ignored. The rebind then hides ll1, because the permission is now
                            // held.
                            BaseApi.request(BaseApi.createApi_1(Api.class)
                                            .uploadAddressBook(UserInfoUtils.getUserInfo().getUid(), ContactUtils.getUploadJson()),
                                    new ObserverPack());

                            adapter.notifyItemChanged(getAdapterPosition());
                        }

                        @Override
                        public void onCancel() {
                            // After a cancel, the rebind re-checks the permission, so ll1 stays
                            // visible if it is still not granted.
                            adapter.notifyItemChanged(getAdapterPosition());
                        }
                    }, "android.permission.READ_CONTACTS");
                }
            } else if (v.getId() == R.id.view_2) {
                SharedPreferencesUtils.getSharedPreferencesUtils(mContext, TopPermissionHolder.class.getName())
                        .save("notice_" + UserInfoUtils.getUserInfo().getUid(), true);
                adapter.notifyItemChanged(getAdapterPosition());
            } else if (v.getId() == R.id.ll_2) {
                JPushInterface.goToAppNotificationSettings(mContext);
                // Hidden right away without saving a flag. The next bind re-checks the
                // notification state, so ll2 returns if notifications are still off.
                ll2.setVisibility(View.GONE);
            }
        }
    }
}
