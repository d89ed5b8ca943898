/*
 * View contract for the friend main page, adding nothing to IBaseView.
 */
package com.ralmeren.ui.popup.friendMain;

import com.elvatra.mvpframework.view.IBaseView;

public interface FriendMainView extends IBaseView {
}
