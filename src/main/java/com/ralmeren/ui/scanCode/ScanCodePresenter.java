/*
 * Sends the decoded QR text, together with the logged-in user's uid, to the decodeQr API, showing
 * a wait dialog during the request. The returned user, which may be null, goes to the view, and
 * errors are toasted.
 */
package com.ralmeren.ui.scanCode;

import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.AddFriendEntity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;

/**
 * 扫一扫：二维码内容交给服务器解析成用户
 */
public class ScanCodePresenter extends BasePresenter<ScanCodeView> {

    public void decodeQr(String qr) {
        // Nothing is sent once the view is detached; the callbacks check again because it can
        // detach while the request runs.
        if (getView() == null) {
            return;
        }
        BaseApi.request(BaseApi.createApi_1(Api.class).decodeQr(UserInfoUtils.getUserInfo().getUid(), qr), new ObserverPack<CommonJEntity<AddFriendEntity>>() {
            @Override
            public void onNext(CommonJEntity<AddFriendEntity> commonJEntity) {
                if (getView() != null) {
                    getView().setAddFriend(commonJEntity.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null) {
                    YToastUtils.showError(e);
                }
            }
        }, DialogUtils.getWait(mContext));
    }
}
