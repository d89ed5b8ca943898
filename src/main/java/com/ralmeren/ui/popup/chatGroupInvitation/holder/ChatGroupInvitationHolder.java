/*
 * Row binder for the invitation list, built on item_group_invitation. Each row shows a friend's
 * avatar, a display name and a selection icon. Tapping the icon flips the selection flag stored on
 * the FriendEntity, redraws the row, and posts a refresh event so the popup page recounts its
 * title. The page reads the same flags when it counts or collects the ticked friends.
 */
package com.ralmeren.ui.popup.chatGroupInvitation.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

import org.greenrobot.eventbus.EventBus;

public class ChatGroupInvitationHolder  extends YViewHolderPack  {

    @Override
    protected YViewHolder create(View item, YRecyclerViewAdapter adapter) {
        return new ViewHolder(item, adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.item_group_invitation;
    }

    private class ViewHolder extends YViewHolder<FriendEntity> implements View.OnClickListener {

        protected ImageView ivHead;
        protected TextView tvName;
        protected TextView tvMsg;
        protected ImageView ivState;

        public ViewHolder(View item, YRecyclerViewAdapter adapter) {
            super(item, adapter);
        }

        @Override
        protected void initView(View item) {
            ivHead = item.findViewById(R.id.iv_head);
            tvName = item.findViewById(R.id.tv_name);
            tvMsg = item.findViewById(R.id.tv_msg);
            ivState = item.findViewById(R.id.iv_state);
            ivState.setOnClickListener(this);
        }

        @Override
        protected void onBindData(FriendEntity friendEntity) {
            UserInfoUtils.loadHead(ivHead, friendEntity.getIcon());
            // The friend remark is passed with the nickname as the value getReplaceNullStr uses in
            // its place.
            tvName.setText(YStringUtils.getReplaceNullStr(friendEntity.getFriendRemark(), friendEntity.getNickname()));
            // The icon is set on every bind from the entity's flag, so a recycled row never keeps
            // the previous friend's state.
            if (friendEntity.isBaseSelect()) {
                ivState.setImageResource(R.mipmap.choice_1);
            } else {
                ivState.setImageResource(R.mipmap.choice_no2);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_state) {
                // The flag lives on the shared data entity, so getSelectList and the next button
                // see the change without any other bookkeeping.
                itemData.changeSelect();
                notifyDataetChanged();
                // Posting this event keeps the popup title's selected count in step with each
                // toggle.
                MyEventEntity e = new MyEventEntity(AppMyEventType.CALL_Refresh_By_ChatGroupInvitation);
                EventBus.getDefault().post(e);
            }
        }
    }
}
