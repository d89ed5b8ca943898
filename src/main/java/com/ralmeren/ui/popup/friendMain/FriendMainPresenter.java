/*
 * Presenter for the friend main page; it adds no behaviour of its own.
 */
package com.ralmeren.ui.popup.friendMain;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class FriendMainPresenter extends BasePresenter<FriendMainView> {
}
