/*
 * Holds one friend request for display: the other user's uid, nickname, name and icon, the number
 * of friends both sides share, and how the request was handled. It has only getters and setters,
 * so nothing keeps status within 0, 1 or 2, and any int that is set is returned unchanged.
 */
package com.ralmeren.entity;

/**
 * 好友申请
 */
public class FriendReqEntity {
    /**
     * Identifies the request itself, kept apart from friendUid, which identifies the other user.
     */
    private String id;
    private String friendUid;
    private String nickname;
    private String icon;
    private String name;
    /**
     * 共同好友数
     */
    private int count;
    /**
     * 0 待处理，1 已添加，2 已忽略
     */
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFriendUid() {
        return friendUid;
    }

    public void setFriendUid(String friendUid) {
        this.friendUid = friendUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
