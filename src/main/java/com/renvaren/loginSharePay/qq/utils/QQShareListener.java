/*
 * Turns the QQ SDK's share callbacks into ShareEntity events for QQ. Cancel gives CANCEL with a
 * fixed text and error gives FAIL with the error text. Success gives SUCCESS with the response
 * converted by String.valueOf, so a null response becomes the text "null". QQActivity passes this
 * shared instance to the SDK for share results and closes itself when the resulting event is
 * posted.
 */
package com.renvaren.loginSharePay.qq.utils;

import android.content.Context;
import android.util.Log;

import com.renvaren.loginSharePay.entity.ShareEntity;
import com.renvaren.loginSharePay.type.PlatformType;
import com.renvaren.loginSharePay.type.StateType;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;

public class QQShareListener implements IUiListener {
    private Context applicationContext;
    private static QQShareListener instance;

    private QQShareListener() {

    }

    /**
     * Double-checked lazy creation that locks on QQLoginUserInfoListener's class, the same monitor
     * both login listeners use. Each call also replaces the stored context.
     */
    public static QQShareListener getInstance(Context applicationContext) {
        if (instance == null) {
            synchronized (QQLoginUserInfoListener.class) {
                if (instance == null) {
                    instance = new QQShareListener();
                }
            }
        }
        instance.applicationContext = applicationContext;
        return instance;
    }

    @Override
    public void onCancel() {
        Log.e("MSDY", "分享取消");
        ShareEntity shareSuccessEntity = new ShareEntity();
        shareSuccessEntity.setPlatformType(PlatformType.QQ);
        shareSuccessEntity.setStateType(StateType.CANCEL);
        shareSuccessEntity.setInfo("分享取消");
        EventBus.getDefault().post(shareSuccessEntity);
    }

    @Override
    public void onError(UiError listener) {
        Log.e("MSDY", "分享失败:" + listener);
        ShareEntity shareSuccessEntity = new ShareEntity();
        shareSuccessEntity.setPlatformType(PlatformType.QQ);
        shareSuccessEntity.setStateType(StateType.FAIL);
        shareSuccessEntity.setInfo("分享失败:" + listener);
        EventBus.getDefault().post(shareSuccessEntity);
    }

    @Override
    public void onComplete(Object listener) {
        Log.e("MSDY", "分享成功:" + listener);
        ShareEntity shareSuccessEntity = new ShareEntity();
        shareSuccessEntity.setPlatformType(PlatformType.QQ);
        shareSuccessEntity.setStateType(StateType.SUCCESS);
        shareSuccessEntity.setInfo(String.valueOf(listener));
        EventBus.getDefault().post(shareSuccessEntity);
    }
}
