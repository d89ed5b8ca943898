/*
 * Holds what a shared link restores: who sent the invitation and, for a room invitation, which
 * room. isInviteRoom decides whether the room part can be used.
 */
package com.ralmeren.entity;

import android.text.TextUtils;

/**
 * 分享链接还原的场景（邀请人、邀请进房间）
 */
public class ShareSceneEntity {
    private String inviteId;
    /**
     * "1" = 邀请进房间
     */
    private String type;
    private String roomId;

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isInviteRoom() {
        // True only when type is exactly "1" and a room id is present. Type "1" with an empty or
        // null roomId gives false, and so does any other type.
        return TextUtils.equals("1", type) && !TextUtils.isEmpty(roomId);
    }
}
