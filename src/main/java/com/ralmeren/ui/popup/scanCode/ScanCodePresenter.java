/*
 * Empty presenter that ties the scan-code popup to its view contract.
 */
package com.ralmeren.ui.popup.scanCode;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class ScanCodePresenter extends BasePresenter<ScanCodeView> {
}
