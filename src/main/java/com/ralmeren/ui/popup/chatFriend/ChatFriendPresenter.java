/*
 * Empty presenter for the chat friend view; all behaviour comes from the base presenter.
 */
package com.ralmeren.ui.popup.chatFriend;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class ChatFriendPresenter extends BasePresenter<ChatFriendView> {

}
