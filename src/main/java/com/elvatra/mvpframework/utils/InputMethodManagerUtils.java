/*
 * Hides the soft keyboard for an Activity, a PopupWindow or a View. The Activity and PopupWindow
 * versions find a View and pass it to hideKeyboard(View). That method asks the system input method
 * manager to hide input for the view's window. A null argument at any level makes the call return
 * without doing anything.
 */
package com.elvatra.mvpframework.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

/**
 * 软键盘
 */
public class InputMethodManagerUtils {

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view still supplies the window token that the hide
        // call needs.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view);
    }

    public static void hideKeyboard(PopupWindow popupWindow) {
        if (popupWindow == null) {
            return;
        }
        hideKeyboard(popupWindow.getContentView());
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A flags value of 0 hides the keyboard even if it was shown explicitly, not only when
            // it was shown implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
