/*
 * Names the three platforms that login, share and pay results are tagged with.
 */
package com.renvaren.loginSharePay.type;

/**
 * 平台类型
 */
public enum PlatformType {
    QQ,WeChat,ALiPay
}
