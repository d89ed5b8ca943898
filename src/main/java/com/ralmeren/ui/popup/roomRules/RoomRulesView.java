/*
 * Declares the room rules view contract, which adds nothing to IBaseView.
 */
package com.ralmeren.ui.popup.roomRules;

import com.elvatra.mvpframework.view.IBaseView;

public interface RoomRulesView extends IBaseView {
}
