/*
 * Adds a "photo" entry to the RongIM conversation extension panel. Tapping it opens a gallery
 * picker for up to nine images, then sends the chosen files as images through the conversation
 * fragment. The selection callback is registered on X.rx() before the picker opens.
 * onActivityResult here is empty, so this plugin does not read the picker result itself.
 */
package com.ralmeren.utils.rongIM;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.utils.camera.RxUtils;
import com.ralmeren.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.bitmap.GlideEngine;
import com.renvaren.base.utils.log.YLog;

import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import java.util.LinkedHashMap;
import java.util.List;

public class MyAlbumPlugin implements IPluginModule {

    /**
     * A single shared plugin object is handed out through getInstance.
     */
    private static MyAlbumPlugin instance = new MyAlbumPlugin();

    public static MyAlbumPlugin getInstance() {
        return instance;
    }

    private Object lock = new Object();

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.mipmap.icon_photo2);
    }

    @Override
    public String obtainTitle(Context context) {
        return "照片";
    }

    @Override
    public void onClick(Fragment fragment, RongExtension rongExtension) {
        // The callback is set before the picker opens, so it is already in place when a selection
        // comes back. Each click replaces the callback registered by the previous one.
        X.rx().setRxCallback(new RxUtils.RxCallbackMultiple() {
            @Override
            public void selectImage(List<String> urlList) {
                YLog.e(urlList);
                // A cancelled or empty selection sends nothing and leaves the panel open.
                if (EmptyUtils.isEmpty(urlList)) {
                    return;
                }
                // The images are sent only when the fragment implements IExtensionClickListener;
                // otherwise the selection is dropped silently.
                if(fragment instanceof IExtensionClickListener){
                    LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
                    for (String item : urlList) {
                        map.put("file://" + item, 1);
                    }
                    ((IExtensionClickListener)fragment).onImageResult(map, false);
                    // The panel is collapsed only after the images have been handed to the
                    // fragment.
                    rongExtension.collapseExtension();
                }
            }
        });
        // Gallery of images only, without a camera tile, with at most nine picks and request code
        // 188.
        PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_default_style)
                .isCamera(false)
                .maxSelectNum(9)
                .forResult(188);
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }
}
