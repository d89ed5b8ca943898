/*
 * Keeps one process-wide real-time audio/video engine and tracks the current channel, camera,
 * microphone and silent-mode state. init creates and configures the engine once. joinChannel joins
 * or switches channels and joins the matching messaging channel, but the joined state is only
 * recorded when the engine's join-success callback arrives. From then on, app
 * background/foreground changes call onStop/onStart, which reapply the saved flags. Engine
 * callbacks are relayed to registered event handlers, and local state changes notify
 * RefreshListeners and send the camera/mic/mute state through MainVideoUtils.
 * setupLocalVideo/setupRemoteVideo move the SurfaceViews kept in RoomUserUtils into the containers
 * the caller supplies.
 */
package com.ralmeren.ui.main.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.utils.XPermissionUtilOld;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.ui.login.applyPermissionCamera.ApplyPermissionCameraActivity;
import com.ralmeren.ui.main.RoomUserUtils;
import com.ralmeren.ui.main.chanel.RtmChanneManager;
import com.ralmeren.ui.main.expression.WhisperManager;
import com.ralmeren.ui.scanCode.ScanCodeActivity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.NumberUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.loginSharePay.qq.QQActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.connect.common.AssistActivity;
import com.tencent.tauth.AuthActivity;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AgoraVideoRoomUtils {
    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    private static AgoraVideoRoomUtils instance = new AgoraVideoRoomUtils();
    /**
     * The wait dialog currently shown by showDialog; it is replaced on each show and closed by
     * dismissDialog.
     */
    private Dialog dialog;
    /**
     * Monitor shared by most methods and by some engine callbacks, so flag changes and engine
     * calls from different threads do not interleave.
     */
    private Object lock = new Object();
    public boolean isBeauty = true;
    private boolean mIsInited = false;
    public boolean isJoinRoom;
    protected String roomId;
    protected String lastRoomId;
    protected boolean frontCamera = true;
    /**
     * Silent mode: while true, local capture is off and all remote audio is muted, whatever
     * openMic says.
     */
    public boolean muted = false;
    public boolean openMic = true;
    public boolean openCamera = true;
    protected RtcEngine mRtcEngine;
    /**
     * Numeric uid used in the channel; set from the user id before joining, overwritten by the uid
     * the engine reports on join success, and reset to 0 on leave or error.
     */
    protected int myVideoId;

    public static AgoraVideoRoomUtils getInstance() {
        return instance;
    }

    /**
     * Parses the user id string through NumberUtils with 0 as the fallback and masks it to 32
     * bits; the result is the uid passed to joinChannel.
     */
    public int getIosId(String userId) {
        int id = NumberUtils.getIntFromString(userId, 0);
        return (int) (id & 0xffffffffL);
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    /**
     * Registered only after a channel join succeeds and removed on leave or error, so
     * background/foreground switches drive the engine only while in a channel.
     */
    private ActivityLifecycleCallbacksUtils.StateChangeListener stateChangeListener = new ActivityLifecycleCallbacksUtils.StateChangeListener() {
        @Override
        public void onChange(boolean isBackground) {
            Activity topActivity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(0);
            // While the scan-code screen is on top, visibility changes are ignored and the engine
            // keeps its current state.
            if (topActivity instanceof ScanCodeActivity) {
                return;
            }
            YLog.d("---" + isBackground);
            if (isBackground) {
                onStop();
            } else {
                onStart();
            }
        }
    };

    /**
     * Runs on the top activity's UI thread; any dialog still showing is dismissed first so only
     * one wait dialog exists. If no activity is on top, nothing is shown.
     */
    private void showDialog() {
        Activity topActivity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(0);
        if (topActivity != null) {
            topActivity.runOnUiThread(new RunnablePack(topActivity) {
                @Override
                public void work() {
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    dialog = DialogUtils.getWait(topActivity);
                    dialog.show();
                }
            });
        }
    }

    private void dismissDialog() {
        Activity topActivity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(0);
        if (topActivity != null) {
            topActivity.runOnUiThread(new RunnablePack(topActivity) {
                @Override
                public void work() {
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * The single handler given to the engine; each callback updates local state where needed and
     * then forwards to every registered handler, logging each handler's exception so one failure
     * does not stop the rest.
     */
    private IRtcEngineEventHandler iRtcEngineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            synchronized (lock) {
                for (IRtcEngineEventHandler rtcEngineEventHandler : iRtcEngineEventHandlers) {
                    try {
                        rtcEngineEventHandler.onConnectionStateChanged(state, reason);
                    } catch (Exception e) {
                        YLog.e(e);
                    }
                }
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            synchronized (lock) {
                for (IRtcEngineEventHandler rtcEngineEventHandler : iRtcEngineEventHandlers) {
                    try {
                        rtcEngineEventHandler.onRejoinChannelSuccess(channel, uid, elapsed);
                    } catch (Exception e) {
                        YLog.e(e);
                    }
                }
            }
        }

        // Fires after joinChannel or a switch; the previous roomId moves to lastRoomId before the
        // new channel is stored. It closes the wait dialog and starts watching app visibility. It
        // calls onStart to apply the camera/mic flags, and only then notifies handlers.
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            synchronized (lock) {
                YLog.e("加入频道成功 myVideoId：" + myVideoId + ",uid：" + uid + ",elapsed：" + elapsed);
                dismissDialog();
                lastRoomId = roomId;
                roomId = channel;
                myVideoId = uid;
                isJoinRoom = true;

                ActivityLifecycleCallbacksUtils.getInstance().addListener(stateChangeListener);
                onStart();

                for (IRtcEngineEventHandler rtcEngineEventHandler : iRtcEngineEventHandlers) {
                    try {
                        rtcEngineEventHandler.onJoinChannelSuccess(channel, uid, elapsed);
                    } catch (Exception e) {
                        YLog.e(e);
                    }
                }
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            YLog.e("有用户加入频道：uid：" + uid + ",elapsed：" + elapsed);
            for (IRtcEngineEventHandler rtcEngineEventHandler : iRtcEngineEventHandlers) {
                try {
                    rtcEngineEventHandler.onUserJoined(uid, elapsed);
                } catch (Exception e) {
                    YLog.e(e);
                }
            }
        }

        @Override
        public void onUserOffline(int uid, int elapsed) {
            YLog.e("有用户掉线离开：uid：" + uid + ",elapsed：" + elapsed);

            for (IRtcEngineEventHandler rtcEngineEventHandler : iRtcEngineEventHandlers) {
                try {
                    rtcEngineEventHandler.onUserOffline(uid, elapsed);
                } catch (Exception e) {
                    YLog.e(e);
                }
            }
        }

        // Any engine error is treated as leaving the channel: the joined state, room and uid are
        // cleared and visibility tracking stops. lastRoomId is left as it was.
        @Override
        public void onError(int err) {
            YLog.e("onError。。。");
            dismissDialog();
            isJoinRoom = false;
            roomId = null;
            myVideoId = 0;
            ActivityLifecycleCallbacksUtils.getInstance().removeListener(stateChangeListener);
            for (IRtcEngineEventHandler rtcEngineEventHandler : iRtcEngineEventHandlers) {
                try {
                    rtcEngineEventHandler.onError(err);
                } catch (Exception e) {
                    YLog.e(e);
                }
            }
        }

        @Override
        public void onRemoteVideoStateChanged(final int uid, final int state, final int reason, final int elapsed) {
            YLog.e("远端视频状态:state:" + state + ",reason" + reason);
            for (IRtcEngineEventHandler rtcEngineEventHandler : iRtcEngineEventHandlers) {
                try {
                    rtcEngineEventHandler.onRemoteVideoStateChanged(uid, state, reason, elapsed);
                } catch (Exception e) {
                    YLog.e(e);
                }
            }
        }

        @Override
        public void onRemoteAudioStateChanged(final int uid, final int state, final int reason, final int elapsed) {
            YLog.e("远端音频状态:state:" + state + ",reason" + reason);
            for (IRtcEngineEventHandler rtcEngineEventHandler : iRtcEngineEventHandlers) {
                try {
                    rtcEngineEventHandler.onRemoteAudioStateChanged(uid, state, reason, elapsed);
                } catch (Exception e) {
                    YLog.e(e);
                }
            }
        }

        @Override
        public void onLocalVideoStateChanged(final int state, final int error) {
            YLog.e("本地视频状态发生改变回调:state:" + state + ",error" + error);
            for (IRtcEngineEventHandler rtcEngineEventHandler : iRtcEngineEventHandlers) {
                try {
                    rtcEngineEventHandler.onLocalVideoStateChanged(state, error);
                } catch (Exception e) {
                    YLog.e(e);
                }
            }
            // Positive error codes are also sent to the crash reporter as a caught exception;
            // state changes without an error are only logged.
            if (error > 0) {
                CrashReport.postCatchedException(new Exception("本地视频状态发生改变回调:state:" + state + ",error" + error));
            }
        }

        @Override
        public void onAudioVolumeIndication(final AudioVolumeInfo[] speakers, final int totalVolume) {
            for (IRtcEngineEventHandler rtcEngineEventHandler : iRtcEngineEventHandlers) {
                try {
                    rtcEngineEventHandler.onAudioVolumeIndication(speakers, totalVolume);
                } catch (Exception e) {
                    YLog.e(e);
                }
            }
        }
    };
    /**
     * Copy-on-write, so callbacks iterating it see a snapshot and a handler may add or remove
     * handlers during dispatch without a ConcurrentModificationException.
     */
    private List<IRtcEngineEventHandler> iRtcEngineEventHandlers = new CopyOnWriteArrayList<>();
    /**
     * Plain list, so it is read and changed only while holding lock.
     */
    private List<RefreshListener> refreshListeners = new LinkedList<>();


    /**
     * Safe to call repeatedly: after one success it returns at once. If creation throws, mIsInited
     * stays false and the next call tries again.
     */
    public void init(Context context) {
        synchronized (lock) {
            if (mIsInited) {
                return;
            }
            try {
                YLog.e("AgoraVideoRoomUtils初始化");
                // The application context is passed to the engine so the engine holds no reference
                // to a short-lived activity.
                Context appContext = context.getApplicationContext();
                String appId = appContext.getString(R.string.agora_app_id);
                mRtcEngine = RtcEngine.create(appContext, appId, iRtcEngineEventHandler);
                mRtcEngine.setChannelProfile(0);
                mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
                mRtcEngine.setDefaultMuteAllRemoteVideoStreams(false);
                mRtcEngine.setDefaultMuteAllRemoteAudioStreams(false);
                mRtcEngine.adjustRecordingSignalVolume(100);
                mRtcEngine.adjustPlaybackSignalVolume(100);
                mRtcEngine.enableAudioVolumeIndication(200, 3, false);
                VideoEncoderConfiguration.ORIENTATION_MODE orientation_mode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
                // Sends 640x480 video at 15 fps, fixed to portrait.
                VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x480,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                        0,
                        orientation_mode);
                mRtcEngine.setVideoEncoderConfiguration(configuration);

                mIsInited = true;
            } catch (Exception e) {
                YLog.e(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when the app returns to the foreground or after a join succeeds. The engine is only
     * resumed once the required permissions are confirmed against a BaseActivity on top.
     */
    public void onStart() {
        synchronized (lock) {
            YLog.e("视频前台");
            if (mRtcEngine == null) {
                return;
            }
            Activity topActivity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(0);
            YLog.d("视频前台=====1" + (topActivity == null ? null : topActivity.getClass().getCanonicalName()));
            // QQ login screens can sit above the app. For example, with AuthActivity,
            // AssistActivity and QQActivity stacked above the room screen, the lookup walks
            // indexes 0, 1 and 2 and ends at index 3.
            if (topActivity instanceof AuthActivity) {
                topActivity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(1);

                if (topActivity instanceof AssistActivity) {
                    topActivity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(2);
                }

                if (topActivity instanceof QQActivity) {
                    topActivity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(3);
                }
            }
            YLog.d("视频前台=====2" + (topActivity == null ? null : topActivity.getClass().getCanonicalName()));

            // If the resolved activity is not a BaseActivity, no permission check runs and the
            // engine stays as onStop left it.
            if (topActivity instanceof BaseActivity) {
                final BaseActivity baseActivity = (BaseActivity) topActivity;
                baseActivity.xPermissionUtil.checkRun(new XPermissionUtilOld.OnNext() {
                    @Override
                    public void onNext() {
                        YLog.d("---onNext");
                        onStartMy();
                    }

                    @Override
                    public void onCancel() {
                        YLog.d("---onCancel");
                        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                            @Override
                            public void work() {
                                ApplyPermissionCameraActivity.startActivityFromLogin(baseActivity);
                            }
                        });
                    }
                }, MyContext.permissions);
            }
        }
    }

    /**
     * Reapplies all saved flags after onStop or a fresh join. Local video follows openCamera.
     * Local audio is captured only when not muted and the mic is open, remote video is always
     * unmuted, and remote audio follows muted.
     */
    private void onStartMy() {
        synchronized (lock) {
            YLog.e("恢复前台");
            if (mRtcEngine == null) {
                return;
            }
            mRtcEngine.enableAudio();
            mRtcEngine.enableVideo();
            mRtcEngine.enableLocalVideo(openCamera);
            mRtcEngine.setBeautyEffectOptions(isBeauty, new BeautyOptions(1, 0.5f, 0.5f, 0.5f));
            mRtcEngine.enableLocalAudio(muted ? false : openMic);
            mRtcEngine.muteAllRemoteVideoStreams(false);
            mRtcEngine.muteAllRemoteAudioStreams(muted);
            callRerresh();
            MainVideoUtils.getInstance().sendStateMsg(openCamera, openMic, muted);
        }
    }

    /**
     * Stops all video in the background, but audio keeps following the mic and mute flags, so a
     * call can continue. openCamera is left unchanged so onStartMy can restore it, while peers are
     * told the camera is off.
     */
    public void onStop() {
        synchronized (lock) {
            YLog.e("视频后台");
            if (mRtcEngine == null) {
                return;
            }
            mRtcEngine.disableVideo();
            mRtcEngine.enableLocalVideo(false);
            mRtcEngine.enableLocalAudio(muted ? false : openMic);
            mRtcEngine.muteAllRemoteVideoStreams(true);
            mRtcEngine.muteAllRemoteAudioStreams(muted);
            callRerresh();
            MainVideoUtils.getInstance().sendStateMsg(false, openMic, muted);
        }
    }

    /**
     * Unlike the other methods, runs without lock. It leaves the channel while the engine still
     * exists, then destroys the engine and exits the messaging channel. Clearing mIsInited and
     * mRtcEngine lets a later init build a new engine.
     */
    public void onDestroy() {
        leaveChannel();
        if (mRtcEngine != null) {
            mRtcEngine.disableAudio();
            mRtcEngine.disableVideo();
        }
        RtcEngine.destroy();
        RtmChanneManager.getInstance().exitChannel();
        mIsInited = false;
        mRtcEngine = null;
    }

    /**
     * The state message is sent even when closeCamera/openCamera returned early because there is
     * no engine or no joined channel; the flag is then unchanged.
     */
    public void switchOpenCamera() {
        synchronized (lock) {
            if (!openCamera) {
                openCamera();
            } else {
                closeCamera();
            }
            MainVideoUtils.getInstance().sendStateMsg(openCamera, openMic, muted);
        }
    }

    private void closeCamera() {
        synchronized (lock) {
            if (mRtcEngine == null) {
                return;
            }
            if (!isJoinRoom) {
                return;
            }
            openCamera = false;
            mRtcEngine.enableLocalVideo(false);
            callRerresh();
        }
    }

    private void openCamera() {
        synchronized (lock) {
            if (mRtcEngine == null) {
                return;
            }
            if (!isJoinRoom) {
                return;
            }
            openCamera = true;
            mRtcEngine.enableLocalVideo(true);
            callRerresh();
        }
    }

    /**
     * Flips beauty only while in a channel with the camera on. The camera is then stopped and
     * restarted through a task posted with AppThreadUtils.
     */
    public void changeBeauty() {
        synchronized (lock) {
            if (mRtcEngine == null) {
                return;
            }
            if (!isJoinRoom) {
                return;
            }
            if (!openCamera) {
                return;
            }
            isBeauty = !isBeauty;
            mRtcEngine.setBeautyEffectOptions(isBeauty, new BeautyOptions(1, 0.5f, 0.5f, 0.5f));
            // Refresh is switched off before closeCamera and turned back on only after openCamera
            // returns, so neither step notifies RefreshListeners during this cycle.
            isCallRerresh = false;
            closeCamera();
            AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                @Override
                public void work() {
                    synchronized (lock) {
                        openCamera();
                        isCallRerresh = true;
                    }
                }
            }, 0);
        }
    }

    /**
     * Same stop-and-restart sequence as changeBeauty, after switching between cameras. frontCamera
     * is only flipped here and is not read anywhere in this class.
     */
    public void changeCamera() {
        synchronized (lock) {
            if (mRtcEngine == null) {
                return;
            }
            if (!isJoinRoom) {
                return;
            }
            if (!openCamera) {
                return;
            }
            frontCamera = !frontCamera;
            mRtcEngine.switchCamera();
            isCallRerresh = false;
            closeCamera();
            AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                @Override
                public void work() {
                    synchronized (lock) {
                        openCamera();
                        isCallRerresh = true;
                    }
                }
            }, 0);
        }
    }

    public void changeAudio() {
        synchronized (lock) {
            if (mRtcEngine == null) {
                return;
            }
            if (!isJoinRoom) {
                return;
            }
            // Silent mode cannot be toggled while WhisperManager reports that muting is not
            // allowed; the user gets an error toast and the state stays as it is.
            if (!WhisperManager.getInstance().canMute()) {
                YToastUtils.showError("房间里正在进行悄悄话，不能打开/关闭静默模式");
                return;
            }
            setAudio(!muted);
        }
    }

    /**
     * Repeated calls with the current value return early, so no state message or refresh is sent
     * twice. For example, with openMic true, setAudio(true) turns capture off, mutes the local
     * stream and mutes all remote audio; setAudio(false) restores all three.
     */
    public void setAudio(boolean muted) {
        synchronized (lock) {
            if (mRtcEngine == null) {
                return;
            }
            if (!isJoinRoom) {
                return;
            }
            if (this.muted == muted) {
                return;
            }
            this.muted = muted;

            mRtcEngine.enableLocalAudio(muted ? false : openMic);
            mRtcEngine.muteLocalAudioStream(muted || !openMic);
            mRtcEngine.muteAllRemoteAudioStreams(muted);
            MainVideoUtils.getInstance().sendStateMsg(openCamera, openMic, muted);
            callRerresh();
        }
    }

    public void changeMic() {
        synchronized (lock) {
            if (mRtcEngine == null) {
                return;
            }
            if (!isJoinRoom) {
                return;
            }
            setMic(!openMic);
        }
    }

    /**
     * Unlike setAudio, this leaves remote audio alone. With muted true, opening the mic only
     * changes the flag: capture stays off and the stream stays muted until silent mode ends.
     */
    public void setMic(boolean openMic) {
        synchronized (lock) {
            if (mRtcEngine == null) {
                return;
            }
            if (!isJoinRoom) {
                return;
            }
            if (this.openMic == openMic) {
                return;
            }
            this.openMic = openMic;
            mRtcEngine.enableLocalAudio(muted ? false : openMic);
            mRtcEngine.muteLocalAudioStream(muted || !openMic);
            MainVideoUtils.getInstance().sendStateMsg(openCamera, openMic, muted);
            callRerresh();
        }
    }

    public boolean isJoinRoom() {
        return isJoinRoom;
    }

    /**
     * MainVideoUtils is cleared whenever an engine exists, before the empty or same-room checks.
     * The duplicate check compares against roomId, which is only set in the join-success callback,
     * so a second request for the same room before that callback passes the check.
     */
    public void joinChannel(String roomId, boolean isMy) {
        YLog.e("AgoraVideoRoomUtils====joinChannel:" + roomId + "，isMy" + isMy);
        synchronized (lock) {
            if (mRtcEngine == null) {
                return;
            }
            MainVideoUtils.getInstance().clear();

            if (TextUtils.isEmpty(roomId)) {
                return;
            }
            if (TextUtils.equals(roomId, this.roomId)) {
                YLog.e("已经加入");
                return;
            }
            if (isJoinRoom) {
                // Switching to someone else's room shows a wait dialog, which the join-success or
                // error callback dismisses.
                if (!isMy) {
                    showDialog();
                    if (mRtcEngine != null) {
                        mRtcEngine.switchChannel(null, roomId);
                        RtmChanneManager.getInstance().createAndJoinChannel(roomId);
                    }
                } else {
                    // Switching to the caller's own room shows no dialog. The previous and new
                    // room ids are recorded in MainVideoUtils before the switch is requested.
                    MainVideoUtils.getInstance().lastRoomId = MainVideoUtils.getInstance().roomId;
                    MainVideoUtils.getInstance().roomId = roomId;
                    int channel = mRtcEngine.switchChannel(null, roomId);
                    RtmChanneManager.getInstance().createAndJoinChannel(roomId);
                    YLog.d("=================2:" + channel + "，from：" + lastRoomId + " to：" + roomId);
                }
            } else {
                // First join: the uid comes from the logged-in user's id, and no token is passed.
                myVideoId = getIosId(UserInfoUtils.getUserInfo().getUid());
                int channel = mRtcEngine.joinChannel(null, roomId, "Extra Optional Data", myVideoId);
                RtmChanneManager.getInstance().createAndJoinChannel(roomId);
                YLog.d("=================3:" + channel);
            }
        }
    }

    /**
     * Runs without lock and resets the joined state right away instead of waiting for an engine
     * callback; lastRoomId is kept. Does nothing when not in a channel.
     */
    public void leaveChannel() {
        if (mRtcEngine == null) {
            return;
        }
        if (isJoinRoom) {
            mRtcEngine.leaveChannel();
            isJoinRoom = false;
            roomId = null;
            myVideoId = 0;
            MainVideoUtils.getInstance().clear();
            ActivityLifecycleCallbacksUtils.getInstance().removeListener(stateChangeListener);
        }
    }

    /**
     * Null and already-registered handlers are ignored, so each handler receives every event once.
     */
    public void addListener(IRtcEngineEventHandler iRtcEngineEventHandler) {
        synchronized (lock) {
            if (iRtcEngineEventHandler != null && !this.iRtcEngineEventHandlers.contains(iRtcEngineEventHandler)) {
                this.iRtcEngineEventHandlers.add(iRtcEngineEventHandler);
            }
        }
    }

    public void removeListener(IRtcEngineEventHandler iRtcEngineEventHandler) {
        synchronized (lock) {
            if (iRtcEngineEventHandler != null) {
                this.iRtcEngineEventHandlers.remove(iRtcEngineEventHandler);
            }
        }
    }

    /**
     * Cleared by changeBeauty/changeCamera while they stop and restart the camera; while false,
     * callRerresh returns without notifying anyone.
     */
    private boolean isCallRerresh = true;

    /**
     * Runs listeners in registration order while holding lock. An exception from one listener is
     * logged and the rest still run.
     */
    private void callRerresh() {
        synchronized (lock) {
            if (!isCallRerresh) {
                return;
            }
            YLog.e("触发刷新");
            for (RefreshListener refreshListener : refreshListeners) {
                try {
                    refreshListener.onRefresh();
                } catch (Exception e) {
                    YLog.e(e);
                }
            }
        }
    }

    /**
     * Null and duplicate refresh listeners are ignored.
     */
    public void addListener(RefreshListener refreshListener) {
        synchronized (lock) {
            if (refreshListener != null && !this.refreshListeners.contains(refreshListener)) {
                this.refreshListeners.add(refreshListener);
            }
        }
    }

    public void removeListener(RefreshListener refreshListener) {
        synchronized (lock) {
            if (refreshListener != null) {
                this.refreshListeners.remove(refreshListener);
            }
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * The container's tag records which uid it shows. If it already holds that uid's view, nothing
     * changes; otherwise its children are cleared. For uid 1234 the tag is the Integer 1234,
     * matched by comparing its text with "1234".
     */
    public void setupLocalVideo(FrameLayout mLocalContainer, int myVideoId) {
        synchronized (lock) {
            if (mRtcEngine == null) {
                return;
            }
            YLog.d("AgoraVideoRoomUtils====setupLocalVideo1:" + myVideoId);
            if (mLocalContainer.getChildCount() != 0) {
                if (mLocalContainer.getTag() != null && mLocalContainer.getTag().toString().equals(String.valueOf(myVideoId))) {
                    YLog.d("AgoraVideoRoomUtils====setupLocalVideo2:" + myVideoId);
                    return;
                }
                mLocalContainer.removeAllViews();
            }
            // Views are shared through RoomUserUtils.mVideoMap keyed by uid and created on first
            // use, with true marking the local view.
            SurfaceView surfaceView = RoomUserUtils.getInstance().mVideoMap.get(myVideoId);
            if (surfaceView == null) {
                YLog.d("AgoraVideoRoomUtils====setupLocalVideo3:" + myVideoId);
                RoomUserUtils.getInstance().createSurfaceView(myVideoId, true);
                surfaceView = RoomUserUtils.getInstance().mVideoMap.get(myVideoId);
            } else {
                // A SurfaceView can have only one parent, so an existing one is detached by
                // clearing its old FrameLayout. This also removes any other children that layout
                // held.
                ViewParent parent = surfaceView.getParent();
                if (parent != null) {
                    YLog.d("AgoraVideoRoomUtils====setupLocalVideo4:" + myVideoId);
                    FrameLayout parent1 = (FrameLayout) surfaceView.getParent();
                    parent1.removeAllViews();
                }
            }
            mLocalContainer.addView(surfaceView);
            mLocalContainer.setTag(myVideoId);
        }
    }

    /**
     * Same reuse logic as setupLocalVideo, but position is the key into mVideoMap and the
     * container tag, and views are created with false for a remote view.
     */
    public void setupRemoteVideo(FrameLayout mViewContainer, int position) {
        synchronized (lock) {
            if (mRtcEngine == null) {
                return;
            }
            YLog.d("AgoraVideoRoomUtils====setupRemoteVideo1:" + position);
            if (mViewContainer.getChildCount() != 0) {
                if (mViewContainer.getTag() != null && mViewContainer.getTag().toString().equals(String.valueOf(position))) {
                    YLog.d("AgoraVideoRoomUtils====setupRemoteVideo2:" + position);
                    return;
                }
                mViewContainer.removeAllViews();
            }
            SurfaceView surfaceView = RoomUserUtils.getInstance().mVideoMap.get(position);
            if (surfaceView == null) {
                RoomUserUtils.getInstance().createSurfaceView(position, false);
                surfaceView = RoomUserUtils.getInstance().mVideoMap.get(position);
            } else {
                ViewParent parent = surfaceView.getParent();
                if (parent != null) {
                    YLog.d("AgoraVideoRoomUtils====setupRemoteVideo3:" + position);
                    FrameLayout parent1 = (FrameLayout) surfaceView.getParent();
                    parent1.removeAllViews();
                }
            }
            YLog.d("AgoraVideoRoomUtils====setupRemoteVideo4:" + position);
            mViewContainer.addView(surfaceView);
            mViewContainer.setTag(position);
        }
    }
}
