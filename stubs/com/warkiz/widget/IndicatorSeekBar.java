// Stand-in for IndicatorSeekBar (com.warkiz.widget): a seek bar with a float min / max / progress.
// It hosts Android's SeekBar (1000 steps between min and max) and reports every change of the
// progress, by the user's drag or by setProgress, to onSeeking; touches start / stop tracking.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class IndicatorSeekBar extends FrameLayout {

    private static final int STEPS = 1000;

    private final SeekBar bar;
    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private boolean settingBar;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new SeekBar(context);
        bar.setMax(STEPS);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int step, boolean fromUser) {
                if (!settingBar) {
                    change(min + (max - min) * step / STEPS, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setMin(float min) {
        this.min = min;
        if (max < min) {
            max = min;
        }
        change(progress, false);
    }

    public void setMax(float max) {
        this.max = max;
        if (min > max) {
            min = max;
        }
        change(progress, false);
    }

    public void setProgress(float progress) {
        change(progress, true);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** A new range only clamps the progress; it is reported when set or dragged. */
    private void change(float value, boolean report) {
        float clamped = Math.max(min, Math.min(max, value));
        boolean changed = clamped != progress;
        progress = clamped;
        settingBar = true;
        bar.setProgress(max > min ? Math.round((progress - min) * STEPS / (max - min)) : 0);
        settingBar = false;
        if (report && changed && listener != null) {
            SeekParams params = new SeekParams();
            params.progress = Math.round(progress);
            listener.onSeeking(params);
        }
    }
}
