/*
 * Loads the user's phone contacts and sends batched friend requests for the view. Each network
 * callback checks getView again before using it, because the screen may be gone by the time the
 * response arrives.
 */
package com.ralmeren.ui.login.inviteFriend;

import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.PhoneFriendEntity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendPresenter extends BasePresenter<InviteFriendView> {

    public void getPhoneFriendList() {
        if (getView() != null) {
            // Sends the user id along with the literal string "4", and shows a wait dialog during
            // the request.
            BaseApi.request(BaseApi.createApi_1(Api.class).getAddressFriendByAddressBook(UserInfoUtils.getUserInfo().getUid(), 4 + ""), new ObserverPack<CommonJEntity<List<PhoneFriendEntity>>>() {
                @Override
                public void onNext(CommonJEntity<List<PhoneFriendEntity>> responseModels) {
                    if (getView() != null) {
                        getView().setPhoneFriendList(responseModels.getData());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            }, DialogUtils.getWait(mContext));
        }
    }

    /**
     * Wraps a single entity so single and batch requests share one path.
     */
    public void add(PhoneFriendEntity entity) {
        List<PhoneFriendEntity> list = new ArrayList<>();
        list.add(entity);

        add(list);
    }

    public void add(final List<PhoneFriendEntity> list) {
        if (getView() != null) {
            if (EmptyUtils.isEmpty(list)) {
                return;
            }

            StringBuilder builder = new StringBuilder();
            for (PhoneFriendEntity entity : list) {
                // One entry with the user's own number aborts the whole batch with a "cannot add
                // yourself" toast before any request is sent.
                if (UserInfoUtils.isMyPhone(entity.getPhone())) {
                    YToastUtils.showError("不能添加自己");
                    return;
                }

                builder.append(entity.getId());
                builder.append(",");
            }
            // The empty check guarantees at least one append, so this only drops the trailing
            // comma: ids 7 and 9 give "7,9".
            builder.deleteCharAt(builder.length() - 1);

            String idStr = builder.toString();

            BaseApi.request(BaseApi.createApi_1(Api.class).batchRequestAddFriend(UserInfoUtils.getUserInfo().getUid(), idStr), new ObserverPack<CommonJEntity>() {
                @Override
                public void onNext(CommonJEntity responseModels) {
                    if (getView() != null) {
                        YToastUtils.showSendFriendReq();

                        for (PhoneFriendEntity entity : list) {
                            // Marks the sent entities as selected, which InviteFriendHolder draws
                            // as "requesting" and refuses to tap again.
                            entity.setBaseSelect(true);
                        }

                        if (getView() != null) {
                            getView().refresh();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (getView() != null) {
                        YToastUtils.showError(e);

                        if (getView() != null) {
                            getView().refresh();
                        }
                    }
                }
            }, DialogUtils.getWait(mContext));
        }
    }
}
