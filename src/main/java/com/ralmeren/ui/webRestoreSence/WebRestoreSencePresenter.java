/*
 * Presenter for the scene-restore screen; it adds nothing to BasePresenter.
 */
package com.ralmeren.ui.webRestoreSence;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class WebRestoreSencePresenter extends BasePresenter<WebRestoreSenceView> {
}
