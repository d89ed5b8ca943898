/*
 * Thin wrapper that passes the string to MyString.MD5Encode and returns its result.
 */
package com.elvatra.mvpframework.utils;

import com.renvaren.base.utils.MyString;

/**
 * MD5，32位小写十六进制
 */
public class MD5 {
    public static String md5(String str) {
        return MyString.MD5Encode(str);
    }
}
