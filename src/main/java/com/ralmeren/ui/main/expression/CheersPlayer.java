/*
 * Entry in a Cheers round: a player uid and its agreement state.
 */
package com.ralmeren.ui.main.expression;

public class CheersPlayer {
    public int uid;
    /**
     * 0.未同意,1.已同意
     */
    public int state;
}
