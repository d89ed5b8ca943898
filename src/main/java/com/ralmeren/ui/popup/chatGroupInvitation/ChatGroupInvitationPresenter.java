/*
 * Sends the group invitation for the popup page. inviteJoinGroup only sends when a view is
 * attached. It passes the current user's uid, the group id and the comma-separated friend uids,
 * and shows a wait dialog while the request runs. On success it shows the server message and posts
 * the finish event, which the popup page handles by dismissing itself. On failure it shows an
 * error toast.
 */
package com.ralmeren.ui.popup.chatGroupInvitation;

import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;

import org.greenrobot.eventbus.EventBus;

public class ChatGroupInvitationPresenter extends BasePresenter<ChatGroupInvitationView> {

    public void inviteJoinGroup(String targetId, String userIds) {
        if (getView() != null) {
            Api api = BaseApi.createApi_1(Api.class);
            BaseApi.request(api.inviteJoinGroup(UserInfoUtils.getUserInfo().getUid(), targetId, userIds), new ObserverPack<CommonJEntity>() {
                @Override
                public void onNext(CommonJEntity bean) {
                    // The view is checked again inside the callbacks, so no toast or event is sent
                    // if the view has gone while the request was pending.
                    if (getView() != null) {
                        YToastUtils.showNext(bean.getMessage());
                        MyEventEntity e = new MyEventEntity(AppMyEventType.CALL_Finish_By_Gruop_Invitation);
                        EventBus.getDefault().post(e);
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
