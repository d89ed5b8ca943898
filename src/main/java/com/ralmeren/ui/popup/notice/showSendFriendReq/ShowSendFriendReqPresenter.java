/*
 * Presenter for the friend-request popup; adds nothing to BasePresenter.
 */
package com.ralmeren.ui.popup.notice.showSendFriendReq;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class ShowSendFriendReqPresenter extends BasePresenter<ShowSendFriendReqView> {
}
