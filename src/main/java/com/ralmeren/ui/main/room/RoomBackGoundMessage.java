/*
 * Fields for a room message whose extra carries a background flag; dataType defaults to 6 and
 * event to 3.
 */
package com.ralmeren.ui.main.room;

public class RoomBackGoundMessage {

    public int senderUid;

    public int dataType = 6;

    public int event = 3;

    public Data extra;

    public static class Data {
        public boolean background;
    }
}
