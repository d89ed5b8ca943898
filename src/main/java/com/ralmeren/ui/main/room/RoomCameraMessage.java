package com.ralmeren.ui.main.room;

/**
 * Description 房间 相机消息
 */
public class RoomCameraMessage {
    public int senderUid;// 发送者的userId
    public int dataType = 6;// 数据类型
    public int event = 2;// 事件类型（1锁房通知，2摄像头静音通知）

    /**
     * Holds the camera, audio and silence flags; sendCamera stores openSlience negated.
     */
    public UserState extra;
}
