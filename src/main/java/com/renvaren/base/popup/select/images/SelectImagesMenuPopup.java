/*
 * Shows a full-screen dimmed bottom menu for choosing album or camera as an image source, plus a
 * cancel option. The constructor closes the soft keyboard and then builds the view. onClick
 * reports ALBUM or CAMERA to the listener, and every click except one inside the content area
 * dismisses the popup.
 */
package com.renvaren.base.popup.select.images;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.utils.InputMethodManagerUtils;

public class SelectImagesMenuPopup extends PopupWindow implements View.OnClickListener {

    protected LinearLayout LinearLayoutParent;
    protected TextView tvXc;
    protected TextView tvXj;
    protected TextView tvCancel;

    private Activity activity;
    private View rootView;
    private Listener listener;

    public interface Listener {
        /**
         * These codes are passed to callBack: tv_xj reports CAMERA (1) and tv_xc reports ALBUM
         * (2).
         */
        int CAMERA = 1;
        int ALBUM = 2;

        /**
         * @param state 获取状态
         */
        void callBack(int state);
    }

    public SelectImagesMenuPopup(Activity activity, Listener listener) {
        super();
        this.activity = activity;
        this.listener = listener;
        // The keyboard is closed before the menu is built, so it is not left open over the
        // bottom-anchored menu.
        InputMethodManagerUtils.hideKeyboard(this.activity);
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.popup_select_images_menu, null);
        initView(rootView);

        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 0xA0000000 has alpha 0xA0, which is 160 of 255 or about 63 percent opaque black behind
        // the menu.
        this.setBackgroundDrawable(new ColorDrawable(0xA0000000));
        this.setAnimationStyle(R.style.MSDY_Anim_Bottom);
        this.setTouchable(true);
        this.setOutsideTouchable(false);
        this.setFocusable(true);

    }

    private void initView(View view) {
        view.setOnClickListener(this);
        LinearLayoutParent = (LinearLayout) view.findViewById(R.id.LinearLayout_parent);
        LinearLayoutParent.setOnClickListener(this);
        tvXc = (TextView) view.findViewById(R.id.tv_xc);
        tvXc.setOnClickListener(this);
        tvXj = (TextView) view.findViewById(R.id.tv_xj);
        tvXj.setOnClickListener(this);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only this branch returns early. Every other branch, including tv_cancel and taps on the
        // root view, falls through to dismiss().
        if (v.getId() == R.id.LinearLayout_parent) {
            // 点击内容区域不关闭
            return;
        } else if (v.getId() == R.id.tv_cancel) {
        } else if (v.getId() == R.id.tv_xc) {
            // A null listener is allowed; the click then only dismisses the popup.
            if (listener != null) {
                listener.callBack(Listener.ALBUM);
            }
        } else if (v.getId() == R.id.tv_xj) {
            if (listener != null) {
                listener.callBack(Listener.CAMERA);
            }
        }
        dismiss();
    }

    public void showSelect(View anchor) {
        this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
