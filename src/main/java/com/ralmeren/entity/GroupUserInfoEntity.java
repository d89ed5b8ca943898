/*
 * Carries one group member for display: user id, the remark shown for that member, and an icon. It
 * has plain getters and setters with no checks.
 */
package com.ralmeren.entity;

/**
 * 群成员
 */
public class GroupUserInfoEntity {
    private String userId;
    private String userRemark;
    private String icon;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
