/*
 * Starts a WeChat sign-in: registers the app ID with the WeChat SDK, then sends an authorization
 * request for user info, or shows a toast and stops if registration fails.
 */
package com.renvaren.loginSharePay.wechat.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录工具类
 */
public class WeChatLoginUtils {

    /**
     * 登录微信
     *
     * @param activity  activity
     * @param appId     APPID
     * @param onlyState 是否仅回调 code ,true 回调code,不然回调所有授权数据信息，false
     */
    public static void loginWeChat(Activity activity, String appId, boolean onlyState) {

        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, appId);
        boolean isReg = msgApi.registerApp(appId);

        if (!isReg) {
            Log.e("MSDY", "发起微信登录失败");
            Toast.makeText(activity, "发起微信登录失败", Toast.LENGTH_SHORT).show();
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();

        req.scope = "snsapi_userinfo";

        // With onlyState true the state becomes "onlyCode" plus the current millis, e.g.
        // "onlyCode12345"; otherwise it is just the millis, so the chosen mode travels with the
        // request.
        req.state = (onlyState ? "onlyCode" : "") + System.currentTimeMillis();

        msgApi.sendReq(req);
    }

}
