/*
 * Builds the parameter Bundles for the three QQ share calls and hands each one to a Tencent
 * instance created for the given app id. When no listener is passed, each method falls back to the
 * shared QQShareListener; QQActivity always passes null, so its results take that path. Link
 * shares carry a title, a summary and a target URL, and QZone takes its image as a list. The image
 * share sends only a local path and the app name.
 */
package com.renvaren.loginSharePay.qq.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvaren.loginSharePay.utils.MetaDataUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QQShareUtils {
    public static void shareToQQ(Activity activity, String qqAppId, String title, String msg, String downUrl, String icoUrl, IUiListener mIUiListener) {
        if (mIUiListener == null) {
            mIUiListener = QQShareListener.getInstance(activity.getApplicationContext());
        }
        Tencent tencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
        Bundle params = new Bundle();
        //分享类型
        params.putInt("req_type", 1);
        //分享的标题
        params.putString("title", title);
        //分享的消息摘要
        params.putString("summary", msg);
        //这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", downUrl);
        // When icoUrl is empty, the imageUrl key is left out entirely rather than sent with an
        // empty value.
        if (!TextUtils.isEmpty(icoUrl)) {
            //分享图片的URL或者本地路径
            params.putString("imageUrl", icoUrl);
        }
        //应用名称
        params.putString("appName", MetaDataUtils.getApplicationName(activity));
        tencent.shareToQQ(activity, params, mIUiListener);
    }

    public static void shareToQZone(Activity activity, String qqAppId, String title, String msg, String downUrl, String icoUrl, IUiListener
            mIUiListener) {
        if (mIUiListener == null) {
            mIUiListener = QQShareListener.getInstance(activity.getApplicationContext());
        }
        Tencent tencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // 标题
        params.putString("title", title);
        // 摘要
        params.putString("summary", msg);
        // 内容地址。
        params.putString("targetUrl", downUrl);
        //图片列表
        ArrayList<String> imageUrls = new ArrayList<String>();
        // With no icon, the QZone share still sends imageUrl, but as an empty list.
        if (!TextUtils.isEmpty(icoUrl)) {
            imageUrls.add(icoUrl);
        }
        params.putStringArrayList("imageUrl", imageUrls);

        tencent.shareToQzone(activity, params, mIUiListener);
    }

    public static void shareImageToQQ(Activity activity, String qqAppId, String imagePath, IUiListener
            mIUiListener) {
        if (mIUiListener == null) {
            mIUiListener = QQShareListener.getInstance(activity.getApplicationContext());
        }
        Tencent tencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        // imagePath must already be a local file. QQActivity downloads remote images before
        // calling this method.
        params.putString("imageLocalUrl", imagePath);
        //应用名称
        params.putString("appName", MetaDataUtils.getApplicationName(activity));
        tencent.shareToQQ(activity, params, mIUiListener);
    }

}
