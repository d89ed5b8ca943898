/*
 * View contract for the notification screen, adding nothing to IBaseView.
 */
package com.ralmeren.ui.jpushOpenClick;

import com.elvatra.mvpframework.view.IBaseView;

public interface JpushOpenClickView extends IBaseView {
}
