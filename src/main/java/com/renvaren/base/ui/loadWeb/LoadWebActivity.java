package com.renvaren.base.ui.loadWeb;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.view.Toolbar;
import com.renvaren.base.utils.webView.MyWebViewUtils;

/**
 * Shows rich text (extra "content") or a URL (extra "url") under the title from the extra "title".
 */
public class LoadWebActivity extends BaseActivity<LoadWebPresenter> implements LoadWebView {

    protected WebView mWebview;

    private MyWebViewUtils myWebViewUtils;

    @Override
    protected LoadWebPresenter createPresenter() {
        return new LoadWebPresenter();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_load_web;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mWebview = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initListener() {
        myWebViewUtils = new MyWebViewUtils(mContext, mWebview);
        myWebViewUtils.initWeb();
        //设置跳内容进行跳转
        myWebViewUtils.setLoadNext(true);
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        String url = getIntent().getStringExtra("url");
        // Without a title extra, the loading string is shown in the title instead.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle(getString(R.string.loding));
        }
        myWebViewUtils.loadDataOrUrl(content, url);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebview.onPause();
        mWebview.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebview.resumeTimers();
        mWebview.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and closes the screen only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebview.canGoBack()) {
                mWebview.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
