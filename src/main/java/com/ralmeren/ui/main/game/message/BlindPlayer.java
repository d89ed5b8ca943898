/*
 * Adds two int state fields for the blind-box game to the base player.
 */
package com.ralmeren.ui.main.game.message;

import com.ralmeren.ui.main.game.base.BaseGamePlayer;

public class BlindPlayer extends BaseGamePlayer {
    public int chosenState;   //抽签状态
    public int blindRole;  //盲盒状态


}
