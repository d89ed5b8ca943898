/*
 * Loads the home screen's data for MainView: the user's own room, the switchable rooms, the prompt
 * words, the count of pending friend requests and a refreshed user profile. Each method returns at
 * once when no view is attached and checks again in its callbacks, so late responses are dropped.
 * Joining a room takes two chained requests, a room lookup and then the join, and ends in a
 * callback supplied by the caller. loopUpOnline reschedules itself every 30 seconds on a
 * main-thread handler, and detachView clears that handler to stop it. Several calls are
 * fire-and-forget requests sent with no observer.
 */
package com.ralmeren.ui.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.FriendReqEntity;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.entity.OnlineRoomTopEnity;
import com.ralmeren.entity.ShareSceneEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.entity.WordsEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.ui.main.room.RoomJumpUtils;
import com.ralmeren.ui.main.room.RoomMessageManager;
import com.ralmeren.utils.ContactUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.map.LocationUtils;
import com.renvaren.base.utils.HashMapUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * 首页：自己的房间、顶部房间列表、提示语、好友申请数、在线心跳。
 */
public class MainPresenter extends BasePresenter<MainView> {

    /**
     * 在线心跳间隔
     */
    private static final long UP_ONLINE_TIME = 30 * 1000;

    /**
     * Main-looper handler that carries only the heartbeat loop, so detachView can clear all of its
     * callbacks at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Receives the room only after both the lookup and the join have succeeded.
     */
    public interface JoinRoomCallBack {
        void onJoin(OnlineRoomEnity roomEntity);
    }

    /**
     * 获取自己的房间（没有时服务器创建）
     */
    public void checkCreateRoom() {
        // Sends exactly the same request as checkRoom.
        checkRoom();
    }

    public void checkRoom() {
        if (getView() == null)
            return;
        // A response without data leaves the view untouched; errors become a toast.
        BaseApi.request(BaseApi.createApi_1(Api.class).getRoomByUserId(UserInfoUtils.getUserInfo().getUid(), 0), new ObserverPack<CommonJEntity<OnlineRoomTopEnity>>() {
            @Override
            public void onNext(CommonJEntity<OnlineRoomTopEnity> entity) {
                if (getView() != null && entity.getData() != null) {
                    getView().setCreateRoom(entity.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null) {
                    YToastUtils.showError(e);
                }
            }
        });
    }

    /**
     * 顶部可以切换的房间
     */
    public void getListTempRoom() {
        if (getView() == null)
            return;
        BaseApi.request(BaseApi.createApi_1(Api.class).listTempRoomForTop(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<CommonJEntity<List<OnlineRoomTopEnity>>>() {
            @Override
            public void onNext(CommonJEntity<List<OnlineRoomTopEnity>> entity) {
                if (getView() != null && entity.getData() != null) {
                    getView().setListTempRoom(entity.getData());
                }
            }
        });
    }

    /**
     * 退出当前房间，回到自己新的房间
     */
    public void exitAndCreateRoom(String roomId) {
        if (getView() == null)
            return;
        // Unlike checkRoom, the result goes to the view even when its data is null.
        BaseApi.request(BaseApi.createApi_1(Api.class).quitTempRoomNew(UserInfoUtils.getUserInfo().getUid(), roomId), new ObserverPack<CommonJEntity<OnlineRoomTopEnity>>() {
            @Override
            public void onNext(CommonJEntity<OnlineRoomTopEnity> entity) {
                if (getView() != null) {
                    getView().exitAndCreateRoom(entity.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null) {
                    YToastUtils.showError(e);
                }
            }
        });
    }

    /**
     * 锁定 / 解锁当前房间
     */
    public void setLock(OnlineRoomTopEnity roomEntity) {
        if (getView() == null)
            return;
        // With no entity, the lock request targets the room held by MainVideoUtils.
        String roomId = roomEntity != null ? roomEntity.getId() : MainVideoUtils.getInstance().roomId;
        // Works as a toggle. A roomLock of 1 gives lock=false and sends "0". Any other value, or a
        // null entity, gives lock=true and sends "1".
        final boolean lock = roomEntity == null || roomEntity.getRoomLock() != 1;
        BaseApi.request(BaseApi.createApi_1(Api.class).setLockNew(UserInfoUtils.getUserInfo().getUid(), roomId, lock ? "1" : "0", null, null), new ObserverPack<CommonJEntity>() {
            @Override
            public void onNext(CommonJEntity entity) {
                if (getView() != null) {
                    // The local flag changes only after the server accepted the request, so a
                    // failed call keeps the old state.
                    if (roomEntity != null)
                        roomEntity.setRoomLock(lock ? 1 : 0);
                    // Tells the room about the change, shows the matching toast, then posts a
                    // refresh event so other screens redraw the lock state.
                    RoomMessageManager.getInstance().sendRoomLock();
                    if (lock)
                        YToastUtils.showRoomLock();
                    else
                        YToastUtils.showRoomUnLock();
                    EventBus.getDefault().post(new MyEventEntity(AppMyEventType.CALL_Refresh_By_LOCK));
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null) {
                    YToastUtils.showError(e);
                }
            }
        });
    }

    /**
     * 进入房间：先查房间，再加入
     */
    public void joinRoom(String roomId, JoinRoomCallBack callBack) {
        // Invite flag 0 means a normal join.
        join(roomId, 0, callBack);
    }

    /**
     * 接受房间邀请（邀请可以进入锁定的房间）
     */
    public void getRoomInfo(String groupId) {
        // Invite flag 1. On success it posts a join-room event whose msg is the room id.
        join(groupId, 1, roomEntity -> {
            MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_Join_Room);
            myEventEntity.setMsg(roomEntity.getId());
            // the joined room, so that its lock state shows
            myEventEntity.setData(roomEntity);
            EventBus.getDefault().post(myEventEntity);
        });
    }

    private void join(String roomId, final int invite, final JoinRoomCallBack callBack) {
        if (getView() == null)
            return;
        // Read once so both chained requests use the same user id.
        final String uid = UserInfoUtils.getUserInfo().getUid();
        BaseApi.request(BaseApi.createApi_1(Api.class).getRoomNew(uid, roomId), new ObserverPack<CommonJEntity<OnlineRoomEnity>>() {
            @Override
            public void onNext(CommonJEntity<OnlineRoomEnity> entity) {
                final OnlineRoomEnity roomEntity = entity.getData();
                if (getView() == null)
                    return;
                if (roomEntity == null) {
                    YToastUtils.showError("房间不存在");
                    return;
                }
                // Joins with the id the server returned, not the caller's argument.
                BaseApi.request(BaseApi.createApi_1(Api.class).joinRoomNew(uid, roomEntity.getId(), invite), new ObserverPack<CommonJEntity<HashMap<String, Object>>>() {
                    @Override
                    public void onNext(CommonJEntity<HashMap<String, Object>> model) {
                        // Success requires the response map to hold a non-null "id"; otherwise the
                        // callback is skipped without any message.
                        if (getView() != null && HashMapUtils.getString(model.getData(), "id") != null) {
                            callBack.onJoin(roomEntity);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null) {
                            YToastUtils.showError(e);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null) {
                    YToastUtils.showError(e);
                }
            }
        });
    }

    public void getWords() {
        if (getView() == null)
            return;
        BaseApi.request(BaseApi.createApi_1(Api.class).words("10"), new ObserverPack<CommonJEntity<List<WordsEntity>>>() {
            @Override
            public void onNext(CommonJEntity<List<WordsEntity>> entity) {
                if (getView() != null && entity.getData() != null) {
                    getView().setWords(entity.getData());
                }
            }
        });
    }

    /**
     * 未处理的好友申请数
     */
    public void getFriendReqList() {
        if (getView() == null)
            return;
        BaseApi.request(BaseApi.createApi_1(Api.class).getFriendReqList(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<CommonJEntity<List<FriendReqEntity>>>() {
            @Override
            public void onNext(CommonJEntity<List<FriendReqEntity>> entity) {
                if (getView() != null) {
                    // Counts only requests with status 0. For example, statuses 0, 1, 0 give 2,
                    // and null data gives 0, which is still sent to the view.
                    int num = 0;
                    if (entity.getData() != null) {
                        for (FriendReqEntity req : entity.getData()) {
                            if (req.getStatus() == 0)
                                num++;
                        }
                    }
                    getView().setMsgNum(num);
                }
            }
        });
    }

    /**
     * 在线心跳，页面关闭后停止
     */
    public void loopUpOnline() {
        if (getView() == null)
            return;
        // The heartbeat is fire-and-forget, and the next one is queued whatever the outcome. Each
        // call starts its own chain, so the loop must be started once per attached view; the chain
        // ends when the view detaches.
        BaseApi.request(BaseApi.createApi_1(Api.class).upOnline(UserInfoUtils.getUserInfo().getUid(), "1"), null);
        handler.postDelayed(this::loopUpOnline, UP_ONLINE_TIME);
    }

    public void getUserInfo() {
        if (getView() == null)
            return;
        BaseApi.request(BaseApi.createApi_1(Api.class).getUser(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<CommonJEntity<UserInfoEntity>>() {
            @Override
            public void onNext(CommonJEntity<UserInfoEntity> entity) {
                if (getView() != null && entity.getData() != null) {
                    // Replaces the stored user with the server's copy.
                    X.user().setUserInfo(entity.getData());
                }
            }
        });
    }

    /**
     * 从分享链接进来的房间邀请
     */
    public void checkShare() {
        // The pending share is cleared before the jump, so an invite opens at most one room; a
        // share that is not a room invite is left in place.
        ShareSceneEntity shareSceneEntity = UserInfoUtils.shareSceneEntity;
        if (getView() == null || shareSceneEntity == null || !shareSceneEntity.isInviteRoom())
            return;
        UserInfoUtils.shareSceneEntity = null;
        RoomJumpUtils.jumpRoom(mContext, shareSceneEntity.getRoomId(), MainVideoUtils.getInstance().roomId);
    }

    /**
     * 有通讯录权限时上传通讯录，通讯录里的好友才能被推荐
     */
    public void updatePhone() {
        // Nothing is uploaded without READ_CONTACTS, so this can be called before the permission
        // is granted.
        if (getView() == null || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return;
        BaseApi.request(BaseApi.createApi_1(Api.class).uploadAddressBook(UserInfoUtils.getUserInfo().getUid(), ContactUtils.getUploadJson()), null);
    }

    /**
     * 定位成功后记录登录地址
     */
    public void addLoginAddress() {
        // Uses the last fix held by LocationUtils; when there is none yet, nothing is sent.
        AMapLocation location = LocationUtils.getInstance().getaMapLocation();
        if (getView() == null || location == null)
            return;
        BaseApi.request(BaseApi.createApi_1(Api.class).addLoginAddress(UserInfoUtils.getUserInfo().getUid(), location.getCountry(), location.getProvince(), location.getCity(), location.getDistrict()), null);
    }

    @Override
    public void detachView() {
        // Stops the heartbeat before detaching, so no queued call outlives the view.
        handler.removeCallbacksAndMessages(null);
        super.detachView();
    }
}
