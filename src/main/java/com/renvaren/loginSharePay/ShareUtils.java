/*
 * Static share entry points that pass each request unchanged to the QQ or WeChat helper. Link
 * shares go to QQ, QZone, WeChat and WeChat friends, and image shares go to QQ, WeChat and WeChat
 * friends.
 */
package com.renvaren.loginSharePay;

import android.app.Activity;

import com.renvaren.loginSharePay.qq.QQUtils;
import com.renvaren.loginSharePay.wechat.WeChatUtils;

public class ShareUtils {
    /**
     * The QQ calls return at once. The share runs in a separate activity, and its outcome arrives
     * later as a ShareEntity event on the event bus, not as a return value.
     */
    public static void shareToQQ(Activity activity, String title, String msg, String downUrl, String icoUrl) {
        QQUtils.shareToQQ(activity, title, msg, downUrl, icoUrl);
    }

    public static void shareToQZone(Activity activity, String title, String msg, String downUrl, String icoUrl) {
        QQUtils.shareToQZone(activity, title, msg, downUrl, icoUrl);
    }

    public static void shareImageToQQ(Activity activity, String icoUrl) {
        QQUtils.shareImageToQQ(activity, icoUrl);
    }

    public static void shareToWeChat(Activity activity, String title, String msg, String urlAddress, String icoUrl) {
        WeChatUtils.shareToWeChat(activity, title, msg, urlAddress, icoUrl);
    }

    public static void shareToWeChatFriend(Activity activity, String title, String msg, String urlAddress, String icoUrl) {
        WeChatUtils.shareToWeChatFriend(activity, title, msg, urlAddress, icoUrl);
    }

    public static void shareImageToWeChat(Activity activity, String icoUrl) {
        WeChatUtils.shareImageToWeChat(activity, icoUrl);
    }

    public static void shareImageToWeChatFriend(Activity activity, String icoUrl) {
        WeChatUtils.shareImageToWeChatFriend(activity, icoUrl);
    }

}
