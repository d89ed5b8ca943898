package com.renvaren.loginSharePay.qq;

import android.app.Activity;

/**
 * Thin wrappers that hand off to QQActivity. Results arrive later as UserInfoEntity or ShareEntity
 * events on EventBus, not as return values.
 */
public class QQUtils {

    /**
     * @param title   分享的标题
     * @param msg     分享的消息摘要
     * @param downUrl 这条分享消息被好友点击后的跳转URL。
     * @param icoUrl  分享图片的URL或者本地路径
     */
    public static void shareToQQ(Activity activity, String title, String msg, String downUrl, String icoUrl) {
        QQActivity.shareToQQ(activity, title, msg, downUrl, icoUrl);
    }

    /**
     * @param title   分享的标题
     * @param msg     分享的消息摘要
     * @param downUrl 这条分享消息被好友点击后的跳转URL。
     * @param icoUrl  分享图片的URL或者本地路径
     */
    public static void shareToQZone(Activity activity, String title, String msg, String downUrl, String icoUrl) {
        QQActivity.shareToQZone(activity, title, msg, downUrl, icoUrl);
    }

    /**
     * 调用qq分享图片
     */
    public static void shareImageToQQ(Activity activity, String icoUrl) {
        QQActivity.shareImageToQQ(activity, icoUrl);
    }

    /**
     * 调用qq登陆
     */
    public static void loginQQ(Activity activity) {
        QQActivity.loginQQ(activity);
    }

}
