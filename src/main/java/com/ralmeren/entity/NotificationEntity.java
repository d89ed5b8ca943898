/*
 * Maps the extras of a JPush message. The six boolean flags mark which kinds of event arrived, and
 * the string fields carry the payload: the message text, group id, sender, request id and pepole.
 * Nothing here ensures that only one flag is set, so the reader decides which flags to check and
 * in what order.
 */
package com.ralmeren.entity;

/**
 * 推送消息（JPush extras）
 */
public class NotificationEntity {
    /**
     * Unset flags keep Java's default of false, so a payload that omits a key reads as that event
     * not having happened.
     */
    private boolean inviteJoinRoom;
    private boolean pop;
    private boolean touch;
    private boolean touch2;
    private boolean friendReq;
    private boolean friendAcc;
    private String msg;
    private String pepole;
    private String group_id;
    /**
     * Sender fields stay null when the payload leaves them out, so check them before showing a
     * sender.
     */
    private String senderId;
    private String senderNickname;
    /**
     * Remains null unless the payload supplies it, for example for messages that are not friend
     * events.
     */
    private String reqId;

    public boolean isInviteJoinRoom() {
        return inviteJoinRoom;
    }

    public void setInviteJoinRoom(boolean inviteJoinRoom) {
        this.inviteJoinRoom = inviteJoinRoom;
    }

    public boolean isPop() {
        return pop;
    }

    public void setPop(boolean pop) {
        this.pop = pop;
    }

    public boolean isTouch() {
        return touch;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public boolean isTouch2() {
        return touch2;
    }

    public void setTouch2(boolean touch2) {
        this.touch2 = touch2;
    }

    public boolean isFriendReq() {
        return friendReq;
    }

    public void setFriendReq(boolean friendReq) {
        this.friendReq = friendReq;
    }

    public boolean isFriendAcc() {
        return friendAcc;
    }

    public void setFriendAcc(boolean friendAcc) {
        this.friendAcc = friendAcc;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPepole() {
        return pepole;
    }

    public void setPepole(String pepole) {
        this.pepole = pepole;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }
}
