/*
 * Full-screen popup that asks for a group name and hands it to a Listener. The constructor
 * inflates the layout and wires the views through initView, then sets up the window. A text
 * watcher keeps the length counter current. onClick either dismisses the popup, or on the next
 * button checks the input, passes it to the listener and closes. showSelect is the entry point
 * that displays it over the activity's decor view.
 */
package com.ralmeren.ui.popup.main.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.view.ClearEditText;
import com.ralmeren.R;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.popup.base.BasePopupWindow;
import com.renvaren.base.utils.listener.TextWatcherPack;

/**
 * Callers construct it with a Listener and then call showSelect.
 */
public class InputGroupNamePopup  extends BasePopupWindow implements View.OnClickListener {

    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected ClearEditText editName;
    protected TextView tvNum;
    protected Button btNext;
    protected LinearLayout llCenter;
    protected LinearLayout LinearLayoutParent;
    private Activity activity;
    private Listener listener;
    private View rootView;

    /**
     * initView must run before setContentView so that the fields and click handlers exist once the
     * popup is shown. Because the window matches the parent, the translucent black background dims
     * the whole screen.
     */
    public InputGroupNamePopup(Activity context, Listener listener) {
        this.activity = context;
        this.listener = listener;
        rootView = LayoutInflater.from(context).inflate(R.layout.popup_input_group_name, null);
        initView(rootView);

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x30000000));

        setAnimationStyle(R.style.MSDY_Anim_Fade);

        setTouchable(true);
        // Touches outside the popup window are not used to close it. Because the window fills the
        // screen, closing on a tap outside the content is done by the root view's click handler.
        setOutsideTouchable(false);
        setFocusable(true);
    }


    private void initView(View rootView) {
        // Clicks on the root view that fall outside the content area reach onClick's final branch,
        // which dismisses the popup.
        rootView.setOnClickListener(this);
        ivBack = rootView.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = rootView.findViewById(R.id.tv_title);
        ivClose = rootView.findViewById(R.id.iv_close);
        editName = rootView.findViewById(R.id.edit_name);
        tvNum = rootView.findViewById(R.id.tv_num);
        btNext = rootView.findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
        llCenter = (LinearLayout) rootView.findViewById(R.id.ll_center);
        // llCenter takes clicks that land on the content area, so they do not fall through to the
        // root view and close the popup.
        llCenter.setOnClickListener(this);
        LinearLayoutParent = (LinearLayout) rootView.findViewById(R.id.LinearLayout_parent);


        // Keep the character counter in sync with the input
        editName.addTextChangedListener(new TextWatcherPack() {

            @Override
            public void afterTextChanged(Editable s) {
                tvNum.setText(s.length() + "/16");
            }
        });
        // setText fires the watcher, so the counter shows "0/16" before the user types anything.
        editName.setText("");

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            dismiss();
        } else if (v.getId() == R.id.bt_next) {
            final String groupName = editName.getText().toString();
            // Empty input shows an error toast and returns early, leaving the popup open and not
            // calling the listener.
            if (TextUtils.isEmpty(groupName)) {
                YToastUtils.showError("请输入小组名称");
                return;
            }
            if (listener != null) {
                listener.callBack(groupName);

            }
            dismiss();

        } else if (v.getId() == R.id.ll_center) {
        } else {
            dismiss();
        }
    }

    public void showSelect(View v) {
        // The view argument is ignored. The popup is always placed at offset 0,0 on the activity's
        // decor view.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER | Gravity.TOP, 0, 0);
    }

    public interface Listener {
        void callBack(String groupName);
    }
}
