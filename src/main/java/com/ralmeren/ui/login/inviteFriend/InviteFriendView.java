/*
 * Callbacks the presenter uses to deliver contacts and to trigger a redraw after requests.
 */
package com.ralmeren.ui.login.inviteFriend;

import com.elvatra.mvpframework.view.IBaseView;
import com.ralmeren.entity.PhoneFriendEntity;

import java.util.List;

public interface InviteFriendView extends IBaseView {
    void setPhoneFriendList(List<PhoneFriendEntity> phoneFriendList);

    void refresh();
}
