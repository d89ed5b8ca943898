/*
 * Empty presenter that ties the web-loading screen to its view type.
 */
package com.renvaren.base.ui.loadWeb;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class LoadWebPresenter extends BasePresenter<LoadWebView> {
}
