/*
 * Presenter for the video details screen, adding nothing to its base presenter.
 */
package com.renvaren.base.ui.showVideoDetails;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class ShowVideoDetailsPresenter extends BasePresenter<ShowVideoDetailsView> {
}
