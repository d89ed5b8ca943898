/*
 * Sends the change-phone requests for UpdatePhoneActivity: sendCode texts a code to the new
 * number, and updatePhone submits the number and the code. Both check that a view is attached and
 * that the inputs are non-empty before sending anything, and both show server errors as toasts. A
 * successful send calls back cbCode to start the countdown. A successful change updates the stored
 * user, posts event 300127 and closes the page.
 */
package com.ralmeren.ui.login.updatePhone;

import android.text.TextUtils;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.login.loginOrRegister.LoginOrRegisterActivity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改绑定手机
 */
public class UpdatePhonePresenter extends BasePresenter<UpdatePhoneView> {

    /**
     * 给新手机号发验证码
     */
    public void sendCode(String phone) {
        // Without an attached view nothing is sent and no message shows.
        if (getView() != null) {
            if (TextUtils.isEmpty(phone)) {
                YToastUtils.showError("请输入手机号");
                return;
            }
            // Uses the same fixed area code as the login screen; a dialog from
            // DialogUtils.getVcode is handed to the request together with the observer.
            BaseApi.request(BaseApi.createApi_1(Api.class).sendCode(phone, LoginOrRegisterActivity.AREA_CODE),
                    new ObserverPack<CommonJEntity>() {
                        @Override
                        public void onNext(CommonJEntity jEntity) {
                            if (getView() != null) {
                                // Only success starts the resend countdown, so a failed send can
                                // be retried at once.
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
     * 修改手机号：成功后更新本地用户，发 300127 让资料页刷新手机号，关闭本页
     */
    public void updatePhone(final String phone, String code) {
        if (getView() != null) {
            if (TextUtils.isEmpty(phone)) {
                YToastUtils.showError("请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                YToastUtils.showError("请输入验证码");
                return;
            }
            // The API takes the code first and the phone second, the reverse of this method's
            // parameters.
            BaseApi.request(BaseApi.createApi_1(Api.class).updatePhone(code, phone),
                    new ObserverPack<CommonJEntity>() {
                        @Override
                        public void onNext(CommonJEntity jEntity) {
                            // The stored user is updated and the event posted even when the page
                            // has already detached, so the local phone matches the server either
                            // way.
                            UserInfoEntity userInfo = UserInfoUtils.getUserInfo();
                            userInfo.setPhone(phone);
                            X.user().setUserInfo(userInfo);
                            EventBus.getDefault().post(new MyEventEntity(300127));
                            if (getView() != null) {
                                // The server's own message is shown as the success toast.
                                YToastUtils.showNext(jEntity.getMessage());
                                getView().callFinish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getView() != null) {
                                YToastUtils.showError(e.getMessage());
                            }
                        }
                    }, DialogUtils.getWait(mContext));
        }
    }
}
