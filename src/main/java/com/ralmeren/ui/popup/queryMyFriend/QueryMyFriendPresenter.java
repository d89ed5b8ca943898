/*
 * Presenter for the friend-search page, with no logic of its own.
 */
package com.ralmeren.ui.popup.queryMyFriend;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class QueryMyFriendPresenter extends BasePresenter<QueryMyFriendView> {
}
