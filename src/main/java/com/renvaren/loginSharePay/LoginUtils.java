/*
 * Static login entry points that hand the caller's activity to the QQ or WeChat helper; the
 * one-argument WeChat call passes false for the examination flag.
 */
package com.renvaren.loginSharePay;

import android.app.Activity;

import com.renvaren.loginSharePay.qq.QQUtils;
import com.renvaren.loginSharePay.wechat.WeChatUtils;

public class LoginUtils {
    public static void loginQQ(Activity activity) {
        QQUtils.loginQQ(activity);
    }

    public static void loginWeChat(Activity activity) {
        loginWeChat(activity, false);
    }

    public static void loginWeChat(Activity activity, boolean isExamination) {
        WeChatUtils.loginWeChat(activity, isExamination);
    }

}
