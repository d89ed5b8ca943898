package com.ralmeren.ui.popup.notice.showInviteJoinRoom;

import com.elvatra.mvpframework.activity.base.BasePresenter;

/**
 * 邀请加入房间 的 消息体展示
 */
public class ShowInviteJoinRoomPresenter extends BasePresenter<ShowInviteJoinRoomView> {

}
