/*
 * Common view of a server reply: status code, message, payload, a success test and a logging hook.
 */
package com.elvatra.mvpframework.model;

/**
 * 服务器返回的通用结构
 */
public interface ICommonEntity {

    int getCode();

    String getMessage();

    /**
     * code == BaseApi.REQUEST_OK
     */
    boolean isSuccess();

    Object getData();

    void log();
}
