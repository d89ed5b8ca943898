/*
 * Shrinks images in two ways: lowering JPEG quality until the encoded size fits a kilobyte budget,
 * and decoding with an inSampleSize derived from zoomMin so the pixel size fits a target box.
 * compressImage chains the path-based size reduction with the quality loop and recycles the
 * intermediate bitmap; its boolean overload then writes the result through saveBitmap. Failures
 * are mostly logged and turned into null or false rather than thrown.
 */
package com.renvaren.loginSharePay.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageZipUtils {

    /**
     * 按照文件大小压缩图片
     */
    public static Bitmap compressImageQuality(Bitmap image, int targetSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts from a quality-100 encoding; if that already fits, the loop is skipped and the
        // image is simply re-decoded.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;

        // 循环判断如果压缩后图片是否大于 targetSize kb,大于继续压缩
        while ((baos.toByteArray().length / 1024) > targetSize && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Returns a newly decoded bitmap; the input image is left for the caller to recycle.
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * 按比例压缩尺寸
     *
     * @param pixelW 目标像素的宽度 单位px
     * @param pixelH 目标像素的高度 单位px
     */
    public static Bitmap compressImageSize(Bitmap image, double pixelW, double pixelH) {


        // 第一次压缩
        image = compressImageQuality(image, 1024);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = false;
        double ratio;// 缩放比,由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int originWidth = image.getWidth();
        int originHeight = image.getHeight();
        double[] dimens = zoomMin(originWidth, originHeight, pixelW, pixelH);
        // Example: 4000x3000 into a 1000x1000 box gives dimens 1000x750 and ratio 4, so
        // inSampleSize is 4 and the decode is 1000x750. A ratio of 3.5 truncates to 3, and the
        // decoder rounds sample sizes down to a power of two, so it decodes at half size instead.
        ratio = (originWidth / dimens[0]);
        newOpts.inSampleSize = (int) ratio;
        // Sample sizes below 1 are clamped to 1, so an image already inside the box is decoded at
        // full size.
        newOpts.inSampleSize = newOpts.inSampleSize < 1 ? 1 : newOpts.inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
        try {
            image.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap compressImageSize(String srcPath, double pixelW, double pixelH) {

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels; the flag is
        // cleared before the real decode.
        newOpts.inJustDecodeBounds = true;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = false;
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        double ratio;// 缩放比,由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int originWidth = newOpts.outWidth;
        int originHeight = newOpts.outHeight;
        double[] dimens = zoomMin(originWidth, originHeight, pixelW, pixelH);
        ratio = (originWidth / dimens[0]);
        newOpts.inSampleSize = (int) ratio;
        newOpts.inSampleSize = newOpts.inSampleSize < 1 ? 1 : newOpts.inSampleSize;


        return BitmapFactory.decodeFile(srcPath, newOpts);

    }

    public static Bitmap compressImage(String srcPath, double pixelW, double pixelH, int targetSize) {

        // Decoding the file at reduced size before the quality loop means the loop re-encodes a
        // smaller bitmap.
        Bitmap image = compressImageSize(srcPath, pixelW, pixelH);
        Bitmap bitmap = compressImageQuality(image, targetSize);
        try {
            image.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static boolean compressImage(String srcPath, String savePath, double pixelW, double pixelH, int targetSize) {
        // Any exception thrown while decoding, compressing or saving ends here and is returned as
        // false.
        try {
            Bitmap newImg = compressImage(srcPath, pixelW, pixelH, targetSize);
            return saveBitmap(savePath, newImg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean saveBitmap(final String savePath, final Bitmap newImg) {

        File targetFile = new File(savePath);
        // Creates missing parent folders and removes an existing file so the JPEG is written
        // fresh.
        targetFile.getParentFile().mkdirs();
        if (targetFile.exists()) {
            targetFile.delete();
        }
        FileOutputStream outimg = null;
        try {
            outimg = new FileOutputStream(targetFile);
            newImg.compress(Bitmap.CompressFormat.JPEG, 100, outimg);
            outimg.flush();
            // True is returned after the flush; the finally block still closes the stream, and a
            // failure while closing is only logged.
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (outimg != null) {
                    outimg.close();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        return false;
    }

    public static Bitmap readBitmap(String path) {
        // A null or empty path gives null; otherwise the file is decoded at full size with no
        // downsampling, and a decode failure also yields null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inPurgeable = true;
            opts.inInputShareable = false;
            opts.inSampleSize = 1;
            bitmap = BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Fits the original size inside the target box, keeping the aspect ratio and never enlarging.
     * An aspect wider than the target's binds on width, otherwise on height; equal aspects take
     * the height branch. Example: 3000x4000 into 1000x1000 has aspect 0.75 <= 1, so height becomes
     * 1000 and width 750. 800x600 into 1000x1000 stays 800x600 because the smaller of target and
     * original is used.
     */
    public static double[] zoomMin(double originWidthPixel, double originHeightPixel, double targetWidthPixel, double targetHeightPixel) {
        //原始比例
        double orignceRatio = originWidthPixel / originHeightPixel;
        double targetRatio = targetWidthPixel / targetHeightPixel;
        if (orignceRatio > targetRatio) {
            //缩放到宽的比例   起始宽为本身宽
            double scale = targetWidthPixel < originWidthPixel ? targetWidthPixel : originWidthPixel;
            double scaleHeight = scale * originHeightPixel / originWidthPixel;
            return new double[]{scale, scaleHeight};

        } else {
            //缩放到高的比例 起始高
            double scale = targetHeightPixel < originHeightPixel ? targetHeightPixel : originHeightPixel;
            double scaleWidth = scale * originWidthPixel / originHeightPixel;
            return new double[]{scaleWidth, scale};
        }
    }

}
