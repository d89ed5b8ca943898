/*
 * Binds one friend row of the main list, filling avatar, title, formatted activity time and online
 * dot straight from the FriendEntity. The unread badge and last-message preview arrive later
 * through two chained lookups: ChatUtils finds the private conversation, and its latest message id
 * is then fetched from RongIMClient. Each callback is wrapped in a RunnablePack whose
 * checkTaskSignOb compares by identity against the row's current itemData. Clicking the row opens
 * the private chat.
 */
package com.ralmeren.ui.popup.main.holder.subTypeView;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.ralmeren.utils.rongIM.MessageUtils;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.MyTime;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YViewHolderSubTypeView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * 主列表的好友行（MyChatSubTypeHolder 类型2、FriendTwoHolder）
 * baseIndex == 1 表示刚刚冒泡/在线，显示在线点。点击打开私聊。
 */
public class FriendView extends YViewHolderSubTypeView<FriendEntity> implements View.OnClickListener {
    protected ImageView ivLogo;//头像
    protected View viewPointOnline;//在线
    protected TextView tvName;//名称
    protected TextView tvMsg;//最后一条消息
    protected TextView tvTime;//时间
    protected TextView tvMsgNum;//未读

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
        return R.layout.item_friend_two;
    }

    @Override
    public void onBindData(FriendEntity itemData) {
        UserInfoUtils.loadHead(ivLogo, itemData.getIcon());
        tvName.setText(getTitle());
        // 冒泡时间
        if (!TextUtils.isEmpty(itemData.getEventTime())) {
            tvTime.setText(MessageUtils.getFormatTime(MyTime.getDateToLong(itemData.getEventTime())));
        } else {
            tvTime.setText(null);
        }
        // INVISIBLE rather than GONE keeps the dot's space, so the layout does not shift between
        // rows; any baseIndex other than 1 hides the dot.
        viewPointOnline.setVisibility(itemData.getBaseIndex() == 1 ? View.VISIBLE : View.INVISIBLE);

        // 未读数和最后一条消息，行被复用时旧的结果丢弃
        tvMsg.setText(null);
        tvMsgNum.setVisibility(View.GONE);
        ChatUtils.getFriendConversation(itemData.getFriendUid(), new RunnablePack(itemData) {
            @Override
            public void work() {
                Conversation conversation = (Conversation) getData();
                // With no conversation the row keeps the empty preview and hidden badge that were
                // set just before the lookup.
                if (conversation == null) {
                    return;
                }
                if (conversation.getUnreadMessageCount() > 0) {
                    // Counts above 99 are capped, e.g. 150 shows "99+" and 7 shows "7"; a zero
                    // count leaves the badge hidden.
                    tvMsgNum.setText(conversation.getUnreadMessageCount() > 99 ? "99+" : conversation.getUnreadMessageCount() + "");
                    tvMsgNum.setVisibility(View.VISIBLE);
                }
                RongIMClient.getInstance().getMessage(conversation.getLatestMessageId(), new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        // The preview text is posted to the UI thread and checked again against
                        // the current item, because the row may have been rebound while the
                        // message was loading.
                        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack(itemData) {
                            @Override
                            public void work() {
                                tvMsg.setText(MessageUtils.getShowStr(message));
                            }

                            @Override
                            protected boolean checkTaskSignOb(Object ob) {
                                return ob == FriendView.this.itemData;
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
                return ob == FriendView.this.itemData;
            }
        });
    }

    private String getTitle() {
        // The same title is shown in the row and passed as the chat title, so both always match;
        // the remark is passed first and the nickname second.
        return YStringUtils.getReplaceNullStr(itemData.getFriendRemark(), itemData.getNickname());
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the root view open the chat; false is passed here, where the group row
        // passes true.
        if (view == rootView) {
            ChatUtils.start(ActivityUtils.asActivity(mContext), false, itemData.getFriendUid(), getTitle());
        }
    }
}
