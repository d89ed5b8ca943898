package com.ralmeren.ui.popup.main.holder.subTypeView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeren.R;
import com.ralmeren.entity.FriendDetailsEntity;
import com.ralmeren.entity.MainListPackEntity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.ralmeren.utils.rongIM.MessageUtils;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YViewHolderSubTypeView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * 主列表的会话行（MyChatSubTypeHolder 类型3），拿到的是整个 MainListPackEntity，itemData.getItemData() 是 Conversation。
 * 对方资料从服务器取（备注/昵称、头像），显示最后一条消息、时间、未读、在线点；点击打开会话。
 */
public class ConversationView extends YViewHolderSubTypeView<MainListPackEntity> implements View.OnClickListener {
    protected ImageView ivLogo;//头像
    protected View viewPointOnline;//在线
    protected TextView tvName;//名称
    protected TextView tvMsg;//最后一条消息
    protected TextView tvTime;//时间
    protected TextView tvMsgNum;//未读

    private boolean online;
    private String title;

    /**
     * 每次绑定前由 MyChatSubTypeHolder 设置
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public void initView(View view) {
        ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
        viewPointOnline = view.findViewById(R.id.view_point_online);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvMsgNum = (TextView) view.findViewById(R.id.tv_msgNum);
    }

    @Override
    public int getLayout() {
        return R.layout.item_conversation;
    }

    @Override
    public void onBindData(MainListPackEntity itemData) {
        Conversation conversation = itemData.getItemData();
        viewPointOnline.setVisibility(online ? View.VISIBLE : View.INVISIBLE);
        tvTime.setText(MessageUtils.getFormatTime(itemData.getEventTime()));
        if (conversation.getUnreadMessageCount() > 0) {
            tvMsgNum.setText(conversation.getUnreadMessageCount() > 99 ? "99+" : conversation.getUnreadMessageCount() + "");
            tvMsgNum.setVisibility(View.VISIBLE);
        } else {
            tvMsgNum.setVisibility(View.GONE);
        }

        // 名称和头像，行被复用时旧的结果丢弃
        title = conversation.getTargetId();
        tvName.setText(null);
        UserInfoUtils.loadHead(ivLogo, null);
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            ChatUtils.getFriendUserDetails(conversation.getTargetId(), new RunnablePack(itemData) {
                @Override
                public void work() {
                    FriendDetailsEntity details = (FriendDetailsEntity) getData();
                    if (details != null) {
                        title = YStringUtils.getReplaceNullStr(details.getFriendRemark(), details.getNickname());
                        tvName.setText(title);
                        UserInfoUtils.loadHead(ivLogo, details.getIcon());
                    }
                }

                @Override
                protected boolean checkTaskSignOb(Object ob) {
                    return ob == ConversationView.this.itemData;
                }
            });
        }

        // 最后一条消息
        tvMsg.setText(null);
        RongIMClient.getInstance().getMessage(conversation.getLatestMessageId(), new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                AppThreadUtils.getInstance().runOnUiThread(new RunnablePack(itemData) {
                    @Override
                    public void work() {
                        tvMsg.setText(MessageUtils.getShowStr(message));
                    }

                    @Override
                    protected boolean checkTaskSignOb(Object ob) {
                        return ob == ConversationView.this.itemData;
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == rootView) {
            Conversation conversation = itemData.getItemData();
            ChatUtils.start(ActivityUtils.asActivity(mContext),
                    conversation.getConversationType() == Conversation.ConversationType.GROUP,
                    conversation.getTargetId(), title);
        }
    }
}
