/*
 * Sends and applies room-state signals over the real-time messaging layer. Outgoing messages are
 * built from RoomMessage, RoomCameraMessage or RoomBackGoundMessage and serialized to JSON with
 * the shared ObjectMapper. They go to the current channel, except room-change notices, which are
 * sent peer to peer. Incoming camera, background and tip updates are merged into
 * MainVideoUtils.hashMap_FriendState, keyed by the sender uid as a decimal string, and each merge
 * schedules an immediate video-view refresh. JSON errors are swallowed, so a failed send leaves no
 * trace.
 */
package com.ralmeren.ui.main.room;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.ralmeren.Api;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.ui.main.RtmUtils;
import com.ralmeren.ui.main.chanel.RtmChanneManager;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.log.YLog;

import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoomMessageManager {

    /**
     * Eager singleton; the class has no other shared state.
     */
    private static RoomMessageManager instance = new RoomMessageManager();


    public static RoomMessageManager getInstance() {
        return instance;
    }

    /**
     * 锁房
     */
    public void sendRoomLock() {
        try {
            RoomMessage roomMessage = new RoomMessage();
            // Event 1 is the lock notice; senderUid is left at 0.
            roomMessage.event = 1;
            String str = XJsonUtils.getObjectMapper().writeValueAsString(roomMessage);
            RtmChanneManager.getInstance().sendChannelMessage(str);
        } catch (JsonProcessingException e) {
        }
    }

    /**
     * 通知其他临时房间里的用户房间变化
     */
    public void sendRoomChange(final String roomId) {
        try {
            BaseApi.request(BaseApi.createApi_1(Api.class).listTempRoomNew(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<CommonJEntity<List<OnlineRoomEnity>>>() {
                @Override
                public void onNext(CommonJEntity<List<OnlineRoomEnity>> model) {
                    // A null or empty room list sends nothing.
                    if (model.getData() != null && model.getData().size() > 0) {
                        final List<OnlineRoomEnity> data = model.getData();
                        Set<String> userIds = new HashSet<>();
                        for (int i = 0; i < data.size(); i++) {
                            OnlineRoomEnity onlineRoomEnity = data.get(i);
                            // The room passed in is skipped, so only users of the other temporary
                            // rooms are told.
                            if (!onlineRoomEnity.getId().equals(roomId)) {
                                List<OnlineRoomEnity.RoomUsers> roomUsers = onlineRoomEnity.getRoomUsers();
                                if (roomUsers != null && roomUsers.size() > 0) {
                                    for (OnlineRoomEnity.RoomUsers roomUser : roomUsers) {
                                        // The current user is left out. The Set means a user who
                                        // is in several rooms still gets only one message.
                                        if (!roomUser.getUserId().equals(UserInfoUtils.getUserInfo().getUid())) {
                                            userIds.add(roomUser.getUserId());
                                        }
                                    }
                                }
                            }
                        }
                        RoomMessage roomMessage = new RoomMessage();
                        roomMessage.event = 4;
                        try {
                            String str = XJsonUtils.getObjectMapper().writeValueAsString(roomMessage);
                            for (String s : userIds) {
                                RtmMessage message = RtmUtils.getInstance().getmRtmClient().createMessage();
                                message.setText(str);
                                SendMessageOptions sendMessageOptions = new SendMessageOptions();
                                // Each peer message is sent with no result callback, so delivery
                                // failures are not observed.
                                RtmUtils.getInstance().getmRtmClient().sendMessageToPeer(s, message, sendMessageOptions, null);
                            }
                        } catch (JsonProcessingException e) {
                        }
                    }
                }

                // Request errors are ignored here, and the outer try also swallows exceptions
                // raised while building the request.
                @Override
                public void onError(Throwable e) {
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * 是否摄像头静音
     */
    public void sendCamera(String uid, boolean openCamera, boolean openAudio, boolean openSlience) {
        UserState userState = new UserState();
        userState.setOpenCamera(openCamera);
        userState.setOpenAudio(openAudio);
        // The silence flag is sent inverted and receiveCamera inverts it again. Passing true here
        // therefore ends as true in the receiver's UserStateEntity.
        userState.setOpenSlience(!openSlience);
        try {
            RoomCameraMessage cameraMessage = new RoomCameraMessage();
            // A non-numeric uid throws NumberFormatException, which the JsonProcessingException
            // handler does not catch.
            cameraMessage.senderUid = Integer.parseInt(uid);
            cameraMessage.event = 2;
            cameraMessage.extra = userState;
            String str = XJsonUtils.getObjectMapper().writeValueAsString(cameraMessage);
            RtmChanneManager.getInstance().sendChannelMessage(str);
        } catch (JsonProcessingException e) {
        }
    }

    /**
     * 是否切退后台
     */
    public void sendBackground(String uid, boolean background) {
        // The message carries only the background flag, as event 3.
        RoomBackGoundMessage.Data userState = new RoomBackGoundMessage.Data();
        userState.background = background;
        try {
            RoomBackGoundMessage cameraMessage = new RoomBackGoundMessage();
            cameraMessage.senderUid = Integer.parseInt(uid);
            cameraMessage.event = 3;
            cameraMessage.extra = userState;
            String str = XJsonUtils.getObjectMapper().writeValueAsString(cameraMessage);
            RtmChanneManager.getInstance().sendChannelMessage(str);
        } catch (JsonProcessingException e) {
        }
    }

    public void receiveCamera(RoomCameraMessage roomCameraMessage) {
        // Messages with a sender uid of 0 or below are ignored. extra must be non-null, because it
        // is read without a check.
        if (roomCameraMessage.senderUid > 0) {
            UserStateEntity userStateEntity;
            if (MainVideoUtils.getInstance().hashMap_FriendState.containsKey("" + roomCameraMessage.senderUid)) {
                YLog.e("MainVideoUtils====receiveCamera1," + roomCameraMessage.senderUid);
                // The stored entity is updated in place, so it keeps its background flag and tip.
                userStateEntity = MainVideoUtils.getInstance().hashMap_FriendState.get("" + roomCameraMessage.senderUid);
                userStateEntity.setOpenCamera(roomCameraMessage.extra.isOpenCamera());
                userStateEntity.setOpenAudio(roomCameraMessage.extra.isOpenAudio());
                userStateEntity.setOpenSlience(!roomCameraMessage.extra.isOpenSlience());
                MainVideoUtils.getInstance().hashMap_FriendState.put("" + roomCameraMessage.senderUid, userStateEntity);
            } else {
                YLog.e("MainVideoUtils====receiveCamera2," + roomCameraMessage.senderUid);
                // A new entity starts with background false and no tip, from the Java field
                // defaults.
                userStateEntity = new UserStateEntity();
                userStateEntity.setOpenCamera(roomCameraMessage.extra.isOpenCamera());
                userStateEntity.setOpenAudio(roomCameraMessage.extra.isOpenAudio());
                userStateEntity.setOpenSlience(!roomCameraMessage.extra.isOpenSlience());
            }
            MainVideoUtils.getInstance().hashMap_FriendState.put("" + roomCameraMessage.senderUid, userStateEntity);
            // A delay of 0 asks for the video views to be rebuilt from the updated map.
            MainVideoUtils.getInstance().postDelayedInitVideoViews(0L);
        }
    }

    public void receiveBackground(RoomBackGoundMessage roomCameraMessage) {
        if (roomCameraMessage.senderUid > 0) {
            UserStateEntity userStateEntity;
            if (MainVideoUtils.getInstance().hashMap_FriendState.containsKey("" + roomCameraMessage.senderUid)) {
                YLog.e("MainVideoUtils====receiveBackground1," + roomCameraMessage.senderUid);
                userStateEntity = MainVideoUtils.getInstance().hashMap_FriendState.get("" + roomCameraMessage.senderUid);
                // Only the background flag changes; the camera, audio and silence values stay as
                // they were.
                userStateEntity.setBackground(roomCameraMessage.extra.background);
            } else {
                YLog.e("MainVideoUtils====receiveBackground2," + roomCameraMessage.senderUid);
                userStateEntity = new UserStateEntity();
                userStateEntity.setBackground(roomCameraMessage.extra.background);
            }
            MainVideoUtils.getInstance().hashMap_FriendState.put("" + roomCameraMessage.senderUid, userStateEntity);
            MainVideoUtils.getInstance().postDelayedInitVideoViews(0L);
        }
    }

    public void updateTip(String senderUid, String tip) {
        // Parsing normalizes the key: "007" becomes 7 and is looked up as "7", which matches the
        // keys written by the other receive methods. A non-numeric id throws
        // NumberFormatException.
        int senderUidInt = Integer.parseInt(senderUid);
        if (senderUidInt > 0) {
            UserStateEntity userStateEntity;
            if (MainVideoUtils.getInstance().hashMap_FriendState.containsKey("" + senderUidInt)) {
                YLog.e("MainVideoUtils====updateTip1," + senderUidInt);
                userStateEntity = MainVideoUtils.getInstance().hashMap_FriendState.get("" + senderUidInt);
                userStateEntity.setFriendTip(tip);
            } else {
                YLog.e("MainVideoUtils====updateTip2," + senderUidInt);
                userStateEntity = new UserStateEntity();
                userStateEntity.setFriendTip(tip);
            }
            MainVideoUtils.getInstance().hashMap_FriendState.put("" + senderUidInt, userStateEntity);
            MainVideoUtils.getInstance().postDelayedInitVideoViews(0L);
        }
    }

}
