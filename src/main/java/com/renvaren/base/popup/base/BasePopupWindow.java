/*
 * A PopupWindow set up to cover the whole screen with a transparent background, bottom animation
 * and focus, which accepts many show and dismiss listeners instead of one. A single platform
 * dismiss listener and an internal show dispatcher fan out to the registered lists under a shared
 * lock. Every show method hides the keyboard, shows the window and then fires the show
 * notification, which isShowingCallBack limits to once per showing. Show and dismiss errors are
 * logged rather than thrown.
 */
package com.renvaren.base.popup.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.utils.InputMethodManagerUtils;
import com.renvaren.base.utils.log.YLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BasePopupWindow extends PopupWindow {
    /**
     * Makes init() run only once per instance, even though every constructor calls it.
     */
    private boolean isInit;
    private Object lock = new Object();
    /**
     * True between a show notification and the following dismissal; it blocks a repeat onShow
     * fan-out for the same showing.
     */
    private boolean isShowingCallBack;
    private List<PopupWindow.OnDismissListener> onDismissListeners = Collections.synchronizedList(new ArrayList<PopupWindow.OnDismissListener>());
    private List<OnShowListener> onShowListeners = Collections.synchronizedList(new ArrayList<OnShowListener>());
    /**
     * Internal dispatcher that each show method calls; built in resetListener().
     */
    private OnShowListener onShowListener;

    public BasePopupWindow() {
        super();
        init();
    }

    public BasePopupWindow(int width, int height) {
        super(width, height);
        init();
    }

    public BasePopupWindow(Context context) {
        super(context);
        init();
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public BasePopupWindow(View contentView) {
        super(contentView);
        init();
    }

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        init();
    }

    public BasePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        init();
    }

    protected void init() {
        synchronized (lock) {
            if (isInit) {
                return;
            }
            isInit = true;
            resetListener();
            isShowingCallBack = false;
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    // If the field is absent, the exception is only printed and the window keeps
                    // the default layout behaviour.
                    Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                    field.setAccessible(true);
                    // 让弹出窗口布局在整个屏幕内
                    field.set(this, true);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // Both dimensions are MATCH_PARENT, so the window fills its parent.
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            // 设置弹出窗口的透明背景
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 设置popupWindow的动画
            setAnimationStyle(R.style.MSDY_Anim_Bottom);
            setTouchable(true); // 设置PopupWindow可触摸
            // 设置popupWindow外部可触摸
            setOutsideTouchable(true);
            // 设置popup获取焦点
            setFocusable(true);
        }
    }

    private void resetListener() {
        // Calls super directly because the override below only appends to the list; this one
        // listener is what the platform invokes on dismissal.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                synchronized (lock) {
                    // Cleared before notifying, so the next showing can fire its show
                    // notification.
                    isShowingCallBack = false;
                    // The try wraps the whole loop, so an exception from one listener skips the
                    // listeners after it.
                    try {
                        for (OnDismissListener onDismissListener : onDismissListeners) {
                            onDismissListener.onDismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        onShowListener = new OnShowListener() {
            @Override
            public void onShow(BasePopupWindow basePopupWindow) {
                synchronized (lock) {
                    // Ignores repeat notifications until a dismissal resets the flag.
                    if (isShowingCallBack) {
                        return;
                    }
                    isShowingCallBack = true;
                    try {
                        for (OnShowListener onShowListener : onShowListeners) {
                            onShowListener.onShow(basePopupWindow);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        if (onDismissListener != null) {
            if (!onDismissListeners.contains(onDismissListener)) {
                onDismissListeners.add(onDismissListener);
            }
        }
    }

    public void removeOnDismissListener(OnDismissListener onDismissListener) {
        if (onDismissListener != null) {
            onDismissListeners.remove(onDismissListener);
        }
    }

    public void removeAllOnDismissListener() {
        onDismissListeners.clear();
    }

    /**
     * Same rules as setOnDismissListener: null and duplicate listeners are ignored.
     */
    public void addOnShowListener(OnShowListener onShowListener) {
        if (onShowListener != null) {
            if (!onShowListeners.contains(onShowListener)) {
                onShowListeners.add(onShowListener);
            }
        }
    }

    public void removeOnShowListener(OnShowListener onShowListener) {
        if (onShowListener != null) {
            onShowListeners.remove(onShowListener);
        }
    }

    public void removeAllOnShowListener() {
        onShowListeners.clear();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The show notification fires only if super.showAtLocation returns without throwing; any
        // failure is logged and swallowed.
        try {
            InputMethodManagerUtils.hideKeyboard(this);
            super.showAtLocation(parent, gravity, x, y);
            onShowListener.onShow(this);
        } catch (Throwable e) {
            YLog.e(e);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Each dropdown variant uses the same steps: hide the keyboard, show, then notify.
        try {
            InputMethodManagerUtils.hideKeyboard(this);
            super.showAsDropDown(anchor);
            onShowListener.onShow(this);
        } catch (Throwable e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        try {
            InputMethodManagerUtils.hideKeyboard(this);
            super.showAsDropDown(anchor, xoff, yoff);
            onShowListener.onShow(this);
        } catch (Throwable e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        try {
            InputMethodManagerUtils.hideKeyboard(this);
            super.showAsDropDown(anchor, xoff, yoff, gravity);
            onShowListener.onShow(this);
        } catch (Throwable e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // A second call, or a call on a hidden window, does nothing, so dismiss listeners run
            // only for a real dismissal.
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    /**
     * Receives the window that was just shown; BasePopupPage registers one to run its
     * start-of-page lifecycle.
     */
    public interface OnShowListener{
        /**
         * 显示弹窗监听
         * @param basePopupWindow 显示的弹窗
         */
        void onShow(BasePopupWindow basePopupWindow);
    }
}
