/*
 * View contract for the query page; it adds nothing to IBaseView.
 */
package com.ralmeren.ui.popup.queryMain;

import com.elvatra.mvpframework.view.IBaseView;

public interface QueryMainView extends IBaseView {
}
