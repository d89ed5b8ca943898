/*
 * Adds a rolled flag and the rolled dice values to the base player.
 */
package com.ralmeren.ui.main.game.message;

import com.ralmeren.ui.main.game.base.BaseGamePlayer;

public class DicePlayer extends BaseGamePlayer {

    public int rollingState;   //判断是否摇了骰子
    public int[] rollingResult;   //存储骰子结果
}
