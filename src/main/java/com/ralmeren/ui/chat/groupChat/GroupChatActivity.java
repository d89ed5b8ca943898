/*
 * Shows one group conversation: the launch Uri's targetId selects the group, a
 * MyConversationFragment fills frameLayout, and a header shows the group name, a logo built from
 * member icons and a line naming the latest sender and time. initListener reads the Uri (finishing
 * when it is absent), commits the fragment and asks GroupChatPresenter for details and members,
 * which come back through setGroupDetails and setListGroupUser. initData fills the header line
 * from the latest message and runs again whenever the shared receive listener added in onCreate
 * fires. The audio mute state is captured in onCreate, changed by voice input only while it was
 * unmuted, and restored in onDestroy. A global layout listener shrinks frameLayout while the soft
 * keyboard is up and restores it afterwards.
 */
package com.ralmeren.ui.chat.groupChat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.GroupUserInfoEntity;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.main.room.AgoraVideoRoomUtils;
import com.ralmeren.ui.popup.chatGroupSet.ChatGroupSetPopupPage;
import com.ralmeren.utils.AnimationUtils;
import com.ralmeren.utils.ClickNumberUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.ralmeren.utils.rongIM.MessageUtils;
import com.ralmeren.utils.rongIM.MyConversationFragment;
import com.ralmeren.utils.rongIM.RongIMMessageListenerUtils;
import com.ralmeren.widget.GroupLogoView;
import com.renvaren.base.popup.base.BasePopupOnTouchListenerPack;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 群聊界面
 */
@YContentView(R.layout.activity_chat_group)
public class GroupChatActivity extends BaseActivity<GroupChatPresenter> implements GroupChatView,
        View.OnClickListener {
    protected ImageView ivLogo;
    protected TextView tvName;
    protected ImageView ivSet;
    protected TextView tvInfo;
    protected GroupLogoView groupLogoView;
    protected ImageView ivClose;
    protected View viewHeadClose;
    protected FrameLayout frameLayout;

    @Override
    protected GroupChatPresenter createPresenter() {
        return new GroupChatPresenter();
    }

    @Override
    protected void initView() {
        // The listener is only registered here; its body reads frameLayout during later layout
        // passes, after the assignment below has run.
        addOnSoftKeyBoardVisibleListener();
        viewHeadClose = findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);
        ivLogo = findViewById(R.id.iv_logo);
        ivLogo.setOnClickListener(this);
        tvName = findViewById(R.id.tv_name);
        tvName.setOnClickListener(this);
        ivSet = findViewById(R.id.iv_set);
        ivSet.setOnClickListener(this);
        tvInfo = findViewById(R.id.tv_info);
        tvInfo.setOnClickListener(this);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        frameLayout = findViewById(R.id.frameLayout);
        groupLogoView = findViewById(R.id.groupLogoView);
    }

    /**
     * Group id from the launch Uri; it keys the presenter calls, the conversation lookup in
     * initData, the click report and the delete-group event match.
     */
    public String targetId;

    @Override
    protected void initListener() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            targetId = uri.getQueryParameter("targetId");
            MyConversationFragment fragment = new MyConversationFragment();
            Uri imUri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName())
                    .appendQueryParameter("targetId", targetId).build();
            fragment.setUri(imUri);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, fragment);
            fragmentTransaction.commit();

            // getData carries a boolean for whether voice input is showing; it is forwarded to
            // setAudio only when muted was false at creation, so a muted user's audio is left
            // alone.
            fragment.setVoiceInputShowListener(new RunnablePack() {
                @Override
                public void work() {
                    if (!muted) {
                        boolean isShow = (boolean) getData();
                        AgoraVideoRoomUtils.getInstance().setAudio(isShow);
                    }
                }
            });

            // The title from the Uri is shown until setGroupDetails replaces it with the server
            // name; tvInfo stays blank until initData fills it.
            tvName.setText(uri.getQueryParameter("title"));
            tvInfo.setText("");

            mPresenter.getGroupDetails(targetId);
            mPresenter.listGroupUser(targetId);

            ivClose.setVisibility(View.VISIBLE);
            // Receives the clicks made on ivClose; the runnable gets an int count from getData and
            // sends it as a string with the user's uid and the group id, toasting only on failure.
            clickNumberUtils = new ClickNumberUtils(new RunnablePack() {
                @Override
                public void work() {
                    int number = (int) getData();
                    Api api = BaseApi.createApi_1(Api.class);
                    BaseApi.request(api.sendTouch2(UserInfoUtils.getUserInfo().getUid(),
                            targetId, number + ""), new ObserverPack<CommonJEntity>() {
                        @Override
                        public void onNext(CommonJEntity entity) {
                            super.onNext(entity);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            YToastUtils.showError(e);
                        }
                    });
                }
            });

            // Swipe helper on the whole decor view; dispatchTouchEvent feeds it every event, and a
            // downward move closes the screen.
            basePopupOnTouchListenerPack = new BasePopupOnTouchListenerPack(mContext,
                    getWindow().getDecorView()) {
                @Override
                protected boolean checkRecyclerView() {
                    return false;
                }

                @Override
                public void onMoveDown() {
                    super.onMoveDown();
                    GroupChatActivity.this.finish();
                }
            };
        } else {
            // With no Uri there is no group to show, so the activity closes and the touch helper
            // and click counter stay null.
            finish();
        }
    }

    private ClickNumberUtils clickNumberUtils;

    protected BasePopupOnTouchListenerPack basePopupOnTouchListenerPack;

    @Override
    protected void initData() {
        // Two async steps: find the group conversation, then fetch its latest message by id, then
        // post to tvInfo to touch the view on the UI thread. The sender comes from the message's
        // user info, then the cached user of the conversation's sender id, else the default
        // nickname. The shown time is the later of received and sent, e.g. received 1000 and sent
        // 1500 gives 1500.
        ChatUtils.getGroupConversation(targetId, new RunnablePack(mContext) {
            @Override
            public void work() {
                Conversation conversation = (Conversation) getData();
                if (conversation != null) {
                    int msgid = conversation.getLatestMessageId();
                    RongIMClient.getInstance().getMessage(msgid, new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            tvInfo.post(new RunnablePack(mContext) {
                                @Override
                                public void work() {
                                    UserInfo userInfo = message.getContent().getUserInfo();
                                    if (userInfo == null) {
                                        userInfo = RongUserInfoManager.getInstance().getUserInfo(conversation.getSenderUserId());
                                    }
                                    String userNick = "成员";
                                    if (userInfo != null) {
                                        String iconUrl = userInfo.getPortraitUri() + "";
                                        userNick = userInfo.getName();
                                    }
                                    long stime = Math.max(conversation.getReceivedTime(), conversation.getSentTime());
                                    tvInfo.setText(userNick + "·最后陪伴在" + MessageUtils.getFormatTime(stime));
                                }
                            });
                        }

                        // A failed lookup leaves tvInfo showing its previous text.
                        @Override
                        public void onError(RongIMClient.ErrorCode e) {

                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_head_close) {
            finish();
        } else if (v.getId() == R.id.iv_logo) {
        } else if (v.getId() == R.id.tv_name) {
        } else if (v.getId() == R.id.iv_set) {
            // Closing the settings popup reloads details and members, so name or membership
            // changes made there appear in the header.
            ChatGroupSetPopupPage page = new ChatGroupSetPopupPage(mContext);
            page.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mPresenter.getGroupDetails(targetId);
                    mPresenter.listGroupUser(targetId);
                }
            });
            page.setData(targetId).show();
        } else if (v.getId() == R.id.tv_info) {
        } else if (v.getId() == R.id.iv_close) {
            // Each tap is counted by clickNumberUtils, which decides when to report the count.
            clickNumberUtils.click();
            ivClose.startAnimation(AnimationUtils.getClickAnimation());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installed on every resume so this screen's handler is the active one when it returns to
        // the front; onDestroy sets it back to null.
        RongIM.getInstance().setConversationClickListener(new MyConversationClickListener());
    }

    /**
     * 点击监听
     */
    private class MyConversationClickListener implements RongIM.ConversationClickListener {

        /**
         * In a group, tapping another member's portrait opens a one-to-one chat with them; taps on
         * the current user's own portrait do nothing. Returning false leaves the event unconsumed
         * for the default handling.
         */
        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
            if (conversationType == Conversation.ConversationType.GROUP) {
                if (userInfo != null) {
                    YLog.e("群聊头像点击:" + userInfo.getUserId());
                    if (!UserInfoUtils.isMy(userInfo.getUserId())) {
                        ChatUtils.start(ActivityUtils.asActivity(mContext), false, userInfo.getUserId(), userInfo.getName());
                    }
                }
            }
            return false;
        }

        /**
         * The remaining callbacks do no work and also return false.
         */
        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
            return false;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String s, io.rong.imlib.model.Message message) {
            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
            return false;
        }
    }

    /**
     * Mute state read at creation; it gates voice-input audio changes and is written back in
     * onDestroy.
     */
    private boolean muted;
    private RongIMClient.OnReceiveMessageListener onReceiveMessageListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Widens the window to the full screen width and full height.
        getWindow().setLayout(YScreenUtils.getScreenWidth(mContext), WindowManager.LayoutParams.MATCH_PARENT);
        muted = AgoraVideoRoomUtils.getInstance().muted;

        // Any dispatched message, for this group or another, re-runs initData, so the header line
        // follows the newest message.
        onReceiveMessageListener = new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                YLog.i("分发消息:" + message);
                initData();
                return false;
            }
        };
        RongIMMessageListenerUtils.getInstance().addListener(onReceiveMessageListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so every close path, including swipe down and the head area,
        // uses the bottom slide animation.
        overridePendingTransition(R.anim.msdy_baseui_push_bottom_in, R.anim.msdy_baseui_push_bottom_out);
    }

    @Override
    protected void onDestroy() {
        // Restores the audio state, posts CALL_Finish_By_FinishChat, then removes the receive
        // listener so a destroyed screen no longer refreshes, and clears the global click
        // listener.
        super.onDestroy();
        YLog.e("聊天销毁" + muted);
        AgoraVideoRoomUtils.getInstance().setAudio(muted);
        MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Finish_By_FinishChat);
        EventBus.getDefault().post(myEventEntity);

        RongIMMessageListenerUtils.getInstance().removeListener(onReceiveMessageListener);
        RongIM.getInstance().setConversationClickListener(null);
    }

    @Override
    protected void onEventBus(MyEventEntity myEventEntity) {
        super.onEventBus(myEventEntity);
        int type = myEventEntity.getType();
        // Only a delete-group event whose message equals this targetId closes the screen; events
        // for other groups are ignored.
        if (type == AppMyEventType.CALL_Finish_By_Del_Group) {
            if (TextUtils.equals(myEventEntity.getMsg(), targetId)) {
                callFinish();
            }
        }
    }

    @Override
    public void setGroupDetails(OnlineRoomEnity enity) {
        // A null entity keeps the title taken from the Uri.
        if (enity != null) {
            tvName.setText(enity.getName());
        }
    }

    @Override
    public void setListGroupUser(List<GroupUserInfoEntity> list) {
        // Icons are collected in the order the server returns members and handed to groupLogoView
        // to compose the logo.
        List<String> iconList = new ArrayList<>();
        if (!EmptyUtils.isEmpty(list)) {
            for (GroupUserInfoEntity entity : list) {
                iconList.add(entity.getIcon());
            }
        } else {
            //若列表为空，则展示自身头像
            iconList.add(UserInfoUtils.getUserInfo().getUserHead());
        }
        groupLogoView.setList(iconList);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper sees each event before normal dispatch, which still happens, so chat touches
        // keep working during a swipe.
        if (basePopupOnTouchListenerPack != null) {
            basePopupOnTouchListenerPack.onTouch(null, event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 监听软键盘 展示隐藏
     */
    public int keyboardHeight = 0;
    /**
     * Height of frameLayout measured at the first layout pass, before any keyboard; it is the full
     * size restored when the keyboard hides.
     */
    public int chatHeight = 0;

    public void addOnSoftKeyBoardVisibleListener() {
        // Once a keyboard height is known the listener already exists, so a second call does not
        // add another.
        if (keyboardHeight > 0) {
            return;
        }
        final View decorView = getWindow().getDecorView();
        onGlobalLayoutListener = () -> {
            if (chatHeight == 0) {
                chatHeight = frameLayout.getHeight();
            }
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int screenHeight = decorView.getHeight();

            int visibleHeight = rect.bottom - rect.top;
            // The keyboard counts as shown when less than 80% of the decor height is visible, e.g.
            // visible 1200 of 2000 gives 0.6, so visible.
            boolean visible = ((double) visibleHeight / (double) screenHeight) < 0.8;

            // 状态栏高度
            int bottom = 0;
            // Reads the status bar height through reflection on the internal dimen resource; on
            // any exception bottom stays 0 and the keyboard height includes the status bar.
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int height = Integer.parseInt(field.get(obj).toString());
                bottom = getApplicationContext().getResources().getDimensionPixelSize(height);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Resizes only when the state changes. On hidden to shown, keyboardHeight = 2000 -
            // 1200 - 60 = 740 and the container becomes chatHeight - 740; on shown to hidden it
            // returns to chatHeight if it was changed.
            if (visible && visible != isVisiableForLast) {
                keyboardHeight = screenHeight - (rect.bottom - rect.top) - bottom;
                //有键盘弹出
                frameLayout.getLayoutParams().height = chatHeight - keyboardHeight;
                frameLayout.requestLayout();
            } else if (visible != isVisiableForLast && keyboardHeight > 0 &&
                    frameLayout.getLayoutParams().height != chatHeight) {
                //键盘收起
                frameLayout.getLayoutParams().height = chatHeight;
                frameLayout.requestLayout();
            }
            // Saving the state every pass stops repeated layouts with the keyboard still up from
            // shrinking the container again.
            isVisiableForLast = visible;
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Keyboard state seen at the previous layout pass.
     */
    boolean isVisiableForLast = false;
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;
}
