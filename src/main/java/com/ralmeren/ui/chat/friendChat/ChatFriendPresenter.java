/*
 * Loads a friend's details through ChatUtils and passes the result to the attached view's
 * setUserInfo.
 */
package com.ralmeren.ui.chat.friendChat;

import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.ralmeren.entity.FriendDetailsEntity;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.renvaren.base.utils.listener.RunnablePack;

public class ChatFriendPresenter extends BasePresenter<ChatFriendView> {

    /**
     * 请求用户详情，请求好友
     *
     * @param fUid
     */
    public void getFriendUserDetails(String fUid) {
        if (getView() != null) {
            ChatUtils.getFriendUserDetails(fUid, new RunnablePack() {
                @Override
                public void work() {
                    // The callback can run after the view has detached, so the view is checked
                    // again before it is used.
                    FriendDetailsEntity info = (FriendDetailsEntity) getData();
                    if (ChatFriendPresenter.this.getView() != null) {
                        ChatFriendPresenter.this.getView().setUserInfo(info);
                    }
                }
            });
        }
    }
}
