/*
 * An IOException that also carries a numeric code, so handlers can branch on getCode() rather than
 * parse the message.
 */
package com.elvatra.mvpframework.http;

import java.io.IOException;

/**
 * 请求失败：服务器返回的code不是成功，或网络断开(999)
 */
public class HttpException extends IOException {
    /**
     * Set once in the constructor and never changed.
     */
    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
