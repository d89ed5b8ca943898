/*
 * Sends the feedback text, together with the logged-in user's uid, through Api.addFeedBack while a
 * wait dialog shows. On success it toasts the server's message and asks the view to finish; on
 * failure it toasts the error text.
 */
package com.ralmeren.ui.popup.feedBack;

import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;

public class FeedBackPresenter extends BasePresenter<FeedBackView> {

    //发送
    public void send(String msg) {
        // No request is made once the view has been detached.
        if (getView() == null)
            return;
        BaseApi.request(
                BaseApi.createApi_1(Api.class).addFeedBack(UserInfoUtils.getUserInfo().getUid(), msg),
                new ObserverPack<CommonJEntity>() {
                    @Override
                    public void onNext(CommonJEntity entity) {
                        // The view is checked again in each callback because the page may have
                        // closed while the request ran.
                        if (getView() == null)
                            return;
                        YToastUtils.showNext(entity.getMessage());
                        getView().callFinish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() == null)
                            return;
                        YToastUtils.showError(e.getMessage());
                    }
                }, DialogUtils.getWait(mContext));
    }
}
