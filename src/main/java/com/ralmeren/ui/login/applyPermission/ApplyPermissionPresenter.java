/*
 * Uploads the device address book for the current user and reports back through
 * cbUploadAddressBook. Success and failure end in the same callback, so the activity moves on
 * either way; only a view that is no longer attached stops the callback.
 */
package com.ralmeren.ui.login.applyPermission;

import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.utils.ContactUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.DialogUtils;

/**
 * 申请权限
 */
public class ApplyPermissionPresenter extends BasePresenter<ApplyPermissionView> {

    /**
     * 上传通讯录（需已有通讯录权限），之后邀请好友页才能查到通讯录里的好友
     */
    public void uploadAddressBook() {
        // With no attached view nothing is sent, so a call after the screen has closed does no
        // network work.
        if (getView() != null) {
            // The upload body is built from ContactUtils at call time, so it holds whatever
            // contacts exist at that moment; a wait dialog is passed along with the request.
            BaseApi.request(BaseApi.createApi_1(Api.class).uploadAddressBook(UserInfoUtils.getUserInfo().getUid(), ContactUtils.getUploadJson()),
                    new ObserverPack<CommonJEntity>() {
                        @Override
                        public void onNext(CommonJEntity jEntity) {
                            // The view is checked again because the response can arrive after the
                            // activity has closed.
                            if (getView() != null) {
                                getView().cbUploadAddressBook();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base error handling runs first, then the same callback as on
                            // success.
                            super.onError(e);
                            // 上传失败也继续，邀请页仍可分享邀请
                            if (getView() != null) {
                                getView().cbUploadAddressBook();
                            }
                        }
                    }, DialogUtils.getWait(mContext));
        }
    }
}
