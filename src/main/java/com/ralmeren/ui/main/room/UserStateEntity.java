/*
 * Holds per-user state in MainVideoUtils.hashMap_FriendState. receiveCamera sets the camera, audio
 * and silence flags, receiveBackground sets the background flag, and updateTip sets the tip. Each
 * of them leaves the other fields as they were.
 */
package com.ralmeren.ui.main.room;

/**
 * Description 房间 用户状态
 */
public class UserStateEntity {

    private boolean openCamera;
    private boolean openAudio;
    /**
     * Holds the sender's own silence choice, after the two inversions in sendCamera and
     * receiveCamera.
     */
    private boolean openSlience;

    public boolean isOpenCamera() {
        return openCamera;
    }

    public void setOpenCamera(boolean openCamera) {
        this.openCamera = openCamera;
    }

    public boolean isOpenAudio() {
        return openAudio;
    }

    public void setOpenAudio(boolean openAudio) {
        this.openAudio = openAudio;
    }

    public boolean isOpenSlience() {
        return openSlience;
    }

    public void setOpenSlience(boolean openSlience) {
        this.openSlience = openSlience;
    }

    /**
     * 是否退后台
     */
    private boolean background;

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    /**
     * Stays null for a user who has had no tip set.
     */
    private String friendTip;

    public String getFriendTip() {
        return friendTip;
    }

    public void setFriendTip(String friendTip) {
        this.friendTip = friendTip;
    }

}
