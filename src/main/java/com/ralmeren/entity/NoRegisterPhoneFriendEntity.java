/*
 * Describes an address-book contact who has no account yet: the name and phone from the contacts,
 * plus the shared-friend count. It extends BaseItemData, as PhoneFriendEntity does, so both kinds
 * of contact can be handled as that base type.
 */
package com.ralmeren.entity;

import com.renvaren.base.entity.BaseItemData;

/**
 * 通讯录中未注册的联系人
 */
public class NoRegisterPhoneFriendEntity extends BaseItemData {
    private String name;
    private String phone;
    /**
     * 共同好友数
     */
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
