// Stand-in for the QQ open SDK's Tencent (sign-in, not rebuilt): one instance per app id keeps the
// session (QQToken). login and the shares start AssistActivity for result with the SDK's request
// codes (11101 login, 10103 QQ share, 10104 Qzone share); the caller's onActivityResult hands the
// result to onActivityResultData, which answers the listener: onComplete with the JSON response
// (login: openid, access_token, expires_in of this install's account; share: ret 0), onCancel when
// the screen was closed without a result, onError for an error result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * No QQ app, web page or server is contacted: each login or share opens AssistActivity inside this
 * app, and the Context handed to createInstance and logout is only null-checked or ignored.
 */
public class Tencent {
    public static final String KEY_ACTION = "com.tencent.tauth.ACTION";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";
    public static final String KEY_PARAMS = "com.tencent.tauth.PARAMS";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private static final Map<String, Tencent> INSTANCES = new HashMap<>();

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (appId == null || context == null) {
            return null;
        }
        Tencent tencent = INSTANCES.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            INSTANCES.put(appId, tencent);
        }
        return tencent;
    }

    /**
     * The scope and qrcode arguments are ignored here. In the real SDK, scope names the
     * permissions to request, and qrcode asks for sign-in by QR code.
     */
    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        if (activity == null) {
            return -1;
        }
        activity.startActivityForResult(new Intent(activity, AssistActivity.class)
                .putExtra(KEY_ACTION, ACTION_LOGIN), REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        if (activity == null || params == null) {
            if (listener != null) {
                listener.onError(new UiError(-6, "invalid share parameters", null));
            }
            return;
        }
        activity.startActivityForResult(new Intent(activity, AssistActivity.class)
                .putExtra(KEY_ACTION, ACTION_SHARE)
                .putExtra(KEY_PARAMS, params), requestCode);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response));
        } catch (Exception e) {
            listener.onError(new UiError(-4, "unreadable response", response));
        }
        return true;
    }
}
