/*
 * View contract for the add-friend popup, adding no methods to IBaseView.
 */
package com.ralmeren.ui.popup.addFriend;

import com.elvatra.mvpframework.view.IBaseView;

public interface AddFriendView extends IBaseView {

}
