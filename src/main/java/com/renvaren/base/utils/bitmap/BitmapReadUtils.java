/*
 * Decodes bitmaps from resources or files, returning null when decoding fails. For files with a
 * positive target size, getBitmapFromFile reads only the image bounds first, then gets a
 * downsampling factor from computeSampleSize, which rounds the raw factor from
 * computeInitialSampleSize.
 */
package com.renvaren.base.utils.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapReadUtils {

    public static Bitmap readResBitmap(Context context, int resId) {
        Bitmap bitmap = null;
        try {
            Resources resources = context.getResources();
            bitmap = BitmapFactory.decodeResource(resources, resId);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap getBitmapFromFile(File file, int w, int h) {
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap bmp = null;
        BitmapFactory.Options opts = null;
        // The bounds-only first pass fills outWidth and outHeight without allocating pixels, and
        // the flag must be cleared before the real decode. If either size is not positive, opts
        // stays null and the image decodes at full size.
        if (w > 0 && h > 0) {
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            opts.inSampleSize = computeSampleSize(opts, Math.min(w, h), w * h);
            opts.inJustDecodeBounds = false;
            opts.inInputShareable = true;
            opts.inPurgeable = true;
        }
        try {
            bmp = BitmapFactory.decodeFile(file.getPath(), opts);
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
            bmp = null;
        }
        return bmp;
    }

    /**
     * 根据允许的最大尺寸和像素数计算采样大小
     *
     * @param options           图片选项
     * @param minSideLength     -1 不需要限制最小边界采样. 先限制最大边界，然后通过按比例压缩来限制最小边界
     * @param maxNumOfPixels    -1  不需要按像素数限制采样
     * @return 采样大小
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Factors up to 8 round up to a power of two (3 gives 4), and larger ones round up to a
        // multiple of 8 (10 gives 16); zero or less yields 1.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * 计算采样大小
     *
     * @param options           图片选项
     * @param minSideLength     -1 不需要限制最小边界采样. 先限制最大边界，然后通过按比例压缩来限制最小边界
     * @param maxNumOfPixels    -1  不需要按像素数限制采样
     * @return 采样大小
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;  //原图宽度
        double h = options.outHeight; //原图高度
        // lowerBound is the smallest factor keeping the pixel count within maxNumOfPixels, and
        // upperBound is the largest keeping both sides at least minSideLength. A 4000x3000 image
        // requested at 400x300 gives lowerBound ceil(sqrt(12000000/120000)) = 10 and upperBound
        // min(13, 10) = 10, so 10 is returned.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
