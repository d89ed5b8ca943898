package com.elvatra.mvpframework;

import android.app.Application;
import android.content.Context;

import com.elvatra.mvpframework.utils.camera.RxUtils;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.renvaren.base.MSDYUtils;

import java.io.File;

/**
 * 框架Application：子类先调用 super.onCreate()。
 * Does not touch BaseApi: its base URL is read once when the class loads, after the subclass has
 * chosen the url type.
 */
public class XApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        X.init(this);
        File cacheDir = new File(getCacheDir(), "xcache");
        cacheDir.mkdirs();
        XAppConfig.CACHE_DIR = cacheDir.getAbsolutePath() + File.separator;
        ActivityLifecycleCallbacksUtils.getInstance().init(this);
        MSDYUtils.init(this);
        RxUtils.init(this);
    }
}
