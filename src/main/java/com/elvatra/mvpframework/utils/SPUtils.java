/*
 * Lazily opens one private preferences file named "XSPUtils" through X.app() and hands out one
 * shared Editor. Changes put by any caller build up in that editor until someone commits or
 * applies them.
 */
package com.elvatra.mvpframework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvatra.mvpframework.X;

/**
 * 框架的 SharedPreferences；getEditor() 总是返回同一个 Editor，多次 put 后一次 commit
 */
public class SPUtils {
    private static final String NAME = "XSPUtils";
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Synchronized so that the first calls from two threads still open only one instance.
     */
    public static synchronized SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = X.app().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Returns the same Editor on every call, so pending changes from different callers are
     * committed together.
     */
    public static synchronized SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getSharedPreferences().edit();
        }
        return editor;
    }
}
