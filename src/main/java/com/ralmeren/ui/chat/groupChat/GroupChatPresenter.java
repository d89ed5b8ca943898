/*
 * Loads header data for GroupChatView: group details through getRoomNew and the member list
 * through listGroupUser, each keyed by the current user's uid and the given id and shown with a
 * wait dialog from DialogUtils. Each request is skipped when no view is attached, and each
 * callback checks getView again because the response can arrive after the view is gone. Data is
 * unwrapped with getData and passed on unchanged, null included.
 */
package com.ralmeren.ui.chat.groupChat;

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

public class GroupChatPresenter extends BasePresenter<GroupChatView> {
    /**
     * roomId is the group targetId; this request goes through ObserverPackMyCheck, so results
     * arrive in onMyNext and onMyError.
     */
    public void getGroupDetails(String roomId) {
        if (getView() != null) {
            Api api = BaseApi.createApi_1(Api.class);
            BaseApi.request(api.getRoomNew(UserInfoUtils.getUserInfo().getUid(), roomId),
                    new ObserverPackMyCheck<CommonJEntity<OnlineRoomEnity>>(mContext) {
                        @Override
                        public void onMyNext(CommonJEntity<OnlineRoomEnity> entityCommonJEntity) {
                            if (getView() != null) {
                                OnlineRoomEnity enity = entityCommonJEntity.getData();
                                getView().setGroupDetails(enity);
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

    /**
     * GroupChatActivity passes the group targetId as userId; the returned member icons build the
     * group logo.
     */
    public void listGroupUser(String userId) {
        if (getView() != null) {
            Api api = BaseApi.createApi_1(Api.class);
            BaseApi.request(api.listGroupUser(UserInfoUtils.getUserInfo().getUid(), userId),
                    new ObserverPack<CommonJEntity<List<GroupUserInfoEntity>>>() {
                        @Override
                        public void onNext(CommonJEntity<List<GroupUserInfoEntity>> entityCommonJEntity) {
                            if (getView() != null) {
                                List<GroupUserInfoEntity> list = entityCommonJEntity.getData();
                                getView().setListGroupUser(list);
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
