package com.ralmeren.ui.popup.notice.showMessage;

import com.elvatra.mvpframework.activity.base.BasePresenter;

/**
 * 消息提示
 */
public class ShowMessagePresenter extends BasePresenter<ShowMessageView> {

}
