/*
 * Reads screen metrics and converts between dp, sp and pixels. Most getters go through
 * getShowDisplayMetrics, which prefers the default display's metrics and falls back to resource
 * metrics, so size, density and the conversions share one source. Separate helpers query the real
 * display height, status and navigation bars, orientation and full-screen state, and log metrics
 * for inspection. The deprecated dpToPx and pxToDp scale by xdpi instead of density.
 */
package com.renvaren.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class YScreenUtils {

    /**
     * Needs no WindowManager and accepts a null context, which the last fallback in
     * getShowDisplayMetrics relies on.
     */
    @Deprecated()
    public static DisplayMetrics getDisplayMetrics(final Context context) {
        Resources rs = context == null ? Resources.getSystem() : context
                .getResources();
        return rs.getDisplayMetrics();
    }

    public static DisplayMetrics getShowDisplayMetrics(Context context) {
        // The context must be non-null here. The WindowManager and display lookups are
        // null-guarded, and if neither yields metrics the fresh DisplayMetrics keeps its zero
        // fields.
        WindowManager windManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        Display display = null;
        if (windManager != null) {
            display = windManager.getDefaultDisplay();
        }
        if (display != null) {
            display.getMetrics(metric);
        }
        // Any zero in size or density means no usable values, so it retries with the context's
        // resource metrics and then with the system ones; the object returned in those cases comes
        // from getDisplayMetrics, not a new instance.
        if (metric.heightPixels == 0 || metric.widthPixels == 0
                || metric.density == 0 || metric.scaledDensity == 0) {
            metric = getDisplayMetrics(context);
            if (metric.heightPixels == 0 || metric.widthPixels == 0
                    || metric.density == 0 || metric.scaledDensity == 0) {
                metric = getDisplayMetrics(null);
            }
        }
        return metric;
    }

    public static double getDensity(final Context context) {
        return (double) getShowDisplayMetrics(context).density;
    }

    public static int getDensityDpi(Context context) {
        return getShowDisplayMetrics(context).densityDpi;
    }

    public static double getScaledDensity(final Context context) {
        return (double) getShowDisplayMetrics(context).scaledDensity;
    }

    /**
     * Scales by density with no rounding offset, unlike dip2px, so 10 at density 2.75 gives 27.5.
     */
    public static double htmlPx2androidPx(final Context context,
                                          final double value) {
        return value * getDensity(context);
    }

    public static double dip2px(final Context context, final double value) {
        return dip2px(getDensity(context), value);
    }


    public static double px2dip(final Context context, final double value) {
        return px2dip(getDensity(context), value);
    }

    public static double sp2px(final Context context, final double value) {
        return sp2px(getScaledDensity(context), value);
    }

    public static double px2sp(final Context context, final double value) {
        return px2sp(getScaledDensity(context), value);
    }

    /**
     * Usable height from the display metrics, which can leave out system bars; getRealScreenHeight
     * reports the full physical height.
     */
    public static int getScreenHeight(Context context) {
        return getShowDisplayMetrics(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getShowDisplayMetrics(context).widthPixels;
    }

    public static int getRealScreenHeight(Context context) {
        // getRealSize exists from API 17; on older versions, or when no display is found, this
        // falls back to the usable height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = null;
            if (windManager != null) {
                display = windManager.getDefaultDisplay();
            }
            if (display == null)
                return getScreenHeight(context);
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            return outPoint.y;
        } else {
            return getScreenHeight(context);
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        if (isFullScreen(activity))
            return 0;
        // 25 is a raw pixel fallback, used only when the platform dimension is not found, in which
        // case getIdentifier returns 0.
        int result = 25;
        int resourceId = activity.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isFullScreen(Activity activity) {
        int fullScreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // True only when the window flags include FLAG_FULLSCREEN; the mask test ignores every
        // other flag.
        if ((activity.getWindow().getAttributes().flags & fullScreenFlag) == fullScreenFlag) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isVerticalScreen(Context context) {
        boolean b = false;
        Configuration conf = context.getResources().getConfiguration();
        // Only portrait gives true; landscape and undefined orientations stay false.
        switch (conf.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                b = false;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                b = true;
                break;
        }
        return b;
    }

    public static boolean isNavigationBarShow(Context context) {
        boolean show = false;
        // From API 17 a difference between the real and usable display height counts as a visible
        // navigation bar; only heights are compared, so a bar that takes width instead is not
        // counted. Older versions assume on-screen navigation when the device has neither a
        // permanent menu key nor a back key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = null;
            if (windManager != null) {
                display = windManager.getDefaultDisplay();
            }
            if (display == null)
                return false;
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            show = realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!menu && !back) {
                show = true;
            }
        }
        return show;
    }

    /**
     * Scales by xdpi / 160 (DENSITY_DEFAULT) and rounds to the nearest whole number; for example,
     * xdpi 320 gives factor 2.0, so 10 dp becomes 20.
     */
    @Deprecated()
    public static long dpToPx(Context context, int dp) {
        return Math.round(dp * getPixelScaleFactor(context));
    }

    @Deprecated()
    public static long pxToDp(Context context, int px) {
        return Math.round(px / getPixelScaleFactor(context));
    }

    /**
     * Uses the physical horizontal dpi, not the density bucket, so the factor can differ from
     * getDensity on the same device.
     */
    private static double getPixelScaleFactor(Context context) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        return (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Logs two sets of metrics at error level under one tag: first the resources' DisplayMetrics,
     * then a new instance filled from the window's default display.
     */
    public static void showDip(Activity context) {
        Log.e("MSDYUtils", "screenWidth=" + context.getWindowManager().getDefaultDisplay().getWidth() + "; screenHeight=" + context.getWindowManager().getDefaultDisplay().getHeight());

        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        double density = dm.density;
        int densityDPI = dm.densityDpi;
        Log.e("MSDYUtils", "xdpi=" + (double) dm.xdpi + "; ydpi=" + (double) dm.ydpi);
        Log.e("MSDYUtils", "density=" + density + "; densityDPI="
                + densityDPI + ";scaledDensity=" + dm.scaledDensity);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Log.e("MSDYUtils", "screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);

        // A fresh instance so the shared resource metrics are not overwritten
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        densityDPI = dm.densityDpi;
        Log.e("MSDYUtils", "xdpi=" + (double) dm.xdpi + "; ydpi=" + (double) dm.ydpi);
        Log.e("MSDYUtils", "density=" + density + "; densityDPI="
                + densityDPI);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.e("MSDYUtils", "screenWidthDip=" + screenWidth + "; screenHeightDip=" + screenHeight);
        // Multiplies the display pixel counts by density, adding 0.5 so the int cast rounds half
        // up.
        screenWidth = (int) (screenWidth * density + 0.5);
        screenHeight = (int) (screenHeight * density + 0.5);
        Log.e("MSDYUtils", "screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);
    }

    /**
     * Adds 0.5 away from zero so a later int cast rounds to nearest instead of toward zero; the
     * result itself stays a fractional double. Example: 10 dp at scale 2.75 gives 27.5 + 0.5 =
     * 28.0, and -10 gives -28.0.
     */
    public static double dip2px(double scale, double dpValue) {
        return dpValue * scale + (dpValue >= 0 ? 1 : -1) * 0.5;
    }

    /**
     * Same signed half offset as dip2px: 55 px at scale 2.75 gives 20 + 0.5 = 20.5, which an int
     * cast turns into 20.
     */
    public static double px2dip(double scale, double pxValue) {
        return pxValue / scale + (pxValue >= 0 ? 1 : -1) * 0.5;
    }

    /**
     * The offset here is always +0.5, unlike the signed one in px2dip, so only non-negative inputs
     * round to nearest on an int cast; sp2px below works the same way.
     */
    public static double px2sp(double scaledDensity, double pxValue) {
        return pxValue / scaledDensity + 0.5;
    }

    public static double sp2px(double scaledDensity, double spValue) {
        return spValue * scaledDensity + 0.5;
    }
}
