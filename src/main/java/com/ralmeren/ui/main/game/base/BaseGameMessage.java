/*
 * Plain data holder for a game message's sender, type and newness.
 */
package com.ralmeren.ui.main.game.base;

public class BaseGameMessage {
    public int senderUid;

    public int dataType = 1;

    public Boolean isNew;
}
