/*
 * Shows the room rules as server-provided content in a web view inside a popup page. The layout
 * comes from the YContentView annotation, and initView looks up the views. initListener then
 * builds the web helper and has the presenter fetch the rules and load them into it. Every close
 * control simply dismisses the page.
 */
package com.ralmeren.ui.popup.roomRules;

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
public class RoomRulesPopupPage extends BasePopupPage<RoomRulesPresenter> implements RoomRulesView, View.OnClickListener {

    protected View viewHeadClose;
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected WebView webView;

    private MyWebViewUtils myWebViewUtils;


    public RoomRulesPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected RoomRulesPresenter createPresenter() {
        return new RoomRulesPresenter();
    }

    @Override
    protected void initView(View view) {
        viewHeadClose = view.findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);

        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        webView = (WebView) view.findViewById(R.id.webView);
    }

    @Override
    protected void initListener() {
        // The helper is built here, after initView has found webView. The presenter receives the
        // helper rather than the page so it can load the content when the reply arrives.
        myWebViewUtils = new MyWebViewUtils(mContext, webView);
        myWebViewUtils.initWeb();
        myWebViewUtils.setLoadNext(false);

        mPresenter.getSettingPages(myWebViewUtils);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // The header close area, the back arrow and the close icon all just dismiss the page, and
        // the web view's own history is never consulted.
        if (view.getId() == R.id.view_head_close) {
            dismiss();
        } else if (view.getId() == R.id.iv_back) {
            dismiss();
        } else if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }
}
