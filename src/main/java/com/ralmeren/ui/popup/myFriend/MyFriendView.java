/*
 * View contract for the friend page; declares nothing beyond IBaseView.
 */
package com.ralmeren.ui.popup.myFriend;

import com.elvatra.mvpframework.view.IBaseView;

public interface MyFriendView extends IBaseView {
}
