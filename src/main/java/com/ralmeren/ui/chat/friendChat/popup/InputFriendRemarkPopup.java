/*
 * A full-window, dimmed popup for editing one friend's remark. setData stores the friend's uid and
 * prefills the text field, and showSelect shows the popup over the whole window. OK sends the
 * field's text to the server; on success it passes the text to the listener and closes, while on
 * error it stays open. Cancel and taps outside the central panel close it without saving.
 */
package com.ralmeren.ui.chat.friendChat.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.view.ClearEditText;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.popup.base.BasePopupWindow;
import com.renvaren.base.utils.DialogUtils;

public class InputFriendRemarkPopup extends BasePopupWindow implements View.OnClickListener {
    private Activity activity;
    protected ClearEditText editName;
    protected TextView tvCancel;
    protected TextView tvOk;
    protected LinearLayout LinearLayoutParent;

    private View rootView;
    private Listener listener;
    private String uid;

    public InputFriendRemarkPopup(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;

        // Inflated with no parent; the match-parent size set below makes the popup cover the
        // activity window.
        rootView = LayoutInflater.from(activity).inflate(R.layout.popup_input_friend_remark, null);
        initView(rootView);

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹窗的宽是填充父窗体
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹窗的高是填充父窗体
        // A translucent black background dims the screen behind the panel.
        setBackgroundDrawable(new ColorDrawable(0x30000000));// 设置弹窗的背景为半透明
        setAnimationStyle(R.style.MSDY_Anim_Fade);// 设置弹窗的动画效果

        setTouchable(true);// 设置弹窗可点击
        setOutsideTouchable(false);// 设置点击弹窗外部是否让弹窗dismiss
        setFocusable(true);// 设置弹窗可获取焦点
    }

    private void initView(View rootView) {
        rootView.setOnClickListener(this);
        editName = rootView.findViewById(R.id.edit_name);
        tvCancel = rootView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvOk = rootView.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        LinearLayoutParent = rootView.findViewById(R.id.LinearLayout_parent);
        LinearLayoutParent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The empty branch takes taps inside the panel, so only taps on the dimmed area reach the
        // closing branch below.
        if (v.getId() == R.id.LinearLayout_parent) {

        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_ok) {
            save();
        } else {
            // The root view is the dimmed area around the panel, so tapping outside the panel
            // closes the popup without saving.
            dismiss();
        }
    }

    private void save() {
        BaseApi.request(
                BaseApi.createApi_1(Api.class).updateFriendRemark(UserInfoUtils.getUserInfo().getUid(), uid, editName.getText().toString()),
                new ObserverPack<CommonJEntity>() {
                    @Override
                    public void onNext(CommonJEntity cj) {
                        super.onNext(cj);
                        YToastUtils.showNext(cj.getMessage());

                        if (listener != null) {
                            // The field is read again here, so the listener receives the same text
                            // that was just saved.
                            listener.callBack(editName.getText().toString());
                        }

                        // Guarded because the popup may already have closed by the time the reply
                        // arrives.
                        if (isShowing()) {
                            dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        YToastUtils.showError(e);
                    }
                },
                DialogUtils.getWait(activity)
        );
    }

    /**
     * Returns this so that showSelect can be chained right after it.
     */
    public InputFriendRemarkPopup setData(String uid, String name) {
        this.uid = uid;
        editName.setText(name);
        return this;
    }

    public void showSelect(View v) {
        // Shown at the top with zero offsets; because the popup is the full size of the window, it
        // covers the whole window.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public interface Listener {
        void callBack(String name);
    }
}
