/*
 * Callbacks to the code screen: cbCode after a code is sent, setLoginErr on failure.
 */
package com.ralmeren.ui.login.inputVCode;

import com.elvatra.mvpframework.view.IBaseView;

public interface InputVCodeView extends IBaseView {

    void cbCode();

    void setLoginErr();
}
