/*
 * View contract for the change-phone screen; it adds a code-sent callback.
 */
package com.ralmeren.ui.login.updatePhone;

import com.elvatra.mvpframework.view.IBaseView;

public interface UpdatePhoneView extends IBaseView {

    /**
     * 验证码已发送
     */
    void cbCode();
}
