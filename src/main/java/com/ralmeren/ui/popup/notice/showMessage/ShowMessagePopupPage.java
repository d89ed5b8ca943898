/*
 * Shows a short in-app prompt for an incoming chat Message from the messaging client.
 * setDataAndShow keeps the message and branches on conversation type. Private messages go straight
 * to toCheckShow, group messages first fetch the group's notification status asynchronously, and
 * any other type is released unshown. toCheckShow shows the prompt only when MessageUtils returns
 * display text, then schedules a 2500 ms auto-dismiss and, in the foreground, plays a sound. OK or
 * a tap on the panel opens the conversation, cancel clears its unread status, and other taps or
 * vertical swipes only dismiss.
 */
package com.ralmeren.ui.popup.notice.showMessage;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.ralmeren.R;
import com.ralmeren.utils.MusicPlayUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.ralmeren.utils.rongIM.MessageUtils;
import com.renvaren.base.popup.base.BasePopupOnTouchListenerPack;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.listener.RunnablePack;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * 消息提示
 */
@YContentView(R.layout.popup_page_show_message)
public class ShowMessagePopupPage extends BasePopupPage<ShowMessagePresenter> implements ShowMessageView, View.OnClickListener {

    /**
     * 注入的控件
     */
    protected LinearLayout llRoot;
    protected TextView tvCancel;
    protected TextView tvOk;
    protected View viewHeadClose;
    protected ImageView ivLogo;
    protected TextView tvName;
    protected TextView tvMsg;
    protected LinearLayout llBts;

    /**
     * Read by onClick for the conversation type and target id. It is assigned before any branch in
     * setDataAndShow.
     */
    private Message message;


    /**
     * The message is kept for the buttons. Private messages show at once. Group messages show only
     * if the group is still set to notify. Any other conversation type is released without showing.
     */
    public void setDataAndShow(Message message) {
        this.message = message;
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {

            // The displayed name comes from user info attached to the message content. When none
            // is attached, the raw sender id is shown instead.
            UserInfo userInfo = message.getContent().getUserInfo();
            if (userInfo != null) {
                tvName.setText(userInfo.getName());
            } else {
                tvName.setText(message.getSenderUserId());
            }
            toCheckShow();
        } else if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            //群聊消息再次判断是否 拒收该群消息
            llBts.setVisibility(View.GONE);
            // The status arrives later through getData(). A null result or any status other than
            // NOTIFY leaves the prompt unshown, and the isShowing check below then releases it.
            ChatUtils.getConversationNotificationStatus(Conversation.ConversationType.GROUP, message.getTargetId(), new RunnablePack() {
                @Override
                public void work() {
                    // The cast assumes ChatUtils delivers a ConversationNotificationStatus
                    // whenever the data is non-null.
                    Object obj = getData();
                    if (obj != null) {
                        Conversation.ConversationNotificationStatus status = (Conversation.ConversationNotificationStatus) obj;
                        if (status == Conversation.ConversationNotificationStatus.NOTIFY) {
                            UserInfo userInfo = message.getContent().getUserInfo();
                            if (userInfo != null) {
                                tvName.setText(userInfo.getName());
                            } else {
                                tvName.setText(message.getSenderUserId());
                            }
                            toCheckShow();
                        }
                    }
                    // Not shown: leave EventBus (dismiss() of a page never shown does nothing).
                    if (!isShowing()) {
                        onDestroy();
                    }
                }
            });
        } else {
            onDestroy();
        }
    }

    /**
     * 显示消息
     */
    private void toCheckShow() {
        // An empty display string releases the never-shown prompt and returns before any timer
        // or sound is started.
        String showStr = MessageUtils.getShowStr(message);
        if (!TextUtils.isEmpty(showStr)) {
            tvMsg.setText(showStr);
            show();
        } else {
            onDestroy();
            return;
        }
        // Both branches schedule the same 2500 ms dismiss, guarded by isShowing so a prompt the
        // user already closed is left alone. Only the foreground branch also plays the
        // received-message sound.
        if (ActivityLifecycleCallbacksUtils.getInstance().isRunInBackground()) {
            //后台收到消息，不播放声音  只短暂显示
            AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                @Override
                public void work() {
                    if (ShowMessagePopupPage.this.isShowing()) {
                        ShowMessagePopupPage.this.dismiss();
                    }
                }
            }, 2500);
        } else {
            AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                @Override
                public void work() {
                    if (ShowMessagePopupPage.this.isShowing()) {
                        ShowMessagePopupPage.this.dismiss();
                    }
                }
            }, 2500);
            MusicPlayUtils.onReceivedMessage(mContext);
        }

    }

    public ShowMessagePopupPage(Activity context) {
        super(context);

    }

    @Override
    protected ShowMessagePresenter createPresenter() {
        return new ShowMessagePresenter();
    }

    @Override
    protected void initView(View view) {
        viewHeadClose = view.findViewById(R.id.view_head_close);
        ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvOk = (TextView) view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        llRoot = (LinearLayout) view.findViewById(R.id.ll_root);
        llRoot.setOnClickListener(this);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        llBts = (LinearLayout) view.findViewById(R.id.ll_bts);
        view.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);
        setAnimationStyle(R.style.MSDY_Anim_Fade);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // The boolean tells ChatUtils whether to open a group chat. For example, a GROUP
            // message passes true and a PRIVATE one passes false.
            ChatUtils.start(mContext, message.getConversationType() == Conversation.ConversationType.GROUP, message.getTargetId(), "");
            dismiss();
        } else if (v.getId() == R.id.tv_cancel) {
            // Asks the client to clear the conversation's unread status, then dismisses without
            // waiting. Both callbacks are empty, so the result is ignored.
            RongIMClient.getInstance().clearMessagesUnreadStatus(message.getConversationType(), message.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
            dismiss();
        } else if (v.getId() == R.id.ll_root) {
            // A tap on the panel itself behaves like OK and opens the conversation before
            // dismissing.
            ChatUtils.start(mContext, message.getConversationType() == Conversation.ConversationType.GROUP, message.getTargetId(), "");
            dismiss();

        } else {
            dismiss();
        }

    }

    @Override
    protected void initOnTouchListener(View view) {
        setTouchInterceptor(this);
        // Uses the same 30 dp thresholds as the invite prompt. A swipe down or up dismisses
        // without opening the chat or clearing its unread status.
        basePopupOnTouchListenerPack = new BasePopupOnTouchListenerPack(mContext, view, (int) YScreenUtils.dip2px(mContext, 30), (int) YScreenUtils.dip2px(mContext, 30)) {
            @Override
            public void onMoveDown() {
                super.onMoveDown();
                ShowMessagePopupPage.this.dismiss();
            }

            @Override
            public void onMoveUp() {
                super.onMoveUp();
                ShowMessagePopupPage.this.dismiss();
            }
        };
    }
}
