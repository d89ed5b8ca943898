package com.elvatra.mvpframework;

/**
 * 框架配置
 */
public class XAppConfig {

    /**
     * 功能开关：视频窗口的干杯长按、好友提示等
     */
    public static boolean OPTION = true;

    /**
     * 缓存目录，以分隔符结尾，XApplication.onCreate 中设置
     */
    public static String CACHE_DIR;
}
