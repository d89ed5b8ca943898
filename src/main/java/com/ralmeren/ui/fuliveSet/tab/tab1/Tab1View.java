package com.ralmeren.ui.fuliveSet.tab.tab1;

import com.elvatra.mvpframework.view.IBaseView;

/**
 * IView
 */
public interface Tab1View extends IBaseView {
}
