/*
 * Callback that the permission presenter uses to return control to the activity after the contacts
 * upload.
 */
package com.ralmeren.ui.login.applyPermission;

import com.elvatra.mvpframework.view.IBaseView;

public interface ApplyPermissionView extends IBaseView {

    /**
     * 通讯录已上传（成功或失败都回调）
     */
    void cbUploadAddressBook();
}
