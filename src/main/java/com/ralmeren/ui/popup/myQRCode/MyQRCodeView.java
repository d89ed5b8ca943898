package com.ralmeren.ui.popup.myQRCode;

import com.elvatra.mvpframework.view.IBaseView;

/**
 * 头像、昵称、二维码
 */
public interface MyQRCodeView extends IBaseView {
    
}
