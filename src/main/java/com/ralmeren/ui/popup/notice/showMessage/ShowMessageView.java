package com.ralmeren.ui.popup.notice.showMessage;

import com.elvatra.mvpframework.view.IBaseView;

/**
 * 消息提示
 */
public interface ShowMessageView extends IBaseView {
    
}
