/*
 * Presenter for the game info popup, adding nothing to the base presenter.
 */
package com.ralmeren.ui.popup.gameInfo;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class GameInfoPresenter extends BasePresenter<GameInfoView> {
    public GameInfoPresenter() {
        super();
    }
}
