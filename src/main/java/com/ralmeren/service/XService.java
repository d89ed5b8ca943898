package com.ralmeren.service;

import cn.jpush.android.service.JCommonService;

/**
 * 说明：极光后台进程
 */
public class XService extends JCommonService {
}
