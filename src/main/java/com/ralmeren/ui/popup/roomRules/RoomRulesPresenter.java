/*
 * Fetches the room rules page from the server and feeds its content into the web view helper,
 * showing a wait dialog built from the presenter's context while the request runs.
 */
package com.ralmeren.ui.popup.roomRules;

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

public class RoomRulesPresenter extends BasePresenter<RoomRulesView> {

    /**
     * With no view attached, no request is started at all.
     */
    public void getSettingPages(MyWebViewUtils myWebViewUtils){
        if (getView()==null){
            return;
        }

        Api api = BaseApi.createApi_1(Api.class);
        BaseApi.request(api.getSettingPages("1"), new ObserverPack<CommonJEntity<HashMap<String, Object>>>() {
            @Override
            public void onNext(CommonJEntity<HashMap<String, Object>> commonEntity) {
                // The page may have closed while the request ran, so a missing view means the
                // reply is dropped.
                if (getView() == null) {
                    return;
                }

                HashMap<String,Object> data=commonEntity.getData();
                // Only the content entry of the data map is used. It is passed as the middle
                // argument, with null in the first and last positions.
                String content= HashMapUtils.getString(data, "content");
                myWebViewUtils.loadUrlOrData(null,content,null);
            }

            @Override
            public void onError(Throwable e) {
                // Errors go through the same detached-view guard and are shown by message text
                // only.
                if (getView() == null) {
                    return;
                }
                YToastUtils.showError(e.getMessage());
            }

        }, DialogUtils.getWait(mContext));
    }
}
