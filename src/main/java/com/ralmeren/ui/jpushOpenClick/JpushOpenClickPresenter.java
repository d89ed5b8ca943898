/*
 * Empty presenter; the notification screen does its work in the activity.
 */
package com.ralmeren.ui.jpushOpenClick;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class JpushOpenClickPresenter extends BasePresenter<JpushOpenClickView> {

}
