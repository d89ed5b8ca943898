/*
 * Callbacks through which GroupChatPresenter hands group details and the member list to
 * GroupChatActivity.
 */
package com.ralmeren.ui.chat.groupChat;

import com.elvatra.mvpframework.view.IBaseView;
import com.ralmeren.entity.GroupUserInfoEntity;
import com.ralmeren.entity.OnlineRoomEnity;

import java.util.List;

public interface GroupChatView extends IBaseView {
    void setGroupDetails(OnlineRoomEnity enity);

    void setListGroupUser(List<GroupUserInfoEntity> list);
}
