/*
 * Generic reply envelope that Jackson fills from the JSON code, message and data fields, with data
 * typed by T. A reply counts as successful only when code equals BaseApi.REQUEST_OK.
 */
package com.elvatra.mvpframework.model;

import com.elvatra.mvpframework.http.BaseApi;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.renvaren.base.utils.log.YLog;

/**
 * 通用返回：{"code":200,"message":"…","data":…}
 */
public class CommonJEntity<T> implements ICommonEntity {

    private int code;
    /**
     * The alias lets replies that send "msg" fill this field. Replies that send "message" are
     * still read as well.
     */
    @JsonAlias("msg")
    private String message;
    private T data;

    /**
     * Jackson needs this no-argument constructor to create the object before setting its fields.
     */
    public CommonJEntity() {
    }

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @JsonIgnore
    @Override
    public boolean isSuccess() {
        return code == BaseApi.REQUEST_OK;
    }

    @Override
    public void log() {
        YLog.d("CommonJEntity code:" + code + " message:" + message);
    }
}
