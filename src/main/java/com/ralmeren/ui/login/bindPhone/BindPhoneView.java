/*
 * View contract for the bind-phone screen; it adds nothing to IBaseView.
 */
package com.ralmeren.ui.login.bindPhone;

import com.elvatra.mvpframework.view.IBaseView;

public interface BindPhoneView extends IBaseView {
}
