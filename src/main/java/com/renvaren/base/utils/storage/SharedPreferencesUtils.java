/*
 * Wraps one named SharedPreferences file with typed save and read calls. Every save commits
 * synchronously, and each read supplies a fixed default.
 */
package com.renvaren.base.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名区分的 SharedPreferences 读写，写入立即提交
 */
public class SharedPreferencesUtils {
    private SharedPreferences sharedPreferences;

    private SharedPreferencesUtils(Context context, String name) {
        // The application context is used so the wrapper holds no Activity.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @param name 文件名，每个名称对应一个独立文件
     */
    public static SharedPreferencesUtils getSharedPreferencesUtils(Context context, String name) {
        // Each call makes a new wrapper, but wrappers for the same name read and write the same
        // file.
        return new SharedPreferencesUtils(context, name);
    }

    public void save(String key, boolean value) {
        // commit writes to disk before returning, blocking the calling thread; its success result
        // is dropped.
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * value 为 null 时删除该 key
     */
    public void save(String key, String value) {
        if (value == null) {
            // Removing the key makes a later readS return its null default.
            sharedPreferences.edit().remove(key).commit();
        } else {
            sharedPreferences.edit().putString(key, value).commit();
        }
    }

    public void save(String key, long value) {
        sharedPreferences.edit().putLong(key, value).commit();
    }

    /**
     * 默认 false
     */
    public boolean readB(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * 默认 null
     */
    public String readS(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * 默认 0
     */
    public long readL(String key) {
        return sharedPreferences.getLong(key, 0);
    }
}
