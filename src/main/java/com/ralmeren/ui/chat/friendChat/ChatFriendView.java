/*
 * Lets the presenter push fetched friend details into the chat screen.
 */
package com.ralmeren.ui.chat.friendChat;

import com.elvatra.mvpframework.view.IBaseView;
import com.ralmeren.entity.FriendDetailsEntity;

public interface ChatFriendView extends IBaseView {
    void setUserInfo(FriendDetailsEntity entity);
}
