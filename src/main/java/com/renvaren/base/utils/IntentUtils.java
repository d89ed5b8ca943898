/*
 * Starts system activities to compose an SMS or view a URL. A missing handler is reported by toast
 * or return value instead of letting ActivityNotFoundException escape.
 */
package com.renvaren.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elvatra.mvpframework.utils.XToastUtil;

/**
 * 系统界面跳转：短信、浏览器
 */
public class IntentUtils {

    /**
     * 打开短信编辑界面，phone 可为 null（由用户选择联系人），body 为短信内容
     */
    public static void sendSMS(Context context, String phone, String body) {
        // An empty or null phone gives a bare smsto: address, leaving the recipient to the user.
        Uri uri = Uri.parse("smsto:" + (TextUtils.isEmpty(phone) ? "" : phone));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", body);
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            XToastUtil.showToast("未找到短信应用");
        }
    }

    /**
     * 用系统浏览器打开 url，没有可处理的应用时返回 false
     */
    public static boolean openBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Restricts the match to apps that accept browsable links.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 交给浏览器下载文件（WebView 的下载请求）
     */
    public static void downloadByBrowser(Activity activity, String url) {
        // openBrowser also returns false for an empty URL, so that case shows the no-browser toast
        // too.
        if (!openBrowser(activity, url)) {
            XToastUtil.showToast("未找到浏览器");
        }
    }
}
