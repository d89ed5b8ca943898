/*
 * Computes sizes that keep the current aspect ratio against a default box.
 */
package com.renvaren.base.utils;


public class ZoomRangeUtils {

    /**
     * Returns the largest size with the now ratio that fits the default box; now 200 x 100 in a
     * 100 x 100 default gives 100 x 50, and equal ratios return the default.
     */
    public static double[] zoomMax(double nowWidth, double nowHeight, double defaultWidth, double defaultHeight) {
        double width = defaultWidth;
        double height = defaultHeight;
        double unit = defaultWidth / defaultHeight;
        double unit1 = nowWidth / nowHeight;
        if (unit1 > unit) {
            height = nowHeight * defaultWidth / nowWidth;
        } else if (unit1 < unit) {
            width = nowWidth * defaultHeight / nowHeight;
        }
        return new double[]{width, height};
    }

    /**
     * Shrinks now to fit only when its limiting side is too large, and never enlarges; 300 x 100
     * against 200 x 200 gives 200 x 66.67.
     */
    public static double[] zoomMin(double nowWidth, double nowHeight, double defaultWidth, double defaultHeight) {
        double width = nowWidth;
        double height = nowHeight;
        double unit = defaultWidth / defaultHeight;
        double unit1 = nowWidth / nowHeight;
        if (unit1 > unit) {
            if (nowWidth > defaultWidth) {
                height = height * defaultWidth / nowWidth;
                width = defaultWidth;
            }
        } else {
            if (nowHeight > defaultHeight) {
                width = width * defaultHeight / nowHeight;
                height = defaultHeight;
            }
        }
        return new double[]{width, height};
    }


}
