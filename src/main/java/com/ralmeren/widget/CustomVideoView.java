/*
 * Video view that takes whatever size its parent offers and loops playback once prepared. Looping
 * is switched on only when setOnPreparedListener is called, with or without a listener.
 */
package com.ralmeren.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 登录页背景视频：铺满父布局（不按视频比例缩放），循环播放
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 准备好后设为循环播放，再交给调用方的监听
     */
    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        // Wraps the caller's listener so looping is set before that listener runs. A null listener
        // still gets the looping wrapper.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                if (l != null) {
                    l.onPrepared(mp);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A default of 0 means an exact or at-most spec yields the full spec size and an
        // unspecified spec yields 0, so the video's aspect ratio is ignored.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
