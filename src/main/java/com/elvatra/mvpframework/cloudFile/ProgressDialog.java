/*
 * A plain Dialog built with a theme the caller chooses. It adds no layout or behaviour of its own.
 */
package com.elvatra.mvpframework.cloudFile;

import android.app.Dialog;
import android.content.Context;

/**
 * 加载中对话框，内容由调用方 setContentView
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
