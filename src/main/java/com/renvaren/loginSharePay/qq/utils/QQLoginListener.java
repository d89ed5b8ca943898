/*
 * Receives the result of the QQ login step and turns it into either a follow-up user info request
 * or a UserInfoEntity event. On success it reads the token, the expiry and the openid from the
 * JSON response, sets them on a Tencent instance and asks for the user profile. The answer to that
 * request goes to QQLoginUserInfoListener. On cancel, on error or on an unusable response, it
 * posts a CANCEL or FAIL entity for QQ instead. One shared instance is used, and each getInstance
 * call replaces its application context.
 */
package com.renvaren.loginSharePay.qq.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvaren.loginSharePay.MSDYLoginSharePayModule;
import com.renvaren.loginSharePay.entity.UserInfoEntity;
import com.renvaren.loginSharePay.type.PlatformType;
import com.renvaren.loginSharePay.type.StateType;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class QQLoginListener implements IUiListener {
    /**
     * Context for the follow-up SDK calls. Every getInstance call overwrites it, so it always
     * belongs to the most recent caller.
     */
    private Context applicationContext;
    private static QQLoginListener instance;

    private QQLoginListener() {
    }

    /**
     * Creates the singleton lazily with double-checked locking, locking on
     * QQLoginUserInfoListener's class object.
     */
    public static QQLoginListener getInstance(Context applicationContext) {
        if (instance == null) {
            synchronized (QQLoginUserInfoListener.class) {
                if (instance == null) {
                    instance = new QQLoginListener();
                }
            }
        }
        instance.applicationContext = applicationContext;
        return instance;
    }

    @Override
    public void onCancel() {
        Log.e("MSDY", "登录取消");
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setPlatformType(PlatformType.QQ);
        userInfoEntity.setStateType(StateType.CANCEL);
        userInfoEntity.setInfo("登录取消");
        EventBus.getDefault().post(userInfoEntity);
    }

    @Override
    public void onError(UiError listener) {
        Log.e("MSDY", "登录失败:" + listener);
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setPlatformType(PlatformType.QQ);
        userInfoEntity.setStateType(StateType.FAIL);
        userInfoEntity.setInfo("登录失败:" + listener);
        EventBus.getDefault().post(userInfoEntity);
    }

    @Override
    public void onComplete(Object listener) {
        Log.e("MSDY", "登录成功");
        // A response falls through to the FAIL event below if it is not a JSONObject, if one of
        // the three keys is missing (getString then throws) or if any of the values is empty.
        if (listener instanceof JSONObject) {
            JSONObject object = (JSONObject) listener;
            try {
                String accessToken = object.getString("access_token");
                String expires_in = object.getString("expires_in");
                String openId = object.getString("openid");
                // 拿到登录凭证后再去获取用户信息
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openId)) {
                    // The Tencent instance is built from the stored context and the app id read in
                    // init. Setting the token and the openid lets getQQToken carry them into the
                    // UserInfo request.
                    Tencent tencent = Tencent.createInstance(MSDYLoginSharePayModule.QQ_APP_ID, applicationContext);
                    tencent.setAccessToken(accessToken, expires_in);
                    tencent.setOpenId(openId);
                    UserInfo mInfo = new UserInfo(applicationContext, tencent.getQQToken());
                    mInfo.getUserInfo(QQLoginUserInfoListener.getInstance(applicationContext));
                    // Nothing is posted on this path, because the final event comes from
                    // QQLoginUserInfoListener.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setPlatformType(PlatformType.QQ);
        userInfoEntity.setStateType(StateType.FAIL);
        userInfoEntity.setInfo("登录失败:" + listener);
        EventBus.getDefault().post(userInfoEntity);
    }
}
