/*
 * Loads room details and the member list for the room chat screen, sending the current user's uid
 * and the room id, and passes the results to the view. Each method does nothing when no view is
 * attached, and checks again in its callbacks because the view may detach before the response
 * arrives. Failures are shown as error toasts, and each request is given a wait dialog from
 * DialogUtils.
 */
package com.ralmeren.ui.chat.roomChat;

import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.http.ObserverPackMyCheck;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.GroupUserInfoEntity;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;

import java.util.List;

public class RoomChatPresenter extends BasePresenter<RoomChatView> {

    public void getGroupDetails(String targetId) {
        if (getView() != null) {
            Api api = BaseApi.createApi_1(Api.class);
            // Uses the checked observer, whose onMyNext and onMyError are overridden; a response
            // with null data is ignored and leaves the view unchanged.
            BaseApi.request(api.getRoomNew(UserInfoUtils.getUserInfo().getUid(), targetId), new ObserverPackMyCheck<CommonJEntity<OnlineRoomEnity>>(mContext) {
                @Override
                public void onMyNext(CommonJEntity<OnlineRoomEnity> orderEntityCommonJEntity) {
                    if (getView() != null) {
                        OnlineRoomEnity data = orderEntityCommonJEntity.getData();
                        if (data != null) {
                            getView().setGroupDetails(data);
                        }
                    }
                }

                @Override
                public void onMyError(Throwable e) {
                    if (getView() != null) {
                        YToastUtils.showError(e);
                    }
                }
            }, DialogUtils.getWait(mContext));
        }
    }

    //群成员列表
    public void listGroupUser(String targetId) {
        if (getView() != null) {
            Api api = BaseApi.createApi_1(Api.class);
            // Passes the data through even when it is null; setListGroupUser then falls back to
            // the user's own avatar.
            BaseApi.request(api.listGroupUser(UserInfoUtils.getUserInfo().getUid(), targetId), new ObserverPack<CommonJEntity<List<GroupUserInfoEntity>>>() {
                @Override
                public void onNext(CommonJEntity<List<GroupUserInfoEntity>> listCommonJEntity) {
                    if (getView() != null) {
                        getView().setListGroupUser(listCommonJEntity.getData());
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
}
