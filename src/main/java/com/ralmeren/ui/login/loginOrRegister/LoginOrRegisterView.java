/*
 * Empty view contract for the login-or-register screen's presenter.
 */
package com.ralmeren.ui.login.loginOrRegister;

import com.elvatra.mvpframework.view.IBaseView;

public interface LoginOrRegisterView extends IBaseView {
}
