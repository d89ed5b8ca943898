/*
 * File helpers: test whether external storage is mounted, choose a cache directory path that ends
 * with a separator, and save a Bitmap as a PNG.
 */
package com.elvatra.mvpframework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class XFileUtil {

    /**
     * 外部存储是否可用
     */
    public static boolean isCanUseSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 缓存目录，以分隔符结尾
     */
    public static String getCacheDir(Context context) {
        File dir = null;
        // The app's external cache is preferred when storage is mounted. getExternalCacheDir can
        // still return null, in which case the internal cache is used.
        if (isCanUseSD()) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Creates the directory if it is missing. Its boolean result is not checked, so the path
        // is returned either way.
        dir.mkdirs();
        // For example, ".../cache" becomes ".../cache/", so callers can append a file name
        // directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 保存图片为png
     *
     * @param replace 文件已存在时是否覆盖
     */
    public static boolean writeBitmapToSD(String path, Bitmap bitmap, boolean replace) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // An existing file with replace set to false counts as success, and nothing is written.
        if (file.exists() && !replace) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 is ignored. The return value reports
            // whether compress succeeded.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed in finally. Any error from close is swallowed, so the compress
            // result is what the method returns.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
