/*
 * Shows rich-text content or a web page in a WebView under a title bar, with an optional second
 * heading row. initView finds the views, and initListener wraps the WebView in the helper.
 * initData reads the "content", "title", "title2" and "url" extras and passes content and url to
 * that helper, so it must run after initListener. The back key steps through WebView history
 * before it closes the screen.
 */
package com.renvaren.base.ui.loadWebTitle;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.renvaren.base.utils.webView.MyWebViewUtils;

public class LoadWebTitleActivity extends BaseActivity<LoadWebTitlePresenter> implements LoadWebTitleView {

    protected WebView mWebview;
    protected TextView tvMyTitle;

    private MyWebViewUtils myWebViewUtils;

    /**
     * 标题
     */
    private String title;

    /**
     * x标题
     */
    private String title2;

    /**
     * 富文本
     */
    private String content;

    /**
     * url
     */
    private String url;

    @Override
    protected LoadWebTitlePresenter createPresenter() {
        return new LoadWebTitlePresenter();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_load_web_title;
    }

    @Override
    protected void initView() {
        mWebview = (WebView) findViewById(R.id.webview);
        tvMyTitle = (TextView) findViewById(R.id.tv_my_title);
    }

    @Override
    protected void initListener() {
        // The helper wraps mWebview, so it can only be built after initView has found that view.
        myWebViewUtils = new MyWebViewUtils(mContext, mWebview);
        myWebViewUtils.initWeb();
        //设置跳内容进行跳转
        myWebViewUtils.setLoadNext(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebview.onPause();
        // pauseTimers acts on every WebView in the process, so the matching resumeTimers in
        // onResume is needed or pages elsewhere stay frozen.
        mWebview.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebview.resumeTimers();
        mWebview.onResume();
    }

    @Override
    protected void initData() {
        content = getIntent().getStringExtra("content");
        title = getIntent().getStringExtra("title");
        title2 = getIntent().getStringExtra("title2");
        url = getIntent().getStringExtra("url");
        // A null or empty title falls back to the loading string resource.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle(getString(R.string.loding));
        }
        if (TextUtils.isEmpty(title2)) {
            // GONE removes the second row from layout entirely when no title2 is given.
            tvMyTitle.setVisibility(View.GONE);
        } else {
            tvMyTitle.setText(title2);
        }

        // Both values are passed as read, and the helper decides which of the two to show.
        myWebViewUtils.loadDataOrUrl(content, url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both back branches consume the event; other keys return false without reaching
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebview.canGoBack()) {
                mWebview.goBack();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return false;
    }

}
