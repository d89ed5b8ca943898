/*
 * Lets the presenter pass fetched group details back to the popup page.
 */
package com.ralmeren.ui.popup.chatGroupSetName;

import com.elvatra.mvpframework.view.IBaseView;
import com.ralmeren.entity.OnlineRoomEnity;

public interface ChatGroupSetNameView extends IBaseView {
    void setGroupDetails(OnlineRoomEnity entity);
}
