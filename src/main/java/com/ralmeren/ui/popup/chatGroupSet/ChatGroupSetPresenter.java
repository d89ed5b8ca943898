/*
 * Performs the network calls behind the group settings popup: fetching the group's member list and
 * leaving the group, each keyed by the current user's uid and the group id. Both requests check
 * that a view is attached before starting and again in every callback, because responses can
 * arrive after the popup has gone. A wait dialog from DialogUtils.getWait is passed with each
 * request.
 */
package com.ralmeren.ui.popup.chatGroupSet;

import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.GroupUserInfoEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatGroupSetPresenter extends BasePresenter<ChatGroupSetView> {

    public void listGroupUser(String targetId) {
        if (getView() != null) {
            Api api = BaseApi.createApi_1(Api.class);
            BaseApi.request(api.listGroupUser(UserInfoUtils.getUserInfo().getUid(), targetId), new ObserverPack<CommonJEntity<List<GroupUserInfoEntity>>>() {
                @Override
                public void onNext(CommonJEntity<List<GroupUserInfoEntity>> listCommonJEntity) {
                    if (getView() != null) {
                        // The payload is forwarded unchecked; setListGroupUser guards it with
                        // EmptyUtils.isEmpty before copying.
                        getView().setListGroupUser(listCommonJEntity.getData());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (getView() != null) {
                        // Failures only show a toast; the view's current list is left as it was.
                        YToastUtils.showError(e);
                    }
                }
            }, DialogUtils.getWait(mContext));
        }
    }


    public void quitGroup(String targetId) {
        if (getView() != null) {
            Api api = BaseApi.createApi_1(Api.class);
            BaseApi.request(api.quitGroup(UserInfoUtils.getUserInfo().getUid(), targetId), new ObserverPack<CommonJEntity>() {
                @Override
                public void onNext(CommonJEntity homeEntityCommonJEntity) {
                    if (getView() != null) {
                        // Broadcasts the deleted-group event with the group id as its message so
                        // subscribers can tell which group was left, then closes the view via
                        // callFinish.
                        MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Finish_By_Del_Group);
                        myEventEntity.setMsg(targetId);
                        EventBus.getDefault().post(myEventEntity);
                        getView().callFinish();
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
