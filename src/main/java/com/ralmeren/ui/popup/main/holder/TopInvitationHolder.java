package com.ralmeren.ui.popup.main.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.http.ObserverPackMyCheck;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.entity.SharedEntity;
import com.ralmeren.ui.popup.roomInvitation.popup.SharedInvitationPopup;
import com.ralmeren.utils.SomeUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.IntentUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.base.utils.storage.SharedPreferencesUtils;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;
import com.renvaren.loginSharePay.ShareUtils;

import java.util.List;

/**
 * Top list row with two invite panels. ll1 is a dismissible invite prompt shown to users with 1–4
 * friends. ll2 is a share panel shown when the friend list is empty. The row loads the friend list
 * and the invite share text itself.
 */
public class TopInvitationHolder extends YViewHolderPack {
    /**
     * This field belongs to the outer pack, not to each ViewHolder. Once fetched, it is shared by
     * every row this pack creates, and it is never requested again.
     */
    private SharedEntity sharedEntity;

    @Override
    protected YViewHolder create(View rootView, YRecyclerViewAdapter adapter) {
        return new TopInvitationHolder.ViewHolder(rootView, adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.item_top_invitation;
    }

    private class ViewHolder extends YViewHolder<BaseItemData> implements View.OnClickListener {
        protected ImageView iv1;
        protected View view1;
        protected RelativeLayout ll1;
        protected LinearLayout ll2;
        protected LinearLayout llAdd;
        protected ImageView ivMessage;
        protected TextView tvMessage;
        protected ImageView ivQq;
        protected TextView tvQq;
        protected ImageView ivWxFriend;
        protected TextView tvWxFriend;

        public ViewHolder(View rootView, YRecyclerViewAdapter adapter) {
            super(rootView, adapter);
        }

        @Override
        public void onRefreshLoadData() {
            // Captures the item that started the request, because the holder may be rebound to
            // another item before the response arrives.
            final BaseItemData temp = itemData;
            BaseApi.request(BaseApi.createApi_1(Api.class).getFriendList(UserInfoUtils.getUserInfo().getUid(), null),
                    new ObserverPackMyCheck<CommonJEntity<List<FriendEntity>>>(mContext) {
                        @Override
                        public void onMyNext(CommonJEntity<List<FriendEntity>> entity) {
                            // The list is stored on the requesting item even if the holder has
                            // since moved on, so that item has its data when it is bound later.
                            temp.setBaseData(entity.getData());

                            // Only refresh when this holder still shows the same item; otherwise
                            // the notify would redraw an unrelated position.
                            if (temp != itemData) {
                                return;
                            }

                            // Posted to the UI thread with a 100 ms delay. The rebind then runs
                            // onBindData with the list just stored.
                            AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                                @Override
                                public void work() {
                                    adapter.notifyItemChanged(getAdapterPosition());
                                }
                            }, 100);
                        }

                        @Override
                        public void onMyError(Throwable e) {
                            YToastUtils.showError(e);
                        }
                    });

            // Fetched once per pack. Until the response sets sharedEntity, every share button
            // below shows an error toast instead of sharing.
            if (sharedEntity == null) {
                BaseApi.request(BaseApi.createApi_1(Api.class)
                        .inviteWord(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<CommonJEntity<SharedEntity>>() {
                    @Override
                    public void onNext(CommonJEntity<SharedEntity> entity) {
                        sharedEntity = entity.getData();
                        YLog.e("分享数据:" + sharedEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        YToastUtils.showError(e);
                    }
                });
            }
        }

        @Override
        protected void initView(View rootView) {
            iv1 = (ImageView) rootView.findViewById(R.id.iv_1);
            iv1.setOnClickListener(this);
            view1 = rootView.findViewById(R.id.view_1);
            view1.setOnClickListener(this);
            ll1 = (RelativeLayout) rootView.findViewById(R.id.ll_1);
            llAdd = (LinearLayout) rootView.findViewById(R.id.ll_add);
            llAdd.setOnClickListener(this);
            ivMessage = (ImageView) rootView.findViewById(R.id.iv_message);
            ivMessage.setOnClickListener(this);
            ivQq = (ImageView) rootView.findViewById(R.id.iv_qq);
            ivQq.setOnClickListener(this);
            ivWxFriend = (ImageView) rootView.findViewById(R.id.iv_wx_friend);
            ivWxFriend.setOnClickListener(this);
            tvMessage = (TextView) rootView.findViewById(R.id.tv_message);
            tvQq = (TextView) rootView.findViewById(R.id.tv_qq);
            tvWxFriend = (TextView) rootView.findViewById(R.id.tv_wx_friend);
            ll2 = (LinearLayout) rootView.findViewById(R.id.ll_2);

            // Both panels stay hidden until onBindData receives a loaded list.
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
        }

        @Override
        protected void onBindData(BaseItemData itemData) {
            final List<FriendEntity> rooms = (List<FriendEntity>) itemData.getBaseData();
            // A null list means the friend list has not loaded yet, so the current visibility is
            // left as it is.
            if (rooms == null) {
                return;
            }

            if (EmptyUtils.isEmpty(rooms)) {
                ll1.setVisibility(View.GONE);
                ll2.setVisibility(View.VISIBLE);
            } else {
                // With 1–4 friends the prompt shows unless this user dismissed it. With 5 or more
                // friends, both panels stay hidden.
                if (rooms.size() < 5) {
                    // The dismissal flag is keyed per user id in a preferences file named after
                    // this class. It is written as true by the view_1 click.
                    if (!SharedPreferencesUtils.getSharedPreferencesUtils(mContext, TopInvitationHolder.class.getName())
                            .readB("yq_" + UserInfoUtils.getUserInfo().getUid())) {
                        ll1.setVisibility(View.VISIBLE);
                        ll2.setVisibility(View.GONE);
                    } else {
                        ll1.setVisibility(View.GONE);
                        ll2.setVisibility(View.GONE);
                    }
                } else {
                    ll1.setVisibility(View.GONE);
                    ll2.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_1) {
                new SharedInvitationPopup(ActivityUtils.asActivity(mContext), null)
                        .setData("1", null).showSelect(null);
            } else if (v.getId() == R.id.view_1) {
                // Dismisses the invite prompt for this user permanently. The rebind then takes the
                // hidden branch in onBindData.
                SharedPreferencesUtils.getSharedPreferencesUtils(mContext, TopInvitationHolder.class.getName())
                        .save("yq_" + UserInfoUtils.getUserInfo().getUid(), true);
                adapter.notifyItemChanged(getAdapterPosition());
            } else if (v.getId() == R.id.ll_add) {
                if (sharedEntity != null) {
                    ShareUtils.shareToWeChat(ActivityUtils.asActivity(mContext), sharedEntity.getTitle(), sharedEntity.getContent(),
                            sharedEntity.getUrl(), MyContext.logoPath);
                } else {
                    YToastUtils.showError("数据异常");
                }
            } else if (v.getId() == R.id.iv_message) {
                if (sharedEntity != null) {
                    // The SMS is sent only when the context is a BaseActivity; otherwise the click
                    // does nothing.
                    if (mContext instanceof BaseActivity) {
                        IntentUtils.sendSMS(ActivityUtils.asActivity(mContext), null, SomeUtils.buildSMSInviteContent(sharedEntity));
                    }
                } else {
                    YToastUtils.showError("数据异常");
                }
            } else if (v.getId() == R.id.iv_qq) {
                if (sharedEntity != null) {
                    ShareUtils.shareToQQ(ActivityUtils.asActivity(mContext), sharedEntity.getTitle(), sharedEntity.getContent(),
                            sharedEntity.getUrl(), MyContext.logoPath);
                } else {
                    YToastUtils.showError("数据异常");
                }
            } else if (v.getId() == R.id.iv_wx_friend) {
                if (sharedEntity != null) {
                    ShareUtils.shareToWeChatFriend(ActivityUtils.asActivity(mContext), sharedEntity.getTitle(), sharedEntity.getContent(),
                            sharedEntity.getUrl(), MyContext.logoPath);
                } else {
                    YToastUtils.showError("数据异常");
                }
            }
        }
    }
}
