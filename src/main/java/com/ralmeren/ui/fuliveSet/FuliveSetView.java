/*
 * Empty view contract for the settings screen, adding nothing to IBaseView.
 */
package com.ralmeren.ui.fuliveSet;

import com.elvatra.mvpframework.view.IBaseView;

public interface FuliveSetView extends IBaseView {
}
