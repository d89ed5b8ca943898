/*
 * Empty presenter for the friend page; adds nothing to BasePresenter.
 */
package com.ralmeren.ui.popup.myFriend;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class MyFriendPresenter extends BasePresenter<MyFriendView> {

}
