/*
 * Holds a fixed list of window type values and builds the LayoutParams that FloatViewCheckUtils
 * uses when it probes a type with addView.
 */
package com.renvaren.base.utils.floatWindow;

import android.view.Gravity;
import android.view.WindowManager;

public class WindowTypeUtils {
    public static final int TYPE_TOAST = WindowManager.LayoutParams.TYPE_TOAST;
    public static final int TYPE_APPLICATION_OVERLAY = 2038;
    public static final int TYPE_APPLICATION_OVERLAY_9 = 2104;
    public static final int TYPE_PHONE = WindowManager.LayoutParams.TYPE_PHONE;
    public static final int TYPE_SYSTEM_ALERT = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    public static final int[] TYPES = new int[]{
            WindowManager.LayoutParams.TYPE_TOAST,
            TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
            TYPE_APPLICATION_OVERLAY_9,
            2103,
            2101,
            2037
    };

    /**
     * is or not Exist on the type
     */
    public static boolean isExist(int type) {
        // Linear scan of TYPES; returns true only for an exact match.
        for (int item : TYPES) {
            if (type == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获得LayoutParams
     *
     * @param type         type,
     * @param screenWidth  screenWidth,
     * @param screenHeight screenHeight,
     */
    public static WindowManager.LayoutParams getParamsByType(int type, int screenWidth, int screenHeight) {
        // Any int type is accepted here; whether the system allows it only shows when addView is
        // called with these params.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = type;
        params.format = 1;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;//不获取焦点,不拦截窗口外的触摸
        // The window covers the whole given screen size, anchored at the top-left corner with zero
        // offset.
        params.width = screenWidth;
        params.height = screenHeight;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        return params;
    }

}
