/*
 * Adds a "shoot" entry to the RongIM conversation extension panel. It opens the camera through
 * PictureSelector and sends the captured images as image messages through the conversation
 * fragment. The result path matches the album plugin: a callback registered on X.rx() before
 * launch, with onActivityResult left empty.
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
import com.renvaren.base.utils.log.YLog;

import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import java.util.LinkedHashMap;
import java.util.List;

public class MyCameraPlugin implements IPluginModule {

    /**
     * A single shared plugin object is handed out through getInstance.
     */
    private static MyCameraPlugin instance = new MyCameraPlugin();

    public static MyCameraPlugin getInstance() {
        return instance;
    }

    private Object lock = new Object();

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.mipmap.icon_shot2);
    }

    @Override
    public String obtainTitle(Context context) {
        return "拍摄";
    }

    @Override
    public void onClick(Fragment fragment, RongExtension rongExtension) {
        // Registered before the camera opens, replacing any callback left by an earlier click on
        // either picker plugin that uses X.rx().
        X.rx().setRxCallback(new RxUtils.RxCallbackMultiple() {
            @Override
            public void selectImage(List<String> urlList) {
                YLog.e(urlList);
                // Leaving the camera without a picture sends nothing and leaves the panel open.
                if (EmptyUtils.isEmpty(urlList)) {
                    return;
                }
                // Captures are sent only when the fragment implements IExtensionClickListener;
                // otherwise they are dropped.
                if(fragment instanceof IExtensionClickListener){
                    LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
                    for (String item : urlList) {
                        map.put("file://" + item, 1);
                    }
                    ((IExtensionClickListener)fragment).onImageResult(map, false);
                    rongExtension.collapseExtension();
                }
            }
        });
        // Opens the camera for images with request code 188, the same code the album plugin uses.
        PictureSelector.create(fragment)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .forResult(188);
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }

}
