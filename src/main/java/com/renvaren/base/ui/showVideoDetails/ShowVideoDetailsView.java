package com.renvaren.base.ui.showVideoDetails;

import com.elvatra.mvpframework.view.IBaseView;

/**
 * View contract for the video viewer; declares nothing beyond IBaseView.
 */
public interface ShowVideoDetailsView extends IBaseView {
}
