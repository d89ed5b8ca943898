/*
 * Singleton that tracks the Agora video call for the room screen and keeps the local publishing
 * state in step with who else is present. init registers iRtcEngineEventHandler on
 * AgoraVideoRoomUtils; from then on, join, leave and stream callbacks update joinListVideoId,
 * hashMap_FriendState and hashMap_Volumn. Each change queues a UI-thread runnable that rebuilds
 * the views through MainVideoViewsNewHolder, then mutes or unmutes the local camera and mic
 * depending on whether any remote user remains. init must run before events arrive, because
 * several handlers use mainVideoViewsHolder. clear sets isJoing, so join and leave callbacks are
 * ignored until onJoinChannelSuccess resets it. Room changes are announced through
 * RoomMessageManager.sendRoomChange and EventBus events.
 */
package com.ralmeren.ui.main.room;

import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.ralmeren.Api;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.RoomUserUtils;
import com.ralmeren.ui.main.expression.CheersManager;
import com.ralmeren.ui.main.expression.ExpressionManager;
import com.ralmeren.ui.main.expression.WhisperManager;
import com.ralmeren.ui.main.game.GameManager;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.listener.OnTouchListenerPack;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;
import com.tencent.bugly.crashreport.CrashReport;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;

public class MainVideoUtils {
    /**
     * Created eagerly, so getInstance returns the same object for the whole process; per-activity
     * state is reset in init, not by replacing the instance.
     */
    private static MainVideoUtils instance = new MainVideoUtils();
    private MainActivity activity;
    private MainVideoViewsNewHolder mainVideoViewsHolder;
    /**
     * Agora uid of the local user, set on join success and rejoin and reset to 0 by init.
     */
    public int myVideoId;
    /**
     * Takes the previous roomId each time a join or rejoin succeeds, so it always lags roomId by
     * one room.
     */
    public String lastRoomId;
    public String roomId;
    /**
     * Set to the current roomId when the last remote user leaves, making the occupied room the
     * user's own created room.
     */
    public String myCreateRoomId;
    /**
     * Remote uids as strings, one entry per user because onUserJoined checks contains first; empty
     * means the local user is alone, and that mutes the local streams.
     */
    public ConcurrentLinkedQueue<String> joinListVideoId = new ConcurrentLinkedQueue<>();
    /**
     * True from clear until onJoinChannelSuccess; while true, onUserJoined and onUserOffline
     * return at once, so callbacks from the room being left do not touch the fresh lists.
     */
    public boolean isJoing;

    /**
     * Keyed by remote uid string; onRemoteVideoStateChanged fills in only the camera flag, and
     * onUserOffline removes the entry.
     */
    public Map<String, UserStateEntity> hashMap_FriendState = Collections.synchronizedMap(new HashMap<String, UserStateEntity>());
    /**
     * Rebuilt from scratch on every volume report, so it holds only the most recent levels, keyed
     * by uid string.
     */
    public Map<String, Integer> hashMap_Volumn = Collections.synchronizedMap(new HashMap<String, Integer>());
    private boolean isFuliveSet;//为true时不刷新视频界面

    public static MainVideoUtils getInstance() {
        return instance;
    }

    /**
     * Every view refresh in this class goes through here, so it always runs on the UI thread after
     * the given delay.
     */
    public void postDelayed(RunnablePack runnablePack, long time_delayMillis) {
        AppThreadUtils.getInstance().runOnUiThread(runnablePack, time_delayMillis);
    }

    /**
     * Callback supplied by init, run with the alone flag after every view refresh.
     */
    private RunnablePack runnablePack_Listener_Refresh;

    /**
     * Guards init and both refresh runnables, so a refresh never sees half-reset state from a new
     * activity.
     */
    private Object lock = new Object();

    //新的activity初始化
    public void init(MainActivity activity, RelativeLayout ll, OnTouchListenerPack onTouchListenerPack, RunnablePack runnablePack_Listener_Refresh) {
        // Order matters: the lists are emptied before the handlers are added, so the new screen
        // starts with no remote users.
        synchronized (lock) {
            YLog.e("MainVideoUtils====初始化");
            this.activity = activity;

            myVideoId = 0;
            joinListVideoId.clear();
            hashMap_FriendState.clear();
            hashMap_Volumn.clear();
            RoomUserUtils.getInstance().mVideoMap.clear();
            AgoraVideoRoomUtils.getInstance().addListener(iRtcEngineEventHandler);
            // Whenever AgoraVideoRoomUtils invokes this no-argument listener,
            // runnablePack_initMyViews is queued with no delay.
            AgoraVideoRoomUtils.getInstance().addListener(() -> {
                postDelayed(runnablePack_initMyViews, 0);
            });

            mainVideoViewsHolder = new MainVideoViewsNewHolder(activity, ll, onTouchListenerPack);
            this.runnablePack_Listener_Refresh = runnablePack_Listener_Refresh;
        }
    }

    /**
     * 更新用户状态
     *
     * @param isOpenCamera 是否开摄像头
     * @param isOpenMic    是否开麦
     * @param muted        是否被静音
     */
    public void sendStateMsg(boolean isOpenCamera, boolean isOpenMic, boolean muted) {
        // State is broadcast only while at least one remote uid is listed; any failure, such as
        // missing user info, is logged and swallowed.
        try {
            if (joinListVideoId.isEmpty()) {
                return;
            }
            RoomMessageManager.getInstance().sendCamera(UserInfoUtils.getUserInfo().getUid(), isOpenCamera, isOpenMic, muted);
        } catch (Exception e) {
            YLog.e(e);
        }
    }

    /**
     * 发送自己的音视频状态和后台状态
     */
    private void sendStateMsg() {
        // Sends the current camera, mic and muted flags held by AgoraVideoRoomUtils, then the
        // background flag; unlike the public overload, it neither checks for an empty room nor
        // catches exceptions.
        RoomMessageManager.getInstance().sendCamera(UserInfoUtils.getUserInfo().getUid(), AgoraVideoRoomUtils.getInstance().openCamera, AgoraVideoRoomUtils.getInstance().openMic, AgoraVideoRoomUtils.getInstance().muted);

        RoomMessageManager.getInstance().sendBackground(UserInfoUtils.getUserInfo().getUid(), MainActivity.mIsBackground);
    }

    /**
     * Delay for refreshes queued by the RTC callbacks; it is never reassigned here, so those
     * refreshes run at once.
     */
    private long time_delayMillis = 0;

    //更新UI
    public void postDelayedInitVideoViews(long delayMillis) {
        postDelayed(runnablePack_initVideoViews, delayMillis);
    }


    /**
     * Time of the last connection-state report with state 4; read by onRejoinChannelSuccess to
     * decide whether to stay in the room.
     */
    private long disConnectTime;

    private IRtcEngineEventHandler iRtcEngineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] audioVolumeInfos, int publishVolume) {
            // Runs on the UI thread so the map is not cleared while the views read it; Agora
            // reports the local speaker with uid 0, which is stored under the user's own uid.
            AppThreadUtils.getInstance().runOnUiThread(() -> {
                hashMap_Volumn.clear();
                for (AudioVolumeInfo audioVolumeInfo : audioVolumeInfos) {
                    if (audioVolumeInfo.uid == 0) { //0为自己的id
                        hashMap_Volumn.put(UserInfoUtils.getUserInfo().getUid(), audioVolumeInfo.volume);
                    } else {
                        hashMap_Volumn.put(audioVolumeInfo.uid + "", audioVolumeInfo.volume);
                    }
                }
                mainVideoViewsHolder.updateVolumn();
            });
        }

        //本地用户加入频道成功
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Clearing isJoing first lets onUserJoined and onUserOffline work again. Example:
            // roomId "A", channel "B" gives lastRoomId "A" and roomId "B"; the big window is then
            // set to 0, the local user.
            isJoing = false;
            YLog.e("MainVideoUtils====加入频道成功" + ":" + channel + ", isJoing：" + isJoing);

            lastRoomId = roomId;
            roomId = channel;
            myVideoId = uid;
            RoomUserUtils.getInstance().createSurfaceView(uid, true);
            mainVideoViewsHolder.setShowBigId(0);
            postDelayedInitVideoViews(0);

            EventBus.getDefault().post(new MyEventEntity(AppMyEventType.CALL_Refresh_By_Video_Join_Room));
            //发送消息，房间版本变化
            RoomMessageManager.getInstance().sendRoomChange(roomId);
        }

        //连接状态变化回调
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            YLog.e("MainVideoUtils====onConnectionStateChanged:" + state + ", reason：" + reason);
            //记录断开的时间
            if (state == 4) {
                disConnectTime = System.currentTimeMillis();
            }

        }

        //远端视频状态变化回调
        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {

            // State 0 with reason 5 marks the camera off, and state 1 or 2 marks it on; an entry
            // is created if the uid is unknown. Any other combination changes nothing and is
            // reported to Bugly.
            AppThreadUtils.getInstance().runOnUiThread(() -> {
                if (state == 0 && reason == 5) {
                    YLog.e("MainVideoUtils====远端视频状态:关闭摄像头," + uid);
                    String id = uid + "";
                    UserStateEntity userStateEntity = hashMap_FriendState.get(id);
                    if (userStateEntity == null) {
                        userStateEntity = new UserStateEntity();
                    }
                    userStateEntity.setOpenCamera(false);
                    hashMap_FriendState.put(id, userStateEntity);

                    postDelayedInitVideoViews(time_delayMillis);
                } else if (state == 2 || state == 1) {
                    YLog.e("MainVideoUtils====远端视频状态:开启摄像头," + uid);
                    String id = uid + "";
                    UserStateEntity userStateEntity = hashMap_FriendState.get(id);
                    if (userStateEntity == null) {
                        userStateEntity = new UserStateEntity();
                    }
                    userStateEntity.setOpenCamera(true);
                    hashMap_FriendState.put(id, userStateEntity);
                    postDelayedInitVideoViews(time_delayMillis);
                } else {
                    YLog.e("MainVideoUtils====远端视频状态:异常," + uid + ",state" + state + ",reason" + reason);
                    CrashReport.postCatchedException(new Exception("远端视频流状态异常，自己id:" + X.user().getUserInfo().getUid() + "对方id:" + uid + ",state:" + state + ",reason:" + reason));
                }
            });
        }

        //远端音频状态变化回调
        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            // Audio state is only logged; the mic state shown comes from room messages, not from
            // this callback.
            YLog.e("MainVideoUtils====远端音频状态," + uid + ",state" + state + ",reason" + reason);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            YLog.e("MainVideoUtils====重新加入频道成功" + ":" + channel + ",uid：" + uid + "elapsed：" + elapsed);
            // A reconnect 19000 ms or more after the last state-4 report posts the leave-room
            // event. Example: a report at t and a rejoin at t+20000 leaves the room, while a
            // rejoin at t+5000 keeps it. disConnectTime starts at 0, so a rejoin with no earlier
            // report also leaves.
            if (System.currentTimeMillis() - disConnectTime >= 19000) {
                MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_Video_Out_Room);
                myEventEntity.setMsg("网络超时退出房间");
                EventBus.getDefault().post(myEventEntity);
            } else {
                // Same bookkeeping as a first join, but the user list is refreshed instead of
                // creating the local surface view.
                lastRoomId = roomId;
                roomId = channel;
                myVideoId = uid;
                RoomUserUtils.getInstance().updateUserList(roomId, 0);
                EventBus.getDefault().post(new MyEventEntity(AppMyEventType.CALL_Refresh_By_Video_Join_Room));
                //发送消息，房间版本变化
                RoomMessageManager.getInstance().sendRoomChange(roomId);
            }
        }

        @Override
        public void onError(int err) {
        }

        @Override
        public void onUserJoined(int uid, int elapsedTime) {
            YLog.e("MainVideoUtils====有用户加入频道：" + uid + "，isJoing：" + isJoing);
            //正在加入频道时不处理
            if (isJoing) {
                return;
            }
            // The surface view and user list are updated for every callback, and the local state
            // is sent so the newcomer learns our camera, mic and background flags. Only a uid not
            // yet listed is added and also gets a refresh, an invitation toast and a tip fetch.
            RoomUserUtils.getInstance().createSurfaceView(uid, false);


            RoomUserUtils.getInstance().updateUserList(roomId, uid);

            String id = String.valueOf(uid);
            //给他发我的视频和语音状态
            sendStateMsg();

            RoomMessageManager.getInstance().sendRoomChange(roomId);
            //去掉重复的
            if (!joinListVideoId.contains(id)) {
                joinListVideoId.add(id);
                postDelayedInitVideoViews(time_delayMillis);

                YToastUtils.showRoomInvitation(null);

                //用户进来时房间tip需要进行更新
                ChatUtils.getFriendUserTips(id, roomId, new RunnablePack() {
                    @Override
                    public void work() {
                        // Stores the fetched tip text, or an empty tip when the result is null or
                        // blank, so a stale tip is overwritten either way.
                        if (getData() != null && !TextUtils.isEmpty(getData().toString())) {
                            RoomMessageManager.getInstance().updateTip(id, getData().toString());
                        } else {
                            RoomMessageManager.getInstance().updateTip(id, "");
                        }
                    }
                });
            }
            // Posted even for a duplicate join, with the uid as the message.
            MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_USER_JOIN);
            myEventEntity.setMsg("" + uid);
            EventBus.getDefault().post(myEventEntity);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            if (isJoing) {
                return;
            }
            YLog.e("MainVideoUtils====onUserOffline。。。" + uid + "reason:" + reason);
            // Removed here, on the same thread as onUserJoined, so the emptiness checks below see
            // the departure and a quick rejoin is added again.
            joinListVideoId.remove(String.valueOf(uid));
            AppThreadUtils.getInstance().runOnUiThread(() -> {
                String id = String.valueOf(uid);
                hashMap_FriendState.remove(id);

                RoomUserUtils.getInstance().userExit(uid);
                //发送消息，房间版本变化
                RoomMessageManager.getInstance().sendRoomChange(roomId);

                //当最后一人推出来时
                if (joinListVideoId.isEmpty()) {
                    // With nobody left, the big window falls back to 0, the local user.
                    mainVideoViewsHolder.setShowBigId(0);
                } else if (mainVideoViewsHolder.getShowBigId() == uid) {//当大窗口里的用户退出房间时就变成自己
                    mainVideoViewsHolder.setShowBigId(0);
                }

                postDelayedInitVideoViews(time_delayMillis);

                // Once the room is empty, its id becomes the user's created room and the lock and
                // join events are posted. If the app is in the background, changeToBackGroud is
                // called with "0" for that room.
                if (joinListVideoId.isEmpty()) {
                    myCreateRoomId = roomId;
                    RoomInfoUtils.getInstance().createRoomEntity.setId(roomId);
                    //如果我最后退出房间，把创建房间id赋值。
                    EventBus.getDefault().post(new MyEventEntity(AppMyEventType.CALL_Refresh_By_Video_Join_Room));
                    EventBus.getDefault().post(new MyEventEntity(AppMyEventType.CALL_Refresh_By_LOCK));
                    //发送消息，房间版本变化
                    RoomMessageManager.getInstance().sendRoomChange(roomId);

                    //如果人全部退出我就退出后台插耳模式。
                    if (MainActivity.mIsBackground) {
                        BaseApi.request(BaseApi.createApi_1(Api.class).changeToBackGroud(UserInfoUtils.getUserInfo().getUid(), "0", RoomInfoUtils.getInstance().createRoomEntity.getId()), null);
                    }
                }

            });

        }
    };

    /**
     * Under lock, and skipped while isFuliveSet is set. When alone, local audio capture is
     * disabled and both streams are muted. Otherwise capture follows openMic unless muted: openMic
     * true, muted false and openCamera false give audio enabled, video muted and audio unmuted.
     * Engine errors are logged, and the refresh callback still runs with alone.
     */
    private RunnablePack runnablePack_initVideoViews = new RunnablePack(activity) {
        @Override
        public void work() {
            synchronized (lock) {
                if (isFuliveSet) {
                    return;
                }
                if (mainVideoViewsHolder != null) {
                    mainVideoViewsHolder.initVideoViews();
                }
                boolean alone = joinListVideoId.size() == 0;
                try {
                    RtcEngine rtcEngine = AgoraVideoRoomUtils.getInstance().getRtcEngine();
                    if (rtcEngine != null) {
                        if (alone) {
                            rtcEngine.enableLocalAudio(false);//这个关闭的时候，会录不了音
                            rtcEngine.muteLocalVideoStream(true);
                            rtcEngine.muteLocalAudioStream(true);
                        } else {
                            rtcEngine.enableLocalAudio(AgoraVideoRoomUtils.getInstance().muted ? false : AgoraVideoRoomUtils.getInstance().openMic);//这个关闭的时候，会录不了音
                            rtcEngine.muteLocalVideoStream(!AgoraVideoRoomUtils.getInstance().openCamera);
                            rtcEngine.muteLocalAudioStream(AgoraVideoRoomUtils.getInstance().muted || !AgoraVideoRoomUtils.getInstance().openMic);
                        }
                    }
                } catch (Exception e) {
                    YLog.e(e);
                    e.printStackTrace();
                }
                if (runnablePack_Listener_Refresh != null) {
                    runnablePack_Listener_Refresh.run(alone);
                }
            }
        }
    };

    /**
     * Same steps as runnablePack_initVideoViews, but it does not check mainVideoViewsHolder for
     * null; it is queued by the listener added in init.
     */
    private RunnablePack runnablePack_initMyViews = new RunnablePack(activity) {
        @Override
        public void work() {
            synchronized (lock) {
                if (isFuliveSet) {
                    return;
                }
                mainVideoViewsHolder.initVideoViews();
                boolean alone = joinListVideoId.size() == 0;
                try {
                    RtcEngine rtcEngine = AgoraVideoRoomUtils.getInstance().getRtcEngine();
                    if (rtcEngine != null) {
                        if (alone) {
                            rtcEngine.enableLocalAudio(false);//这个关闭的时候，会录不了音
                            rtcEngine.muteLocalVideoStream(true);
                            rtcEngine.muteLocalAudioStream(true);
                        } else {
                            rtcEngine.enableLocalAudio(AgoraVideoRoomUtils.getInstance().muted ? false : AgoraVideoRoomUtils.getInstance().openMic);//这个关闭的时候，会录不了音
                            rtcEngine.muteLocalVideoStream(!AgoraVideoRoomUtils.getInstance().openCamera);
                            rtcEngine.muteLocalAudioStream(AgoraVideoRoomUtils.getInstance().muted || !AgoraVideoRoomUtils.getInstance().openMic);
                        }
                    }
                } catch (Exception e) {
                    YLog.e(e);
                    e.printStackTrace();
                }
                if (runnablePack_Listener_Refresh != null) {
                    runnablePack_Listener_Refresh.run(alone);
                }
            }
        }
    };

    /**
     * Passing true only blocks later refreshes; passing false queues one at once, so the views
     * catch up on changes made while blocked.
     */
    public void setFuliveSet(boolean fuliveSet) {
        isFuliveSet = fuliveSet;
        if (!fuliveSet) {
            postDelayedInitVideoViews(0);
        }

    }

    /**
     * isJoing is set before anything is emptied, so leave callbacks from the old room are dropped.
     * The queued refresh then sees an empty list and mutes the local streams.
     */
    public void clear() {
        isJoing = true;
        YLog.e("MainVideoUtils====clear:isJoing:" + isJoing);
        //退出房间销毁视频界面
        joinListVideoId.clear();
        hashMap_FriendState.clear();
        hashMap_Volumn.clear();
        RoomUserUtils.getInstance().mVideoMap.clear();
        RoomUserUtils.getInstance().uidList.clear();
        GameManager.getInstance().exitGame();
        WhisperManager.getInstance().exit();
        ExpressionManager.getInstance().exit();
        CheersManager.getInstance().exit();
        if (mainVideoViewsHolder != null) {
            mainVideoViewsHolder.clearTag();
        }
        //清空了集合我要刷新一次视图
        postDelayedInitVideoViews(0);

        YLog.d("MainVideoUtils====clear");

    }

}
