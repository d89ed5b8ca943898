package com.ralmeren.ui.login.loginOrRegister;

import com.elvatra.mvpframework.activity.base.BasePresenter;

/**
 * 登录/注册
 */
public class LoginOrRegisterPresenter extends BasePresenter<LoginOrRegisterView> {

}
