/*
 * Holds the camera, audio and silence flags sent as the extra of a camera message; sendCamera
 * stores the silence flag inverted.
 */
package com.ralmeren.ui.main.room;

/**
 * Description 房间 用户状态消息
 */
public class UserState {

    /**
     * 是否开启摄像头
     */
    private boolean openCamera;
    /**
     * 是否开启音频
     */
    private boolean openAudio;
    /**
     * Holds the inverse of the sender's silence choice, which receiveCamera flips back.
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
}
