/*
 * Empty presenter that ties the titled web screen to its view type.
 */
package com.renvaren.base.ui.loadWebTitle;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class LoadWebTitlePresenter extends BasePresenter<LoadWebTitleView> {
}
