/*
 * Flips one of the user's two friend settings and saves it. The new value is worked out from
 * cached user info and sent to setFriends with the other setting passed as null. Only after
 * success is it written back to the cache, and then the view is asked to reload. A wait dialog
 * goes with the request, and each callback returns early if the view is detached.
 */
package com.ralmeren.ui.popup.settingNotice;

import android.text.TextUtils;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;

public class SettingNoticePresenter extends BasePresenter<SettingNoticeView> {

    public void userSetChange(boolean isState1, boolean isOpen1, boolean isOpen2) {
        if (getView() == null) return;

        UserInfoEntity info = UserInfoUtils.getUserInfo();

        String sendOther = null;
        String acceptOther = null;

        // Toggle rule: "1" becomes "0", and anything else, null included, becomes "1". For
        // example, sendOther "0" is sent as "1", with acceptOther sent as null.
        if (isState1) {
            sendOther = TextUtils.equals("1", info.getSendOther()) ? "0" : "1";
        } else {
            acceptOther = TextUtils.equals("1", info.getAcceptOther()) ? "0" : "1";
        }

        // These copies exist because the anonymous observer can only capture effectively final
        // locals, and sendOther and acceptOther are reassigned above.
        String finalSendOther = sendOther;
        String finalAcceptOther = acceptOther;

        BaseApi.request(BaseApi.createApi_1(Api.class).setFriends(UserInfoUtils.getUserInfo().getUid(), sendOther, acceptOther), new ObserverPack<CommonJEntity>() {

            @Override
            public void onNext(CommonJEntity body) {
                if (getView() == null) return;
                // User info is read again at response time, and only the toggled field is changed
                // before it is stored.
                UserInfoEntity newInfo = UserInfoUtils.getUserInfo();
                if (isState1) {
                    newInfo.setSendOther(finalSendOther);
                } else {
                    newInfo.setAcceptOther(finalAcceptOther);
                }
                X.user().setUserInfo(newInfo);

                // Makes the page reload the friend list, which in turn redraws the switches from
                // the updated user info.
                getView().refersh();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView() == null) return;

                YToastUtils.showError(e);
            }

        }, DialogUtils.getWait(mContext));
    }

}
