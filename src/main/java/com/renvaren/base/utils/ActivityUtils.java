/*
 * Static helpers for activities: unwrapping a Context to its Activity, checking that an activity
 * is non-null and not finishing, and finishing it only when that check passes.
 */
package com.renvaren.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * activity相关
 *
 */

public class ActivityUtils {

    /**
     * 转成Activity
     */
    public static Activity asActivity(Context context) {
        // Walks the chain of base contexts, so a wrapped context such as a themed wrapper around
        // an Activity still resolves to it.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        // Reached for a null context or when the chain ends without an Activity, such as the
        // application context.
        throw new IllegalArgumentException("The passed Context is not an Activity.");
    }

    public static boolean isAvailable(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * 退出Activity
     *
     * @return true：页面被关闭；false：页面为空或为finishing状态，直接返回
     */
    public static boolean exitActivity(Activity activity) {
        // A null or already-finishing activity is left alone and yields false.
        if (isAvailable(activity)) {
            activity.finish();
            return true;
        }
        return false;
    }
}
