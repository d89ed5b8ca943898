package io.rong.imlib.model;

/**
 * Stand-in for RongCloud IMLib 2.x MessageContent: base of every message body; carries the
 * sender's UserInfo when the sender attaches it (RongIM.setMessageAttachedUserInfo).
 */
public abstract class MessageContent {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
