/*
 * View contract for the guide screen, adding nothing to IBaseView.
 */
package com.ralmeren.ui.guide;

import com.elvatra.mvpframework.view.IBaseView;

public interface GuideView extends IBaseView {
}
