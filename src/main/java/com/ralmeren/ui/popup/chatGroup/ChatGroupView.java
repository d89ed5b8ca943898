/*
 * An empty view contract for the chat-group popup, extending IBaseView.
 */
package com.ralmeren.ui.popup.chatGroup;

import com.elvatra.mvpframework.view.IBaseView;

public interface ChatGroupView extends IBaseView {
}
