/*
 * Holds a dice game's state payload in public fields, and the Data part carries the list of
 * DicePlayer entries.
 */
package com.ralmeren.ui.main.game.message;

import com.ralmeren.ui.main.game.base.BaseGameMessage;

import java.util.List;

public class DiceMessage extends BaseGameMessage {
    public Data state;

    public static class Data {
        public String gameId;
        public int senderUid;
        public int gameCreater;
        /**
         * Starts at 1, and currentEvent starts at 0, so a new Data has these values unless they
         * are set.
         */
        public int gameType = 1;
        public int currentEvent = 0;
        public int numberOfDice;
        public int notFirst;
        public int progress;
        public List<DicePlayer> players;
        public String gameEndReason;
        public String gameEndName;
    }


}
