/*
 * View contract for the bring-to-front screen, declaring nothing beyond the base view.
 */
package com.renvaren.base.ui.showTopActivity;

import com.elvatra.mvpframework.view.IBaseView;

public interface ShowTopView extends IBaseView{
}
