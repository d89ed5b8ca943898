package com.ralmeren.ui.fuliveSet.tab.tab2;

import com.elvatra.mvpframework.activity.base.BasePresenter;

/**
 * Presenter
 */
public class Tab2Presenter extends BasePresenter<Tab2View> {

}
