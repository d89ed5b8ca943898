/*
 * Pairs a View with the WindowManager.LayoutParams to add it with, so both travel as one value;
 * neither field is checked or given a default.
 */
package com.renvaren.base.utils.floatWindow;

import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗检测用：要添加的 View 和它的窗口参数
 */
public class FloatViewPackEntity {
    private WindowManager.LayoutParams layoutParams;
    private View view;

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
