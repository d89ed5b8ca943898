/*
 * Reads one meta-data value from the application's manifest entry and returns it as text. It
 * returns null when the bundle is missing, the key is absent or the package lookup fails.
 */
package com.elvatra.mvpframework.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elvatra.mvpframework.X;

/**
 * 读取 AndroidManifest 中 application 的 meta-data（数字也按文本返回）
 */
public class XMeatUtil {

    public static String getString(String key) {
        try {
            ApplicationInfo info = X.app().getPackageManager()
                    .getApplicationInfo(X.app().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle == null) {
                return null;
            }
            Object value = bundle.get(key);
            // String.valueOf turns non-string values into text, so an integer meta-data value of 5
            // comes back as "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
