/*
 * Loads image URLs into ImageViews through Glide as bitmaps, and saves bitmaps as PNG files. Each
 * load method builds a RequestOptions that caches on disk with DiskCacheStrategy.ALL at full size,
 * plus its own crop or scale transform, then ignores any exception thrown while starting the
 * request. The static save helper writes a bitmap into the app cache directory and returns the
 * file path it built.
 */
package com.elvatra.mvpframework.utils.Image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.utils.XFileUtil;

public class XImageUtils {

    /**
     * 加载圆角矩形，带占位图
     */
    public void loadRoundImage(String url, ImageView imageView, int defaultImg, int radius) {
        // Only exceptions thrown while building or starting the request are caught here and
        // dropped; a load that fails later shows defaultImg through the error option.
        try {
            // CenterCrop runs before RoundedCorners, so the bitmap first fills the view and its
            // corners are then rounded; Glide takes radius in pixels.
            Glide.with(imageView.getContext()).asBitmap()
                    .load(url)
                    .apply(new RequestOptions()
                            .error(defaultImg)
                            .placeholder(defaultImg) // 初始图片
                            .diskCacheStrategy(DiskCacheStrategy.ALL) // 将原始图像的全分辨率缓存到磁盘
                            .sizeMultiplier(1.0f)
                            .transform(new CenterCrop(), new RoundedCorners(radius)))
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * 加载圆形图片
     */
    public void loadCircleImage(String url, ImageView imageView, int defaultImg) {
        try {
            // circleCrop crops the loaded bitmap to a circle; defaultImg is shown while loading
            // and again if the load fails.
            Glide.with(imageView.getContext()).asBitmap()
                    .load(url)
                    .apply(new RequestOptions()
                            .placeholder(defaultImg) //初始图片
                            .error(defaultImg)//设置错误图片
                            .diskCacheStrategy(DiskCacheStrategy.ALL) // 将原始图像的全分辨率缓存到磁盘
                            .sizeMultiplier(1.0f) // 设置使用完整分辨率（原始大小）的缩略图大小乘数
                            .circleCrop()) //圆形裁剪
                    .into(imageView);
        } catch (Exception e) {
        }
    }


    /**
     * 加载图片
     */
    public void loadCenterInsideImage(String url, ImageView imageView) {
        try {
            // centerInside only scales an image down to fit the view and leaves a smaller image at
            // its own size; no placeholder or error image is set.
            Glide.with(imageView.getContext()).asBitmap()
                    .load(url)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL) // 将原始图像的全分辨率缓存到磁盘
                            .sizeMultiplier(1.0f)
                            .centerInside())
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * 加载图片
     */
    public void loadFitImage(String url, ImageView imageView) {
        try {
            // Unlike centerInside, fitCenter scales the image up or down until it fits inside the
            // view, keeping its aspect ratio.
            Glide.with(imageView.getContext()).asBitmap()
                    .load(url)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL) // 将原始图像的全分辨率缓存到磁盘
                            .sizeMultiplier(1.0f)
                            .fitCenter())
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    public static String save(Bitmap bitmap) {
        // The file name is the current time in milliseconds, so two saves in the same millisecond
        // get the same path.
        String path = XFileUtil.getCacheDir(X.app()) + System.currentTimeMillis() + ".png";
        XFileUtil.writeBitmapToSD(path, bitmap, true);
        // The path is returned without checking any result of the write.
        return path;
    }
}
