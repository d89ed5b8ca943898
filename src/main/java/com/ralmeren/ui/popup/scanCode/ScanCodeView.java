/*
 * Empty view contract for the scan-code popup, adding nothing to IBaseView.
 */
package com.ralmeren.ui.popup.scanCode;

import com.elvatra.mvpframework.view.IBaseView;

public interface ScanCodeView extends IBaseView {
}
