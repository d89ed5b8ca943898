/*
 * An edit text that shows a clear icon in its right compound-drawable slot only while it has focus
 * and contains text. Tapping the icon empties the text. init() loads the icon and installs focus
 * and text listeners, and both listeners recompute the icon's visibility through
 * updateClearIcon(). onTouchEvent hit-tests taps against the icon's horizontal area.
 */
package com.elvatra.mvpframework.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.view.editText.BaseEditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击清空
 */
public class ClearEditText extends BaseEditText {

    // init() runs inside the super constructor, so these fields have no initialisers
    private Drawable clearDrawable;
    /**
     * Mirrors the focus state reported to the listener. It starts as false.
     */
    private boolean focused;

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws the drawable with whatever bounds it already has. Without this the icon
        // would have zero size.
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.msdy_edit_clear);
        if (clearDrawable != null) {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        // This uses the view's single focus-listener slot. A caller that sets its own
        // OnFocusChangeListener replaces this one, and the icon then stops following focus.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {
                focused = focus;
                updateClearIcon();
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The initial call hides the icon, because focused is still false.
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean visible = focused && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept as they are. Only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked. Down and move events go to the parent, so cursor placement
        // and text selection keep working.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon is assumed to sit flush against the right padding. For example, with width
            // 300, paddingRight 20 and a 40-pixel icon, taps with x from 240 to 280 clear the
            // text.
            int right = getWidth() - getPaddingRight();
            int left = right - getCompoundDrawables()[2].getBounds().width();
            if (event.getX() >= left && event.getX() <= right) {
                // Returning true consumes the up event, so the parent does not also handle it.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
