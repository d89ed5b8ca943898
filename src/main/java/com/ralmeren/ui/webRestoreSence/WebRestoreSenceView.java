/*
 * View contract for the scene-restore screen, declaring nothing beyond IBaseView.
 */
package com.ralmeren.ui.webRestoreSence;

import com.elvatra.mvpframework.view.IBaseView;

public interface WebRestoreSenceView extends IBaseView {
}
