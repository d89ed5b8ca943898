/*
 * View contract for the invitation presenter, adding nothing beyond IBaseView.
 */
package com.ralmeren.ui.popup.roomInvitation;

import com.elvatra.mvpframework.view.IBaseView;

public interface RoomInvitationView extends IBaseView {
}
