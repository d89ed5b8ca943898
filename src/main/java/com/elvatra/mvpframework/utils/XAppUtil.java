/*
 * App-level helpers backed by a private preferences file named "XAppUtil". They keep a
 * privacy-consent flag per package name and a device id that falls back to a stored random id. A
 * shortcut for closing the soft keyboard is also included.
 */
package com.elvatra.mvpframework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.elvatra.mvpframework.X;

import java.util.UUID;

/**
 * 应用相关工具
 */
public class XAppUtil {
    private static final String SP_NAME = "XAppUtil";
    private static final String KEY_PRIVACY = "privacy_agreed_";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * 关闭软键盘
     */
    public static void closeSoftInput(Activity activity) {
        InputMethodManagerUtils.hideKeyboard(activity);
    }

    /**
     * 是否还未同意隐私协议（按包名记录）
     */
    public static boolean isFirstPrivacy(Context context, String packageName) {
        // The key is the prefix plus the package name, for example "privacy_agreed_com.app". A
        // missing key reads as false, so this returns true until agreeFirstPrivacy has run for
        // that package.
        return !sp(context).getBoolean(KEY_PRIVACY + packageName, false);
    }

    /**
     * 记录已同意隐私协议
     */
    public static void agreeFirstPrivacy(Context context, String packageName) {
        // commit() writes synchronously and blocks the calling thread until the value is on disk.
        sp(context).edit().putBoolean(KEY_PRIVACY + packageName, true).commit();
    }

    /**
     * 设备标识：ANDROID_ID，取不到时使用保存的随机id
     */
    public static String getDeviceID() {
        Context context = X.app();
        String id = null;
        try {
            // Any exception leaves id null, which sends the code to the stored fallback below.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = sp(context);
        id = sp.getString(KEY_DEVICE_ID, null);
        // Generated only once, then saved and returned on later calls. The 36-character UUID loses
        // its four dashes, leaving 32 hex characters.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    private static SharedPreferences sp(Context context) {
        // Uses the application context, so every caller reaches the same file whichever context it
        // passes in.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
