/*
 * Popup page that shows the user's head image, name and a QR code card, with a close icon and a
 * lower text action. initView registers click handling on the card, the surrounding root area, the
 * close icon and the text action. In onClick, a tap on the root area or on the close icon
 * dismisses the page.
 */
package com.ralmeren.ui.popup.scanCode;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.renvaren.base.popup.base.BasePopupPage;

/**
 * @Description：扫码弹框
 */
@YContentView(R.layout.popup_page_scan_code)
public class ScanCodePopupPage extends BasePopupPage<ScanCodePresenter> implements ScanCodeView, View.OnClickListener{

    protected LinearLayout llRoot;
    protected LinearLayout llCenter;

    protected ImageView ivClose;
    protected ImageView ivHead;
    protected TextView tvName;
    protected ImageView ivQrCode;
    protected TextView tvDown;

    public ScanCodePopupPage(Activity activity) {
        super(activity);
    }
    @Override
    protected ScanCodePresenter createPresenter() {
        return new ScanCodePresenter();
    }
    @Override
    protected void initView(View rootView) {
        ivClose = rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        ivHead = rootView.findViewById(R.id.iv_head);
        tvName = rootView.findViewById(R.id.tv_name);
        ivQrCode = rootView.findViewById(R.id.iv_qrCode);
        tvDown = rootView.findViewById(R.id.tv_down);
        tvDown.setOnClickListener(this);
        llCenter = rootView.findViewById(R.id.ll_center);
        // The card gets its own listener so that taps inside it are consumed there and do not
        // reach ll_root, which would dismiss the page.
        llCenter.setOnClickListener(this);
        llRoot = rootView.findViewById(R.id.ll_root);
        llRoot.setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_center){

        }else if(v.getId() == R.id.ll_root){
            // Tapping anywhere outside the card, on the root layout, closes the page.
            dismiss();
        }else if(v.getId() == R.id.iv_close){
            dismiss();
        }else if(v.getId() == R.id.tv_down){

        }
    }
}
