/*
 * Presenter for the friend search popup; adds nothing to BasePresenter.
 */
package com.ralmeren.ui.popup.queryAddFriend;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class QueryAddFriendPresenter extends BasePresenter<QueryAddFriendView> {
}
