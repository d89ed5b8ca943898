/*
 * Holds app-wide static values: groups of Android permission names for runtime requests, key names
 * for the stored login name and password, an alias task id, and a logo path.
 */
package com.ralmeren.context;

public class MyContext {

    /**
     * The base permission group; location and contacts permissions are kept in their own arrays
     * below, not in this one.
     */
    public static String[] permissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",//SD卡读写
            "android.permission.CAMERA",//相机

            "android.permission.RECORD_AUDIO",//麦克风
            "android.permission.MODIFY_AUDIO_SETTINGS",//音频设置权限

            "android.permission.READ_PHONE_STATE",//读取手机状态和身份
    };
    /**
     * 定位权限
     */
    public static String[] permissions_location = {
            "android.permission.ACCESS_FINE_LOCATION",//GPS权限
            "android.permission.ACCESS_COARSE_LOCATION",//网络权限
    };

    /**
     * 通讯录权限
     */
    public static String[] permissions_contacts = {
            "android.permission.READ_CONTACTS",//读取联系人
    };

    public static int JPushAliasTaskId = 30;
    public static String SP_KEY_LOGIN_NAME = "login_name";
    public static String SP_KEY_LOGIN_PWD = "login_pwd";
    public static String unknown = "";

    /**
     * Public, static and not final, so any code may set it; it stays null until some code does.
     */
    public static String logoPath = null;
}
