package com.ralmeren.ui.chat.roomChat;

import com.elvatra.mvpframework.view.IBaseView;
import com.ralmeren.entity.GroupUserInfoEntity;
import com.ralmeren.entity.OnlineRoomEnity;

import java.util.List;

/**
 * Callbacks through which RoomChatPresenter delivers the room's details and members.
 */
public interface RoomChatView extends IBaseView {
    void setGroupDetails(OnlineRoomEnity enity);

    void setListGroupUser(List<GroupUserInfoEntity> list);
}
