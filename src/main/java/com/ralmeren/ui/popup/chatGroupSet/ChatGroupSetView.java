/*
 * View contract through which the presenter delivers the fetched group member list.
 */
package com.ralmeren.ui.popup.chatGroupSet;

import com.elvatra.mvpframework.view.IBaseView;
import com.ralmeren.entity.GroupUserInfoEntity;

import java.util.List;

public interface ChatGroupSetView extends IBaseView {
    void setListGroupUser(List<GroupUserInfoEntity> list);
}
