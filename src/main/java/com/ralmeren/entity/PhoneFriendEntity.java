/*
 * Holds a registered user found in the phone's address book: account id, nickname and icon, plus
 * the phone number, the name saved in the local contacts, and the shared-friend count. Like
 * NoRegisterPhoneFriendEntity it extends BaseItemData, so both can be handled as that base type.
 */
package com.ralmeren.entity;

import com.renvaren.base.entity.BaseItemData;

/**
 * 通讯录中已注册的用户
 */
public class PhoneFriendEntity extends BaseItemData {
    private String id;
    private String phone;
    /**
     * Nickname belongs to the account, while phoneName is the name in the local contacts; the two
     * can differ for the same person, and which one is shown is up to the reader.
     */
    private String nickname;
    /**
     * 通讯录里的名字
     */
    private String phoneName;
    /**
     * 共同好友数
     */
    private int count;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
