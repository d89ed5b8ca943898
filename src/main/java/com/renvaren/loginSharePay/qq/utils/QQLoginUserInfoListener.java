/*
 * Receives the profile answer that follows a successful QQ login and posts the final
 * UserInfoEntity for QQ. On success it combines fields from the JSON response with the openid and
 * the access token read from a Tencent instance created for the same app id. On cancel, on error
 * or on a malformed response, it posts a CANCEL or FAIL entity whose info text names the user info
 * step. Like the login listener, it is a shared singleton whose context is replaced on each
 * getInstance call.
 */
package com.renvaren.loginSharePay.qq.utils;

import android.content.Context;
import android.util.Log;

import com.renvaren.loginSharePay.MSDYLoginSharePayModule;
import com.renvaren.loginSharePay.entity.UserInfoEntity;
import com.renvaren.loginSharePay.type.PlatformType;
import com.renvaren.loginSharePay.type.StateType;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class QQLoginUserInfoListener implements IUiListener {
    private Context applicationContext;
    private static QQLoginUserInfoListener instance;

    private QQLoginUserInfoListener() {

    }

    /**
     * Double-checked lazy creation on this class's monitor, the same lock the other two QQ
     * listeners use.
     */
    public static QQLoginUserInfoListener getInstance(Context applicationContext) {
        if (instance == null) {
            synchronized (QQLoginUserInfoListener.class) {
                if (instance == null) {
                    instance = new QQLoginUserInfoListener();
                }
            }
        }
        instance.applicationContext = applicationContext;
        return instance;
    }

    @Override
    public void onCancel() {
        Log.e("MSDY", "登录-获取用户信息取消");
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setPlatformType(PlatformType.QQ);
        userInfoEntity.setStateType(StateType.CANCEL);
        userInfoEntity.setInfo("登录-获取用户信息取消");
        EventBus.getDefault().post(userInfoEntity);
    }

    @Override
    public void onError(UiError e) {
        Log.e("MSDY", "登录-获取用户信息失败:" + e);
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setPlatformType(PlatformType.QQ);
        userInfoEntity.setStateType(StateType.FAIL);
        userInfoEntity.setInfo("登录-获取用户信息失败:" + e);
        EventBus.getDefault().post(userInfoEntity);
    }

    @Override
    public void onComplete(Object listener) {
        Log.e("MSDY", "登录-获取用户信息成功:" + listener);
        if (listener instanceof JSONObject) {
            JSONObject object = (JSONObject) listener;
            try {
                // The openid and the access token come from this Tencent instance, not from the
                // profile response.
                Tencent tencent = Tencent.createInstance(MSDYLoginSharePayModule.QQ_APP_ID, applicationContext);
                // nickname and gender use optString, so a missing key gives an empty string. A
                // missing figureurl_qq_1 makes getString throw, which sends the flow to the FAIL
                // event below.
                String name = object.optString("nickname");
                String gender = object.optString("gender");
                String headPic = object.getString("figureurl_qq_1");
                UserInfoEntity userInfoEntity = new UserInfoEntity();
                userInfoEntity.setPlatformType(PlatformType.QQ);
                userInfoEntity.setStateType(StateType.SUCCESS);
                // info holds the whole profile JSON as text, next to the fields copied out of it.
                userInfoEntity.setInfo(object.toString());
                userInfoEntity.setOpenId(tencent.getOpenId());
                userInfoEntity.setUserName(name);
                userInfoEntity.setUserHead(headPic);
                userInfoEntity.setGender(gender);
                userInfoEntity.setAccessCode(tencent.getAccessToken());
                EventBus.getDefault().post(userInfoEntity);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setPlatformType(PlatformType.QQ);
        userInfoEntity.setStateType(StateType.FAIL);
        userInfoEntity.setInfo("登录-获取用户信息失败:" + listener);
        EventBus.getDefault().post(userInfoEntity);
    }
}
