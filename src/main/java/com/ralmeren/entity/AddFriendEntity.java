/*
 * A plain bean for a user found by search or by scanning: id, icon, nickname, birthday and a
 * three-level region of province, city and area. Every field is a string with a getter and setter,
 * and there is no other logic or validation, so any field the source omits stays null. An empty
 * region therefore shows as three nulls, not as empty strings.
 */
package com.ralmeren.entity;

/**
 * 搜索/扫码得到的用户（添加好友弹窗用）
 */
public class AddFriendEntity {
    /**
     * Stored as a String, unlike the int fuid in FriendDetailsEntity.
     */
    private String id;
    private String icon;
    private String nickname;
    private String birthday;//yyyy-MM-dd
    private String province;
    private String city;
    private String area;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
}
