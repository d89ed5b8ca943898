/*
 * Holds a blind-box game's state payload in public fields, and the Data part carries the list of
 * BlindPlayer entries.
 */
package com.ralmeren.ui.main.game.message;

import com.ralmeren.ui.main.game.base.BaseGameMessage;

import java.util.List;

public class BlindMessage  extends BaseGameMessage {
    public Data state;

    public static class Data {
        public String gameId;
        /**
         * Starts at 2, so a new Data has this type unless it is set; DiceMessage starts at 1.
         */
        public int gameType = 2;
        public int gameCreater;
        public int currentEvent;
        public int lastDrinker;
        public int currentChosenDrinker;
        public int notFirst;
        public int howMuchWine;
        public int progress;
        public List<BlindPlayer> players;
        public String gameEndReason;
        public String gameEndName;
    }
}
