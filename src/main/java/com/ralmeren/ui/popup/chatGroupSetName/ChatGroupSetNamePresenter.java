/*
 * Presenter for the rename popup, sending two server calls through BaseApi with a wait dialog.
 * getGroupDetails fetches the room for the current user and targetId and pushes it to the view.
 * setLock submits a new name and asks the view to finish on success. Every callback re-checks
 * getView() because the popup may be detached before the response arrives.
 */
package com.ralmeren.ui.popup.chatGroupSetName;

import android.text.TextUtils;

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

public class ChatGroupSetNamePresenter extends BasePresenter<ChatGroupSetNameView> {
    public void getGroupDetails(String targetId) {
        if(getView()!=null){
            BaseApi.request(BaseApi.createApi_1(Api.class).getRoomNew(UserInfoUtils.getUserInfo().getUid(), targetId),
                    new ObserverPackMyCheck<CommonJEntity<OnlineRoomEnity>>(mContext) {
                        @Override
                        public void onMyNext(CommonJEntity<OnlineRoomEnity> resultEntity) {
                            if (getView() != null) {
                                OnlineRoomEnity entity=resultEntity.getData();
                                // A response with no data is dropped silently, leaving the name
                                // field as it was.
                                if (entity!=null) {
                                    getView().setGroupDetails(entity);
                                }
                            }
                        }

                        @Override
                        public void onMyError(Throwable e) {
                            if (getView() != null) {
                                YToastUtils.showError(e);
                            }
                        }
                    }, DialogUtils.getWait(mContext)
            );
        }
    }

    public void setLock(String targetId, String string) {
        if(getView()!=null){
            // Only null or zero-length text is refused here, with an error toast and no request.
            if (TextUtils.isEmpty(string)) {
                YToastUtils.showError("不能为空");
                return;
            }
            // The name travels as the fourth argument; the third and fifth are sent as null.
            BaseApi.request(BaseApi.createApi_1(Api.class).setLockNew(UserInfoUtils.getUserInfo().getUid(), targetId, null, string, null),
                    new ObserverPack<CommonJEntity>() {
                        @Override
                        public void onNext(CommonJEntity jEntity) {
                            if (getView() != null) {
                                getView().callFinish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getView() != null) {
                                // On failure the popup stays open, since callFinish is only
                                // reached from onNext.
                                YToastUtils.showError(e.getMessage());
                            }
                        }
                    }, DialogUtils.getWait(mContext)
            );
        }
    }
}
