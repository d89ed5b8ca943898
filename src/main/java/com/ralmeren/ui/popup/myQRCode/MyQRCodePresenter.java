package com.ralmeren.ui.popup.myQRCode;

import com.elvatra.mvpframework.activity.base.BasePresenter;

/**
 * 头像、昵称、二维码
 */
public class MyQRCodePresenter extends BasePresenter<MyQRCodeView> {

}
