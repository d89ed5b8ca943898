/*
 * Detects the soft keyboard showing and hiding by comparing, on each global layout pass of a decor
 * view, the visible window frame with the view's full height. Construction registers the layout
 * listener at once, and setListener supplies the callback for state changes. onDestroy unregisters
 * the layout listener and drops the callback, so the view tree stops referencing this object.
 */
package com.renvaren.base.utils.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private View decorView;
    private boolean isFirst;//第一次
    private Listener listener;
    /**
     * Last reported state; together with isFirst it makes the first layout pass report whatever it
     * finds, and later passes report only changes.
     */
    private boolean isVisiableForLast;

    public SoftKeyBoardListener(View decorView) {
        this.decorView = decorView;
        init();
    }

    public SoftKeyBoardListener(Activity activity) {
        this.decorView = activity.getWindow().getDecorView();
        init();
    }

    private void init() {
        isFirst = true;
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前页面窗口的显示范围
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // 主要原理就是当键盘弹出的时候，我们的内容区的布局大小会被压缩
                // 所以当前显示的大小一定会小于总大小，总大小-当前显示大小，就是键盘的高度
                int visibleHeight = rect.bottom - rect.top;
                int allHeight = decorView.getHeight();
                // For example, a 2000 px decor view with 1200 px visible gives 800 px, above the
                // 300 px cut-off, so the keyboard counts as shown.
                int keyboardHeight = allHeight - visibleHeight;
                // 高度要大于总高度的15%,否则认为键盘没有弹起
                boolean isVisiable = keyboardHeight > (allHeight * 0.15);
                if (isVisiable != isVisiableForLast || isFirst) {
                    isFirst = false;
                    isVisiableForLast = isVisiable;
                    // The state is stored even with no listener set, so a change made before
                    // setListener is not reported afterwards.
                    if (listener != null) {
                        listener.onChange(SoftKeyBoardListener.this, allHeight, visibleHeight, isVisiable, keyboardHeight);
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onDestroy() {
        listener = null;
        // removeOnGlobalLayoutListener exists only from API 16 on.
        if (Build.VERSION.SDK_INT < 16) {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        } else {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    //自定义一个接口用来回调监听的结果
    public interface Listener {
        void onChange(SoftKeyBoardListener softKeyBoardListener, int allHeight, int visibleHeight, boolean isVisiable, int keyboardHeight);
    }
}
