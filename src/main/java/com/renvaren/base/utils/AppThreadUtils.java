/*
 * Lazily created singleton that runs Runnables on the main thread through a single Handler bound
 * to the main looper. A call made on the main thread with no delay runs the Runnable at once.
 * Otherwise it is posted, and by default any pending post of the same Runnable is removed first.
 */
package com.renvaren.base.utils;

import android.os.Handler;
import android.os.Looper;

public class AppThreadUtils {

    private static volatile AppThreadUtils ourInstance = null;

    protected AppThreadUtils() {
    }

    public static AppThreadUtils getInstance() {
        // Unsynchronized fast path; createInstance repeats the null check under the lock, so
        // concurrent first calls still share one instance.
        if (ourInstance == null) {
            ourInstance = createInstance();
        }
        return ourInstance;
    }

    private static synchronized AppThreadUtils createInstance() {
        if (ourInstance == null) {
            ourInstance = new AppThreadUtils();
        }
        return ourInstance;
    }

    /**
     * Bound to the main looper, so posts run on the UI thread whichever thread calls.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    public void runOnUiThread(Runnable runnable, long delayMillis) {
        runOnUiThread(runnable, delayMillis, true);
    }

    public void runOnUiThread(Runnable runnable, long delayMillis, boolean removeOnUiThread) {
        if (removeOnUiThread) {
            // Removing first means repeated calls with the same Runnable leave at most one pending
            // post, which acts like a debounce.
            handler.removeCallbacks(runnable);
        }
        // A zero delay on a background thread is still posted rather than run inline, so the
        // Runnable always executes on the UI thread.
        if (delayMillis > 0 || !isUiThread()) {
            handler.postDelayed(runnable, delayMillis);
        } else {
            runnable.run();
        }
    }

    public void removeOnUiThread(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    private static boolean isUiThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
