/*
 * Shows a chat-room conversation in a window as wide as the screen. The launching URI supplies the
 * room id and title, a conversation fragment is placed in the frame, and the presenter's room
 * details fill the header name and the avatar grid. Each incoming message reruns initData, which
 * reads the conversation's latest message to show who was last active and when. The muted value is
 * read from the audio room helper on creation, checked whenever voice input toggles, and written
 * back in onDestroy, which also unregisters the message and click listeners added earlier.
 */
package com.ralmeren.ui.chat.roomChat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.ralmeren.entity.GroupUserInfoEntity;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.main.room.AgoraVideoRoomUtils;
import com.ralmeren.ui.popup.chatGroupSet.ChatGroupSetPopupPage;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.ralmeren.utils.rongIM.MessageUtils;
import com.ralmeren.utils.rongIM.MyConversationFragment;
import com.ralmeren.utils.rongIM.RongIMMessageListenerUtils;
import com.ralmeren.widget.GroupLogoView;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.listener.SimpleOnGestureListenerPack;
import com.renvaren.base.utils.log.YLog;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 房间 聊天室
 */
@YContentView(R.layout.activity_chat_room)
public class RoomChatActivity extends BaseActivity<RoomChatPresenter> implements RoomChatView, View.OnClickListener {
    protected View viewHeadClose;
    protected ImageView ivLogo;//logo
    protected TextView tvName;//标题
    protected ImageView ivSet;//设置
    protected TextView tvInfo;//信息
    protected ImageView ivClose;//关闭
    protected FrameLayout frameLayout;//聊天内容
    protected GroupLogoView groupLogoView;

    /**
     * Muted state of the audio room helper when this activity was created. While it is false,
     * voice input toggles the audio; on destroy it is written back to the helper.
     */
    private boolean muted;
    /**
     * Room id taken from the launching URI's targetId query parameter; stays null when the
     * activity was started without a data URI.
     */
    public String targetId;

    /**
     * Created only in initListener when a data URI is present, and fed every touch by
     * dispatchTouchEvent.
     */
    private GestureDetector gestureDetector;//手势

    @Override
    protected RoomChatPresenter createPresenter() {
        return new RoomChatPresenter();
    }

    @Override
    protected void initView() {
        viewHeadClose = findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);

        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        ivLogo.setOnClickListener(this);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setOnClickListener(this);
        ivSet = (ImageView) findViewById(R.id.iv_set);
        ivSet.setOnClickListener(this);

        tvInfo = (TextView) findViewById(R.id.tv_info);
        tvInfo.setOnClickListener(this);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

        groupLogoView = (GroupLogoView) findViewById(R.id.groupLogoView);
    }

    @Override
    protected void initListener() {
        // Without a data URI there is no room to show, so the else branch finishes the activity.
        Uri uri = getIntent().getData();
        if (uri != null) {
            targetId = uri.getQueryParameter("targetId");
            //添加聊天界面
            MyConversationFragment fragment = new MyConversationFragment();
            Uri uri2 = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation").appendPath(Conversation.ConversationType.CHATROOM.getName())
                    .appendQueryParameter("targetId", targetId).build();
            fragment.setUri(uri2);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, fragment);
            transaction.commit();
            // The fragment hands the new voice-input state to getData() as a boolean; it reaches
            // the audio helper only when audio was not muted at creation.
            fragment.setVoiceInputShowListener(new RunnablePack() {
                @Override
                public void work() {
                    if (!muted) {//之前没有通话 自动进入通话状态
                        boolean yes = (boolean) getData();
                        AgoraVideoRoomUtils.getInstance().setAudio(yes);
                    }
                }
            });

            // The title parameter is shown first; setGroupDetails later replaces it with the room
            // name or the member list.
            tvName.setText(uri.getQueryParameter("title"));
            // Cleared until initData finds the latest message and fills in the last-active line.
            tvInfo.setText("");

            // The response arrives asynchronously in setGroupDetails.
            mPresenter.getGroupDetails(targetId);

            // INVISIBLE rather than GONE, so the header keeps its layout while the settings and
            // exit buttons are hidden.
            ivSet.setVisibility(View.INVISIBLE);//房间聊天不能设置群公告等
            ivClose.setVisibility(View.INVISIBLE);//房间聊天不能退出

            // A rightward swipe anywhere in the window closes the chat.
            gestureDetector = new GestureDetector(mContext, new SimpleOnGestureListenerPack(mContext) {
                @Override
                public void onMoveRight() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void initData() {
        // Two asynchronous steps: look up the conversation, then fetch its latest message by id.
        // The text update is posted to tvInfo so it runs on the view's UI thread. If the
        // conversation is null or the message fetch fails, the current text stays.
        ChatUtils.getConversation(Conversation.ConversationType.CHATROOM, targetId, new RunnablePack(mContext) {
            @Override
            public void work() {
                Conversation conversation = (Conversation) getData();
                if (conversation != null) {
                    int messageId = conversation.getLatestMessageId();
                    RongIMClient.getInstance().getMessage(messageId, new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            tvInfo.post(new RunnablePack(mContext) {
                                @Override
                                public void work() {
                                    // Fallback label used when neither the message nor the cache
                                    // yields user info.
                                    String name = "成员";
                                    UserInfo userInfo = message.getContent().getUserInfo();
                                    if (userInfo == null) {
                                        // Falls back to the cached user info of the conversation's
                                        // sender when the message content carries none.
                                        userInfo = RongUserInfoManager.getInstance().getUserInfo(conversation.getSenderUserId());
                                    }

                                    if (userInfo != null) {
                                        String portraituri = "" + userInfo.getPortraitUri();
                                        name = userInfo.getName();
                                    }
                                    // Uses whichever time is later; for example, received 1000 and
                                    // sent 1500 gives 1500.
                                    long time = Math.max(conversation.getReceivedTime(), conversation.getSentTime());
                                    tvInfo.setText(name + "·最后陪伴在" + MessageUtils.getFormatTime(time));
                                }
                            });
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the header close area and the settings button do anything; the other branches are
        // empty.
        int vId = v.getId();
        if (vId == R.id.view_head_close) {
            finish();
        } else if (vId == R.id.iv_logo) {
        } else if (vId == R.id.tv_name) {
        } else if (vId == R.id.iv_set) {
            // The settings button is hidden in initListener, so this branch is reached only if it
            // is made visible again.
            ChatGroupSetPopupPage chatGroupSetPopupPage = new ChatGroupSetPopupPage(mContext);
            chatGroupSetPopupPage.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // After the popup closes, room details and members are fetched again, because
                    // the popup may have changed them.
                    mPresenter.getGroupDetails(targetId);
                    //刷新用户列表
                    mPresenter.listGroupUser(targetId);
                }
            });
            chatGroupSetPopupPage.setData(targetId).show();
        } else if (vId == R.id.tv_info) {
        } else if (vId == R.id.iv_close) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The click listener is set again on every resume and cleared in onDestroy.
        RongIM.getInstance().setConversationClickListener(new MyConversationClickListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window takes the full screen width and fills its parent's height.
        getWindow().setLayout(YScreenUtils.getScreenWidth(mContext), ViewGroup.LayoutParams.MATCH_PARENT);

        // Captured here, before any voice-input change, so onDestroy can restore it.
        muted = AgoraVideoRoomUtils.getInstance().muted;
        ///监听消息
        onReceiveMessageListener = new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                YLog.i("分发消息:" + message);
                // Each received message refreshes the last-active line; returning false leaves the
                // message free for other listeners.
                initData();//更新最后陪伴时间
                return false;
            }
        };
        // Paired with removeListener in onDestroy; without that, the listener would outlive the
        // activity.
        RongIMMessageListenerUtils.getInstance().addListener(onReceiveMessageListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including swipe and header close, so the window always slides
        // out at the bottom.
        overridePendingTransition(R.anim.msdy_baseui_push_bottom_in, R.anim.msdy_baseui_push_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YLog.e("聊天销毁" + muted);
        // Restores the audio state found at creation, undoing any voice-input toggles made during
        // the chat.
        AgoraVideoRoomUtils.getInstance().setAudio(muted);

        // Tells other subscribers that the chat was closed.
        MyEventEntity entity = new MyEventEntity(AppMyEventType.CALL_Finish_By_FinishChat);
        EventBus.getDefault().post(entity);

        RongIMMessageListenerUtils.getInstance().removeListener(onReceiveMessageListener);
        RongIM.getInstance().setConversationClickListener(null);
    }

    //监听消息
    private RongIMClient.OnReceiveMessageListener onReceiveMessageListener;

    @Override
    protected void onEventBus(MyEventEntity entity) {
        super.onEventBus(entity);
        // A group-deletion event whose message equals this room's id closes the chat; events for
        // other rooms are ignored.
        if (entity.getType() == AppMyEventType.CALL_Finish_By_Del_Group) {
            String msg = entity.getMsg();
            if (TextUtils.equals(msg, targetId)) {
                //关闭
                callFinish();
            }
        }
    }

    //点击
    private class MyConversationClickListener implements RongIM.ConversationClickListener {

        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
            // Handles only chat-room portrait clicks that carry user info, and opens a chat only
            // for users other than the current one. Every path returns false.
            if (conversationType == Conversation.ConversationType.CHATROOM && userInfo != null) {
                YLog.e("群聊头像点击:" + userInfo.getUserId());
                if (!UserInfoUtils.isMy(userInfo.getUserId())) {
                    // Starts a chat through ChatUtils.start with the tapped user's id and name.
                    ChatUtils.start(ActivityUtils.asActivity(mContext), false, userInfo.getUserId(), userInfo.getName());
                }
            }
            return false;
        }

        /**
         * The remaining callbacks do nothing and return false.
         */
        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, Message message) {
            return false;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String s, Message message) {
            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }
    }

    //设置房间信息
    @Override
    public void setGroupDetails(OnlineRoomEnity enity) {
        //设置 信息
        if (enity != null) {
            //设置群名
            tvName.setText(enity.getName());
            //头像列表
            List<String> logoList = new ArrayList<>();
            //获取群信息
            List<OnlineRoomEnity.RoomUsers> roomUsers = enity.getRoomUsers();
            // With members, the names are joined with newlines and replace the room name just set;
            // for example, members A and B build "A\nB\n", trimmed to "A\nB". With no members, the
            // current user's head image is the only avatar.
            if (!EmptyUtils.isEmpty(roomUsers)) {
                StringBuilder stringBuffer = new StringBuilder();
                for (OnlineRoomEnity.RoomUsers roomUser : roomUsers) {
                    stringBuffer.append(roomUser.getUserRemark() + "\n");
                    logoList.add(roomUser.getUserIcon());
                }
                //姓名列表
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                tvName.setText(stringBuffer.toString());
            } else {
                logoList.add(UserInfoUtils.getUserInfo().getUserHead());
            }

            groupLogoView.setList(logoList);
        }
    }

    @Override
    public void setListGroupUser(List<GroupUserInfoEntity> data) {
        //头像列表
        List<String> logoList = new ArrayList<>();
        // A null or empty list falls back to the current user's head image, so the grid never gets
        // an empty list.
        if (!EmptyUtils.isEmpty(data)) {
            for (GroupUserInfoEntity entity : data) {
                logoList.add(entity.getIcon());
            }
        } else {
            logoList.add(UserInfoUtils.getUserInfo().getUserHead());
        }
        groupLogoView.setList(logoList);
    }

    //收集触摸 手势
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first, then normal dispatch continues so child views still
        // receive the touch.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
