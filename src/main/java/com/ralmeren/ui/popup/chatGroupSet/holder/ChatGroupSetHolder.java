/*
 * Supplies the row layout and view holder for the group member list in the settings popup. Each
 * row shows a member's avatar, loaded by UserInfoUtils.loadHead, and shows the member's remark as
 * the name. Its click handler opens a chat with that member unless the row belongs to the current
 * user.
 */
package com.ralmeren.ui.popup.chatGroupSet.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeren.R;
import com.ralmeren.entity.GroupUserInfoEntity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

public class ChatGroupSetHolder extends YViewHolderPack {
    @Override
    protected YViewHolder create(View rootView, YRecyclerViewAdapter adapter) {
        // The adapter calls create for each new row; the inner ViewHolder binds one
        // GroupUserInfoEntity.
        return new ViewHolder(rootView, adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.item_group_set;
    }

    private class ViewHolder extends com.renvaren.base.view.yRecyclerView.YViewHolder<GroupUserInfoEntity> implements View.OnClickListener {

        protected ImageView ivHead;
        protected TextView tvName;
        protected TextView tvMsg;
        protected ImageView ivState;

        public ViewHolder(View rootView, YRecyclerViewAdapter adapter) {
            super(rootView, adapter);
        }

        @Override
        public void onClick(View v) {
            // Skips the current user's own row, which UserInfoUtils.isMy matches by user id. For
            // any other member it starts a chat by user id and passes the remark along.
            if (!UserInfoUtils.isMy(itemData.getUserId())) {
                ChatUtils.start(ActivityUtils.asActivity(ChatGroupSetHolder.this.mContext),
                        false, itemData.getUserId(), itemData.getUserRemark());
            }
        }

        @Override
        protected void initView(View rootView) {
            ivHead = (ImageView) rootView.findViewById(R.id.iv_head);
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
            tvMsg = (TextView) rootView.findViewById(R.id.tv_msg);
            ivState = (ImageView) rootView.findViewById(R.id.iv_state);
        }

        @Override
        protected void onBindData(GroupUserInfoEntity itemData) {
            UserInfoUtils.loadHead(ivHead, itemData.getIcon());
            tvName.setText(itemData.getUserRemark());
        }
    }
}
