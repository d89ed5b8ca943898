/*
 * A BaseEditText subclass that adds nothing of its own. Each of the three standard view
 * constructors passes straight to the parent, so the view can be created from code or inflated
 * from XML.
 */
package com.elvatra.mvpframework.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvatra.mvpframework.view.editText.BaseEditText;

/**
 * 基础输入框（多行文本等）
 */
public class BaseUiEditText extends BaseEditText {

    public BaseUiEditText(Context context) {
        super(context);
    }

    public BaseUiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseUiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
