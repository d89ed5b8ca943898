/*
 * Makes a copy of a bitmap with each corner rounded by its own radius. It paints the source
 * through a shader, filling a rounded-rectangle path.
 */
package com.renvaren.base.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片变换
 */
public class MyBitmapChangeUtils {

    /**
     * 圆角裁剪，四个角可分别指定半径（像素），顺序：左上、右上、右下、左下
     *
     * @return 新的 ARGB_8888 图片，原图不变；原图为 null 时返回 null
     */
    public static Bitmap filletCrop(Bitmap source, float leftTop, float rightTop, float rightBottom, float leftBottom) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // The new bitmap starts fully transparent, so pixels cut off at the corners stay
        // transparent.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both bitmaps are the same size, so the shader samples the source at the same coordinates
        // it draws to.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        // Each corner takes its radius for both x and y.
        float[] radii = new float[]{leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom};
        // Example: a 100x100 source with leftTop 20 and the other radii 0 gets only its top-left
        // corner rounded, with a radius of 20 pixels.
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        return result;
    }
}
