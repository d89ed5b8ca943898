/*
 * Invite row holder for the add-friend list, built on the item_add_friend_menu layout. On refresh
 * it requests invite share content for the current user's uid and caches the resulting
 * SharedEntity. The four image buttons pass that content to the ShareUtils WeChat, WeChat-friend
 * and QQ calls, or build an SMS from it. Each button first checks the cache and shows an error
 * toast if it is still null, as it is before the request returns or after it fails.
 */
package com.ralmeren.ui.popup.addFriend.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.SharedEntity;
import com.ralmeren.utils.SomeUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.IntentUtils;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;
import com.renvaren.loginSharePay.ShareUtils;

/**
 * 邀请menu
 */
public class AddFriendMenuHolder extends YViewHolderPack {
    @Override
    protected YViewHolder create(View itemView, YRecyclerViewAdapter adapter) {
        // Called by the adapter to create the concrete holder for each inflated row.
        return new ViewHolder(itemView, adapter);
    }

    private class ViewHolder extends YViewHolder<BaseItemData> implements View.OnClickListener {
        protected TextView tvTitle;
        protected ImageView ivWx;
        protected ImageView ivMessage;
        protected ImageView ivQq;
        protected ImageView ivWxFriend;
        protected TextView tvWx;
        protected TextView tvMessage;
        protected TextView tvQq;
        protected TextView tvWxFriend;
        /**
         * Null until the inviteWord response arrives, and replaced by each later refresh.
         */
        private SharedEntity sharedEntity;
        public ViewHolder(View itemView, YRecyclerViewAdapter adapter) {
            super(itemView, adapter);
        }

        @Override
        public void onRefreshLoadData() {
            // Errors go through the ObserverPack default handling first and are then shown as an
            // error toast. On failure the cached entity is left unchanged.
            BaseApi.request(BaseApi.createApi_1(Api.class).inviteWord(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<CommonJEntity<SharedEntity>>() {
                @Override
                public void onNext(CommonJEntity<SharedEntity> value) {
                    sharedEntity = value.getData();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    YToastUtils.showError(e);
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_wx) {
                if (sharedEntity != null) {
                    // The holder's context is converted to an Activity for the share call, and
                    // MyContext.logoPath is passed as the image for each share.
                    ShareUtils.shareToWeChat(ActivityUtils.asActivity(mContext), sharedEntity.getTitle(),
                            sharedEntity.getContent(), sharedEntity.getUrl(), MyContext.logoPath);
                } else {
                    YToastUtils.showError("数据异常");
                }
            } else if (v.getId() == R.id.iv_message) {
                if (sharedEntity != null) {
                    // The SMS is opened only when the holder's context is a BaseActivity, with no
                    // recipient. Otherwise the tap does nothing, even with data loaded.
                    if (mContext instanceof BaseActivity) {
                        IntentUtils.sendSMS(mContext, null, SomeUtils.buildSMSInviteContent(sharedEntity));
                    }
                } else {
                    YToastUtils.showError("数据异常");
                }
            } else if (v.getId() == R.id.iv_qq) {
                if (sharedEntity != null) {
                    ShareUtils.shareToQQ(ActivityUtils.asActivity(mContext), sharedEntity.getTitle(),
                            sharedEntity.getContent(), sharedEntity.getUrl(), MyContext.logoPath);
                } else {
                    YToastUtils.showError("数据异常");
                }
            } else if (v.getId() == R.id.iv_wx_friend) {
                if (sharedEntity != null) {
                    ShareUtils.shareToWeChatFriend(ActivityUtils.asActivity(mContext), sharedEntity.getTitle(),
                            sharedEntity.getContent(), sharedEntity.getUrl(), MyContext.logoPath);
                } else {
                    YToastUtils.showError("数据异常");
                }
            }
        }


        @Override
        protected void initView(View itemView) {
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            // Only the four image buttons get click listeners. The title and the four labels are
            // just looked up.
            ivWx = (ImageView) itemView.findViewById(R.id.iv_wx);
            ivWx.setOnClickListener(this);
            ivMessage = (ImageView) itemView.findViewById(R.id.iv_message);
            ivMessage.setOnClickListener(this);
            ivQq = (ImageView) itemView.findViewById(R.id.iv_qq);
            ivQq.setOnClickListener(this);
            ivWxFriend = (ImageView) itemView.findViewById(R.id.iv_wx_friend);
            ivWxFriend.setOnClickListener(this);
            tvWx = (TextView) itemView.findViewById(R.id.tv_wx);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_message);
            tvQq = (TextView) itemView.findViewById(R.id.tv_qq);
            tvWxFriend = (TextView) itemView.findViewById(R.id.tv_wx_friend);
        }

        @Override
        protected void onBindData(BaseItemData data) {

        }
    }

    @Override
    public int getLayout() {
        return R.layout.item_add_friend_menu;
    }

}
