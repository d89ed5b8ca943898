/*
 * Saves the profile edits in two asynchronous steps. save checks that an avatar and a nickname
 * exist, then uploads the avatar through FileUploadUtils. update sends the uploaded URL and the
 * other fields to updateUser. On success it copies the same values into the cached user info,
 * stores it with X.user().setUserInfo, refreshes the RongIM current user and calls callFinish on
 * the view. Each step returns early when the view is gone, so late callbacks do nothing after
 * detach.
 */
package com.ralmeren.ui.popup.userInfoEdit;

import android.text.TextUtils;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.RongIMUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.cloudFile.FileUploadCallBack;
import com.renvaren.base.utils.cloudFile.FileUploadUtils;

import java.util.ArrayList;
import java.util.List;

public class UserInfoEditPresenter extends BasePresenter<UserInfoEditView> {
    public void save(String head, String nickname, String birthday,
                     String sex, String country, String province, String city, String area, String address){
        if(getView() == null){
            return;
        }

        // Validation stops at the first failure and shows one error toast, with nothing uploaded.
        if(TextUtils.isEmpty(head)){
            YToastUtils.showError("请选择头像");
            return;
        }

        if(TextUtils.isEmpty(nickname)){
            YToastUtils.showError("昵称不能为空");
            return;
        }

        // The avatar is always uploaded, whether it is a freshly picked local path or the value
        // loaded from user info.
        List<String> list = new ArrayList<>();
        list.add(head);

        FileUploadUtils.upLoadImgList(mContext, DialogUtils.getUpload(mContext), list, new FileUploadCallBack() {
            @Override
            public void callBack(List<String> urls) {
                // An empty upload result ends the flow silently: no toast and no request.
                if(!EmptyUtils.isEmpty(urls)){
                    String url = urls.get(0);

                    update(url, nickname, birthday,
                            sex, country, province, city, area, address);
                }
            }
        });
    }

    private void update(String img, String nickname, String birthday,
                        String sex, String country, String province, String city, String area, String address){
        if(getView() == null){
            return;
        }

        Api api = BaseApi.createApi_1(Api.class);

        UserInfoEntity userInfo = UserInfoUtils.getUserInfo();

        // Fields this form does not edit are passed as null.
        BaseApi.request(api.updateUser(userInfo.getUid(), null, null, null, null, null,
                country, province, city, area, address, birthday, null, sex, img, nickname, null, null), new ObserverPack<CommonJEntity<UserInfoEntity>>() {
            @Override
            public void onNext(CommonJEntity<UserInfoEntity> data) {
                if(getView() == null){
                    return;
                }
                // The server's message is shown before the local cache is updated.
                YToastUtils.showNext(data.getMessage());

                UserInfoEntity userInfo = UserInfoUtils.getUserInfo();
                userInfo.setGender(sex);
                userInfo.setUserHead(img);
                userInfo.setBirthday(birthday);
                userInfo.setNickname(nickname);
                // The user name is overwritten with the nickname along with the nickname itself.
                userInfo.setUserName(nickname);
                userInfo.setCountry(country);
                userInfo.setProvince(province);
                userInfo.setCity(city);
                userInfo.setArea(area);
                X.user().setUserInfo(userInfo);

                // Runs after the cache is written, so it works from the updated user info.
                RongIMUtils.getInstance().setCurrentUserInfo();

                // Closing is left to the view, after both the toast and the cache update.
                getView().callFinish();
            }

            @Override
            public void onError(Throwable t) {
                if(getView() == null){
                    return;
                }
                // Failure shows the throwable's message; the view stays open so the user can
                // retry.
                YToastUtils.showError(t.getMessage());
            }
        }, DialogUtils.getWait(mContext));
    }
}
