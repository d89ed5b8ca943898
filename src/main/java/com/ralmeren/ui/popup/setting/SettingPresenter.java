/*
 * Empty presenter for the settings popup; SettingPopupPage calls none of its methods.
 */
package com.ralmeren.ui.popup.setting;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class SettingPresenter extends BasePresenter<SettingView> {
}
