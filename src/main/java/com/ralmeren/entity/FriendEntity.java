/*
 * A list item for one friend, extending BaseItemData. It carries ids, nickname, remark, icon, two
 * toggles and an event time, and offers a local substring search over the remark and the nickname.
 */
package com.ralmeren.entity;

import android.text.TextUtils;

import com.renvaren.base.entity.BaseItemData;

/**
 * 好友
 */
public class FriendEntity extends BaseItemData {
    private String id;
    /**
     * A String here, while FriendDetailsEntity uses an int fuid.
     */
    private String friendUid;
    private String nickname;
    private String friendRemark;
    private String icon;
    /**
     * 我对他隐身
     */
    private boolean setHide;
    /**
     * 接收他的上线通知
     */
    private boolean notify;
    private String eventTime;//yyyy-MM-dd HH:mm:ss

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

    public String getFriendRemark() {
        return friendRemark;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isSetHide() {
        return setHide;
    }

    public void setSetHide(boolean setHide) {
        this.setHide = setHide;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Flips only the local value, the same as changeNotify below.
     */
    public void changeSetHide() {
        setHide = !setHide;
    }

    public void changeNotify() {
        notify = !notify;
    }

    /**
     * 搜索：备注或昵称含关键字
     */
    public boolean containsKey(String key) {
        // A null or empty key matches nothing, rather than matching every friend.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // The match is a case-sensitive substring test. For example, "Li" matches the nickname
        // "Lily" but not "lily". A null field is skipped.
        return (friendRemark != null && friendRemark.contains(key))
                || (nickname != null && nickname.contains(key));
    }
}
