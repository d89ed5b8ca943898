/*
 * View contract for the game info popup, declaring no methods beyond IBaseView.
 */
package com.ralmeren.ui.popup.gameInfo;

import com.elvatra.mvpframework.view.IBaseView;

public interface GameInfoView extends IBaseView {
}
