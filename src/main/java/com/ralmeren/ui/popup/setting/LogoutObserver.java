/*
 * Finishes a logout once the server answers the leave-room request. Success and error run the same
 * steps: announce the room change, log out of RongIM, send a logout request whose result is
 * ignored, then clear the session and open login.
 */
package com.ralmeren.ui.popup.setting;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.OnlineRoomTopEnity;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.ui.main.room.RoomMessageManager;
import com.ralmeren.utils.UserInfoUtils;

import io.rong.imkit.RongIM;

class LogoutObserver extends ObserverPack<CommonJEntity<OnlineRoomTopEnity>> {
    final SettingPopupPage page;

    LogoutObserver(SettingPopupPage page) {
        this.page = page;
    }

    /**
     * 成功获取数据
     */
    @Override
    public void onNext(CommonJEntity<OnlineRoomTopEnity> body) {
        // Runs before logOutAndStartLogin, so roomId and the uid read two lines down are taken
        // while the session is still in place.
        RoomMessageManager.getInstance().sendRoomChange(MainVideoUtils.getInstance().roomId);
        RongIM.getInstance().logout();
        BaseApi.request(BaseApi.createApi_1(Api.class).logout(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<>());
        UserInfoUtils.logOutAndStartLogin();
    }

    /**
     * 失败或者错误方法
     */
    @Override
    public void onError(Throwable e) {
        // These are the same steps as onNext, so a failed leave-room call still ends the session.
        RoomMessageManager.getInstance().sendRoomChange(MainVideoUtils.getInstance().roomId);
        RongIM.getInstance().logout();
        BaseApi.request(BaseApi.createApi_1(Api.class).logout(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<>());
        UserInfoUtils.logOutAndStartLogin();
    }
}
