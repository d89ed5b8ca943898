/*
 * Presenter for the add-friend popup, adding nothing to BasePresenter.
 */
package com.ralmeren.ui.popup.addFriend;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class AddFriendPresenter extends BasePresenter<AddFriendView> {

}
