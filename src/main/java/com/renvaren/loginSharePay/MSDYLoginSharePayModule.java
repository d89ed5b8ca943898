/*
 * Holds each platform's app id and key in static fields that init fills from the application's
 * manifest metadata. init must run before any login or share call reads these fields, or they are
 * still null.
 */
package com.renvaren.loginSharePay;

import android.app.Application;

import com.renvaren.loginSharePay.utils.MetaDataUtils;

public class MSDYLoginSharePayModule {
    public static String QQ_APP_ID;
    public static String QQ_APP_KEY;
    public static String WECHAT_APP_ID;
    public static String WECHAT_APP_KEY;

    /**
     * 从清单元数据中读取各平台的 appId 和 appKey
     */
    public static void init(Application application) {
        QQ_APP_ID = MetaDataUtils.getString(application, "QQ_APP_ID");
        QQ_APP_KEY = MetaDataUtils.getString(application, "QQ_APP_KEY");
        WECHAT_APP_ID = MetaDataUtils.getString(application, "WECHAT_APP_ID");
        WECHAT_APP_KEY = MetaDataUtils.getString(application, "WECHAT_APP_KEY");

    }


}
