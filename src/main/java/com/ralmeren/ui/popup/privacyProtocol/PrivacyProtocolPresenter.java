/*
 * Fetches the settings page with key "2" and loads its content into the given web helper, showing
 * a wait dialog while the request runs.
 */
package com.ralmeren.ui.popup.privacyProtocol;

import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.HashMapUtils;
import com.renvaren.base.utils.webView.MyWebViewUtils;

import java.util.HashMap;

public class PrivacyProtocolPresenter extends BasePresenter<PrivacyProtocolView> {
    public void getSettingPages(MyWebViewUtils myWebViewUtils) {
        // Skips the request when no view is attached. The callbacks check again, since the popup
        // can close while the request is in flight.
        if (getView() == null) {
            return;
        }
        BaseApi.request(BaseApi.createApi_1(Api.class).getSettingPages("2"), new ObserverPack<CommonJEntity<HashMap<String, Object>>>() {
            @Override
            public void onNext(CommonJEntity<HashMap<String, Object>> entity) {
                if (getView() == null) {
                    return;
                }
                // The content field of the reply's data map goes in as the second argument of
                // loadUrlOrData, with the other two left null.
                String url = HashMapUtils.getString(entity.getData(), "content");
                myWebViewUtils.loadUrlOrData(null, url, null);
            }

            @Override
            public void onError(Throwable e) {
                if (getView() == null) {
                    return;
                }
                // The exception's message is shown as an error toast.
                YToastUtils.showError(e.getMessage());
            }
        }, DialogUtils.getWait(mContext));
    }
}
