/*
 * Callbacks through which MainPresenter delivers each loaded list to the screen: temporary rooms,
 * suggested friends, conversations, groups and non-friends, each passed on as received.
 */
package com.ralmeren.ui.popup.main;

import com.elvatra.mvpframework.view.IBaseView;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.entity.GroupRoomEnity;
import com.ralmeren.entity.OnlineRoomEnity;

import io.rong.imlib.model.Conversation;

import java.util.List;

public interface MainView extends IBaseView {
    void setListTempRoom(List<OnlineRoomEnity> data);

    void setBubJustNow(List<FriendEntity> data);

    void setConversationList(List<Conversation> listData);

    void setListGroup(List<GroupRoomEnity> data);

    void setOtherFriendList(List<FriendEntity> data);
}
