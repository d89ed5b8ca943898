/*
 * Handles the code screen's network steps. sendCode requests a code and calls cbCode on success,
 * and login checks the code and branches on whether the account exists. An existing account goes
 * straight to jumpMain, unless a complete third-party credential of type "1" or "2" is present, in
 * which case bind runs first and then calls jumpMain. A new account goes to InputNameActivity with
 * every value carried along. jumpMain stores the user, logs in with RtmUtils, opens MainActivity
 * or ApplyPermissionActivity depending on five permissions, and posts CALL_Finish_By_Login.
 */
package com.ralmeren.ui.login.inputVCode;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.login.applyPermission.ApplyPermissionActivity;
import com.ralmeren.ui.login.inputName.InputNameActivity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.RtmUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;

import me.weyye.hipermission.HiPermission;

import org.greenrobot.eventbus.EventBus;

/**
 * 输入验证码
 */
public class InputVCodePresenter extends BasePresenter<InputVCodeView> {

    public InputVCodePresenter() {
    }

    /**
     * @param phone
     */
    public void sendCode(String phone, String areaCode) {
        // Work is skipped when no view is attached. The same check repeats inside every callback,
        // because a response may arrive after the screen is gone.
        if (getView() != null) {
            if (TextUtils.isEmpty(phone)) {
                YToastUtils.showError("请输入手机号");
                return;
            }

            // An empty phone is rejected, but the area code is sent as it is, even if empty or
            // null.
            BaseApi.request(BaseApi.createApi_1(Api.class).sendCode(phone, areaCode),
                    new ObserverPack<CommonJEntity>() {
                        @Override
                        public void onNext(CommonJEntity jEntity) {
                            if (getView() != null) {
                                // Only success reports back, so a failed send never starts the
                                // countdown.
                                getView().cbCode();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getView() != null) {
                                YToastUtils.showError(e.getMessage());
                            }
                        }
                    }, DialogUtils.getVcode(mContext));
        }
    }

    /**
     * 登录
     *
     * @param phone
     * @param VCode
     */
    public void login(final String phone, final String VCode, final String type, final String accessCode, final String openid, final String userName, final String userHead) {
        if (getView() != null) {
            if (TextUtils.isEmpty(phone)) {
                YToastUtils.showError("请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(VCode)) {
                YToastUtils.showError("请输入验证码");
                return;
            }

            BaseApi.request(BaseApi.createApi_1(Api.class).login(phone, VCode),
                    new ObserverPack<CommonJEntity<UserInfoEntity>>() {
                        @Override
                        public void onNext(CommonJEntity<UserInfoEntity> jEntity) {
                            if (getView() != null) {
                                UserInfoEntity userInfoEntity = jEntity.getData();
                                // An exist value of "1" marks a known account; any other value,
                                // including null, is treated as a new user.
                                if (TextUtils.equals("1", userInfoEntity.getExist())) {
                                    // Binding needs all three of a non-empty accessCode, a
                                    // non-empty openid and type "1" or "2". For example, type "2"
                                    // with both strings set goes to bind, while type "3" or an
                                    // empty openid goes straight to jumpMain.
                                    if (TextUtils.isEmpty(accessCode) || TextUtils.isEmpty(openid)
                                            || (!TextUtils.equals("1", type) && !TextUtils.equals("2", type))) {
                                        jumpMain(userInfoEntity);
                                    } else {
                                        bind(userInfoEntity.getUid(), phone, type, accessCode, openid);
                                    }
                                } else {
                                    // The code is passed under the key "code", which
                                    // InputNameActivity has to read.
                                    mContext.startActivity(new Intent(mContext, InputNameActivity.class)
                                            .putExtra("phone", phone)
                                            .putExtra("code", VCode)
                                            .putExtra("type", type)
                                            .putExtra("accessCode", accessCode)
                                            .putExtra("openid", openid)
                                            .putExtra("userName", userName)
                                            .putExtra("userHead", userHead)
                                    );
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getView() != null) {
                                YToastUtils.showError(e.getMessage());
                                // A failed login also marks the code input as wrong so the user
                                // can type it again.
                                getView().setLoginErr();
                            }
                        }
                    }, DialogUtils.getWait(mContext));
        }
    }

    private void jumpMain(UserInfoEntity userInfoEntity) {
        // This must come before the next line, which reads the uid from the stored user rather
        // than from the argument.
        X.user().setUserInfo(userInfoEntity);
        RtmUtils.getInstance().login(X.user().getUserInfo().getUid());

        // MainActivity opens only when all five permissions are granted; a single denied
        // permission leads to ApplyPermissionActivity instead.
        boolean isGrantedStorage = HiPermission.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isGrantedCamera = HiPermission.checkPermission(mContext, Manifest.permission.CAMERA);
        boolean isGrantedAudio = HiPermission.checkPermission(mContext, Manifest.permission.RECORD_AUDIO);
        boolean isGrantedPhone = HiPermission.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        boolean isGrantedAudioSettings = HiPermission.checkPermission(mContext, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        if (isGrantedStorage && isGrantedCamera && isGrantedAudio && isGrantedPhone && isGrantedAudioSettings) {
            mContext.startActivity(new Intent(mContext, MainActivity.class));
        } else {
            ApplyPermissionActivity.startActivityFromLogin(mContext);
        }

        // close the verification code screen
        MyEventEntity eventEntity = new MyEventEntity(AppMyEventType.CALL_Finish_By_Login);
        // Posted after the next screen has been started; InputVCodeActivity finishes itself when
        // it receives this type.
        EventBus.getDefault().post(eventEntity);
    }

    public void bind(String uid, String phone, String type, String accessCode, String openid) {
        if (getView() != null) {
            // Type "1" binds with bindQq, which takes no accessCode; any other type uses bindWx.
            // login calls this only with "1" or "2".
            BaseApi.request(TextUtils.equals("1", type)
                            ? BaseApi.createApi_1(Api.class).bindQq(uid, phone, openid)
                            : BaseApi.createApi_1(Api.class).bindWx(uid, phone, accessCode, openid),
                    new ObserverPack<CommonJEntity<UserInfoEntity>>() {
                        @Override
                        public void onNext(CommonJEntity<UserInfoEntity> jEntity) {
                            if (getView() != null) {
                                YToastUtils.showNext(jEntity.getMessage());
                                UserInfoEntity userInfoEntity = jEntity.getData();
                                // jumpMain stores the user data from the bind response, not from
                                // the earlier login response.
                                jumpMain(userInfoEntity);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getView() != null) {
                                YToastUtils.showError(e.getMessage());
                                getView().setLoginErr();
                            }
                        }
                    }, DialogUtils.getWait(mContext));
        }
    }

}
