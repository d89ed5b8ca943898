/*
 * Name and phone of one address-book contact in the upload list. Either constructor can be used,
 * and neither one checks its values.
 */
package com.ralmeren.entity;

/**
 * 上传的通讯录联系人
 */
public class UploadPhoneEntity {
    private String name;
    private String phone;

    /**
     * Leaves both fields null, so the object can be built empty and filled in through the setters.
     */
    public UploadPhoneEntity() {
    }

    public UploadPhoneEntity(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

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
}
