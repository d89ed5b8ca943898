package com.ralmeren.ui.login.bindPhone;

import com.elvatra.mvpframework.activity.base.BasePresenter;

/**
 * 绑定手机号（QQ/微信账号）：校验和绑定都在验证码页完成
 */
public class BindPhonePresenter extends BasePresenter<BindPhoneView> {

}
