/*
 * Detects EMUI by reading a system property, first through the hidden SystemProperties class by
 * reflection, then through the getprop command. A manufacturer name match is the last check.
 */
package com.renvaren.base.utils.os;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 系统 ROM 判断
 */
public class RomUtils {

    /**
     * 是否为华为 EMUI：系统属性 ro.build.version.emui 有值，或厂商为华为
     */
    public static boolean isEmui() {
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
            return true;
        }
        String manufacturer = Build.MANUFACTURER;
        // Lower-casing makes the manufacturer match case-insensitive.
        return manufacturer != null && manufacturer.toLowerCase().contains("huawei");
    }

    /**
     * 读系统属性，读不到返回 null
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Object value = clz.getMethod("get", String.class).invoke(null, key);
            // An empty value counts as missing and falls through to getprop.
            if (value != null && !TextUtils.isEmpty(value.toString())) {
                return value.toString();
            }
        } catch (Throwable e) {
            // fall back to getprop
        }
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"getprop", key});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            // An empty line or no output at all becomes null.
            return TextUtils.isEmpty(line) ? null : line.trim();
        } catch (Throwable e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
