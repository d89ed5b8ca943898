/*
 * An empty presenter typed to ChatGroupView, adding nothing to BasePresenter.
 */
package com.ralmeren.ui.popup.chatGroup;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class ChatGroupPresenter extends BasePresenter<ChatGroupView> {
}
