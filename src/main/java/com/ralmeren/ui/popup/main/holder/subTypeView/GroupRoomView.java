/*
 * Binds one group row of the main list: member icons, group name and formatted activity time come
 * straight from the GroupRoomEnity. The unread badge and last-message preview arrive through two
 * chained lookups: ChatUtils finds the group conversation by the group id, and its latest message
 * id is then fetched from RongIMClient. Both callbacks are wrapped in RunnablePack objects whose
 * checkTaskSignOb compares by identity against the row's current itemData. Clicking opens the
 * group chat.
 */
package com.ralmeren.ui.popup.main.holder.subTypeView;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralmeren.R;
import com.ralmeren.entity.GroupRoomEnity;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.ralmeren.utils.rongIM.MessageUtils;
import com.ralmeren.widget.GroupLogoView;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.MyTime;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YViewHolderSubTypeView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * 主列表的常聊群行（MyChatSubTypeHolder 类型1）：成员头像、群名、最后一条消息、未读，点击打开群聊
 */
public class GroupRoomView extends YViewHolderSubTypeView<GroupRoomEnity> implements View.OnClickListener {
    protected GroupLogoView groupLogoView;//成员头像
    protected TextView tvName;//群名
    protected TextView tvMsg;//最后一条消息
    protected TextView tvTime;//时间
    protected TextView tvMsgNum;//未读

    @Override
    public void initView(View view) {
        groupLogoView = (GroupLogoView) view.findViewById(R.id.groupLogoView);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvMsgNum = (TextView) view.findViewById(R.id.tv_msgNum);
    }

    @Override
    public int getLayout() {
        return R.layout.item_group_room;
    }

    @Override
    public void onBindData(GroupRoomEnity itemData) {
        groupLogoView.setList(itemData.getIcons());
        tvName.setText(itemData.getName());
        // A null or empty event time clears the text, so a reused row never shows the previous
        // group's time.
        if (!TextUtils.isEmpty(itemData.getEventTime())) {
            tvTime.setText(MessageUtils.getFormatTime(MyTime.getDateToLong(itemData.getEventTime())));
        } else {
            tvTime.setText(null);
        }

        // 未读数和最后一条消息，行被复用时旧的结果丢弃
        tvMsg.setText(null);
        tvMsgNum.setVisibility(View.GONE);
        // The conversation is looked up by the group's id, the same id later passed to
        // ChatUtils.start.
        ChatUtils.getGroupConversation(itemData.getId(), new RunnablePack(itemData) {
            @Override
            public void work() {
                Conversation conversation = (Conversation) getData();
                // No conversation leaves the preview empty and the badge hidden, as they were
                // reset just above.
                if (conversation == null) {
                    return;
                }
                if (conversation.getUnreadMessageCount() > 0) {
                    // Capped display, e.g. 250 unread shows "99+" and 3 shows "3"; zero keeps the
                    // badge hidden.
                    tvMsgNum.setText(conversation.getUnreadMessageCount() > 99 ? "99+" : conversation.getUnreadMessageCount() + "");
                    tvMsgNum.setVisibility(View.VISIBLE);
                }
                RongIMClient.getInstance().getMessage(conversation.getLatestMessageId(), new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        // The text update is posted to the UI thread and checked again against the
                        // current item, since the row may have been rebound during the fetch.
                        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack(itemData) {
                            @Override
                            public void work() {
                                tvMsg.setText(MessageUtils.getShowStr(message));
                            }

                            @Override
                            protected boolean checkTaskSignOb(Object ob) {
                                return ob == GroupRoomView.this.itemData;
                            }
                        });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
            }

            @Override
            protected boolean checkTaskSignOb(Object ob) {
                return ob == GroupRoomView.this.itemData;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == rootView) {
            // true is passed here where the friend row passes false, together with the group id
            // and the group name as title.
            ChatUtils.start(ActivityUtils.asActivity(mContext), true, itemData.getId(), itemData.getName());
        }
    }
}
