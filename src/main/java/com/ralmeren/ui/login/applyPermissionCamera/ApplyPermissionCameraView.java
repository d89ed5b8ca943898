/*
 * Empty view contract for the camera permission screen; it adds nothing to IBaseView because its
 * presenter makes no calls back.
 */
package com.ralmeren.ui.login.applyPermissionCamera;

import com.elvatra.mvpframework.view.IBaseView;

public interface ApplyPermissionCameraView extends IBaseView {
}
