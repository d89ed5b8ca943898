/*
 * View contract for the feedback page, adding nothing to IBaseView.
 */
package com.ralmeren.ui.popup.feedBack;

import com.elvatra.mvpframework.view.IBaseView;

public interface FeedBackView extends IBaseView {
}
