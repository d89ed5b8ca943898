/*
 * View interface for the invitation popup; it declares no methods of its own.
 */
package com.ralmeren.ui.popup.chatGroupInvitation;

import com.elvatra.mvpframework.view.IBaseView;

public interface ChatGroupInvitationView extends IBaseView {
}
