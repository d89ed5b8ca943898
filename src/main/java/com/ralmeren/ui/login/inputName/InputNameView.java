/*
 * Marker interface for the name-input view that adds nothing to IBaseView.
 */
package com.ralmeren.ui.login.inputName;

import com.elvatra.mvpframework.view.IBaseView;

public interface InputNameView extends IBaseView {
}
