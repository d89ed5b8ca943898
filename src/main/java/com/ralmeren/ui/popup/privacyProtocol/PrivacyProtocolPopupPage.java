/*
 * Shows the privacy guide in a popup that reuses the room-rules layout with a fixed title and an
 * embedded WebView. initListener wraps the WebView in MyWebViewUtils and hands the wrapper to the
 * presenter, which fetches the page and loads it. The header, back and close views only dismiss
 * the popup.
 */
package com.ralmeren.ui.popup.privacyProtocol;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.webView.MyWebViewUtils;

@YContentView(R.layout.popup_page_room_rules)
public class PrivacyProtocolPopupPage extends BasePopupPage<PrivacyProtocolPresenter> implements PrivacyProtocolView, View.OnClickListener {
    protected View viewHeadClose;
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected WebView webView;

    private MyWebViewUtils myWebViewUtils;

    public PrivacyProtocolPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected PrivacyProtocolPresenter createPresenter() {
        return new PrivacyProtocolPresenter();
    }

    @Override
    protected void initView(View view) {
        viewHeadClose = view.findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("隐私保护指引");
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        webView = (WebView) view.findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // Needs webView already bound by initView. The helper is fully configured before the
        // presenter request starts, so the loaded content uses these settings.
        myWebViewUtils = new MyWebViewUtils(mContext, webView);
        myWebViewUtils.initWeb();
        myWebViewUtils.setLoadNext(false);

        mPresenter.getSettingPages(myWebViewUtils);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_head_close) {
            dismiss();
        } else if (v.getId() == R.id.iv_back) {
            dismiss();
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }
}
