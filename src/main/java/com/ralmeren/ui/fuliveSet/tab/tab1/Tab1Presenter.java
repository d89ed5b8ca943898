package com.ralmeren.ui.fuliveSet.tab.tab1;

import com.elvatra.mvpframework.activity.base.BasePresenter;

/**
 * Presenter
 */
public class Tab1Presenter extends BasePresenter<Tab1View> {

}
