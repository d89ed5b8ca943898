/*
 * Marker view for the profile-edit presenter; it adds nothing to IBaseView.
 */
package com.ralmeren.ui.popup.userInfoEdit;

import com.elvatra.mvpframework.view.IBaseView;

public interface UserInfoEditView extends IBaseView {
}
