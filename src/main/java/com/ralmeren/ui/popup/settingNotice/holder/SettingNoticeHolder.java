/*
 * Builds the list rows for a friend-settings screen: each row shows the friend's avatar, nickname,
 * an optional remark line and two toggle icons, one for the hide flag and one for the notify flag.
 * A tap on a toggle sends the friend uid and the current flag value to ChatUtils. The RunnablePack
 * callback then reads its data as a success flag. On success it flips the flag on the bound
 * FriendEntity, redraws the row, shows a toast and posts a CALL_Refresh_SettingNotice event; on
 * failure it only shows a network-error toast.
 */
package com.ralmeren.ui.popup.settingNotice.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

import org.greenrobot.eventbus.EventBus;

public class SettingNoticeHolder extends YViewHolderPack {
    @Override
    public int getLayout() {
        return R.layout.item_setting_notice_friend;
    }

    @Override
    protected YViewHolder create(View view, YRecyclerViewAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * Holds the row views; itemData is the FriendEntity this row is bound to, and both click
     * callbacks read and change it.
     */
    private class ViewHolder extends YViewHolder<FriendEntity> implements View.OnClickListener{
        protected ImageView ivLogo;
        protected TextView tvName;
        protected TextView tvMsg;
        protected ImageView ivState1;
        protected ImageView ivState2;

        public ViewHolder(View view, YRecyclerViewAdapter adapter) {
            super(view, adapter);
        }

        @Override
        protected void initView(View view) {
            ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvMsg = (TextView) view.findViewById(R.id.tv_msg);
            ivState1 = (ImageView) view.findViewById(R.id.iv_state1);
            ivState1.setOnClickListener(this);
            ivState2 = (ImageView) view.findViewById(R.id.iv_state2);
            ivState2.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.iv_state1){//隐藏对方
                // The flag sent is the value before the change; the local entity is flipped only
                // after the callback reports success.
                ChatUtils.changeFriendHide(SettingNoticeHolder.this.mContext, itemData.getFriendUid(), itemData.isSetHide(), new RunnablePack() {
                    @Override
                    public void work() {
                        // The callback's data is cast to boolean and used as the success result of
                        // the change.
                        if((boolean)getData()){
                            // The flag is flipped before the toast, so the toast and the redrawn
                            // icon show the new state.
                            itemData.changeSetHide();

                            notifyDataetChanged();
                            // The name is built by YStringUtils.getReplaceNullStrs from the
                            // remark, then the nickname, then the literal "对方".
                            YToastUtils.showInvisible(YStringUtils.getReplaceNullStrs(itemData.getFriendRemark(), itemData.getNickname() , "对方"), itemData.isSetHide());
                            MyEventEntity event = new MyEventEntity(AppMyEventType.CALL_Refresh_SettingNotice);
                            // Other listeners of this event type learn that a setting changed.
                            EventBus.getDefault().post(event);
                        }else {
                            YToastUtils.showNetErr();
                        }
                    }
                });
            }else if (v.getId() == R.id.iv_state2){//消息免打扰
                // Same flow as the hide toggle, applied to the notify flag through
                // setFriendNotificationStatus.
                ChatUtils.setFriendNotificationStatus(SettingNoticeHolder.this.mContext, itemData.getFriendUid(), itemData.isNotify(), new RunnablePack() {
                    @Override
                    public void work() {
                        if((boolean)getData()){
                            itemData.changeNotify();

                            notifyDataetChanged();
                            YToastUtils.showNotice(YStringUtils.getReplaceNullStrs(itemData.getFriendRemark(), itemData.getNickname() , "对方"), itemData.isNotify());
                            MyEventEntity event = new MyEventEntity(AppMyEventType.CALL_Refresh_SettingNotice);
                            EventBus.getDefault().post(event);
                        }else {
                            YToastUtils.showNetErr();
                        }
                    }
                });
            }
        }

        @Override
        protected void onBindData(FriendEntity data) {
            UserInfoUtils.loadHead(ivLogo, data.getIcon());
            tvName.setText(data.getNickname());
            // The remark line is hidden when the remark is empty or equals the nickname; for
            // example, nickname "Tom" with remark "Tom" shows no remark line.
            if(TextUtils.equals(data.getNickname(), data.getFriendRemark()) || TextUtils.isEmpty(data.getFriendRemark())){
                tvMsg.setVisibility(View.GONE);
            }else {
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setText("备注：" + data.getFriendRemark());
            }

            boolean setHide = data.isSetHide();
            // The open icon means the hide flag is true.
            ivState1.setImageResource(setHide ? R.mipmap.open : R.mipmap.close);

            boolean notify = data.isNotify();
            // The open icon means notify is true; the negated test gives the same mapping as the
            // hide icon above.
            ivState2.setImageResource(!notify ? R.mipmap.close : R.mipmap.open);
        }
    }
}
