/*
 * Empty view contract that the settings popup implements, declaring nothing beyond IBaseView.
 */
package com.ralmeren.ui.popup.setting;

import com.elvatra.mvpframework.view.IBaseView;

public interface SettingView extends IBaseView {
}
