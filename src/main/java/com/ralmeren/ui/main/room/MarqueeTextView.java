/*
 * Single-line text view that scrolls its text without end.
 */
package com.ralmeren.ui.main.room;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 跑马灯文字：单行，不需要焦点也一直滚动。
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee with no limit.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * Android runs a marquee only on a focused or selected view; always answering true keeps the
     * text scrolling without real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
