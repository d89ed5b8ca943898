/*
 * Maps app events to sound effects: each method plays one SoundPoolUtils sound through its shared
 * instance, so callers name an event instead of a sound constant.
 */
package com.ralmeren.utils;

import android.content.Context;

public class MusicPlayUtils {

    public static void playOperation(Context context) {
        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.m_operation);
    }

    public static void onReceivedMessage(Context context) {
        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.received_message);
    }

    public static void onRoomJoin(Context context) {
        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.room_join);
    }

    public static void onPop(Context context) {
        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.pop);
    }

    /**
     * Played on every counted click by ClickNumberUtils.click().
     */
    public static void onClick(Context context) {
        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.click);
    }

    public static void onFriend(Context context) {
        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.friend);
    }

    public static void onInviteJoinRoom(Context context) {
        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.invite_join_room);
    }

}
