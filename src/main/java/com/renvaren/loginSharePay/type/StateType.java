/*
 * Lists the four outcome states set on login, share and pay result entities.
 */
package com.renvaren.loginSharePay.type;

/**
 * 分享登录返回的状态
 */
public enum StateType {
    SUCCESS,FAIL,CANCEL,WAIT_CONFIRM
}
