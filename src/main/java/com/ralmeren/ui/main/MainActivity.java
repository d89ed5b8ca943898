/*
 * Runs the app's main screen: the user's own video room, joining other rooms, a room list across
 * the top, the room lock state and a dice or drinking game overlay. Presenter callbacks such as
 * setCreateRoom, setListTempRoom, exitAndCreateRoom and setWords write into the shared singletons
 * RoomInfoUtils, MainVideoUtils and AgoraVideoRoomUtils, then call refreshTop to redraw. EventBus
 * events, two RongIM listeners and an app foreground/background listener all feed into refresh(),
 * which throttles room-list fetches. The three listeners registered in onCreate are removed again
 * in onDestroy. RoomInfoUtils.createRoomEntity is cleared at creation so that the first
 * setCreateRoom sets up video.
 */
package com.ralmeren.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPackMyCheck;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.XPermissionUtilOld;
import com.elvatra.mvpframework.utils.XToastUtil;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.NotificationEntity;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.entity.OnlineRoomTopEnity;
import com.ralmeren.entity.WordsEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.chat.friendChat.ChatFriendActivity;
import com.ralmeren.ui.chat.groupChat.GroupChatActivity;
import com.ralmeren.ui.chat.roomChat.RoomChatActivity;
import com.ralmeren.ui.main.expression.WhisperManager;
import com.ralmeren.ui.main.game.GameManager;
import com.ralmeren.ui.main.game.GameRoomApi;
import com.ralmeren.ui.main.game.IGameManagerListener;
import com.ralmeren.ui.main.game.base.BaseGameModel;
import com.ralmeren.ui.main.popup.GamePopup;
import com.ralmeren.ui.main.popup.MainSetPopup;
import com.ralmeren.ui.main.room.AgoraVideoRoomUtils;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.ui.main.room.OnTouchListenerPackUtils;
import com.ralmeren.ui.main.room.RoomInfoUtils;
import com.ralmeren.ui.main.room.RoomMessageManager;
import com.ralmeren.ui.main.tip.MainTipUtils;
import com.ralmeren.ui.main.tip.TitlePointsUtils;
import com.ralmeren.ui.popup.friendMain.FriendMainPopupPage;
import com.ralmeren.ui.popup.gameInfo.GameInfoPopupPage;
import com.ralmeren.ui.popup.main.MainPopupPage;
import com.ralmeren.ui.popup.notice.showMessage.ShowMessagePopupPage;
import com.ralmeren.ui.popup.roomInvitation.RoomInvitationPopupPage;
import com.ralmeren.utils.CheckUpdateUtils;
import com.ralmeren.utils.ConvertUtils;
import com.ralmeren.utils.JPushInterfaceUtils;
import com.ralmeren.utils.MusicPlayUtils;
import com.ralmeren.utils.ShapeDrawableUtils;
import com.ralmeren.utils.SomeUtils;
import com.ralmeren.utils.SoundPoolUtils;
import com.ralmeren.utils.StatusBarHelper;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.map.LocationUtils;
import com.ralmeren.utils.rongIM.RongIMMessageListenerUtils;
import com.ralmeren.utils.rongIM.RongIMUtils;
import com.ralmeren.utils.video.FuLiveParamUtils;
import com.ralmeren.widget.IndexGuideView;
import com.renvaren.base.receiver.NetworkChangeReceiver;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.downloadFile.DownLoadFileManagerImpl;
import com.renvaren.base.utils.downloadFile.DownLoadFileTask;
import com.renvaren.base.utils.downloadFile.DownLoadListener;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.loginSharePay.entity.ShareEntity;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout is attached through the YContentView annotation; this class makes no setContentView
 * call.
 */
@YContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity<MainPresenter> implements MainView, View.OnClickListener {
    /**
     * Static so other classes can read whether the app is in the background; within this class it
     * is written only by stateChangeListener.
     */
    public static boolean mIsBackground = false;
    protected RelativeLayout rlVideoRoot, rlGameRoot;
    protected ImageView ivTitleLeft, ivUp, ivTitleRight, ivTitleAdd, ivBottom3, ivBottom1, ivBottom2, ivBottom4, ivGamePopClose;
    protected Space viewCenter;
    protected TextView tvMessage, tvLockTip;
    protected RelativeLayout rlState1, rlState2;
    protected LinearLayout llRoot, llLockTip, llMsgNum;
    protected TextView tvMsgNum;
    private MainSetPopup mainSetPopup;
    private GamePopup mBoxPopup;
    /**
     * Time of the last back press that only showed the exit toast; onBackPressed measures the next
     * press against it.
     */
    private long lastTime;
    protected RelativeLayout layoutWord;
    protected ImageView ivGame;
    protected LinearLayout llBottomBts;
    protected LinearLayout llTop, llTitlePoints;
    /**
     * Built in initListener around tvMessage; setWords hands it the word list.
     */
    private MainTipUtils mainTipUtils;
    private TitlePointsUtils titlePointsUtils;
    /**
     * Built in initListener with titlePointsUtils and later passed to MainVideoUtils.init in
     * setCreateRoom, so touches on the video area reach the title points helper.
     */
    private OnTouchListenerPackUtils onTouchListenerPackUtils;
    protected RelativeLayout layoutGameTip;
    private IndexGuideView guideView;

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initView() {
        // Finds every view used elsewhere and makes this activity the click handler for the title,
        // bottom, game and lock-tip views.
        rlVideoRoot = (RelativeLayout) findViewById(R.id.rl_video_root);
        rlGameRoot = (RelativeLayout) findViewById(R.id.rl_game_root);
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        ivTitleLeft.setOnClickListener(this);
        llTitlePoints = findViewById(R.id.ll_title_points);
        ivUp = (ImageView) findViewById(R.id.iv_up);
        ivTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        ivTitleRight.setOnClickListener(this);
        ivTitleAdd = (ImageView) findViewById(R.id.iv_title_add);
        ivTitleAdd.setOnClickListener(this);

        ivGame = (ImageView) findViewById(R.id.iv_game);
        ivGame.setOnClickListener(this);
        ivBottom1 = (ImageView) findViewById(R.id.iv_bottom_1);
        ivBottom1.setOnClickListener(this);
        ivBottom2 = (ImageView) findViewById(R.id.iv_bottom_2);
        ivBottom2.setOnClickListener(this);
        ivBottom3 = (ImageView) findViewById(R.id.iv_bottom_3);
        ivBottom3.setOnClickListener(this);
        ivBottom4 = (ImageView) findViewById(R.id.iv_bottom_4);
        ivBottom4.setOnClickListener(this);
        llBottomBts = findViewById(R.id.ll_bottom_bts);
        llTop = (LinearLayout) findViewById(R.id.layout_top);
        layoutWord = findViewById(R.id.layout_word);
        rlState1 = (RelativeLayout) findViewById(R.id.rl_state_1);
        viewCenter = (Space) findViewById(R.id.view_center);
        tvMessage = (TextView) findViewById(R.id.tv_message);

        rlState2 = (RelativeLayout) findViewById(R.id.rl_state_2);
        llRoot = (LinearLayout) findViewById(R.id.ll_root);
        tvLockTip = (TextView) findViewById(R.id.tv_lock_tip);
        tvLockTip.setOnClickListener(this);
        llLockTip = (LinearLayout) findViewById(R.id.ll_lock_tip);

        tvMsgNum = (TextView) findViewById(R.id.tv_msgNum);
        llMsgNum = findViewById(R.id.ll_msgNum);

        layoutGameTip = (RelativeLayout) findViewById(R.id.layout_game_tip);
        ivGamePopClose = (ImageView) findViewById(R.id.iv_game_pop_close);
        layoutGameTip.setOnClickListener(this);
        ivGamePopClose.setOnClickListener(this);

        guideView = findViewById(R.id.guide_view);
        // When the guide finishes, the same main popup opens that the title points and the up
        // arrow open.
        guideView.setOnGuideEndListener(() -> new MainPopupPage(mContext).show());
        // The guide shows only while the "showguide" preference is false, which is also the
        // default when it is missing. When the preference is true, the delayed task in onCreate
        // opens the main popup directly instead.
        if (!X.prefer().getBoolean("showguide", false)) {
            guideView.setVisibility(View.VISIBLE);
        }

        // Tracks connectivity: a type of -1 marks a loss, and any other type counts as a
        // reconnect.
        NetworkChangeReceiver.registerReceiver(this, new NetworkChangeReceiver.Listener() {
            @Override
            public void onChange(int type) {
                if (type == -1) {
                    disConnectNet = true;
                } else {
                    // On a reconnect that follows a loss, the presenter is asked again to check
                    // and create the room, but only if setCreateRoom has never run (isCreate
                    // false). Resetting disConnectNet afterwards stops later connect events
                    // without a loss from repeating the call.
                    if (!isCreate && disConnectNet) {//isCreate，是否正常创建过房间。
                        YLog.e("111111。。。isCreate:" + isCreate);
                        mPresenter.checkCreateRoom();
                    }
                    disConnectNet = false;
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // Runs the permission check over MyContext.permissions before the tip and title helpers
        // are created.
        xPermissionUtil.checkRun(new XPermissionUtilOld.OnNextPack(), MyContext.permissions);
        mainTipUtils = new MainTipUtils(mContext, tvMessage);
        titlePointsUtils = new TitlePointsUtils(mContext, llTitlePoints);
        // The title points strip and the up arrow behave the same way: each opens the main popup
        // and queues a redraw of the top room list.
        llTitlePoints.setOnClickListener(view -> {
            new MainPopupPage(mContext).show();
            refreshTop();
        });
        ivUp.setOnClickListener(view -> {
            new MainPopupPage(mContext).show();
            refreshTop();
        });

        // The override only calls super, so taps at x, y are handled exactly as in
        // OnTouchListenerPackUtils.
        onTouchListenerPackUtils = new OnTouchListenerPackUtils(mContext, titlePointsUtils) {
            @Override
            public void onClick(float x, float y) {
                super.onClick(x, y);
            }
        };
    }

    @Override
    protected void initData() {
        // Startup work: draw the top list, check for updates, start the IM login loop, ask the
        // presenter for the room, the tip words and the online loop, start location, and download
        // the avatar.
        refreshTop();
        // The update check runs only when the "newversion" preference is false.
        if (!X.prefer().getBoolean("newversion")) {
            new CheckUpdateUtils(mContext).check();
        }
        RongIMUtils.getInstance().loopLogin(mContext);
        YLog.e("冒泡1。。。");
        mPresenter.checkCreateRoom();
        mPresenter.getWords();
        mPresenter.loopUpOnline();
        LocationUtils.getInstance().init(mContext);
        LocationUtils.getInstance().startLocation();
        xPermissionUtil.ignoreBatteryOptimization(mContext);
        // Downloads the user's avatar as a .png file for MyContext.logoPath. On success the file
        // is moved to shareLogoImg.png in the external cache directory and its absolute path is
        // stored. On error the avatar URL itself is stored, so logoPath can hold either a local
        // path or the remote address.
        DownLoadFileManagerImpl.getInstance().addTask(new DownLoadFileTask()
                .setUrl(UserInfoUtils.getUserInfo().getUserHead(), ".png")
                .addListener(new DownLoadListener() {
                    @Override
                    public void onProgress(int current, int total) {

                    }

                    @Override
                    public void downSuccess(DownLoadFileTask task) {
                        File logoFile = new File(mContext.getExternalCacheDir(), "shareLogoImg.png");
                        File file = new File(task.getSavePath());
                        file.renameTo(logoFile);
                        MyContext.logoPath = logoFile.getAbsolutePath();
                    }

                    @Override
                    public void downError(DownLoadFileTask task) {
                        MyContext.logoPath = UserInfoUtils.getUserInfo().getUserHead();
                    }
                }));

        // A count of 0 makes setMsgNum hide the unread badge at startup.
        setMsgNum(0);
    }

    /**
     * Dispatches on the tapped view's id; each branch handles one control.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_title_left) {
            FriendMainPopupPage friendMainPopupPage = new FriendMainPopupPage(mContext);
            // When the friend popup closes, only the friend request list is reloaded
            // (refresh(true, false, false)).
            friendMainPopupPage.setOnDismissListener(() -> {
                refresh(true, false, false);
            });
            friendMainPopupPage.show();
        } else if (view.getId() == R.id.iv_title_right) {
            // Toggles the beauty filter first, so the icon is chosen from the new isBeauty value.
            AgoraVideoRoomUtils.getInstance().changeBeauty();
            ivTitleRight.setImageResource(AgoraVideoRoomUtils.getInstance().isBeauty ? R.mipmap.icon_beauty : R.mipmap.icon_beauty_close);
        } else if (view.getId() == R.id.iv_bottom_1) {
            // A new MainSetPopup is built on every tap. Its callback sets ivBottom1 to more12 when
            // selected and more11 otherwise, the same icons the CALL_SET_REFRESH event uses.
            mainSetPopup = new MainSetPopup(mContext, selected -> {
                if (selected)
                    ivBottom1.setImageResource(R.mipmap.more12);
                else
                    ivBottom1.setImageResource(R.mipmap.more11);
            });
            mainSetPopup.showSelect(view);
        } else if (view.getId() == R.id.iv_bottom_2) {
            // isFastClick drops rapid repeat taps before the sound plays and the camera switches;
            // the lock button below uses the same guard.
            if (SomeUtils.isFastClick())
                return;
            MusicPlayUtils.playOperation(mContext);
            AgoraVideoRoomUtils.getInstance().changeCamera();

        } else if (view.getId() == R.id.iv_bottom_3) {
            if (SomeUtils.isFastClick())
                return;
            MusicPlayUtils.playOperation(mContext);
            // The lock button and the lock tip text make the same call: both pass the current
            // entry from the online room list to mPresenter.setLock.
            mPresenter.setLock(RoomInfoUtils.getInstance().getNowOnlineRoomEnity(RoomInfoUtils.getInstance().getOnlineRoomEnityList()));
        } else if (view.getId() == R.id.tv_lock_tip) {
            // 点击解锁
            mPresenter.setLock(RoomInfoUtils.getInstance().getNowOnlineRoomEnity(RoomInfoUtils.getInstance().getOnlineRoomEnityList()));
        } else if (view.getId() == R.id.iv_bottom_4) {
            // Leaving works only while MainVideoUtils.joinListVideoId has entries; with an empty
            // list the tap does nothing. refreshTop picks icon_out_1 or icon_out_close under the
            // same condition.
            if (MainVideoUtils.getInstance().joinListVideoId.size() > 0)
                mPresenter.exitAndCreateRoom(MainVideoUtils.getInstance().roomId);
        } else if (view.getId() == R.id.iv_title_add) {
            new RoomInvitationPopupPage(mContext).show();
        } else if (view.getId() == R.id.iv_game) {
            showGamePopOrResume();
        } else if (view.getId() == R.id.iv_game_pop_close) {
            layoutGameTip.setVisibility(View.GONE);
        } else if (view.getId() == R.id.layout_game_tip) {
            // Tapping the minimized game tip expands the game layer again and hides the top bar,
            // bottom buttons, title points, game button and the tip itself. showGamePopOrResume
            // and gameManagerListener.show use the same set of changes.
            if (rlGameRoot.getVisibility() == View.GONE) {
                rlGameRoot.setVisibility(View.VISIBLE);
                llBottomBts.setVisibility(View.GONE);
                llTop.setVisibility(View.GONE);
                llTitlePoints.setVisibility(View.GONE);
                ivGame.setVisibility(View.GONE);
                layoutGameTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refuses to start a game while a whisper is in progress (currentEvent 1 or 2) and shows an
     * error toast. With no active game it shows the game picker popup. With an active game it only
     * expands the game layer again.
     */
    private void showGamePopOrResume() {

        if (WhisperManager.getInstance().getCurrentWhisper() != null && (WhisperManager.getInstance().getCurrentWhisper().currentEvent == 1 || WhisperManager.getInstance().getCurrentWhisper().currentEvent == 2)) {
            YToastUtils.showError("悄悄话中暂不能发起游戏");
            return;
        }

        if (!GameManager.getInstance().hasGame()) {
            // The popup is built once, sized from 180 dp converted to pixels and anchored to
            // ivGame, and then reused on later taps.
            if (mBoxPopup == null) {
                View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.game_popwindow, null);
                mBoxPopup = new GamePopup(contentView, ConvertUtils.dip2px(this, 180));
                mBoxPopup.addTargeView(ivGame).setOnSeletedListener(new GamePopup.OnSeletedListener() {
                    @Override
                    public void onDice() {
                        // The popup outlives the tap that created it, so the participant and
                        // whisper checks run again when a game is picked. With no joined video the
                        // pick is ignored.
                        if (MainVideoUtils.getInstance().joinListVideoId.size() == 0)
                            return;
                        if (WhisperManager.getInstance().getCurrentWhisper() != null && (WhisperManager.getInstance().getCurrentWhisper().currentEvent == 1 || WhisperManager.getInstance().getCurrentWhisper().currentEvent == 2)) {
                            YToastUtils.showError("悄悄话中暂不能发起游戏");
                            return;
                        }
                        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.GAME_SELECT);
                        GameRoomApi.getInstance().creatGame(BaseGameModel.GAME_TYPE_DICE, new GameRoomApi.GameCreateListener() {
                            @Override
                            public void success(String gameId) {
                                // A null gameId leads to queryAndfinishGame and no UI change. The
                                // participant list is checked again because the listener may run
                                // after it has changed.
                                if (gameId == null) {
                                    GameRoomApi.getInstance().queryAndfinishGame();
                                    return;
                                }
                                if (MainVideoUtils.getInstance().joinListVideoId.size() == 0)
                                    return;
                                rlGameRoot.setVisibility(View.VISIBLE);
                                llBottomBts.setVisibility(View.GONE);
                                llTop.setVisibility(View.GONE);
                                llTitlePoints.setVisibility(View.GONE);
                                ivGame.setVisibility(View.GONE);
                                layoutGameTip.setVisibility(View.GONE);
                                // Game initialization comes after the layer is made visible; the
                                // last two arguments are null and 0 for a newly created dice game.
                                GameManager.getInstance().initGame(gameId, BaseGameModel.GAME_TYPE_DICE, null, 0);
                            }

                            @Override
                            public void onFail(int code, String msg) {

                            }
                        });
                    }

                    @Override
                    public void onBlind() {
                        if (MainVideoUtils.getInstance().joinListVideoId.size() == 0)
                            return;
                        if (WhisperManager.getInstance().getCurrentWhisper() != null && (WhisperManager.getInstance().getCurrentWhisper().currentEvent == 1 || WhisperManager.getInstance().getCurrentWhisper().currentEvent == 2)) {
                            YToastUtils.showError("悄悄话中暂不能发起游戏");
                            return;
                        }
                        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.GAME_SELECT);
                        // Same flow as onDice, creating a GAME_TYPE_HEJIU game.
                        GameRoomApi.getInstance().creatGame(BaseGameModel.GAME_TYPE_HEJIU, new GameRoomApi.GameCreateListener() {
                            @Override
                            public void success(String gameId) {
                                if (gameId == null) {
                                    GameRoomApi.getInstance().queryAndfinishGame();
                                    return;
                                }
                                if (MainVideoUtils.getInstance().joinListVideoId.size() == 0)
                                    return;
                                rlGameRoot.setVisibility(View.VISIBLE);
                                llBottomBts.setVisibility(View.GONE);
                                llTop.setVisibility(View.GONE);
                                llTitlePoints.setVisibility(View.GONE);
                                ivGame.setVisibility(View.GONE);
                                layoutGameTip.setVisibility(View.GONE);
                                GameManager.getInstance().initGame(gameId, BaseGameModel.GAME_TYPE_HEJIU, null, 0);
                            }

                            @Override
                            public void onFail(int code, String msg) {

                            }
                        });
                    }
                });
            }

            mBoxPopup.show();
        } else {
            if (rlGameRoot.getVisibility() == View.GONE) {
                rlGameRoot.setVisibility(View.VISIBLE);
                llBottomBts.setVisibility(View.GONE);
                llTop.setVisibility(View.GONE);
                llTitlePoints.setVisibility(View.GONE);
                ivGame.setVisibility(View.GONE);
                layoutGameTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 1000 ms. For example, a press at t=5000 stores lastTime
        // and shows the toast; a press at 5600 gives 600 < 1000, so MobclickAgent is told the
        // process is ending and the default back action runs. Because lastTime starts at 0, the
        // first press always just shows the toast.
        if (System.currentTimeMillis() - lastTime < 1000) {
            MobclickAgent.onKillProcess(this);
            super.onBackPressed();
        } else {
            lastTime = System.currentTimeMillis();
            XToastUtil.showToast("再按一次退出");
        }
    }

    /**
     * Time of the last accepted room-list refresh; refresh uses it to throttle.
     */
    long startTime = 0;

    /**
     * Each flag picks one job: reload friend requests, refetch the room list one second later, or
     * broadcast a room-change event.
     */
    public void refresh(boolean getFriendReqList, boolean getListRoom, boolean posterIM) {
        if (getFriendReqList)
            mPresenter.getFriendReqList();
        if (getListRoom) {
            // Room-list requests closer than 900 ms to the last accepted one are dropped. Example:
            // an accepted call at t=10000 drops one at 10500 (500 < 900) and accepts one at 11000;
            // each accepted call posts runnablePack with a 1000 ms delay.
            if (startTime > 0 && System.currentTimeMillis() - startTime < 900)
                return;
            startTime = System.currentTimeMillis();

            AppThreadUtils.getInstance().runOnUiThread(runnablePack, 1000);
        }
        // The broadcast carries msg "2", while onEventBus refreshes on CALL_Refresh_By_ROOM_CHANGE
        // only for "1", so this post does not loop back into refresh here.
        if (posterIM) {
            MyEventEntity entity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_ROOM_CHANGE);
            entity.setMsg("2");
            EventBus.getDefault().post(entity);
        }
    }

    /**
     * Delayed task posted by refresh; it asks the presenter for the temporary room list only if a
     * presenter exists.
     */
    private RunnablePack runnablePack = new RunnablePack(mContext) {
        @Override
        public void work() {
            if (mPresenter != null)
                mPresenter.getListTempRoom();
        }
    };

    /**
     * Reports each foreground/background switch to the server, sending "0" for background and "1"
     * for foreground. With no joined video it uses changeToBackGroud. Otherwise it uses
     * changeToBackGroud2 and also sends the state to the room through RoomMessageManager. On a
     * return to the foreground with no joined video, it also calls upOnline with "0". Every switch
     * ends with a room-list refresh and broadcast.
     */
    private ActivityLifecycleCallbacksUtils.StateChangeListener stateChangeListener = new ActivityLifecycleCallbacksUtils.StateChangeListener() {
        @Override
        public void onChange(boolean isBackground) {
            mIsBackground = isBackground;
            if (MainVideoUtils.getInstance().joinListVideoId.isEmpty()) {
                BaseApi.request(BaseApi.createApi_1(Api.class).changeToBackGroud(UserInfoUtils.getUserInfo().getUid(), isBackground ? "0" : "1", MainVideoUtils.getInstance().roomId), null);
            } else {

                YLog.e("多人房间切后台。。。");
                BaseApi.request(BaseApi.createApi_1(Api.class).changeToBackGroud2(UserInfoUtils.getUserInfo().getUid(), isBackground ? "0" : "1", MainVideoUtils.getInstance().roomId), null);
                RoomMessageManager.getInstance().sendBackground(UserInfoUtils.getUserInfo().getUid(), mIsBackground);
            }

            if (!isBackground && MainVideoUtils.getInstance().joinListVideoId.size() == 0) {
                YLog.e("冒泡2。。。");
                BaseApi.request(BaseApi.createApi_1(Api.class).upOnline(UserInfoUtils.getUserInfo().getUid(), "0"), null);
            }

            refresh(false, true, true);
        }
    };
    /**
     * Shows a preview popup for each incoming IM message unless the top activity already displays
     * that conversation. A private chat matches on the sender id, while group and chat-room
     * conversations match on the target id. The preview is also skipped while the game layer is
     * shown; every path returns false.
     */
    private RongIMClient.OnReceiveMessageListener onReceiveMessageListener = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int i) {
            YLog.d("=====onReceived:" + message);
            Activity activity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(0);
            if (ActivityUtils.isAvailable(activity)) {
                if (activity instanceof ChatFriendActivity) {
                    if (TextUtils.equals(((ChatFriendActivity) activity).targetId, message.getSenderUserId()) &&
                            message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        return false;
                    }
                } else if (activity instanceof GroupChatActivity) {
                    if (TextUtils.equals(((GroupChatActivity) activity).targetId, message.getTargetId()) &&
                            message.getConversationType() == Conversation.ConversationType.GROUP) {
                        return false;
                    }
                } else if (activity instanceof RoomChatActivity) {
                    if (TextUtils.equals(((RoomChatActivity) activity).targetId, message.getTargetId()) &&
                            message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                        return false;
                    }
                }

                if (!GameManager.getInstance().isGameShow())
                    new ShowMessagePopupPage(activity).setDataAndShow(message);
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        // Teardown: tells the server this user quits the temp room, leaves the RTC channel, logs
        // out of both messaging clients, destroys the video helper and removes the three listeners
        // added in onCreate. Any exception is caught, so super.onDestroy still runs.
        try {
            BaseApi.request(BaseApi.createApi_1(Api.class).quitTempRoomNew(UserInfoUtils.getUserInfo().getUid(), MainVideoUtils.getInstance().roomId), null);
            if (AgoraVideoRoomUtils.getInstance().getRtcEngine() != null)
                AgoraVideoRoomUtils.getInstance().getRtcEngine().leaveChannel();
            RtmUtils.getInstance().logout();
            RongIMUtils.getInstance().logout();
            AgoraVideoRoomUtils.getInstance().onDestroy();
            ActivityLifecycleCallbacksUtils.getInstance().removeListener(stateChangeListener);
            RongIMMessageListenerUtils.getInstance().removeListener(onReceiveMessageListener);
            RongIMMessageListenerUtils.getInstance().removeListener(refreshListener);
            Thread.sleep(500);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is not the task root and was started by the launcher's MAIN intent,
        // it finishes at once, so tapping the app icon does not stack a second main screen on an
        // existing task.
        if (!isTaskRoot()) {
            // 如果不是栈底的Activity, 判断是否是默认启动的启动项启动的
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        StatusBarHelper.immersiveStatusBar(this, 0);
        // Keeps the screen on while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UserInfoUtils.initNewRegisterState();
        JPushInterfaceUtils.resetByMain(mContext);
        // After one second, opens the main popup if the guide has already been completed, then
        // redraws the top list.
        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack(mContext) {
            @Override
            public void work() {
                if (X.prefer().getBoolean("showguide", false)) {
                    new MainPopupPage(mContext).show();
                }
                refreshTop();
            }
        }, 1000);
        // These three registrations are paired with the removals in onDestroy.
        ActivityLifecycleCallbacksUtils.getInstance().addListener(stateChangeListener);
        RongIMMessageListenerUtils.getInstance().addListener(onReceiveMessageListener);
        RongIMMessageListenerUtils.getInstance().addListener(refreshListener);
        // Clearing the shared entity makes the next setCreateRoom take its first-time branch,
        // which initializes the RTC engine, video layout and game manager for this activity.
        RoomInfoUtils.getInstance().createRoomEntity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes user, beauty, share and phone data on every return to this screen. The room is
        // checked only after setCreateRoom has set isCreate.
        mPresenter.getUserInfo();
        FuLiveParamUtils.getInstance().getFuLiveParamEntity();
        YLog.e("首页onResume");
        mPresenter.checkShare();

        mPresenter.updatePhone();
        if (GameManager.getInstance().isGameShow()) {
            GameManager.getInstance().onResume();
        }
        if (isCreate)
            mPresenter.checkRoom();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShare(ShareEntity shareEntity) {
        switch (shareEntity.getStateType()) {
            case SUCCESS:
                break;
        }
    }

    @Override
    public void setWords(List<WordsEntity> list) {
        mainTipUtils.setWordsEntityList(list);
        mainTipUtils.changeShowTip();
    }

    /**
     * True from a network loss until the next connect event; read by the receiver in initView.
     */
    private boolean disConnectNet;

    @Override
    public void exitAndCreateRoom(OnlineRoomTopEnity createRoomEntity) {
        if (createRoomEntity != null) {
            ivBottom3.setImageResource(R.mipmap.icon_lock);
            llLockTip.setVisibility(View.GONE);
            MainVideoUtils.getInstance().myCreateRoomId = createRoomEntity.getId();
            AgoraVideoRoomUtils.getInstance().joinChannel(createRoomEntity.getId(), true);

            GameManager.getInstance().init(this, rlGameRoot, gameManagerListener);
            RoomInfoUtils.getInstance().clearOnlineRoomEnityList();
            RoomInfoUtils.getInstance().createRoomEntity = createRoomEntity;
        }
    }

    @Override
    public void setCreateRoom(OnlineRoomTopEnity createRoomEntity) {
        isCreate = true;
        if (RoomInfoUtils.getInstance().createRoomEntity == null) {
            MainVideoUtils.getInstance().myCreateRoomId = createRoomEntity.getId();
            AgoraVideoRoomUtils.getInstance().init(mContext);
            AgoraVideoRoomUtils.getInstance().joinChannel(createRoomEntity.getId(), true);

            // The callback receives a boolean through getData: the beauty button shows only when
            // it is true. The game button hides when a game is shown or no video is joined, and
            // otherwise hides when the flag is true. Example: no game, two joined, flag false
            // gives a visible game button. In the hidden cases the tip is hidden and the game
            // popup is dismissed.
            MainVideoUtils.getInstance().init(this, rlVideoRoot, onTouchListenerPackUtils, new RunnablePack() {
                @Override
                public void work() {
                    boolean showPoint = (boolean) getData();
                    ivTitleRight.setVisibility(showPoint ? View.VISIBLE : View.GONE);
                    ivGame.setVisibility(GameManager.getInstance().isGameShow() || MainVideoUtils.getInstance().joinListVideoId.size() == 0 ? View.GONE : (showPoint ? View.GONE : View.VISIBLE));
                    if (showPoint)
                        layoutGameTip.setVisibility(View.GONE);
                    if (GameManager.getInstance().isGameShow() || MainVideoUtils.getInstance().joinListVideoId.size() == 0) {
                        ivGame.setVisibility(View.GONE);
                        layoutGameTip.setVisibility(View.GONE);
                        if (mBoxPopup != null)
                            mBoxPopup.dismiss();
                    }
                }
            });
            GameManager.getInstance().init(this, rlGameRoot, gameManagerListener);
            RoomInfoUtils.getInstance().clearOnlineRoomEnityList();
            RoomInfoUtils.getInstance().createRoomEntity = createRoomEntity;
            BaseApi.request(BaseApi.createApi_1(Api.class).changeToBackGroud(UserInfoUtils.getUserInfo().getUid(), "1", createRoomEntity.getId()), null);
        } else {
            RoomInfoUtils.getInstance().createRoomEntity = createRoomEntity;
            MainVideoUtils.getInstance().myCreateRoomId = createRoomEntity.getId();
            refreshTop();
        }
    }

    @Override
    public void setListTempRoom(List<OnlineRoomTopEnity> list) {
        // Replaces the shared room list while holding its monitor, hands the created room and the
        // list to ShapeDrawableUtils, then queues a redraw.
        synchronized (RoomInfoUtils.getInstance().getOnlineRoomEnityList()) {
            RoomInfoUtils.getInstance().clearOnlineRoomEnityList();
            RoomInfoUtils.getInstance().setOnlineRoomEnityList(list);
            ShapeDrawableUtils.setData(RoomInfoUtils.getInstance().createRoomEntity, RoomInfoUtils.getInstance().getOnlineRoomEnityList());
            refreshTop();
        }
    }

    /**
     * Shows the closed-lock icon and the unlock tip for a locked room, and the open icon with no
     * tip otherwise. The tip text is replaced only when a lock user name is present; otherwise the
     * earlier text stays.
     */
    private void showLock(OnlineRoomEnity roomEntity) {
        if (roomEntity != null && roomEntity.isLock()) {
            ivBottom3.setImageResource(R.mipmap.icon_lock_close);
            llLockTip.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(roomEntity.getLockUserName()))
                tvLockTip.setText(roomEntity.getLockUserName() + " 已将房间锁定，点击解锁");
        } else {
            ivBottom3.setImageResource(R.mipmap.icon_lock);
            llLockTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onEventBus(MyEventEntity eventEntity) {
        // Dispatches on event type. The join branches hide the beauty button, state panel and tip
        // words, then join the channel as a non-creator (false).
        if (eventEntity.getType() == AppMyEventType.CALL_Refresh_By_Join_Room) {
            String roomId = eventEntity.getMsg();
            ivTitleRight.setVisibility(View.GONE);
            rlState2.setVisibility(View.GONE);
            layoutWord.setVisibility(View.GONE);
            AgoraVideoRoomUtils.getInstance().joinChannel(roomId, false);
            // An accepted invitation hands on the joined room, which may be locked.
            showLock((OnlineRoomEnity) eventEntity.getData());
        } else if (eventEntity.getType() == AppMyEventType.CALL_Refresh_By_Jump_Join_Room) {//进入房间
            String roomId = eventEntity.getMsg();
            // The UI changes and the channel join happen only in the callback, once the presenter
            // has the room entity, which then sets the lock display.
            mPresenter.joinRoom(roomId, roomEntity -> {
                ivTitleRight.setVisibility(View.GONE);
                rlState2.setVisibility(View.GONE);
                layoutWord.setVisibility(View.GONE);
                AgoraVideoRoomUtils.getInstance().joinChannel(roomId, false);
                showLock(roomEntity);
            });
        } else if (eventEntity.getType() == AppMyEventType.CALL_Refresh_By_Video_Join_Room) {
            YLog.e("CALL_Refresh_By_Video_Join_Room：" + MainVideoUtils.getInstance().roomId + "," + MainVideoUtils.getInstance().lastRoomId);
            // An empty joined-video list means the user is back alone in their own room, so the
            // beauty button, state panel and tip words return; otherwise they stay hidden.
            if (MainVideoUtils.getInstance().joinListVideoId.size() == 0) {
                ivTitleRight.setVisibility(View.VISIBLE);
                rlState2.setVisibility(View.VISIBLE);
                layoutWord.setVisibility(View.VISIBLE);
            } else {
                ivTitleRight.setVisibility(View.GONE);
                rlState2.setVisibility(View.GONE);
                layoutWord.setVisibility(View.GONE);
            }

            refresh(false, true, true);
        } else if (eventEntity.getType() == AppMyEventType.CALL_Refresh_By_Video_Out_Room) {
            // Shows the event's message as a long toast when there is one, then leaves the current
            // room and creates the user's own room again.
            if (!TextUtils.isEmpty(eventEntity.getMsg()))
                YToastUtils.show(0, eventEntity.getMsg(), Toast.LENGTH_LONG);

            mPresenter.exitAndCreateRoom(MainVideoUtils.getInstance().roomId);
        } else if (eventEntity.getType() == AppMyEventType.CALL_Refresh_Location) {
            mPresenter.addLoginAddress();
        } else if (eventEntity.getType() == AppMyEventType.CALL_Refresh_By_Jump_Join_Room_Notice) {
            // The event data is a NotificationEntity; its group id is used to load that room's
            // info.
            NotificationEntity group = (NotificationEntity) eventEntity.getData();
            mPresenter.getRoomInfo(group.getGroup_id());
        } else if (eventEntity.getType() == AppMyEventType.CALL_Refresh_By_FriendMain) {
            refresh(false, true, true);
        } else if (eventEntity.getType() == AppMyEventType.CALL_Refresh_By_USER_JOIN) {
            ivTitleRight.setVisibility(View.GONE);
            rlState2.setVisibility(View.GONE);
            layoutWord.setVisibility(View.GONE);
            refresh(false, true, true);
        } else if (eventEntity.getType() == AppMyEventType.CALL_Refresh_By_LOCK) {//刷新房间锁定状态
            // Fetches the current room from the server and copies its lock state into the local
            // current room entry. An exception from that lookup is caught so the icon update still
            // runs. The display rules match showLock.
            BaseApi.request(BaseApi.createApi_1(Api.class).getRoomNew(UserInfoUtils.getUserInfo().getUid(), MainVideoUtils.getInstance().roomId), new ObserverPackMyCheck<CommonJEntity<OnlineRoomEnity>>(mContext) {
                @Override
                public void onMyNext(CommonJEntity<OnlineRoomEnity> o) {
                    if (o.getData() != null) {
                        OnlineRoomEnity result = o.getData();
                        try {
                            RoomInfoUtils.getInstance().getNowOnlineRoomEnity(RoomInfoUtils.getInstance().getOnlineRoomEnityList()).setRoomLock(result.getRoomLock());
                        } catch (Exception e) {
                        }
                        if (result.isLock()) {
                            ivBottom3.setImageResource(R.mipmap.icon_lock_close);
                            llLockTip.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(result.getLockUserName()))
                                tvLockTip.setText(result.getLockUserName() + " 已将房间锁定，点击解锁");
                        } else {
                            ivBottom3.setImageResource(R.mipmap.icon_lock);
                            llLockTip.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if (eventEntity.getType() == AppMyEventType.CALL_SET_REFRESH) {//状态
            // True only when camera and mic are both open and audio is not muted, giving more11;
            // any other combination gives more12.
            boolean is = (AgoraVideoRoomUtils.getInstance().openCamera && AgoraVideoRoomUtils.getInstance().openMic && !AgoraVideoRoomUtils.getInstance().muted);
            if (!is)
                ivBottom1.setImageResource(R.mipmap.more12);
            else
                ivBottom1.setImageResource(R.mipmap.more11);
        } else if (eventEntity.getType() == AppMyEventType.CALL_Refresh_By_ROOM_CHANGE) {
            String data = eventEntity.getMsg();
            // Only "1" triggers a room-list refresh; "2" is the value refresh posts itself.
            if (data.equals("1")) {
                YLog.d("============333");
                refresh(false, true, false);
            }
        } else if (eventEntity.getType() == AppMyEventType.CALL_Refresh_By_FRIEND_AGREE) {
            refresh(true, false, false);
        }
    }

    @Override
    public void refreshTop() {
        AppThreadUtils.getInstance().runOnUiThread(runnablePack_refreshTop, 0);
    }

    @Override
    public void setMsgNum(int msgNum) {
        llMsgNum.setVisibility(msgNum > 0 ? View.VISIBLE : View.INVISIBLE);
        if (msgNum > 99)
            tvMsgNum.setText("99+");
        else
            tvMsgNum.setText(String.valueOf(msgNum));
    }

    /**
     * Redraws the title points from the shared room list and the current roomId, and picks the
     * exit icon from whether any video is joined.
     */
    private RunnablePack runnablePack_refreshTop = new RunnablePack() {
        @Override
        public void work() {
            titlePointsUtils.setMoveIng(false);
            titlePointsUtils.refreshTop(RoomInfoUtils.getInstance().getOnlineRoomEnityList(), MainVideoUtils.getInstance().roomId, false);
            if (MainVideoUtils.getInstance().joinListVideoId.size() > 0) {
                ivBottom4.setImageResource(R.mipmap.icon_out_1);
            } else {
                ivBottom4.setImageResource(R.mipmap.icon_out_close);
            }
        }
    };
    /**
     * Set once setCreateRoom has run; read by onResume and the network receiver.
     */
    private boolean isCreate = false;
    /**
     * Maps the text of IM text messages to refresh flags. "friend_req" reloads friend requests and
     * broadcasts. "friend_remark_edit", "updateUser" and "touch" only broadcast. Every other text,
     * known or not, refetches the room list and broadcasts. Null and non-text messages are
     * ignored.
     */
    private RongIMMessageListenerUtils.RefreshListenerPack refreshListener = new RongIMMessageListenerUtils.RefreshListenerPack() {
        @Override
        public void onRefresh(Message message) {
            super.onRefresh(message);
            if (message == null)
                return;
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof TextMessage) {
                TextMessage textMessage = ((TextMessage) messageContent);
                String type = textMessage.getContent();
                if (TextUtils.equals("friend_req", type)) {
                    refresh(true, false, true);
                } else if (TextUtils.equals("friend_acc", type)) {
                    refresh(false, true, true);
                } else if (TextUtils.equals("friend_del", type)) {
                    refresh(false, true, true);
                } else if (TextUtils.equals("friend_remark_edit", type)) {
                    refresh(false, false, true);
                } else if (TextUtils.equals("online_offline", type)) {//好友上下线通知
                    refresh(false, true, true);
                } else if (TextUtils.equals("temp_room", type)) {
                    refresh(false, true, true);
                } else if (TextUtils.equals("group", type)) {
                    refresh(false, true, true);
                } else if (TextUtils.equals("updateUser", type)) {
                    refresh(false, false, true);
                } else if (TextUtils.equals("touch", type)) {
                    refresh(false, false, true);
                } else {
                    refresh(false, true, true);
                    YLog.d("========type:" + type);
                }
            }
        }
    };

    /**
     * Keeps the screen's controls in step with the game. start swaps in the started-dice icon.
     * exit restores the controls and shows the game button only when a video is joined. shrink
     * restores the controls and shows the tip for resuming. show covers the screen with the game
     * layer, closes both popups and updates the game's users.
     */
    IGameManagerListener gameManagerListener = new IGameManagerListener() {
        @Override
        public void start() {
            ivGame.setImageResource(R.mipmap.icon_dice_start);
        }

        @Override
        public void exit() {
            rlGameRoot.setVisibility(View.GONE);
            llBottomBts.setVisibility(View.VISIBLE);
            llTitlePoints.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.VISIBLE);
            ivGame.setImageResource(R.mipmap.icon_dice);
            if (MainVideoUtils.getInstance().joinListVideoId.size() == 0) {
                ivGame.setVisibility(View.GONE);
                if (mBoxPopup != null)
                    mBoxPopup.dismiss();
            } else {
                ivGame.setVisibility(View.VISIBLE);
            }
            layoutGameTip.setVisibility(View.GONE);
        }

        @Override
        public void intro(int type) {
            new GameInfoPopupPage(mContext).show(type);
        }

        @Override
        public void shrink() {
            rlGameRoot.setVisibility(View.GONE);
            llBottomBts.setVisibility(View.VISIBLE);
            llTitlePoints.setVisibility(View.VISIBLE);
            ivGame.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.VISIBLE);
            layoutGameTip.setVisibility(View.VISIBLE);
        }

        @Override
        public void show() {
            rlGameRoot.setVisibility(View.VISIBLE);
            llBottomBts.setVisibility(View.GONE);
            llTitlePoints.setVisibility(View.GONE);
            ivGame.setVisibility(View.GONE);
            if (mBoxPopup != null)
                mBoxPopup.dismiss();
            if (mainSetPopup != null)
                mainSetPopup.dismiss();
            llTop.setVisibility(View.GONE);
            layoutGameTip.setVisibility(View.GONE);
            GameManager.getInstance().updateGameUser();
        }
    };
}
