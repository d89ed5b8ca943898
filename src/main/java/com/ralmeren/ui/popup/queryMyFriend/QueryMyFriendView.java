/*
 * View contract for the friend-search page; it adds nothing to IBaseView.
 */
package com.ralmeren.ui.popup.queryMyFriend;

import com.elvatra.mvpframework.view.IBaseView;

public interface QueryMyFriendView extends IBaseView {
}
