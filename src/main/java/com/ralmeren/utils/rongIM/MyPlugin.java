/*
 * Plugin with one shared instance and no behavior: it supplies no icon or title and ignores clicks
 * and activity results. MyExtensionModule places this single instance in several slots of the
 * plugin list.
 */
package com.ralmeren.utils.rongIM;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class MyPlugin implements IPluginModule {
    private static MyPlugin instance = new MyPlugin();
    private Object lock = new Object();
    public static MyPlugin getInstance() {
        return instance;
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return null;
    }

    @Override
    public String obtainTitle(Context context) {
        return null;
    }

    /**
     * Clicks are ignored, so tapping any slot filled by this plugin does nothing.
     */
    @Override
    public void onClick(Fragment fragment, RongExtension rongExtension) {

    }

    /**
     * 在结束对应的 Activity 或者 Fragment 时，调用此方法
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
