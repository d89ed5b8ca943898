/*
 * A request-body wrapper around one list of UploadPhoneEntity items; the list stays null until
 * setList is called.
 */
package com.ralmeren.entity.body;

import com.ralmeren.entity.UploadPhoneEntity;

import java.util.List;

public class UploadPhoneBody {

    private List<UploadPhoneEntity> list;

    public UploadPhoneBody() {}

    public List<UploadPhoneEntity> getList() {
        return list;
    }

    public void setList(List<UploadPhoneEntity> list) {
        this.list = list;
    }
}
