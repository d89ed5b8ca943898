/*
 * Models an online temporary video room for list display and search: its identity, creator,
 * single-user or multi-user type, lock state, the group it was saved as, and its members. Two
 * nested types hold the saved group and each member. isNow compares the room with the current room
 * id, and containsKey searches the room name and then the member remarks. setRoomUsers turns null
 * into an empty list, so the member list that containsKey walks is never null when it comes from
 * the default or the setter.
 */
package com.ralmeren.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线的临时视频房间
 */
public class OnlineRoomEnity {
    private String id;
    private String name;
    private String createUserId;
    /**
     * 1 = 我当前所在的房间
     */
    private int isMy;
    /**
     * 1 单人房间，2 多人房间
     */
    private int groupType;
    /**
     * Boolean lock state, kept separately from the int roomLock below; nothing in this class keeps
     * the two in step.
     */
    private boolean lock;
    /**
     * 锁定状态 0/1
     */
    private int roomLock;
    /**
     * Name shown for whoever locked the room; it is independent of lock and roomLock and can be
     * null.
     */
    private String lockUserName;
    /**
     * Boolean join flag, separate from the int isMy; the class does not derive one from the other.
     */
    private boolean myJoin;
    /**
     * 1 = 已保存为常聊群
     */
    private int status;
    /**
     * Null until a group is set; code that reads the saved group should check for null first.
     */
    private Group group;
    /**
     * Starts as an empty list, so a new object can be searched without any null handling.
     */
    private List<RoomUsers> roomUsers = new ArrayList<>();
    /**
     * 列表里的颜色（本地）
     */
    private int solidColor = 0xff999999;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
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

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getRoomLock() {
        return roomLock;
    }

    public void setRoomLock(int roomLock) {
        this.roomLock = roomLock;
    }

    public String getLockUserName() {
        return lockUserName;
    }

    public void setLockUserName(String lockUserName) {
        this.lockUserName = lockUserName;
    }

    public boolean isMyJoin() {
        return myJoin;
    }

    public void setMyJoin(boolean myJoin) {
        this.myJoin = myJoin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public List<RoomUsers> getRoomUsers() {
        return roomUsers;
    }

    public void setRoomUsers(List<RoomUsers> roomUsers) {
        // Null becomes a fresh empty list, so after this setter getRoomUsers never returns null. A
        // non-null list is stored as given, which means the caller and this object share the same
        // list.
        this.roomUsers = roomUsers == null ? new ArrayList<RoomUsers>() : roomUsers;
    }

    public int getSolidColor() {
        return solidColor;
    }

    /**
     * Overrides the local default color, which stays in place until this is called.
     */
    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
    }

    /**
     * 是否是当前所在的房间
     */
    public boolean isNow(String roomId) {
        // An empty or null roomId is never the current room, even when id is also null; without
        // the first test, TextUtils.equals would report two nulls as equal. For example, id "12"
        // with roomId "12" gives true, and roomId "" gives false.
        return !TextUtils.isEmpty(roomId) && TextUtils.equals(id, roomId);
    }

    /**
     * 搜索：房间名或成员备注含关键字
     */
    public boolean containsKey(String key) {
        // The room name is checked first and then each member remark in list order, returning on
        // the first hit. Matching is a case-sensitive substring test, so "li" matches a room named
        // "Emily" or a member with the remark "lisa".
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (name != null && name.contains(key)) {
            return true;
        }
        if (roomUsers != null) {
            for (RoomUsers user : roomUsers) {
                // Members with a null remark are skipped instead of causing a failure.
                if (user.getUserRemark() != null && user.getUserRemark().contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 房间已保存成的群
     */
    public static class Group {
        /**
         * Id of the group the room was saved as; together with name it is the whole link from the
         * room to that group.
         */
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 房间里的人
     */
    public static class RoomUsers {
        private String userId;
        private String userRemark;
        private String userIcon;
        /**
         * Per-member friend flag, kept for each user in the room rather than for the room as a
         * whole.
         */
        private boolean friend;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserRemark() {
            return userRemark;
        }

        public void setUserRemark(String userRemark) {
            this.userRemark = userRemark;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public void setUserIcon(String userIcon) {
            this.userIcon = userIcon;
        }

        public boolean isFriend() {
            return friend;
        }

        public void setFriend(boolean friend) {
            this.friend = friend;
        }
    }
}
