/*
 * A list section that shows the logged-in user's friend requests and lets each pending one be
 * ignored or accepted. onRefreshLoadData fetches the request list for the user's uid, stores it in
 * the bound item and redraws the row. onBindData then inflates one child row per request. Ignoring
 * or accepting calls the server and reloads the whole list, so statuses shown come from the
 * server's reply. An optional RunnablePack passed to the constructor receives each fetched list.
 */
package com.ralmeren.ui.popup.friendMain.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPackMyCheck;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.FriendReqEntity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

import java.util.List;

//验证消息
public class FriendMain1Holder extends YViewHolderPack {

    /**
     * Run with the fetched list after every successful load, even when that list is not stored
     * because it is stale. It is null when the no-argument constructor is used.
     */
    private RunnablePack runnablePack;

    public FriendMain1Holder() {

    }

    public FriendMain1Holder(RunnablePack runnablePack) {
        this.runnablePack = runnablePack;
    }

    @Override
    public int getLayout() {
        return R.layout.item_friend_main_items;
    }

    @Override
    protected YViewHolder create(View itemView, YRecyclerViewAdapter adapter) {
        return new ViewHolder(itemView, adapter);
    }

    private class ViewHolder extends YViewHolder<BaseItemData> implements View.OnClickListener {
        protected LinearLayout ll_my_root;
        protected TextView tv_title;
        protected ImageView ivRefresh;
        protected LinearLayout llItems;

        public ViewHolder(View itemView, YRecyclerViewAdapter adapter) {
            super(itemView, adapter);
        }

        /**
         * The title icon and text are fixed once here, not on each bind; the refresh icon triggers
         * a reload.
         */
        @Override
        protected void initView(View itemView) {
            ll_my_root = itemView.findViewById(R.id.ll_my_root);
            tv_title = itemView.findViewById(R.id.tv_title);
            llItems = itemView.findViewById(R.id.ll_items);
            ivRefresh = itemView.findViewById(R.id.iv_refresh);
            ivRefresh.setOnClickListener(this);

            tv_title.setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.jg1, 0, 0, 0);
            tv_title.setText("加好友申请");
        }

        @Override
        public void onRefreshLoadData() {
            // Keeps the item that was bound when the request started. If itemData has been
            // replaced by the time the reply arrives, the reply is not stored, so it cannot land
            // on another row.
            BaseItemData temp = itemData;
            BaseApi.request(
                    BaseApi.createApi_1(Api.class).getFriendReqList(UserInfoUtils.getUserInfo().getUid()),
                    new ObserverPackMyCheck<CommonJEntity<List<FriendReqEntity>>>(FriendMain1Holder.this.mContext) {
                        @Override
                        public void onMyNext(CommonJEntity<List<FriendReqEntity>> entity) {
                            if (temp == itemData) {
                                itemData.setBaseData(entity.getData());
                                // The row is redrawn 100 ms later on the UI thread at the holder's
                                // current adapter position, which rebinds it with the stored list.
                                AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                                    @Override
                                    public void work() {
                                        adapter.notifyItemChanged(getAdapterPosition());
                                    }
                                }, 100);
                            }
                            if (runnablePack != null) {
                                runnablePack.run(entity.getData());
                            }
                        }

                        @Override
                        public void onMyError(Throwable e) {
                            // A failed load only shows a toast; the list already shown stays in
                            // place.
                            YToastUtils.showError(e);
                        }
                    }
            );
        }

        @Override
        protected void onBindData(BaseItemData data) {
            // Earlier child rows are cleared first, because the holder is bound again after every
            // refresh and would otherwise stack duplicate rows.
            llItems.removeAllViews();
            List<FriendReqEntity> baseData = (List<FriendReqEntity>) data.getBaseData();
            if (!EmptyUtils.isEmpty(baseData)) {
                for (FriendReqEntity itemData : baseData) {
                    View inflate = LayoutInflater.from(FriendMain1Holder.this.mContext)
                            .inflate(R.layout.item_main_friend_item, llItems, false);
                    ImageView ivLogo = inflate.findViewById(R.id.iv_logo);
                    TextView tvName = inflate.findViewById(R.id.tv_name);
                    TextView tvMsg = inflate.findViewById(R.id.tv_msg);
                    TextView tvCancel = inflate.findViewById(R.id.tv_cancel);
                    RelativeLayout rlJoin = inflate.findViewById(R.id.rl_join);
                    TextView tvJoin = inflate.findViewById(R.id.tv_join);
                    tvJoin.setBackgroundResource(R.drawable.bg_bt_add_3);

                    // Each request is set as the tag on both buttons, so onClick can tell which
                    // request was tapped.
                    tvCancel.setTag(itemData);
                    tvJoin.setTag(itemData);
                    tvCancel.setOnClickListener(this);
                    tvJoin.setOnClickListener(this);

                    //绑定数据
                    UserInfoUtils.loadHead(ivLogo, itemData.getIcon());
                    tvName.setText(YStringUtils.getReplaceNullStr(itemData.getNickname(), itemData.getFriendUid()));
                    // A count of 0 or 1 shows only the name. A count of 3 shows the name, two
                    // tabs, then 3 and the mutual-friend text.
                    if (itemData.getCount() <= 1) {
                        tvMsg.setText(itemData.getName());
                    } else {
                        tvMsg.setText(itemData.getName() + "\t\t" + itemData.getCount() + "个共同好友");
                    }

                    // Status 1 hides the ignore button and restyles join as already added. Status
                    // 2 hides the join block and relabels ignore. Any other status keeps both
                    // buttons with their default look.
                    if (itemData.getStatus()==1) {
                        tvCancel.setVisibility(View.GONE);
                        tvJoin.setBackgroundResource(R.drawable.bg_bt_add_4);
                        tvJoin.setText("已添加");
                    } else
                    if (itemData.getStatus()==2) {
                        rlJoin.setVisibility(View.GONE);
                        tvCancel.setText("已忽略");
                    }
                    //添加
                    llItems.addView(inflate);
                }
            }

            //没有申请时隐藏整块
            ll_my_root.setVisibility(EmptyUtils.isEmpty(baseData) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_refresh) {
                onRefreshLoadData();
            } else
            if (v.getId() == R.id.tv_cancel) {
                // Both buttons act only when the request's status is 0, so taps on an added or
                // ignored request do nothing.
                FriendReqEntity temp = (FriendReqEntity) v.getTag();
                if (temp.getStatus()==0)
                cancel(temp.getId());
            } else
            if (v.getId() == R.id.tv_join) {
                FriendReqEntity temp = (FriendReqEntity) v.getTag();
                if (temp.getStatus()==0)
                    agree(temp.getId());
            }
        }

        /**
         * Ignores the request by id while a wait dialog shows, then reloads the list to pick up
         * the new status; a failure only shows a toast.
         */
        private void cancel(String id) {
            BaseApi.request(BaseApi.createApi_1(Api.class).ignoreFriendReq(id),
                    new ObserverPackMyCheck<CommonJEntity>(FriendMain1Holder.this.mContext) {
                        @Override
                        public void onMyNext(CommonJEntity entity) {
                            onRefreshLoadData();
                        }

                        @Override
                        public void onMyError(Throwable e) {
                            YToastUtils.showError(e);
                        }
                    }, DialogUtils.getWait(FriendMain1Holder.this.mContext));
        }

        /**
         * Accepts the request by id in the same way as cancel, reloading the list on success.
         */
        private void agree(String id) {
            BaseApi.request(BaseApi.createApi_1(Api.class).agreeFriendReq(id),
                    new ObserverPackMyCheck<CommonJEntity>(FriendMain1Holder.this.mContext) {
                        @Override
                        public void onMyNext(CommonJEntity entity) {
                            onRefreshLoadData();
                        }

                        @Override
                        public void onMyError(Throwable e) {
                            YToastUtils.showError(e);
                        }
                    }, DialogUtils.getWait(FriendMain1Holder.this.mContext));
        }
    }
}
