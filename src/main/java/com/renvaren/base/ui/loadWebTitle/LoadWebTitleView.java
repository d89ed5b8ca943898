/*
 * Marker view type for the titled web screen that adds nothing to IBaseView.
 */
package com.renvaren.base.ui.loadWebTitle;

import com.elvatra.mvpframework.view.IBaseView;

public interface LoadWebTitleView extends IBaseView {
}
