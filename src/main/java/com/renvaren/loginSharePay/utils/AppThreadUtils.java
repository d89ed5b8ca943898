/*
 * Runs Runnables on the Android main thread through one lazily built shared instance whose Handler
 * is bound to the main Looper. Work that is already on the main thread and has no delay runs
 * inline; everything else is posted to that Handler.
 */
package com.renvaren.loginSharePay.utils;

import android.os.Handler;
import android.os.Looper;

public class AppThreadUtils {

    private Handler handler;
    private static AppThreadUtils ourInstance;

    public static AppThreadUtils getInstance() {
        if (ourInstance == null) {
            ourInstance = createInstance();
        }
        return ourInstance;
    }

    protected AppThreadUtils() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Rechecks under the class lock, so concurrent first callers of getInstance do not each
     * construct an instance.
     */
    private static synchronized AppThreadUtils createInstance() {
        if (ourInstance == null) {
            ourInstance = new AppThreadUtils();
        }
        return ourInstance;
    }

    public void runOnUiThread(Runnable action) {
        runOnUiThread(action, 0);
    }

    public void runOnUiThread(Runnable action,long delayMillis) {
        // Inline execution happens only when there is no delay and the caller is on the main
        // thread; a zero delay from a worker thread still goes through the Handler queue.
        if (delayMillis <= 0 && isUiThread()) {
            action.run();
        } else {
            handler.postDelayed(action,delayMillis);
        }
    }

    private static  boolean isUiThread() {
        return android.os.Looper.getMainLooper() == android.os.Looper.myLooper();
    }
}
