/*
 * Bottom sheet that lists items, reports at most one result per showing and then closes.
 * showSelect resets the flag, rebuilds the rows and shows the popup. Every exit goes through
 * callBack: a row tap, cancel, an outer tap, or a dismiss from the back key. The isCallBack flag
 * lets only the first report through.
 */
package com.renvaren.base.popup.select;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatra.mvpframework.R;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.popup.base.BasePopupWindow;

import java.util.List;

/**
 * 底部单选弹窗：每项一行（显示 getBaseName），下方为取消按钮。
 * 点某一行回调该项并关闭；取消、点外部或返回键关闭时回调 null。每次显示只回调一次。
 */
public class BaseUiSelectOnePopup1 extends BasePopupWindow implements View.OnClickListener {

    protected LinearLayout LinearLayoutParent;
    protected LinearLayout llItems;
    protected View viewLine;
    protected TextView tvCancel;

    private Activity activity;
    private View rootView;
    private View showView;
    private SelectOnePopupCallBack callBack;
    /**
     * Set by the first report after a showSelect call. Because of it, the null that onDismiss
     * sends after a row tap or cancel is dropped.
     */
    private boolean isCallBack;

    public BaseUiSelectOnePopup1(Activity activity) {
        super(activity);
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.msdy_baseui_popup_select_one1, null);
        // rootView is the full-size outer area, so a tap there counts as cancel.
        rootView.setOnClickListener(this);
        LinearLayoutParent = (LinearLayout) rootView.findViewById(R.id.LinearLayout_parent);
        // Giving the content its own listener makes it consume taps, so they never fall through to
        // rootView; onClick then ignores them.
        LinearLayoutParent.setOnClickListener(this);
        llItems = (LinearLayout) rootView.findViewById(R.id.ll_items);
        viewLine = rootView.findViewById(R.id.view_line);
        tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        setContentView(rootView);
        // Also covers the back key and any other dismiss. After a row choice, this null is blocked
        // by isCallBack.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closed without a choice: report null.
                callBack(null);
            }
        });
    }

    /**
     * 选项列表与取消按钮之间分隔的高度（像素），0 为不显示
     */
    public void setViewRootLineHeight(int height) {
        ViewGroup.LayoutParams params = viewLine.getLayoutParams();
        // Negative heights clamp to 0, and any height of 0 or less hides the line.
        params.height = Math.max(height, 0);
        viewLine.setLayoutParams(params);
        viewLine.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 弹窗依附的 View，默认为 Activity 的 decorView
     */
    public void setShowView(View showView) {
        this.showView = showView;
    }

    /**
     * 显示选项
     */
    public void showSelect(List<BaseItemData> list, SelectOnePopupCallBack callBack) {
        this.callBack = callBack;
        this.isCallBack = false;
        // Clears the rows of the previous showing so repeated calls don't stack items.
        llItems.removeAllViews();
        if (list != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (final BaseItemData data : list) {
                if (data == null) {
                    continue;
                }
                // Inflated against llItems without attaching, so the row gets that parent's layout
                // params before addView.
                View item = inflater.inflate(R.layout.msdy_baseui_popup_select_one1_item, llItems, false);
                TextView tvTitle = (TextView) item.findViewById(R.id.tv_title);
                tvTitle.setText(data.getBaseName());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reporting before dismiss matters, because dismiss fires onDismiss.
                        // Example: tapping row B calls callBack(B), which sets the flag, so
                        // onDismiss's callBack(null) returns early.
                        callBack(data);
                        dismiss();
                    }
                });
                llItems.addView(item);
            }
        }
        // Falls back to the decor view when no anchor was set.
        View anchor = showView != null ? showView : activity.getWindow().getDecorView();
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void callBack(BaseItemData data) {
        if (isCallBack) {
            return;
        }
        isCallBack = true;
        if (callBack != null) {
            callBack.CallBack(data);
        }
    }

    @Override
    public void onClick(View v) {
        // 点击内容区域不关闭；点外部（半透明背景）和取消按钮关闭并回调 null
        if (v.getId() == R.id.LinearLayout_parent) {
            return;
        }
        callBack(null);
        dismiss();
    }
}
