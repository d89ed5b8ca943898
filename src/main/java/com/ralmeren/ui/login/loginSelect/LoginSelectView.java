/*
 * Empty view contract for the sign-in choice screen's presenter.
 */
package com.ralmeren.ui.login.loginSelect;

import com.elvatra.mvpframework.view.IBaseView;

public interface LoginSelectView extends IBaseView {
}
