/*
 * Runs a one-to-one chat screen with the user whose id arrives as the "targetId" query parameter
 * of the launch Intent's data URI. initListener builds a Rong conversation URI for that id and
 * places MyConversationFragment in frameLayout. It then asks ChatFriendPresenter for the friend's
 * details, which come back through setUserInfo to fill the header and to choose between the
 * add-friend button and the touch button. Panel taps send an expression over the RTM channel or
 * start a whisper, and then call callFinish. The audio mute state read in onCreate is restored in
 * onDestroy, and a global-layout listener shrinks frameLayout by the measured keyboard height.
 */
package com.ralmeren.ui.chat.friendChat;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.elvatra.mvpframework.XAppConfig;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.elvatra.mvpframework.utils.YContentView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.FriendDetailsEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.chat.friendChat.popup.FriendMenuPopup;
import com.ralmeren.ui.main.chanel.RtmChanneManager;
import com.ralmeren.ui.main.expression.Expression;
import com.ralmeren.ui.main.expression.ExpressionCache;
import com.ralmeren.ui.main.expression.ExpressionManager;
import com.ralmeren.ui.main.expression.WhisperManager;
import com.ralmeren.ui.main.game.GameManager;
import com.ralmeren.ui.main.game.GameRoomApi;
import com.ralmeren.ui.main.game.model.LocalExpression;
import com.ralmeren.ui.main.room.AgoraVideoRoomUtils;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.utils.AnimationUtils;
import com.ralmeren.utils.ClickNumberUtils;
import com.ralmeren.utils.ConvertUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.MyConversationFragment;
import com.ralmeren.utils.rongIM.RongIMMessageListenerUtils;
import com.renvaren.base.popup.base.BasePopupOnTouchListenerPack;
import com.renvaren.base.ui.showImageDetails.ShowImageDetailsPopup;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.MyTime;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.glide.GlideUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundRelativeLayout;

import io.rong.imlib.model.Conversation;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 朋友聊天
 */
@YContentView(R.layout.activity_chat_friend)
public class ChatFriendActivity extends BaseActivity<ChatFriendPresenter> implements ChatFriendView, View.OnClickListener {

    protected View viewHeadClose;
    protected ImageView ivLogo;
    protected TextView tvName;
    protected ImageView ivSet;
    protected TextView tvInfo;
    protected ImageView ivClose;
    protected BasePopupOnTouchListenerPack basePopupOnTouchListenerPack;
    protected FrameLayout frameLayout;
    protected LinearLayout llAdd;
    protected LinearLayout layoutTip;
    /**
     * Stays null until the first setUserInfo call, so the avatar tap does nothing before the
     * details arrive.
     */
    private FriendDetailsEntity friendDetailsEntity;
    public String targetId;
    /**
     * Created only in initListener once a data URI is present; the touch button that uses it stays
     * hidden until the user is known to be a friend.
     */
    private ClickNumberUtils clickNumberUtils;

    private QMUIRoundRelativeLayout qrlWhisper;//悄悄话
    private QMUIRoundLinearLayout qrlExpression;//表情
    private RongIMMessageListenerUtils.RefreshListener refreshListener;



    @Override
    protected ChatFriendPresenter createPresenter() {
        return new ChatFriendPresenter();
    }

    @Override
    protected void initView() {
        // Registered before frameLayout and layoutTip are looked up below, but the listener reads
        // them only inside its layout callback, not now.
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

        llAdd = findViewById(R.id.ll_add);
        llAdd.setOnClickListener(this);

        // Caps the name at half the screen width minus 50dp, e.g. a 1080px screen at density 3
        // gives 540 - 150 = 390px.
        tvName.setMaxWidth((int) (YScreenUtils.getScreenWidth(mContext) / 2 - YScreenUtils.dip2px(mContext, 50.0)));
        tvInfo.setMaxWidth(YScreenUtils.getScreenWidth(mContext) / 2);

        layoutTip = findViewById(R.id.layout_tip);

        qrlWhisper = findViewById(R.id.qrl_whisper);
        qrlWhisper.setOnClickListener(this);
        qrlExpression = findViewById(R.id.qrl_expression);
        List<LocalExpression> localExpressionList = ExpressionCache.getInstance().getLocalExpressionList();
        // With cached expressions, the panel's built-in children are replaced by one equal-weight
        // item per entry; otherwise the five fixed buttons keep their layout and are wired to
        // onClick.
        if (!localExpressionList.isEmpty()) {
            qrlExpression.removeAllViews();
            for (LocalExpression expression : localExpressionList) {
                View child = View.inflate(this, R.layout.item_chat_expression, null);
                ImageView iconImageView = child.findViewById(R.id.iv_icon);
                TextView nameTextView = child.findViewById(R.id.tv_name);
                GlideUtils.loadImage(iconImageView, expression.img2Path);
                nameTextView.setText(expression.name);
                qrlExpression.addView(child);
                // Read after addView: the child was inflated without a parent, so it has
                // LinearLayout params only once the panel has attached it.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                params.weight = 1;
                child.setOnClickListener(v -> {
                    if (GameManager.getInstance().hasGame()) {
                        return;
                    }
                    sendExpression(expression.id);
                    callFinish();
                });
            }
        } else {
            findViewById(R.id.qrl_fish).setOnClickListener(this);
            findViewById(R.id.qrl_egg).setOnClickListener(this);
            findViewById(R.id.qrl_zan).setOnClickListener(this);
            findViewById(R.id.qrl_kiss).setOnClickListener(this);
            findViewById(R.id.qrl_gou).setOnClickListener(this);
        }

        // Swipe-down helper on the decor view, fed from dispatchTouchEvent; reaching onMoveDown
        // closes the chat.
        basePopupOnTouchListenerPack = new BasePopupOnTouchListenerPack(this, getWindow().getDecorView()) {
            @Override
            public void onMoveDown() {
                super.onMoveDown();
                ChatFriendActivity.this.finish();
            }

            @Override
            protected boolean checkRecyclerView() {
                return false;
            }
        };
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        Uri uri = getIntent().getData();
        // Without a data URI there is no chat partner, so the else branch finishes at once.
        if (uri != null) {
            targetId = uri.getQueryParameter("targetId");
            MyConversationFragment conversationFragment = new MyConversationFragment();
            Uri processUri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                    .appendQueryParameter("targetId", targetId).build();
            conversationFragment.setUri(processUri);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, conversationFragment);
            transaction.commit();
            // getData carries the voice-input visibility flag; it is forwarded to setAudio only if
            // audio was not muted when the screen opened.
            conversationFragment.setVoiceInputShowListener(new RunnablePack() {
                @Override
                public void work() {
                    if (!muted) {
                        boolean show = (boolean) getData();
                        AgoraVideoRoomUtils.getInstance().setAudio(show);
                    }
                }
            });
            // Both friend actions stay hidden and the info line stays blank until setUserInfo
            // knows whether the target is a friend.
            ivClose.setVisibility(View.INVISIBLE);
            llAdd.setVisibility(View.INVISIBLE);
            tvInfo.setText("");
            mPresenter.getFriendUserDetails(targetId);
            // Fires with an int count in getData, which is sent as a string to sendTouch along
            // with the own uid and targetId; only errors are surfaced, as a toast.
            clickNumberUtils = new ClickNumberUtils(new RunnablePack() {
                @Override
                public void work() {
                    int num = (int) getData();
                    BaseApi.request(BaseApi.createApi_1(Api.class)
                            .sendTouch(UserInfoUtils.getUserInfo().getUid(), targetId, "" + num),
                            new ObserverPack<CommonJEntity>() {
                                @Override
                                public void onNext(CommonJEntity commonJEntity) {
                                    super.onNext(commonJEntity);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    YToastUtils.showError(e);
                                }
                            });
                }
            });
        } else {
            finish();
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_head_close) {
            finish();
        } else if (v.getId() == R.id.iv_logo) {
            if (friendDetailsEntity != null) {
                // Opens the avatar URL as a one-image viewer starting at index 0.
                new ShowImageDetailsPopup(mContext, null, new String[]{"" + friendDetailsEntity.getIcon()}, 0).showSelect(null);
            }
        } else if (v.getId() == R.id.tv_name) {

        } else if (v.getId() == R.id.iv_set) {
            new FriendMenuPopup(ActivityUtils.asActivity(mContext), new FriendMenuPopup.Listener() {
                @Override
                public void callBack() {
                    // Refetches the details after a menu action, so the header and buttons reflect
                    // any change.
                    mPresenter.getFriendUserDetails(targetId);
                }
            }).setData(targetId).showSelect(v);
        } else if (v.getId() == R.id.tv_info) {
        } else if (v.getId() == R.id.iv_close) {
            // Taps are routed through clickNumberUtils rather than posted one by one.
            clickNumberUtils.click();
            ivClose.startAnimation(AnimationUtils.getClickAnimation());
        } else if (v.getId() == R.id.ll_add) {
            add();
        } else if (v.getId() == R.id.qrl_whisper) {
            if (GameManager.getInstance().hasGame()) {
                return;
            }
            // joinListVideoId holds the other users only: 3 people need at least two entries.
            if (MainVideoUtils.getInstance().joinListVideoId.size() < 2) {
                YToastUtils.showError("3人以上才能发起悄悄话");
                return;
            }
            if (GameManager.getInstance().hasGame()) {
                YToastUtils.showError("游戏中不能发起悄悄话");
                return;
            }
            // createWhispered is asynchronous, so callFinish below runs straight after the request
            // is issued, without waiting for success; the invite needs targetId parsed as an int.
            GameRoomApi.getInstance().createWhispered(targetId, new GameRoomApi.GameCreateListener() {
                @Override
                public void success(String gameId) {
                    YToastUtils.show(R.mipmap.increase, "悄悄话已发起，等待对方接受");
                    WhisperManager.getInstance().sendInviteWhisper(gameId, Integer.parseInt(targetId));
                }

                @Override
                public void onFail(int code, String msg) {

                }
            });
            callFinish();
        } else if (v.getId() == R.id.qrl_fish) {
            if (GameManager.getInstance().hasGame()) {
                return;
            }
            // Each fixed button sends its own id, 1 through 5 in the order of these branches;
            // during a game the tap is ignored and the screen stays open.
            sendExpression(1);
            callFinish();
        } else if (v.getId() == R.id.qrl_egg) {
            if (GameManager.getInstance().hasGame()) {
                return;
            }
            sendExpression(2);
            callFinish();
        } else if (v.getId() == R.id.qrl_zan) {
            if (GameManager.getInstance().hasGame()) {
                return;
            }
            sendExpression(3);
            callFinish();
        } else if (v.getId() == R.id.qrl_kiss) {
            if (GameManager.getInstance().hasGame()) {
                return;
            }
            sendExpression(4);
            callFinish();
        } else if (v.getId() == R.id.qrl_gou) {
            if (GameManager.getInstance().hasGame()) {
                return;
            }
            sendExpression(5);
            callFinish();
        }
    }

    /**
     * Serialises the expression to JSON with Jackson, sends it on the RTM channel, then records it
     * locally; if serialisation fails, nothing is sent or recorded. Both uids must be numeric
     * strings for parseInt.
     */
    private void sendExpression(int expressionId) {
        try {
            Expression expression = new Expression();
            expression.senderUid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
            expression.toUid = Integer.parseInt(targetId);
            expression.dataType = 3;
            expression.expressionId = expressionId;
            String msg = XJsonUtils.getObjectMapper().writeValueAsString(expression);
            RtmChanneManager.getInstance().sendChannelMessage(msg);
            ExpressionManager.getInstance().addExpression(expression);
        } catch (JsonProcessingException e) {
        }
    }

    private void add() {
        // Refuses a request to oneself before any network call.
        if (UserInfoUtils.isMy(targetId)) {
            YToastUtils.showError("不能添加自己");
            return;
        }
        // Runs behind a wait dialog; on success only a toast appears, and the header changes later
        // through the refresh listener's onFriendAcc.
        BaseApi.request(BaseApi.createApi_1(Api.class)
                .requestAddFriend(UserInfoUtils.getUserInfo().getUid(), targetId),
                new ObserverPack<CommonJEntity>() {
                    @Override
                    public void onNext(CommonJEntity commonJEntity) {
                        YToastUtils.showSendFriendReq();
                    }

                    @Override
                    public void onError(Throwable e) {
                        YToastUtils.showError(e.getMessage());
                    }
                }, DialogUtils.getWait(mContext));
    }

    /**
     * Room mute state as of onCreate: it gates the voice-input audio toggle and is written back in
     * onDestroy.
     */
    private boolean muted;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stretches the window to the full screen width and the parent's height.
        getWindow().setLayout(YScreenUtils.getScreenWidth(mContext), ViewGroup.LayoutParams.MATCH_PARENT);
        muted = AgoraVideoRoomUtils.getInstance().muted;
        // A single runnable is shared by both callbacks, so an accepted or deleted friendship
        // refetches the details 1000 ms later on the UI thread.
        refreshListener = new RongIMMessageListenerUtils.RefreshListenerPack() {
            private RunnablePack runnablePack = new RunnablePack() {
                @Override
                public void work() {
                    if (mPresenter != null) {
                        mPresenter.getFriendUserDetails(targetId);
                    }
                }
            };

            @Override
            public void onFriendAcc() {
                super.onFriendAcc();
                AppThreadUtils.getInstance().runOnUiThread(runnablePack, 1000L);
            }

            @Override
            public void onFriendDel() {
                super.onFriendDel();
                AppThreadUtils.getInstance().runOnUiThread(runnablePack, 1000L);
            }
        };
        // Paired with removeListener in onDestroy so the shared listener list does not keep this
        // activity.
        RongIMMessageListenerUtils.getInstance().addListener(refreshListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YLog.e("聊天销毁" + muted);
        // Writes back the mute state captured in onCreate, undoing any change from the voice-input
        // listener, and then posts the chat-finished event.
        AgoraVideoRoomUtils.getInstance().setAudio(muted);
        MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Finish_By_FinishChat);
        EventBus.getDefault().post(myEventEntity);
        RongIMMessageListenerUtils.getInstance().removeListener(refreshListener);
    }

    @Override
    protected void onEventBus(MyEventEntity event) {
        super.onEventBus(event);
        if (event.getType() == AppMyEventType.CALL_Finish_By_Del_Friend) {
            // Closes only when the deleted friend's id in the event message matches this chat's
            // targetId.
            if (TextUtils.equals(event.getMsg(), targetId)) {
                callFinish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the bottom slide animation on every close path, including the swipe-down and the
        // header tap.
        overridePendingTransition(R.anim.msdy_baseui_push_bottom_in, R.anim.msdy_baseui_push_bottom_out);
    }

    @Override
    public void setUserInfo(FriendDetailsEntity entity) {
        // A null result leaves the header as it was.
        if (entity != null) {
            friendDetailsEntity = entity;
            int age = 0;
            if (!TextUtils.isEmpty(entity.getBirthday())) {
                // Age stays 0 when no birthday is set; otherwise it is computed from a
                // "yyyy-MM-dd" date.
                age = MyTime.getAgeByYear(entity.getBirthday(), "yyyy-MM-dd");
            }
            String address;
            // Province is dropped when it equals the city, e.g. province "Beijing", city
            // "Beijing", area "Chaoyang" gives "BeijingChaoyang" instead of repeating the city.
            if (TextUtils.equals(entity.getProvince(), entity.getCity())) {
                address = YStringUtils.getReplaceNullStr(YStringUtils.getReplaceNullStr(entity.getCity(), "") + YStringUtils.getReplaceNullStr(entity.getArea(), ""), MyContext.unknown);
            } else {
                address = YStringUtils.getReplaceNullStr(
                        YStringUtils.getReplaceNullStr(entity.getProvince(), "")
                                + YStringUtils.getReplaceNullStr(entity.getCity(), "")
                                + YStringUtils.getReplaceNullStr(entity.getArea(), ""), MyContext.unknown);
            }

            String name = YStringUtils.getReplaceNullStrs(entity.getNickname(), entity.getName());
            UserInfoUtils.loadHead(ivLogo, entity.getIcon());
            // A friend remark, when present, takes the title, while the info line keeps the plain
            // name.
            tvName.setText(YStringUtils.getReplaceNullStr(entity.getFriendRemark(), name));
            tvInfo.setText("昵称:" + name + " " + age + "岁 " + address);
            // A friend gets the touch button, and anyone else gets the add button; exactly one of
            // the two is shown.
            if (entity.isFriend()) {
                ivClose.setVisibility(View.VISIBLE);
                llAdd.setVisibility(View.INVISIBLE);
            } else {
                ivClose.setVisibility(View.INVISIBLE);
                llAdd.setVisibility(View.VISIBLE);
            }
            // The tip shows only when the friend is among the joined video users, no game is
            // running and XAppConfig.OPTION is set; its visibility also lowers the chat height
            // after the keyboard closes.
            if (MainVideoUtils.getInstance().joinListVideoId.contains("" + entity.getFuid()) && !GameManager.getInstance().hasGame()) {
                if (!XAppConfig.OPTION) {
                    return;
                }
                layoutTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 触屏事件交给下滑关闭监听
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (basePopupOnTouchListenerPack != null) {
            // Its return value is ignored, so the chat views still receive every event through
            // super.
            basePopupOnTouchListenerPack.onTouch(null, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Measured the first time the keyboard opens; from then on it enables the restore branch.
     */
    public int keyboardHeight = 0;
    /**
     * Height of frameLayout at the first layout pass, taken as the full chat height for every
     * later resize.
     */
    public int chatHeight = 0;//聊天框高度
    boolean isVisiableForLast = false;

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;

    /**
     * 监听软键盘弹出高度
     */
    public void addOnSoftKeyBoardVisibleListener() {
        // Skips registration once a keyboard height is known, so only one layout listener is ever
        // added.
        if (keyboardHeight > 0) return;
        View layout = getWindow().getDecorView();
        onGlobalLayoutListener = () -> {
            if (chatHeight == 0) {
                chatHeight = frameLayout.getHeight();
            }
            Rect r = new Rect();
            layout.getWindowVisibleDisplayFrame(r);
            int visableHeight = (r.bottom - r.top);
            int rootHeight = layout.getHeight();
            // Example: root 2340px with 1400px visible gives about 0.6, which is below 0.8, so the
            // keyboard counts as open.
            double visableRate = (double) visableHeight / rootHeight;
            boolean isVisible = false;
            if (visableRate < 0.8) {//可见比例低于0.8视为软键盘弹出
                isVisible = true;
            }
            int sbh = QMUIDisplayHelper.getStatusBarHeight(ChatFriendActivity.this) + QMUIDisplayHelper.getNavMenuHeight(ChatFriendActivity.this);
            // Acts only on the hidden-to-shown transition; e.g. 2340 - 1400 - (80 status + 130
            // nav) = 730, so frameLayout becomes chatHeight - 730.
            if (isVisible && (isVisible != isVisiableForLast)) {//软键盘刚弹出
                keyboardHeight = rootHeight - visableHeight - sbh;
                frameLayout.getLayoutParams().height = chatHeight - keyboardHeight;
                frameLayout.requestLayout();
            } else if ((isVisible != isVisiableForLast) && keyboardHeight > 0) {//软键盘刚收回
                if (frameLayout.getLayoutParams().height != chatHeight) {
                    if (layoutTip.getVisibility() == View.VISIBLE) {
                        frameLayout.getLayoutParams().height = chatHeight - ConvertUtils.dip2px(ChatFriendActivity.this, 100.0F);
                    } else {
                        frameLayout.getLayoutParams().height = chatHeight;
                    }
                    frameLayout.requestLayout();
                }
            }
            // Remembered so that repeated layout passes in the same keyboard state change nothing.
            isVisiableForLast = isVisible;
        };
        layout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }
}
