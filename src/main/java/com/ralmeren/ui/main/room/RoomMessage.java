package com.ralmeren.ui.main.room;

/**
 * Description 房间 自己的状态消息
 */
public class RoomMessage {
    public int senderUid;// 发送者的userId
    public int dataType = 6;// 数据类型
    /**
     * Defaults to 1. Senders overwrite this with 1 or 4 before sending.
     */
    public int event = 1;// 事件类型（1锁房通知，2摄像头静音通知，3后台通知，4房间变化通知）
}
