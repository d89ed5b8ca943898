/*
 * View contract for the privacy popup; adds nothing to IBaseView.
 */
package com.ralmeren.ui.popup.privacyProtocol;

import com.elvatra.mvpframework.view.IBaseView;

public interface PrivacyProtocolView extends IBaseView {
}
