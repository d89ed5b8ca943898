package com.ralmeren.wxapi;

/**
 * 分享回调
 */
public class WXEntryActivity extends com.renvaren.loginSharePay.wechat.WXEntryActivity{
}
