/*
 * Empty presenter that ties the image viewer screen to its view type.
 */
package com.renvaren.base.ui.showImageDetails;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class ShowImageDetailsPresenter extends BasePresenter<ShowImageDetailsView> {
}
