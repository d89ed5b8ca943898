/*
 * Plays a raw resource on repeat, with one player per string key kept in a static map. play and
 * stop are queued onto each instance's single-thread executor, so requests on one key run one
 * after another in call order. The work itself runs under the lock. taskId is bumped on every play
 * and stop so player callbacks can tell whether they still belong to the latest request.
 */
package com.renvaren.base.utils.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaPlayerLoopUtlis {
    /**
     * Shared by every caller; entries are created on first lookup and are not removed in this
     * class.
     */
    private static final HashMap<String, MediaPlayerLoopUtlis> reqHashMap = new HashMap<>();
    private Object lock = new Object();
    /**
     * One worker thread per instance, so play and stop calls on the same key never overlap.
     */
    private ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();
    private MediaPlayer mediaPlayer;
    /**
     * Counter of play and stop requests; a callback compares its captured value with this one to
     * detect that a newer request has replaced its player.
     */
    private int taskId;

    private MediaPlayerLoopUtlis() {
    }

    public static HashMap<String, MediaPlayerLoopUtlis> getReqHashMap() {
        // Returns the live map itself, so callers see, and can change, the registered instances.
        return reqHashMap;
    }

    /**
     * Class-level synchronization keeps two threads from creating two instances for the same key;
     * a key seen before returns the stored instance.
     */
    public static synchronized MediaPlayerLoopUtlis getInstance(String key) {
        MediaPlayerLoopUtlis mediaPlayerUtlis = reqHashMap.get(key);
        if (mediaPlayerUtlis == null) {
            mediaPlayerUtlis = new MediaPlayerLoopUtlis();
            reqHashMap.put(key, mediaPlayerUtlis);
        }
        return mediaPlayerUtlis;
    }

    /**
     * Fixed keys giving three separate channels, each with its own player and worker thread.
     */
    public static synchronized MediaPlayerLoopUtlis getInstance_1() {
        return getInstance("key1");
    }

    public static synchronized MediaPlayerLoopUtlis getInstance_2() {
        return getInstance("key2");
    }

    public static synchronized MediaPlayerLoopUtlis getInstance_3() {
        return getInstance("key3");
    }

    /**
     * Returns at once; the resource starts later on the worker thread, after any request queued
     * earlier.
     */
    public void play(final Context context, final int resid) {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                playResId(context, resid);
            }
        });
    }

    public void stop() {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                stopResId();
            }
        });
    }

    /**
     * Stops the current player, then creates a new looping one. Starting from taskId 0, stopResId
     * makes it 1 and the increment below makes it 2, which the listener captures. A later stop
     * makes it 3, so a late completion callback sees 2 != 3 and releases its player instead of
     * restarting it.
     */
    private boolean playResId(final Context context, final int resid) {
        synchronized (lock) {
            stopResId();
            try {
                taskId++;
                mediaPlayer = MediaPlayer.create(context, resid);
                if (mediaPlayer == null) {
                    // MediaPlayer.create returns null when the resource cannot be opened; the
                    // method then reports false and keeps no player.
                    return false;
                }
                mediaPlayer.setLooping(true);
                final int taskIdTemp = taskId;
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.e("MSDYUtils", "播放完成");
                        synchronized (lock) {
                            if (taskIdTemp == taskId) {
                                try {
                                    mp.start();
                                } catch (Exception e) {
                                    Log.e("MSDYUtils", e.toString());
                                }
                            } else {
                                try {
                                    mp.release();
                                } catch (Exception e) {
                                    Log.e("MSDYUtils", e.toString());
                                }
                            }
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        //播放出现异常，回调方法
                        Log.e("MSDYUtils", "播放错误");
                        synchronized (lock) {
                            try {
                                mp.release();
                            } catch (Exception e) {
                                Log.e("MSDYUtils", e.toString());
                            }
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call the completion listener.
                        return true;
                    }
                });
                mediaPlayer.start();
            } catch (Exception e) {
                Log.e("MSDYUtils", e.toString());
                mediaPlayer = null;
                return false;
            }
            return true;
        }
    }

    private boolean stopResId() {
        synchronized (lock) {
            // Bumping the counter first invalidates the callbacks of the player being stopped,
            // even if stopping it throws.
            taskId++;
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            } catch (Exception e) {
                Log.e("MSDYUtils", e.toString());
            } finally {
                // The reference is cleared in finally, so the next play starts from no current
                // player.
                mediaPlayer = null;
            }
            return true;
        }
    }
}
