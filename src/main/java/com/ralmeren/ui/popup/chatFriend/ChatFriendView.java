/*
 * View interface for the chat friend screen; it declares no methods of its own.
 */
package com.ralmeren.ui.popup.chatFriend;

import com.elvatra.mvpframework.view.IBaseView;

public interface ChatFriendView extends IBaseView {
}
