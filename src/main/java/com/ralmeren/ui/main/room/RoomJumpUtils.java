/*
 * Moves the user from the lobby into a room with two server calls: getRoomNew checks the room,
 * then joinRoomNew joins it and returns the id to use. A locked or missing room ends in a toast
 * and a room-change refresh event with message "1". A successful join registers the user list and
 * bar position for the returned id, then posts a join event carrying that id. Request errors only
 * show a toast.
 */
package com.ralmeren.ui.main.room;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPackMyCheck;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.main.RoomUserUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.HashMapUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Description 大厅跳转房间
 */
public class RoomJumpUtils {

    public static void jumpRoom(final Context mContext, final String roomId, final String nowId) {
        // This form passes no dialog to the request.
        jumpRoom(mContext, roomId, nowId, null);
    }

    public static void jumpRoom(final Context mContext, final String roomId, final String nowId, Dialog dialog) {
        //通过房间id看看是否可以进入房间
        BaseApi.request(BaseApi.createApi_1(Api.class).getRoomNew(UserInfoUtils.getUserInfo().getUid(), roomId), new ObserverPackMyCheck<CommonJEntity<OnlineRoomEnity>>(mContext) {
            @Override
            public void onMyNext(CommonJEntity<OnlineRoomEnity> model) {
                OnlineRoomEnity onlineRoomEnity = model.getData();
                // A null room falls through to the else branch, where join reports it as missing.
                if (onlineRoomEnity != null && onlineRoomEnity.isLock()) {//锁房
                    YToastUtils.showRoomLock();
                    // Like a room that is not found, 300132 "1" refreshes the top bar, which ends the swipe.
                    MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_ROOM_CHANGE);
                    myEventEntity.setMsg("1");
                    EventBus.getDefault().post(myEventEntity);
                } else {//其他状态
                    join(mContext, onlineRoomEnity, nowId);
                }
            }

            @Override
            public void onMyError(Throwable e) {
                YToastUtils.showError(e);
            }

        }, dialog);
    }

    /**
     * 加入房间
     *
     * @param mContext
     * @param onlineRoomEnity
     * @param nowId
     */
    private static void join(final Context mContext, final OnlineRoomEnity onlineRoomEnity, final String nowId) {
        if (onlineRoomEnity == null) {
            YToastUtils.showError("房间不存在");
            // This is the same refresh event and message as the locked-room branch, so both
            // failures end the same way.
            MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_ROOM_CHANGE);
            myEventEntity.setMsg("1");
            EventBus.getDefault().post(myEventEntity);
            return;
        }
        // The join uses the id from the server's room data, not the roomId passed to jumpRoom.
        BaseApi.request(BaseApi.createApi_1(Api.class).joinRoomNew(UserInfoUtils.getUserInfo().getUid(), onlineRoomEnity.getId(), 0), new ObserverPackMyCheck<CommonJEntity<HashMap<String, Object>>>(mContext) {
            @Override
            public void onMyNext(CommonJEntity<HashMap<String, Object>> model) {
                String roomId_temp = HashMapUtils.getString(model.getData(), "id");
                // An empty or absent id in the response counts as a network error, and no state is
                // changed.
                if (TextUtils.isEmpty(roomId_temp)) {
                    YToastUtils.showNetErr();
                } else {
                    RoomUserUtils.getInstance().updateUserList(roomId_temp, 0);
                    // This runs before the event is posted, so a handler that asks getIndex for
                    // the new id already finds the original room's position.
                    RoomInfoUtils.getInstance().setIndexCache(onlineRoomEnity.getId(), roomId_temp);
                    MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_Join_Room);
                    myEventEntity.setMsg(roomId_temp);
                    EventBus.getDefault().post(myEventEntity);
                }
            }

            @Override
            public void onMyError(Throwable e) {
                YToastUtils.showError(e);
            }

        });
    }

}
