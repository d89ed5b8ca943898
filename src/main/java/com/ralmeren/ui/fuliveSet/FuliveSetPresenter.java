/*
 * Empty presenter tying FuliveSetView into the MVP base; it adds no behaviour.
 */
package com.ralmeren.ui.fuliveSet;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class FuliveSetPresenter extends BasePresenter<FuliveSetView> {
}
