/*
 * View contract for the notice-settings popup. The presenter uses it to trigger a reload after a
 * setting is saved.
 */
package com.ralmeren.ui.popup.settingNotice;

import com.elvatra.mvpframework.view.IBaseView;

public interface SettingNoticeView extends IBaseView {

    /**
     * Called once a setting change succeeds; the page implements it by calling loadData.
     */
    void refersh();

}
