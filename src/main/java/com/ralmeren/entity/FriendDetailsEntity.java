/*
 * Bean for one friend's profile page: id, names, remarks, birthday, region, a friend flag and two
 * per-friend toggles. setHide and notify can each be flipped in place by their change methods.
 */
package com.ralmeren.entity;

/**
 * 好友详情
 */
public class FriendDetailsEntity {
    /**
     * An int here, while FriendEntity stores the friend's uid as a String.
     */
    private int fuid;
    private String icon;
    private String nickname;
    private String name;
    private String friendRemark;
    private String remark;
    private String birthday;//yyyy-MM-dd
    private String province;
    private String city;
    private String area;
    /**
     * Defaults to false when the reply omits it.
     */
    private boolean friend;
    /**
     * 我对他隐身
     */
    private boolean setHide;
    /**
     * 接收他的上线通知
     */
    private boolean notify;

    public int getFuid() {
        return fuid;
    }

    public void setFuid(int fuid) {
        this.fuid = fuid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean isSetHide() {
        return setHide;
    }

    /**
     * Named setSetHide so that it pairs with the isSetHide getter, and both map to a property
     * called "setHide".
     */
    public void setSetHide(boolean setHide) {
        this.setHide = setHide;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * Flips only the local value. Nothing in this method sends the change anywhere.
     */
    public void changeSetHide() {
        setHide = !setHide;
    }

    /**
     * Like changeSetHide, this only inverts the field in memory.
     */
    public void changeNotify() {
        notify = !notify;
    }
}
