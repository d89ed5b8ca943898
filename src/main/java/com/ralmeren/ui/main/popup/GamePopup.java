/*
 * Shows a drop-down popup with two choices, dice and blind, and reports the one tapped through
 * OnSeletedListener. The constructor finds both rows in the given content view and wires their
 * clicks. A caller then sets the listener, gives the anchor with addTargeView and calls show. Each
 * click dismisses the popup before it calls the listener, so the popup is already closed when
 * onDice or onBlind runs.
 */
package com.ralmeren.ui.main.popup;

import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralmeren.R;

public class GamePopup extends PopupWindow {

    private LinearLayout layoutDice;
    private LinearLayout layoutBlind;

    OnSeletedListener onSeletedListener;
    public View mTargeView;
    int xoff;

    public void setOnSeletedListener(OnSeletedListener onSeletedListener) {
        this.onSeletedListener = onSeletedListener;
    }

    public GamePopup(View contentView, int wi) {
        super(contentView, wi, LinearLayout.LayoutParams.WRAP_CONTENT,true);
        // Shifts the popup left by its width minus 37dp. For example, wi = 300 px at density 2
        // gives 37dp = 74 px and xoff = 226, so the popup's right edge sits 37dp right of the
        // anchor's left edge.
        xoff = (int) (wi - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, contentView.getContext().getResources().getDisplayMetrics()));

        setTouchable(true);
        setOutsideTouchable(true);

        // 设置弹窗外可点击
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.getContentView().setFocusable(true);

        // The content view must contain layout_dice and layout_blind, or the setOnClickListener
        // calls below throw.
        layoutDice = (LinearLayout) contentView.findViewById(R.id.layout_dice);
        layoutBlind = (LinearLayout) contentView.findViewById(R.id.layout_blind);

        layoutDice.setOnClickListener(v -> {
            dismiss();
            if (onSeletedListener != null) {
                onSeletedListener.onDice();
            }
        });
        layoutBlind.setOnClickListener(v -> {
            dismiss();
            if (onSeletedListener != null) {
                onSeletedListener.onBlind();
            }
        });
    }
    /**
     * 添加点击的目标
     *
     * @param targeView 弹出的控件
     */
    public GamePopup addTargeView(View targeView) {
        this.mTargeView = targeView;
        return this;
    }

    public void show() {
        // If addTargeView was never called, show does nothing.
        if (mTargeView == null) {
            return;
        }
        // Any exception from showAsDropDown is caught and ignored, so the popup does not appear.
        try {
            showAsDropDown(mTargeView, -xoff, 0);
        }catch (Exception e){
        }
    }


    public interface OnSeletedListener {
        void onDice();
        void onBlind();
    }
}
