/*
 * Registers a new account after the phone number and code are entered. registry checks the input
 * and uploads the avatar, then registrySave sends the registration using the first uploaded entry
 * as the head image. On success the user info is stored in X.user() and ApplyPermissionActivity is
 * started. A CALL_Finish_By_Register event is then posted and RtmUtils logs in with the stored
 * uid.
 */
package com.ralmeren.ui.login.inputName;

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
import com.ralmeren.ui.login.loginOrRegister.LoginOrRegisterActivity;
import com.ralmeren.ui.main.RtmUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.cloudFile.FileUploadCallBack;
import com.renvaren.base.utils.cloudFile.FileUploadUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 输入姓名
 */
public class InputNamePresenter extends BasePresenter<InputNameView> {

    public InputNamePresenter() {
    }

    /**
     * 注册
     *
     * @param phone
     * @param VCode
     * @param name
     * @param userHeadImg
     */
    public void registry(final String phone, final String VCode, final String name, String userHeadImg, final String type
            , String accessCode, String openid) {
        if (getView() != null) {
            if (TextUtils.isEmpty(phone)) {
                YToastUtils.showError("请输入手机号");
                return;
            } else if (TextUtils.isEmpty(VCode)) {
                YToastUtils.showError("请输入验证码");
                return;
            }

            // The uploader takes a list, so the single avatar path is wrapped in a one-element
            // list.
            List<String> files = new ArrayList<>();
            files.add(userHeadImg);

            FileUploadUtils.upLoadImgList(mContext, DialogUtils.getUpload(mContext), files, new FileUploadCallBack() {
                @Override
                public void callBack(List<String> list) {
                    // Registration continues only when the upload returns at least one entry; an
                    // empty or null result ends the flow here with no message.
                    if (!EmptyUtils.isEmpty(list)) {
                        registrySave(phone, VCode, name, list.get(0), type, accessCode, openid);
                    }
                }
            });
        }
    }

    public void registrySave(String phone, String VCode, String name, String userHeadImg, final String type
            , String accessCode, String openid) {
        if (getView() != null) {
            // Both ids start as null so that only the one matching the type is sent. Type "1"
            // fills qqOpenerId, type "2" fills wxOpenerId, and any other value, including null,
            // sends neither.
            String qqOpenerId = null;
            String wxOpenerId = null;
            if (TextUtils.equals(type, "1")) {
                qqOpenerId = openid;
            } else if (TextUtils.equals(type, "2")) {
                wxOpenerId = openid;
            }

            String inviteUserId = null;
            // The invite id comes from shared static state; when that state is absent,
            // inviteUserId stays null.
            if (UserInfoUtils.shareSceneEntity != null) {
                inviteUserId = UserInfoUtils.shareSceneEntity.getInviteId();
            }

            // The request uses the LoginOrRegisterActivity.AREA_CODE constant, not a value from
            // the caller. The name fills three parameters, next to the fixed values "1", "1" and
            // "0".
            BaseApi.request(BaseApi.createApi_1(Api.class).registry(LoginOrRegisterActivity.AREA_CODE, phone, VCode, "1", "1", "0", userHeadImg, name, name, name, qqOpenerId, wxOpenerId, inviteUserId),
                    new ObserverPack<CommonJEntity<UserInfoEntity>>() {
                        @Override
                        public void onNext(final CommonJEntity<UserInfoEntity> jEntity) {
                            // The shared scene entity is cleared after every successful response
                            // unless it marks an invite room. This runs before the view check, so
                            // it happens even if the screen is already gone.
                            if (UserInfoUtils.shareSceneEntity != null && !UserInfoUtils.shareSceneEntity.isInviteRoom()) {
                                UserInfoUtils.shareSceneEntity = null;
                            }
                            if (getView() != null) {
                                YToastUtils.showNext(jEntity.getMessage());
                                UserInfoEntity userInfoEntity = jEntity.getData();
                                // The user info must be stored before the RtmUtils login below,
                                // which reads the uid back from X.user().
                                X.user().setUserInfo(userInfoEntity);
                                mContext.startActivity(new Intent(mContext, ApplyPermissionActivity.class));

                                // close the login screens
                                MyEventEntity eventEntity = new MyEventEntity(AppMyEventType.CALL_Finish_By_Register);
                                // InputVCodeActivity finishes itself when it receives this event
                                // type.
                                EventBus.getDefault().post(eventEntity);

                                RtmUtils.getInstance().login(X.user().getUserInfo().getUid());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getView() != null) {
                                // A failure only shows the error message; the view is not
                                // notified.
                                YToastUtils.showError(e.getMessage());
                            }
                        }
                    }, DialogUtils.getWait(mContext));
        }
    }

}
