/*
 * Slim form of a room used in the top strip: only its id, whether it is the user's own room, the
 * room type and the lock state. isNow matches it against the current room id in the same way as
 * OnlineRoomEnity.
 */
package com.ralmeren.entity;

import android.text.TextUtils;

/**
 * 顶部的房间（自己的房间和加入的房间）
 */
public class OnlineRoomTopEnity {
    private String id;
    /**
     * 1 = 自己的房间
     */
    private int isMy;
    /**
     * 1 单人房间，2 多人房间
     */
    private int groupType;
    /**
     * 锁定状态 0/1
     */
    private int roomLock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsMy() {
        return isMy;
    }

    public void setIsMy(int isMy) {
        this.isMy = isMy;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getRoomLock() {
        return roomLock;
    }

    public void setRoomLock(int roomLock) {
        this.roomLock = roomLock;
    }

    /**
     * 是否是当前所在的房间
     */
    public boolean isNow(String roomId) {
        // Null or empty roomId returns false even when id is null too. Otherwise it is a
        // null-tolerant string comparison, so id "7" against "7" gives true.
        return !TextUtils.isEmpty(roomId) && TextUtils.equals(id, roomId);
    }
}
