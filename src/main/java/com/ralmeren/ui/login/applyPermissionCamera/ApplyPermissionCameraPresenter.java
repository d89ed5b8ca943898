package com.ralmeren.ui.login.applyPermissionCamera;

import com.elvatra.mvpframework.activity.base.BasePresenter;

/**
 * 视频权限
 */
public class ApplyPermissionCameraPresenter extends BasePresenter<ApplyPermissionCameraView> {

}
