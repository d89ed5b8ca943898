/*
 * Binds one contact row in the invite list. It shows a name, a secondary line and an avatar, plus
 * an add button whose look depends on the entity's selection flag. Tapping add posts an event bus
 * event that InviteFriendActivity turns into a friend request. The presenter then sets the flag
 * and redraws the list, so the row switches to "requesting".
 */
package com.ralmeren.ui.login.inviteFriend.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.ralmeren.R;
import com.ralmeren.entity.PhoneFriendEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

import org.greenrobot.eventbus.EventBus;

public class InviteFriendHolder extends YViewHolderPack {

    @Override
    protected YViewHolder create(View itemView, YRecyclerViewAdapter adapter) {
        return new ViewHolder(itemView, adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.item_invite_friend;
    }

    private class ViewHolder extends YViewHolder<PhoneFriendEntity> implements View.OnClickListener {
        protected ImageView ivHead;
        protected TextView tvName;
        protected TextView tvName2;
        protected TextView tvAdd;

        public ViewHolder(View itemView, YRecyclerViewAdapter adapter) {
            super(itemView, adapter);
        }

        @Override
        protected void initView(View itemView) {
            ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvName2 = (TextView) itemView.findViewById(R.id.tv_name_2);
            tvAdd = (TextView) itemView.findViewById(R.id.tv_add);
            tvAdd.setOnClickListener(this);
        }

        @Override
        protected void onBindData(PhoneFriendEntity data) {
            // The selection flag is set by the presenter after a request succeeds, so a requested
            // contact shows the other background and the "requesting" label instead of "add".
            if (data.isBaseSelect()) {
                tvAdd.setBackgroundResource(R.drawable.bg_cardview_15dp_dddddd);
                tvAdd.setText("申请中");
            } else {
                tvAdd.setBackgroundResource(R.drawable.bg_cardview_15dp_ff5f00);
                tvAdd.setText("添加");
            }

            // The phone number is passed as the fallback argument for the nickname, and likewise
            // for the contact-book name below.
            tvName.setText(YStringUtils.getReplaceNullStr(data.getNickname(), data.getPhone()));
            // The mutual-friend count is appended only above one. A count of 3 gives the name, two
            // tabs, then "3 mutual friends".
            if (data.getCount() <= 1) {
                tvName2.setText(YStringUtils.getReplaceNullStr(data.getPhoneName(), data.getPhone()));
            } else {
                tvName2.setText(YStringUtils.getReplaceNullStr(data.getPhoneName(), data.getPhone()) + "\t\t" + data.getCount() + "个共同好友");
            }

            UserInfoUtils.loadHead(ivHead, data.getIcon());
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_add) {
                // Taps on rows already requested are ignored. Own-number rows are stopped here
                // with a toast, so they never reach the presenter from this path.
                if (!itemData.isBaseSelect()) {
                    if (UserInfoUtils.isMyPhone(itemData.getPhone())) {
                        YToastUtils.showError("不能添加自己");
                        return;
                    }

                    MyEventEntity eventEntity = new MyEventEntity(AppMyEventType.CALL_Add_Phone_Friend);
                    eventEntity.setData(itemData);
                    EventBus.getDefault().post(eventEntity);
                }
            }
        }
    }
}
