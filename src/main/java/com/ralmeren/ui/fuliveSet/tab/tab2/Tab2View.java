package com.ralmeren.ui.fuliveSet.tab.tab2;

import com.elvatra.mvpframework.view.IBaseView;

/**
 * IView
 */
public interface Tab2View extends IBaseView {
}
