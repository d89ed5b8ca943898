package com.ralmeren.ui.popup.notice.showInviteJoinRoom;

import com.elvatra.mvpframework.view.IBaseView;

/**
 * 邀请加入房间 的 消息体展示
 */
public interface ShowInviteJoinRoomView extends IBaseView {
    
}
