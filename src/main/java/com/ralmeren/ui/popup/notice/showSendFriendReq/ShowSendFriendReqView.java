/*
 * View contract for the friend-request popup; adds nothing to IBaseView.
 */
package com.ralmeren.ui.popup.notice.showSendFriendReq;

import com.elvatra.mvpframework.view.IBaseView;

public interface ShowSendFriendReqView extends IBaseView {
}
