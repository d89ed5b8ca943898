/*
 * Binds one friend row in the room invitation picker. The pack supplies the row layout and creates
 * the inner holder. The holder shows the avatar, the name and a selection mark, toggles the
 * selection on tap and posts an event so the rest of the screen can react. Each bind also starts
 * an asynchronous blacklist lookup for that friend, and the row is removed when the friend turns
 * out to be blacklisted.
 */
package com.ralmeren.ui.popup.roomInvitation.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;

public class RoomInvitationHolder extends YViewHolderPack {

    @Override
    public int getLayout() {
        return R.layout.item_group_invitation;
    }

    @Override
    protected YViewHolder create(View itemView, YRecyclerViewAdapter adapter) {
        return new ViewHolder(itemView, adapter);
    }

    private class ViewHolder extends YViewHolder<FriendEntity> implements View.OnClickListener {

        protected ImageView ivHead;
        protected TextView tvName;
        protected TextView tvMsg;
        protected ImageView ivState;

        public ViewHolder(View itemView, YRecyclerViewAdapter adapter) {
            super(itemView, adapter);
        }

        @Override
        public void onClick(View v) {
            // The selection state lives on the entity rather than on the view, and the adapter
            // refresh that follows redraws the mark from isBaseSelect.
            itemData.changeSelect();
            notifyDataetChanged();
            // The event is posted after the toggle and the refresh, so any listener that reads the
            // selection sees the new state.
            MyEventEntity event = new MyEventEntity(AppMyEventType.CALL_Refresh_By_ChatGroupInvitation);
            EventBus.getDefault().post(event);
        }

        @Override
        protected void initView(View view) {

            ivHead = (ImageView) view.findViewById(R.id.iv_head);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvMsg = (TextView) view.findViewById(R.id.tv_msg);
            ivState = (ImageView) view.findViewById(R.id.iv_state);

            view.setOnClickListener(this);
        }

        @Override
        protected void onBindData(FriendEntity data) {

            UserInfoUtils.loadHead(ivHead, data.getIcon());

            // The friend remark is passed first and the nickname second, as its replacement value.
            tvName.setText(YStringUtils.getReplaceNullStr(data.getFriendRemark(), data.getNickname()));

            // A selected friend gets choice_1 and any other friend gets choice_no2, so a recycled
            // row never keeps a stale mark.
            if (data.isBaseSelect()) {
                ivState.setImageResource(R.mipmap.choice_1);
            } else {
                ivState.setImageResource(R.mipmap.choice_no2);
            }

            // The lookup answers later, and by then this recycled holder may already show a
            // different friend.
            ChatUtils.getBlackState(data.getFriendUid(), new RunnablePack(data) {
                @Override
                protected boolean checkTaskSignOb(Object ob) {
                    // This is an identity check against the holder's current itemData. It holds
                    // only while the holder still shows the exact object that was handed to the
                    // pack at bind time.
                    return ob == ViewHolder.this.itemData;
                }

                @Override
                public void work() {
                    RongIMClient.BlacklistStatus status = (RongIMClient.BlacklistStatus) getData();
                    // Only IN_BLACK_LIST removes the row, and any other status leaves it shown.
                    if (status == RongIMClient.BlacklistStatus.IN_BLACK_LIST) {
                        ViewHolder.this.remove();
                    }
                }
            });
        }
    }
}
