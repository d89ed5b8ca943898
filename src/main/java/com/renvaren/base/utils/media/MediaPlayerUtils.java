/*
 * Process-wide singleton that plays one audio or video source at a time, from a path or a raw
 * resource, optionally onto a SurfaceHolder. Each play first stops the current player, then keeps
 * the caller's listener and drives it through the internal myListener. myListener relays start,
 * pause, error and stop events and polls progress every 500 ms on the main thread. stop releases
 * the player and detaches the caller's listener after sending it onStop. Player access goes
 * through ob_lock.
 */
package com.renvaren.base.utils.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

public class MediaPlayerUtils {
    private MediaPlayer mediaPlayer;
    private Object ob_lock = new Object();
    /**
     * Reset to false on every play, matching a new player's default full volume.
     */
    private boolean mute = false;

    private static final MediaPlayerUtils instance = new MediaPlayerUtils();

    private MediaPlayerUtils() {
    }

    public static MediaPlayerUtils getInstance() {
        return instance;
    }

    /**
     * Bound to the main looper, so progress reports arrive on the UI thread whichever thread
     * started playback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One progress tick, which reports only while the player is playing. When paused or stopped it
     * posts nothing, so the polling chain ends until onStart starts it again.
     */
    private Runnable runnable_time = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    myListener.onSeek(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        //需要等待加载
        @Override
        public void onPrepared(MediaPlayer mp) {
            synchronized (ob_lock) {
                try {
                    myListener.onStart();
                    // Path sources start here once prepareAsync has finished; onStart is sent
                    // first, so polling is scheduled before playback begins.
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.e("MSDYUtils", "播放完成");
            // Finishing playback releases the player and sends onStop to the caller.
            stop();
        }
    };
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            synchronized (ob_lock) {
                //播放出现异常，回调方法
                myListener.onErr();
                Log.e("MSDYUtils", "播放错误,what:" + what + ",extra:" + extra);
                // The caller therefore hears onErr followed by onStop, after which its listener is
                // detached.
                stop();
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    /**
     * The caller's listener for the current playback; it is set after the previous one has been
     * stopped, and onStop clears it.
     */
    private MediaPlayerUtils.Listener listener;

    public void play(String path, MediaPlayerUtils.Listener listener) {
        play(path, listener, null);
    }

    /**
     * stop runs before the listener is replaced, so the old caller gets onStop and the new one
     * does not. An empty path stops current playback and leaves no listener.
     */
    public void play(String path, MediaPlayerUtils.Listener listener, SurfaceHolder holder) {
        synchronized (ob_lock) {
            stop();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            this.listener = listener;
            try {
                mediaPlayer = new MediaPlayer();
                mute = false;
                mediaPlayer.setOnPreparedListener(onPreparedListener);
                mediaPlayer.setOnErrorListener(onErrorListener);
                mediaPlayer.setOnCompletionListener(onCompletionListener);
                mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                    @Override
                    public void onTimedText(MediaPlayer mp, TimedText text) {
                        Log.e("MSDYUtils", "TimedText:" + text.getText());
                    }
                });
                mediaPlayer.setDataSource(path);
                if (holder != null) {
                    mediaPlayer.setDisplay(holder);
                }
                // Returns at once; playback starts from onPreparedListener.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.e("MSDYUtils", "播放错误", e);
                myListener.onErr();
                stop();
            }
        }
    }

    public void play(Context context, int res, MediaPlayerUtils.Listener listener) {
        play(context, res, listener, null);
    }

    /**
     * MediaPlayer.create returns an already prepared player, so playback starts here directly
     * rather than through onPrepared. If create returns null, the next call throws, and the catch
     * reports onErr and stops.
     */
    public void play(Context context, int res, MediaPlayerUtils.Listener listener, SurfaceHolder holder) {
        synchronized (ob_lock) {
            stop();
            this.listener = listener;
            try {
                mediaPlayer = MediaPlayer.create(context, res);
                mute = false;
                mediaPlayer.setOnPreparedListener(onPreparedListener);
                mediaPlayer.setOnErrorListener(onErrorListener);
                mediaPlayer.setOnCompletionListener(onCompletionListener);
                mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                    @Override
                    public void onTimedText(MediaPlayer mp, TimedText text) {
                        Log.e("MSDYUtils", "TimedText:" + text.getText());
                    }
                });
                if (holder != null) {
                    mediaPlayer.setDisplay(holder);
                }
                myListener.onStart();
                mediaPlayer.start();
            } catch (Exception e) {
                Log.e("MSDYUtils", "播放错误", e);
                myListener.onErr();
                stop();
            }
        }
    }

    /**
     * Moves video output to a new holder while keeping the current playback; a null holder, or no
     * player, leaves things unchanged.
     */
    public void updateDisplay(SurfaceHolder holder) {
        synchronized (ob_lock) {
            try {
                if (mediaPlayer != null) {
                    if (holder != null) {
                        mediaPlayer.setDisplay(holder);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isMute() {
        return mute;
    }

    /**
     * Switches between full and zero volume and returns the new state: starting unmuted, it
     * silences the player and returns true. With no player it returns false and leaves the flag
     * unchanged.
     */
    public boolean changeMute() {
        synchronized (ob_lock) {
            if (mediaPlayer == null) {
                return false;
            }
            try {
                if (mute) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                } else {
                    mediaPlayer.setVolume(0, 0);
                }
                mute = !mute;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mute;
        }
    }

    /**
     * Toggles playback. Resuming sends onPause(false) and then onStart, which restarts the
     * progress polling that stopped while paused.
     */
    public void changePause() {
        synchronized (ob_lock) {
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        myListener.onPause(true);
                        mediaPlayer.pause();
                    } else {
                        myListener.onPause(false);
                        myListener.onStart();
                        mediaPlayer.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Position in milliseconds, as MediaPlayer.seekTo takes it; ignored when there is no player.
     */
    public void seekTo(int num) {
        synchronized (ob_lock) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(num);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        synchronized (ob_lock) {
            // Sent even when no player exists, so the stop at the start of each play reaches any
            // listener still attached.
            myListener.onStop();
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("MSDYUtils", "停止:", e);
                }
                mediaPlayer = null;
            }
        }
    }

    /**
     * Sits between the player and the caller's listener. Each relay skips a null caller listener,
     * and onStart, onErr, onStop and onSeek also manage the progress polling.
     */
    private Listener myListener = new ListenerPack() {
        @Override
        public void onStart() {
            synchronized (ob_lock) {
                if (MediaPlayerUtils.this.listener != null) {
                    MediaPlayerUtils.this.listener.onStart();
                }
                // Any pending tick is removed first, so repeated starts keep a single polling
                // chain rather than several.
                handler.removeCallbacks(runnable_time);
                handler.postDelayed(runnable_time, 500);
            }
        }

        @Override
        public void onErr() {
            synchronized (ob_lock) {
                handler.removeCallbacks(runnable_time);
                if (MediaPlayerUtils.this.listener != null) {
                    MediaPlayerUtils.this.listener.onErr();
                }
            }
        }

        @Override
        public void onStop() {
            synchronized (ob_lock) {
                handler.removeCallbacks(runnable_time);
                if (MediaPlayerUtils.this.listener != null) {
                    MediaPlayerUtils.this.listener.onStop();
                    // Once detached here, later callbacks from this playback find no listener and
                    // are dropped.
                    MediaPlayerUtils.this.listener = null;
                }
            }
        }

        @Override
        public void onSeek(int progress, int max) {
            synchronized (ob_lock) {
                if (MediaPlayerUtils.this.listener != null) {
                    // Ignores its arguments and reads position and duration again from the player.
                    // It schedules the next tick 500 ms later only while a caller listener
                    // remains.
                    MediaPlayerUtils.this.listener.onSeek(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    handler.postDelayed(runnable_time, 500);
                }
            }
        }

        @Override
        public void onPause(boolean pause) {
            synchronized (ob_lock) {
                if (MediaPlayerUtils.this.listener != null) {
                    MediaPlayerUtils.this.listener.onPause(pause);
                }
            }
        }
    };

    public interface Listener {
        void onStart();

        void onErr();

        void onStop();

        void onSeek(int progress, int max);

        void onPause(boolean pause);
    }

    /**
     * Gives onPause an empty body, so callers need to implement only the other four methods.
     */
    public static abstract class ListenerPack implements Listener {
        @Override
        public void onPause(boolean pause) {

        }
    }
}
