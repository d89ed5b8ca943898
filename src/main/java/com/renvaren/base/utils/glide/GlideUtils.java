/*
 * Static helpers that start Glide loads into an ImageView: a URL with rounded top corners, a plain
 * URL, and a local GIF resource that either loops normally or plays once. Each one wraps its
 * request in a try and discards any exception thrown while building or starting it.
 */
package com.renvaren.base.utils.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class GlideUtils {
    /**
     * 加载顶部圆角图片
     *
     * @param url            url
     * @param imageView      imageView
     * @param loadbackground 占位图片
     * @param cornerRadius   顶部圆角Radius
     */
    public static void loadTopRoundImage(String url, ImageView imageView, int loadbackground, int cornerRadius) {
        try {
            RequestBuilder<Bitmap> builder = Glide.with(imageView.getContext()).asBitmap().load(url);
            // The same resource serves as both placeholder and error image, and disk caching is
            // set to ALL.
            RequestOptions options = new RequestOptions().error(loadbackground).placeholder(loadbackground).diskCacheStrategy(DiskCacheStrategy.ALL);
            // The transforms run in order: center-crop to the view first, then round the corners.
            // The constructor order is left_top, left_bottom, right_top, right_bottom, so (r, 0,
            // r, 0) rounds only the two top corners.
            options = options.transform(new CenterCrop(), new GlideFilletTransform(imageView.getContext(), cornerRadius, 0, cornerRadius, 0));
            builder.apply(options).into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * 加载gif-本地
     *
     * @param imageView imageView
     * @param resId     本地资源ID
     */
    public static void loadGif(ImageView imageView, int resId) {
        try {
            Glide.with(imageView.getContext()).asGif().load(resId).into(imageView);
        } catch (Exception e) {
        }
    }

    public static void loadImage(ImageView imageView, String url) {
        try {
            Glide.with(imageView.getContext()).load(url).into(imageView);
        } catch (Exception e) {
        }
    }

    public static void loadGifOnce(int resId, ImageView imageView) {
        try {
            // The listener only adjusts the loaded GIF. Returning false from both callbacks lets
            // Glide still set the result or the error on the ImageView itself.
            Glide.with(imageView.getContext()).asGif().load(resId).listener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    try {
                        // A loop count of 1 makes the GIF play once instead of repeating.
                        resource.setLoopCount(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }).into(imageView);
        } catch (Exception e) {

        }
    }

}
