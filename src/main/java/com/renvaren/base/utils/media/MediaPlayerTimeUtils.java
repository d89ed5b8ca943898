/*
 * Reads the duration of an audio or video source without playing it. getTime stops any earlier
 * request and prepares a fresh MediaPlayer asynchronously. When preparation ends, it hands the
 * duration to the listener and releases the player through stop. Errors and completion also end in
 * stop, which clears both the player and the listener.
 */
package com.renvaren.base.utils.media;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.text.TextUtils;
import android.util.Log;

//获取音频或者视频时间
public class MediaPlayerTimeUtils {
    private MediaPlayer mediaPlayer;
    /**
     * Guards mediaPlayer and listener between the calling thread and the player callbacks. Java
     * monitors are reentrant, so the callbacks can call stop while already holding the lock.
     */
    private Object ob_lock = new Object();

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        //需要等待加载
        @Override
        public void onPrepared(MediaPlayer mp) {
            synchronized (ob_lock) {
                try {
                    if (listener != null) {
                        // getDuration is in milliseconds, and the player is released right after
                        // reporting, since only the length was needed.
                        listener.onDuration(mp.getDuration());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stop();
            }
        }
    };
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.e("MSDYUtils", "播放完成");
            synchronized (ob_lock) {
                stop();
            }
        }
    };
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            //播放出现异常，回调方法
            Log.e("MSDYUtils", "播放错误,what:" + what + ",extra:" + extra);
            synchronized (ob_lock) {
                stop();
            }
            // Returning true marks the error as handled, so the completion listener is not called
            // as well; the listener receives no callback for the failure.
            return true;
        }
    };

    private MediaPlayerTimeUtils.Listener listener;

    /**
     * An empty or null path still stops the previous request, then returns without any callback.
     */
    public void getTime(String path, MediaPlayerTimeUtils.Listener listener) {
        synchronized (ob_lock) {
            stop();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            this.listener = listener;
            try {
                mediaPlayer = new MediaPlayer();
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
                // Preparation runs in the background, so the result arrives later through
                // onPreparedListener rather than from this call.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.e("MSDYUtils", "播放错误", e);
                stop();
            }
        }
    }

    private void stop() {
        synchronized (ob_lock) {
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
                // Cleared even when stop or release throws, so the next call starts from no
                // player.
                mediaPlayer = null;
            }
            listener = null;
        }
    }

    public interface Listener {
        void onDuration(int time);
    }
}
