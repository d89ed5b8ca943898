/*
 * Static helpers for runtime permissions: check whether permissions are held, check an array of
 * grant results, read the target SDK, and ask whether a rationale should be shown.
 */
package com.elvatra.mvpframework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限工具
 */
public class PermissionUtils {

    /**
     * 是否已拥有全部权限
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // A null array counts as all granted. An empty array also returns true, because the loop
        // never runs.
        if (permissions == null) {
            return true;
        }
        // Returns false at the first permission that is not granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 授权结果是否全部通过
     */
    public static boolean verifyPermissions(int... grantResults) {
        // Null or empty results count as not granted, which is the opposite of how
        // hasSelfPermissions treats empty input. Android returns an empty array when a permission
        // request is interrupted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * 是否有任一权限需要向用户说明
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            // Returns true as soon as any one permission needs a rationale. Returns false for null
            // or empty input.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
