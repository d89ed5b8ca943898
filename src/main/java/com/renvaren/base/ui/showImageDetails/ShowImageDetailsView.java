package com.renvaren.base.ui.showImageDetails;

import com.elvatra.mvpframework.view.IBaseView;

/**
 * View contract for the image viewer; declares nothing beyond IBaseView.
 */
public interface ShowImageDetailsView extends IBaseView {
}
