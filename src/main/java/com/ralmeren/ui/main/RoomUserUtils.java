/*
 * Keeps the app-wide state of the current video room: the ordered user ids, each user's profile
 * data and one render SurfaceView per user, and asks MainVideoUtils to relay out the video views
 * after each change. updateUserList replaces the ids and profiles with the server's member list
 * for a channel. When that response has no data or fails, errUserInsert appends the single new uid
 * and fetches its friend details instead. userExit removes one user and tears down its view, and
 * createSurfaceView binds a new view to the RTC engine as local or remote video. uidList is a
 * plain ArrayList, while the two maps are synchronized wrappers.
 */
package com.ralmeren.ui.main;

import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.MyApp;
import com.ralmeren.entity.FriendDetailsEntity;
import com.ralmeren.entity.RoomUserEntity;
import com.ralmeren.ui.main.expression.CheersManager;
import com.ralmeren.ui.main.expression.WhisperManager;
import com.ralmeren.ui.main.game.GameManager;
import com.ralmeren.ui.main.room.AgoraVideoRoomUtils;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.log.YLog;
import com.tencent.bugly.crashreport.CrashReport;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomUserUtils {

    /**
     * Eagerly created singleton, so every caller shares the three collections below.
     */
    private static RoomUserUtils instance = new RoomUserUtils();

    public static RoomUserUtils getInstance() {
        return instance;
    }

    /**
     * Room user ids in the order the server listed them; userExit removes only the first entry
     * that matches.
     */
    public ArrayList<Integer> uidList = new ArrayList<>();

    /**
     * One renderer view per uid; createSurfaceView fills it, and userExit and clear empty it.
     */
    public Map<Integer, SurfaceView> mVideoMap = Collections.synchronizedMap(new HashMap<Integer, SurfaceView>());

    /**
     * Profiles keyed by uid, taken from the room list; on the fallback path only icon, nickname
     * and remark are set.
     */
    public Map<Integer, RoomUserEntity> friendDetails = Collections.synchronizedMap(new HashMap<>());


    /**
     * Waits 300 ms on the UI thread before requesting the member list of mChannelId; newUid is the
     * user who just joined, or zero or less when there is none.
     */
    public void updateUserList(String mChannelId, int newUid) {

        AppThreadUtils.getInstance().runOnUiThread(() -> {
            BaseApi.request(BaseApi.createApi_1(Api.class).getRoomUserListNew(mChannelId), new ObserverPack<CommonJEntity<List<RoomUserEntity>>>() {
                @Override
                public void onNext(CommonJEntity<List<RoomUserEntity>> entity) {
                    if (entity.getData() != null) {
                        // Both collections are cleared before filling, so the server list replaces
                        // earlier state rather than merging with it.
                        uidList.clear();
                        friendDetails.clear();
                        for (RoomUserEntity mRoomUserEntity : entity.getData()) {
                            int userId = mRoomUserEntity.id;
                            uidList.add(userId);
                            friendDetails.put(mRoomUserEntity.id, mRoomUserEntity);
                        }

                        //进入就倒计时
                        if (newUid > 0) {
                            // Only a positive uid is passed to the game and whisper managers, as a
                            // string, and any cheers in progress are ended.
                            GameManager.getInstance().userAdd("" + newUid);
                            WhisperManager.getInstance().userAdd("" + newUid);
                            CheersManager.getInstance().exit();
                        }

                        MainVideoUtils.getInstance().postDelayedInitVideoViews(0);
                    } else {
                        // A response with null data is handled the same way as a failed request.
                        errUserInsert(newUid);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    errUserInsert(newUid);
                }
            });
        }, 300);

    }


    /**
     * Does nothing for uid zero or below. The uid is added and the layout refreshed at once, so
     * its slot exists before details arrive; the layout is refreshed again once the profile is
     * stored. If the details request fails, the uid stays in uidList with no friendDetails entry.
     */
    final void errUserInsert(int newUid) {
        if (newUid <= 0) {
            return;
        }
        uidList.add(newUid);
        MainVideoUtils.getInstance().postDelayedInitVideoViews(0);
        BaseApi.request(BaseApi.createApi_1(Api.class).getFriendUserDetails(UserInfoUtils.getUserInfo().getUid(), "" + newUid), new ObserverPack<CommonJEntity<FriendDetailsEntity>>() {
            @Override
            public void onNext(CommonJEntity<FriendDetailsEntity> entity) {
                if (entity.getData() != null) {
                    FriendDetailsEntity data = entity.getData();
                    RoomUserEntity roomUserEntity = new RoomUserEntity();
                    roomUserEntity.icon = data.getIcon();
                    roomUserEntity.nickname = data.getNickname();
                    roomUserEntity.remark = data.getRemark();
                    friendDetails.put(newUid, roomUserEntity);
                    MainVideoUtils.getInstance().postDelayedInitVideoViews(0);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }


    /**
     * 用户移除
     *
     * @param newUid
     */
    public void userExit(int newUid) {
        // Removes by index and stops at the first match, which also avoids walking a list that has
        // just shifted.
        for (int i = 0; i < uidList.size(); i++) {
            int uid = uidList.get(i);
            if (newUid == uid) {
                uidList.remove(i);
                friendDetails.remove(newUid);
                break;
            }
        }

        MainVideoUtils.getInstance().postDelayedInitVideoViews(0);
        GameManager.getInstance().userExit("" + newUid);
        WhisperManager.getInstance().userExit("" + newUid);
        CheersManager.getInstance().exit();

        try {
            // get returns null when no view was made for this uid; the resulting exception only
            // reaches the catch and is logged.
            SurfaceView mSuiSurfaceView = mVideoMap.get(newUid);
            if (mSuiSurfaceView.getParent() != null) {
                ((FrameLayout) mSuiSurfaceView.getParent()).setTag("");
                ((FrameLayout) mSuiSurfaceView.getParent()).removeAllViews();
            }
            mVideoMap.remove(newUid);
        } catch (Exception e) {
            YLog.d("MainVideoUtils====onUserOffline2" + e.getLocalizedMessage());
        }

        // Runs even when the try block threw before its own remove, so the map entry is always
        // dropped.
        getInstance().mVideoMap.remove(newUid);
    }


    /**
     * Returns early for uid zero or below. If a non-null view is already mapped for the uid, it
     * returns for both local and remote; the two branches differ only in their log line. A view is
     * built only when the entry is missing or maps to null.
     */
    public void createSurfaceView(Integer newUid, Boolean isLocal) {
        if (newUid <= 0) {
            return;
        }
        if (mVideoMap.containsKey(newUid)) {
            if (isLocal && mVideoMap.get(newUid) != null) {
                YLog.d("MainVideoUtils====createSurfaceView1:" + newUid + "," + isLocal);
                return;
            } else {
                YLog.d("MainVideoUtils====createSurfaceView2:" + newUid + "," + isLocal);
                if (mVideoMap.get(newUid) != null) {
                    return;
                }
            }
        }

        SurfaceView mSuiSurfaceView = RtcEngine.CreateRendererView(MyApp.context);
        // The view is stored before the engine binds it, so a failed setup still leaves the entry
        // in the map.
        mVideoMap.put(newUid, mSuiSurfaceView);
        mSuiSurfaceView.setZOrderOnTop(true);
        mSuiSurfaceView.setZOrderMediaOverlay(true);
        int ret = 0;
        if (isLocal) {
            ret = AgoraVideoRoomUtils.getInstance().getRtcEngine().setupLocalVideo(new VideoCanvas(mSuiSurfaceView, 1, newUid));
        } else {
            ret = AgoraVideoRoomUtils.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(mSuiSurfaceView, 1, newUid));
        }

        // A negative return from the setup call is reported to Bugly with both this user's uid and
        // the target uid; the view is kept either way.
        if (ret < 0) {
            CrashReport.postCatchedException(new Exception("创建视频窗口失败:" + X.user().getUserInfo().getUid() + ":" + newUid));
        }
        YLog.d("MainVideoUtils====createSurfaceView3:" + newUid + "," + isLocal + "，result:" + ret);
    }


    /**
     * Empties all three collections without detaching any views from their parents.
     */
    public void clear() {
        uidList.clear();
        mVideoMap.clear();
        friendDetails.clear();
    }
}
