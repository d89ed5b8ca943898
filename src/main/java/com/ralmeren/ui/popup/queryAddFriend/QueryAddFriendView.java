/*
 * View contract for the friend search popup; adds nothing to IBaseView.
 */
package com.ralmeren.ui.popup.queryAddFriend;

import com.elvatra.mvpframework.view.IBaseView;

public interface QueryAddFriendView extends IBaseView {
}
