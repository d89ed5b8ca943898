package com.ralmeren.wxapi;

/**
 * 支付回调
 */
public class WXPayEntryActivity extends com.renvaren.loginSharePay.wechat.WXPayEntryActivity {
}
