/*
 * Glide bitmap transformation that rounds each corner of a bitmap with its own radius by handing
 * the work to MyBitmapChangeUtils.filletCrop. The constructors fill the four radii from explicit
 * values, from one shared value, or from the 5dp dimension resource.
 */
package com.renvaren.base.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.elvatra.mvpframework.R;
import com.renvaren.base.utils.bitmap.MyBitmapChangeUtils;

import java.security.MessageDigest;

public class GlideFilletTransform extends BitmapTransformation {
    /**
     * All four radii default to 0 until a constructor sets them.
     */
    private float radius_left_top=0, radius_left_bottom=0, radius_right_top=0, radius_right_bottom=0;

    /**
     * @param context application
     * @param left_top     左上角的半径
     * @param left_bottom  左下角的半径
     * @param right_top    右上角的半径
     * @param right_bottom 右下角的半径
     */
    public GlideFilletTransform(Context context, float left_top, float left_bottom, float right_top, float right_bottom) {
        this.radius_left_top = left_top;
        this.radius_left_bottom = left_bottom;
        this.radius_right_top = right_top;
        this.radius_right_bottom = right_bottom;

    }

    /**
     * @param context application
     * @param radius   全部添加角
     */
    public GlideFilletTransform(Context context, int radius) {
        // The single radius is used for all four corners.
        this(context,radius,radius,radius,radius);
    }

    /**
     * 默认-5dp
     *
     * @param context application
     */
    public GlideFilletTransform(Context context) {
        // The dimension is read as a pixel offset, so the radius is in pixels for the current
        // display.
        this(context, context.getResources().getDimensionPixelOffset(R.dimen.margin_default_5dp));
    }

    /**
     * filletCrop receives the radii clockwise from the top-left (left_top, right_top,
     * right_bottom, left_bottom), not in the constructor's order. outWidth and outHeight are not
     * used.
     */
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return MyBitmapChangeUtils.filletCrop(toTransform,radius_left_top,radius_right_top,radius_right_bottom,radius_left_bottom);
    }

    /**
     * Not an override; returns the class name, e.g.
     * "com.renvaren.base.utils.glide.GlideFilletTransform".
     */
    public String getId(){//类名来当作ID
        return getClass().getName();
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
