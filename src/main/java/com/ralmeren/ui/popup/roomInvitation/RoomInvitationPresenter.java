/*
 * Runs the room invitation started by the popup's next button in two requests. The two-argument
 * inviteJoin loads the room with getRoomNew and passes status 1 to the three-argument overload as
 * the group flag. That overload calls inviteJoinGroup or inviteJoinRoomNew, then toasts and closes
 * the view, and for groups also sends inviteJoinRoomNew without waiting for its result.
 */
package com.ralmeren.ui.popup.roomInvitation;

import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.http.ObserverPackMyCheck;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.MyString;

import io.reactivex.Observable;

public class RoomInvitationPresenter extends BasePresenter<RoomInvitationView> {

    public RoomInvitationPresenter() {
    }

    public void inviteJoin(String roomId, String ids) {
        // Returns early when no view is attached; a null room in the response ends the flow with
        // no toast and no invitation.
        if (getView() == null)
            return;
        Observable<CommonJEntity<OnlineRoomEnity>> observable =
                BaseApi.createApi_1(Api.class).getRoomNew(UserInfoUtils.getUserInfo().getUid(), roomId);
        BaseApi.request(observable, new ObserverPackMyCheck<CommonJEntity<OnlineRoomEnity>>(mContext) {
            @Override
            public void onMyNext(CommonJEntity<OnlineRoomEnity> entity) {
                OnlineRoomEnity room = entity.getData();
                if (room != null) {
                    inviteJoin(roomId, ids, room.getStatus() == 1);
                }
            }

            @Override
            public void onMyError(Throwable throwable) {
                YToastUtils.showError(throwable);
            }
        }, DialogUtils.getWait(mContext));
    }

    //ids,多个id用逗号隔开
    public void inviteJoin(String roomId, String ids, boolean isGroup) {
        if (getView() == null)
            return;

        Observable observable =
                isGroup ?
                        BaseApi.createApi_1(Api.class).inviteJoinGroup(UserInfoUtils.getUserInfo().getUid(), roomId, ids) :
                        BaseApi.createApi_1(Api.class).inviteJoinRoomNew(UserInfoUtils.getUserInfo().getUid(), roomId, ids);
        BaseApi.request(observable, new ObserverPack<CommonJEntity>() {
            @Override
            public void onNext(CommonJEntity entity) {
                if (getView() != null) {
                    // The view is checked again because the response is asynchronous; the toast
                    // receives how many pieces SplitByStringBuilder makes of the comma-joined ids.
                    YToastUtils.showRoomInvitation(MyString.SplitByStringBuilder(ids, ",").length);
                    getView().callFinish();
                }

                // For group rooms inviteJoinRoomNew is sent as well, with a null observer, so its
                // outcome is neither shown nor awaited.
                if (isGroup) {
                    //通知app
                    Observable observable1 = BaseApi.createApi_1(Api.class).inviteJoinRoomNew(UserInfoUtils.getUserInfo().getUid(), roomId, ids);
                    BaseApi.request(observable1, null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (getView() != null) {
                    YToastUtils.showError(throwable);
                }
            }
        }, DialogUtils.getWait(mContext));
    }
}
