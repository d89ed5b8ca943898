/*
 * Presenter for the bring-to-front screen, adding nothing to its base presenter.
 */
package com.renvaren.base.ui.showTopActivity;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class ShowTopPresenter extends BasePresenter<ShowTopView> {
}
