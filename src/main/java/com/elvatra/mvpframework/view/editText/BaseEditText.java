/*
 * An AppCompatEditText that lets several listeners of each kind share one view. init hands a
 * single dispatcher per kind to the base class, and the overridden setters and remove methods only
 * edit the matching list, so a later set call adds a listener instead of replacing one. On top of
 * these lists it offers moving the cursor to the end on focus and hiding the soft keyboard on
 * click, long click and focus. It also has a horizontal shake animation and reports the cursor's
 * line and that line's bottom edge from the current text layout.
 */
package com.elvatra.mvpframework.view.editText;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import com.elvatra.mvpframework.utils.InputMethodManagerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 基础输入框
 */
public class BaseEditText extends AppCompatEditText {

    protected Context mContext;

    public BaseEditText(Context context) {
        super(context);
        init(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor after field initializers, so the listener lists already exist
     * when resetListener installs the dispatchers. Cursor-to-end on focus is switched on by
     * default.
     */
    protected void init(Context context) {
        this.mContext = context;
        this.resetListener();
        setFocusableInTouchMode(true);
        setOnFocusCursorToEnd(true);
    }

    private void resetListener() {
        // super is called because the overridden setters only fill lists; this is where the real
        // listeners are set. If one listener throws, the exception is printed and the rest of that
        // pass is skipped.
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    for (OnFocusChangeListener element : onFocusChangeListeners) {
                        element.onFocusChange(v, hasFocus);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Registering a click listener through View also makes the view clickable.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    for (OnClickListener element : onClickListeners) {
                        element.onClick(v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        super.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Every listener runs, since |= does not short-circuit. The long click counts as
                // handled if any listener returns true, and with no listeners the result is false.
                boolean result = false;
                try {
                    for (OnLongClickListener element : onLongClickListeners) {
                        result |= element.onLongClick(v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        super.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key event is consumed if any listener returns true, under the same rule as
                // long click.
                boolean result = false;
                try {
                    for (OnKeyListener element : onKeyListeners) {
                        result |= element.onKey(v, keyCode, event);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        super.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    // Iterating a copy lets a watcher add or remove watchers during a callback
                    // without breaking the loop. The change is seen from the next callback on.
                    for (TextWatcher element : new ArrayList<TextWatcher>(onTextWatcherListeners)) {
                        element.beforeTextChanged(s, start, count, after);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    for (TextWatcher element : new ArrayList<TextWatcher>(onTextWatcherListeners)) {
                        element.onTextChanged(s, start, before, count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    for (TextWatcher element : new ArrayList<TextWatcher>(onTextWatcherListeners)) {
                        element.afterTextChanged(s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //================================onFocusChangeListener================================
    private List<OnFocusChangeListener> onFocusChangeListeners = Collections.synchronizedList(new ArrayList<OnFocusChangeListener>());

    @Override
    public synchronized void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Adds rather than replaces, and ignores null or a listener already present (by equals).
        // Passing null therefore never clears the list; use removeAllOnFocusChangeListener for
        // that.
        if (null != l && !onFocusChangeListeners.contains(l)) {
            onFocusChangeListeners.add(l);
        }
    }

    public synchronized void removeOnFocusChangeListener(OnFocusChangeListener l) {
        if (null != l) {
            this.onFocusChangeListeners.remove(l);
        }
    }

    public synchronized void removeAllOnFocusChangeListener() {
        // This also drops the internal cursor-to-end and keyboard-hiding focus listeners while
        // their flags stay set. Turning one back on then needs false followed by true, because the
        // setters return early when the flag is unchanged.
        this.onFocusChangeListeners.clear();
    }
    //================================onFocusChangeListener================================

    //================================OnClickListener================================
    private List<OnClickListener> onClickListeners = Collections.synchronizedList(new ArrayList<OnClickListener>());

    @Override
    public synchronized void setOnClickListener(OnClickListener l) {
        // Same add-only rule as setOnFocusChangeListener: null or a duplicate is ignored.
        if (null != l && !onClickListeners.contains(l)) {
            onClickListeners.add(l);
        }
    }

    public synchronized void removeOnClickListener(OnClickListener l) {
        if (null != l) {
            this.onClickListeners.remove(l);
        }
    }

    public synchronized void removeAllOnClickListener() {
        // Also drops the keyboard-hiding click listener, with the same flag caveat as
        // removeAllOnFocusChangeListener.
        this.onClickListeners.clear();
    }
    //================================OnClickListener================================

    //================================OnLongClickListener================================
    private List<OnLongClickListener> onLongClickListeners = Collections.synchronizedList(new ArrayList<OnLongClickListener>());

    @Override
    public synchronized void setOnLongClickListener(OnLongClickListener l) {
        if (null != l && !onLongClickListeners.contains(l)) {
            onLongClickListeners.add(l);
        }
    }

    public synchronized void removeOnLongClickListener(OnLongClickListener l) {
        if (null != l) {
            this.onLongClickListeners.remove(l);
        }
    }

    public synchronized void removeAllOnLongClickListener() {
        this.onLongClickListeners.clear();
    }
    //================================OnLongClickListener================================

    //================================OnKeyListener================================
    private List<OnKeyListener> onKeyListeners = Collections.synchronizedList(new ArrayList<OnKeyListener>());

    @Override
    public synchronized void setOnKeyListener(OnKeyListener l) {
        if (null != l && !onKeyListeners.contains(l)) {
            onKeyListeners.add(l);
        }
    }

    public synchronized void removeOnKeyListener(OnKeyListener l) {
        if (null != l) {
            this.onKeyListeners.remove(l);
        }
    }

    public synchronized void removeAllOnKeyListener() {
        this.onKeyListeners.clear();
    }
    //================================OnKeyListener================================

    //================================addTextChangedListener================================
    private List<TextWatcher> onTextWatcherListeners = Collections.synchronizedList(new ArrayList<TextWatcher>());

    @Override
    public synchronized void addTextChangedListener(TextWatcher watcher) {
        // Watchers go into the list that the single dispatcher watcher from resetListener reads.
        // Null and duplicates are ignored.
        if (null != watcher && !onTextWatcherListeners.contains(watcher)) {
            onTextWatcherListeners.add(watcher);
        }
    }

    @Override
    public synchronized void removeTextChangedListener(TextWatcher watcher) {
        if (null != watcher) {
            // Removes only from the list; the dispatcher watcher stays attached to the base view.
            this.onTextWatcherListeners.remove(watcher);
        }
    }

    public synchronized void removeAllTextChangedListener() {
        // The dispatcher keeps running with an empty list.
        this.onTextWatcherListeners.clear();
    }
    //================================addTextChangedListener================================

    /**
     * 设置抖动动画
     */
    public synchronized void setShakeAnimation() {
        // Five cycles is the default shake.
        Animation animation = shakeAnimation(5);
        setAnimation(animation);
    }

    /**
     * 设置抖动动画
     */
    public synchronized void setShakeAnimation(int counts) {
        Animation animation = shakeAnimation(counts);
        setAnimation(animation);
    }

    /**
     * 抖动动画
     */
    public static Animation shakeAnimation(int CycleTimes) {
        // The offset goes from 0 to 10 pixels on x, and CycleInterpolator turns it into a sine, so
        // the view swings between -10 and +10 pixels. With 5 cycles in the 1000 ms duration, each
        // swing back and forth takes 200 ms.
        Animation animation = new TranslateAnimation(0, 10, 0, 0);
        animation.setInterpolator(new CycleInterpolator(CycleTimes));
        animation.setDuration(1000);
        return animation;
    }

    public synchronized void setCursorToEnd() {
        // Collapses the selection to a cursor after the last character; for text of length 4, that
        // is offset 4.
        setSelection(getText().length());
    }

    /**
     * 设置隐藏输入法
     */
    public synchronized void postHideKeyboard() {
        // Queued on the view with a 10 ms delay, so it runs after the current click or focus
        // callback has returned.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManagerUtils.hideKeyboard(BaseEditText.this);
            }
        }, 10);
    }

    /**
     * 设置获得焦点时 光标到最后
     */
    private boolean isCursorToEnd = false;

    /**
     * Created once and reused so that removeOnFocusChangeListener finds the same instance that was
     * added.
     */
    private OnFocusChangeListener onFocusChangeListener_CursorToEnd;

    public synchronized void setOnFocusCursorToEnd(boolean isCursorToEnd) {
        // Repeating the current setting does nothing, so the listener is not added twice.
        if (this.isCursorToEnd == isCursorToEnd) return;
        this.isCursorToEnd = isCursorToEnd;
        if (isCursorToEnd) {
            if (onFocusChangeListener_CursorToEnd == null) {
                onFocusChangeListener_CursorToEnd = new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // The move is posted 10 ms later instead of being made inside the
                            // focus callback.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setCursorToEnd();
                                }
                            }, 10);
                        }
                    }
                };
            }
            setOnFocusChangeListener(onFocusChangeListener_CursorToEnd);
        } else {
            removeOnFocusChangeListener(onFocusChangeListener_CursorToEnd);
        }
    }

    /**
     * 点击隐藏输入法
     */
    private boolean isHideInputKeyboard = false;

    /**
     * Each hiding listener is kept in a field so that turning the option off removes the exact
     * instances that were added.
     */
    private OnClickListener onClickListener_HideInputKeyboard;

    private OnFocusChangeListener onFocusChangeListener_HideInputKeyboard;

    private OnLongClickListener onLongClickListener_HideInputKeyboard;

    public synchronized void setHideInputKeyboard(boolean isHideInputKeyboard) {
        if (this.isHideInputKeyboard == isHideInputKeyboard) return;
        this.isHideInputKeyboard = isHideInputKeyboard;
        if (isHideInputKeyboard) {
            if (onClickListener_HideInputKeyboard == null) {
                onClickListener_HideInputKeyboard = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postHideKeyboard();
                    }
                };
            }
            setOnClickListener(onClickListener_HideInputKeyboard);
            if (onLongClickListener_HideInputKeyboard == null) {
                onLongClickListener_HideInputKeyboard = new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        postHideKeyboard();
                        // Returning true makes the dispatcher report the long click as handled,
                        // whatever the other long-click listeners return.
                        return true;
                    }
                };
            }
            setOnLongClickListener(onLongClickListener_HideInputKeyboard);
            if (onFocusChangeListener_HideInputKeyboard == null) {
                onFocusChangeListener_HideInputKeyboard = new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Only gaining focus hides the keyboard; losing focus does nothing
                            // here.
                            postHideKeyboard();
                        }
                    }
                };
            }
            setOnFocusChangeListener(onFocusChangeListener_HideInputKeyboard);
        } else {
            // The listener objects stay in their fields and are reused when the option is turned
            // on again.
            removeOnClickListener(onClickListener_HideInputKeyboard);
            removeOnLongClickListener(onLongClickListener_HideInputKeyboard);
            removeOnFocusChangeListener(onFocusChangeListener_HideInputKeyboard);
        }
    }

    public synchronized boolean isHideInputKeyboard() {
        return isHideInputKeyboard;
    }

    /**
     * 获得光标所在的行数
     */
    public int getCursorLine() {
        // -1 means unknown: the text has no selection, or there is no layout yet because the view
        // has not been laid out.
        int row = -1;
        Editable edit = this.getText();
        // The selection end is where the cursor sits, even when a range is selected.
        final int position = Selection.getSelectionEnd(edit);
        Layout layout = this.getLayout();
        if (position != -1 && layout != null) {
            // Zero-based index of the visual line that holds the offset, so a wrapped line counts
            // as several.
            row = layout.getLineForOffset(position);
        }
        return row;
    }

    /**
     * 获得光标所在的行的下边位置
     */
    public int getCursorLineBottom() {
        // A row other than -1 means getLayout returned a layout, so layout is used below without a
        // null check.
        int row = this.getCursorLine();
        final Layout layout = this.getLayout();
        int height = 0;
        if (row != -1) {
            // getMaxLines is -1 when no line limit is set. Otherwise the row is clamped to the
            // last line within that limit.
            if (getMaxLines() != -1) {
                row = Math.min(row, getMaxLines() - 1);
            }
            // The line bottom in layout coordinates plus the top padding gives a y position from
            // the view's top edge. Scrolling is not subtracted.
            height = layout.getLineBottom(row) + getPaddingTop();
        } else {
            // With no known line, the result is just the top padding.
            height = getPaddingTop();
        }
        return height;
    }
}
