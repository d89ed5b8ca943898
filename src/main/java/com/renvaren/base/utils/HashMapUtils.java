package com.renvaren.base.utils;

import java.util.Map;

/**
 * 从 Map 中安全取值
 */
public class HashMapUtils {

    /**
     * Null map, missing key or null value give null; any other value is turned into text with
     * String.valueOf.
     */
    public static String getString(Map<String, ?> map, String key) {
        if (map == null) {
            return null;
        }
        Object value = map.get(key);
        if (value == null) {
            return null;
        }
        return String.valueOf(value);
    }
}
