/*
 * Wraps JPush setup: init configures the SDK, resetByLoginBefore switches push off, and
 * resetByMain binds the device's registration ID to the logged-in user's uid on the server before
 * switching push back on.
 */
package com.ralmeren.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.http.BaseApi;
import com.ralmeren.Api;

public class JPushInterfaceUtils {

    /**
     * 登录之前调用
     */
    public static void resetByLoginBefore(Context context) {
        JPushUPSManager.turnOffPush(context, null);
    }

    /**
     * 登录之后调用
     */
    public static void resetByMain(Context context) {
        String jGuid = JPushInterface.getRegistrationID(context);
        // With no registration ID yet the server binding is skipped, but push is still turned on
        // below.
        if (!TextUtils.isEmpty(jGuid)) {
            Log.e("MSDY", "resetByMain：" + jGuid);
            Api api = BaseApi.createApi_1(Api.class);
            // The uid comes from X.user(), so a user must be logged in; the request is sent with a
            // null observer.
            BaseApi.request(api.bindAlias(X.user().getUserInfo().getUid(), jGuid), null);
        }

        JPushUPSManager.turnOnPush(context, null);


    }

    public static void init(Context context) {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);
        JPushInterface.setPowerSaveMode(context, false);
        //保留最近的通知条数
        JPushInterface.setLatestNotificationNumber(context, 5);
    }
}
