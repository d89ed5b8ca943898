package com.ralmeren.ui.scanCode;

import com.elvatra.mvpframework.view.IBaseView;
import com.ralmeren.entity.AddFriendEntity;

/**
 * 扫一扫
 */
public interface ScanCodeView extends IBaseView {
    /**
     * 二维码解析出的用户
     */
    void setAddFriend(AddFriendEntity data);
}
