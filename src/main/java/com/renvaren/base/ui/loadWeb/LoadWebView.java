/*
 * Marker view type for the web-loading screen that adds nothing to IBaseView.
 */
package com.renvaren.base.ui.loadWeb;

import com.elvatra.mvpframework.view.IBaseView;

public interface LoadWebView extends IBaseView {
}
