/*
 * Sets up a WebView for an Activity. initWeb enables JavaScript, DOM storage and geolocation,
 * installs a WebViewClient that routes link clicks and installs MyWebChromeClient. It also sends
 * downloads to the system browser and exposes a MyJsUtils.JsInteraction as NativeInterface.
 * Content enters through loadUrlOrData, which loads a URL or wraps an HTML fragment in a page
 * carrying jQuery and a ready handler. evaluateJavascript normalizes snippets before running them.
 * The flags loadNext and onErrExit are reset by initWeb, so their setters must be called
 * afterwards. The owning activity forwards onActivityResult here so file uploads complete.
 */
package com.renvaren.base.utils.webView;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvatra.mvpframework.utils.XUriUtil;
import com.renvaren.base.utils.IntentUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;

public class MyWebViewUtils {

    private Activity activity;
    private WebView webView;
    private MyWebChromeClient myWebChromeClient;
    /**
     * When true, a main-frame load error finishes the activity.
     */
    private boolean onErrExit;
    private MyJsUtils.JsInteraction jsInteraction;
    /**
     * When false, every link click is swallowed, because shouldOverrideUrlLoading still returns
     * true without loading anything.
     */
    private boolean loadNext;

    public MyWebViewUtils(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // Created here, so onActivityResult and setOnReceivedTitleChange work before initWeb; it
        // is attached to the WebView only in initWeb.
        myWebChromeClient = new MyWebChromeClient(activity);
        jsInteraction = new MyJsUtils.JsInteraction();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initWeb() {
        // Reset before the null check, so even with no WebView any earlier setOnErrExit or
        // setLoadNext call is undone.
        onErrExit = false;
        loadNext = true;
        if (webView == null) {
            return;
        }
        // Passing true also deletes disk cache files, so each initWeb starts with an empty cache.
        webView.clearCache(true);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);//打开js支持
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setLoadsImagesAutomatically(true);
        ws.setDefaultTextEncodingName("UTF-8");

        // Color 0 is fully transparent ARGB, so the layout behind the WebView shows until the page
        // paints.
        webView.setBackgroundColor(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许https页面加载http内容
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        ws.setDatabaseEnabled(true);
        ws.setGeolocationDatabasePath(activity.getDir("webViewDataBase",
                Context.MODE_PRIVATE).getPath());
        ws.setGeolocationEnabled(true);
        ws.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads return true, so WebView never navigates by itself; loads happen
                // only through the helper's view.loadUrl call.
                myShouldOverrideUrlLoading(webView, url);
                return true;
            }

            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                } else {
                    url = request.toString();
                }
                myShouldOverrideUrlLoading(webView, url);
                return true;
            }

            void myShouldOverrideUrlLoading(WebView view, String url) {
                Log.e("用户单击超连接", url);
                if (loadNext) {
                    if (!TextUtils.isEmpty(url)) {
                        int type = 0;
                        if (url.startsWith("mqqwpa://im/chat")) {
                            type = 1;
                        } else if (url.startsWith("alipays://platformapi/startapp")) {
                            type = 2;
                        }
                        if (type > 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            if (!activity.isFinishing()) {
                                activity.startActivity(intent);
                                // The canGoBackOrForward check skips the jump when history holds
                                // fewer than four earlier entries.
                                if (type == 2 && webView.canGoBackOrForward(-4)) {
                                    webView.goBackOrForward(-4);
                                }
                            }
                        } else {
                            view.loadUrl(url);
                        }
                    }
                } else {
                    YLog.e("不继续加载");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("MSDYUtils", "onReceivedError1:" + failingUrl);
                // On M and later the request-based overload below decides about closing, so this
                // legacy callback does nothing there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                } else {
                    if (onErrExit && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("MSDYUtils", "onReceivedError2:" + error);
                // Subresource failures, such as a missing image, never close the activity; only a
                // failed main document does.
                if (request.isForMainFrame()) {
                    if (onErrExit && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such pages never display. HTTP error
                // statuses, by contrast, never finish the activity.
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.setWebChromeClient(myWebChromeClient);


        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // 调用系统浏览器下载
                IntentUtils.downloadByBrowser(activity, url);
            }
        });
        // Registered last, under the name the MyJsUtils scripts call.
        webView.addJavascriptInterface(jsInteraction, "NativeInterface");
    }


    /**
     * 相册回调
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        myWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    public void setOnReceivedTitleChange(boolean onReceivedTitleChange) {
        myWebChromeClient.setOnReceivedTitleChange(onReceivedTitleChange);
    }

    /**
     * Takes effect only if called after initWeb, which resets it to false.
     */
    public void setOnErrExit(boolean onErrExit) {
        this.onErrExit = onErrExit;
    }

    /**
     * Takes effect only if called after initWeb, which resets it to true.
     */
    public void setLoadNext(boolean loadNext) {
        this.loadNext = loadNext;
    }

    /**
     * Examples: "alert(1)" becomes "javascript:((function(){\nalert(1)\n})());", an IIFE.
     * "function f(){}" has "function" at index 0, which is at most 5, so it is only wrapped in
     * parentheses. Input already starting with javascript: in any case passes unchanged; null or
     * empty returns.
     */
    public void evaluateJavascript(String js) {
        if (TextUtils.isEmpty(js)) {
            return;
        }
        if (!js.toLowerCase().startsWith("javascript:")) {
            int index = js.toLowerCase().indexOf("function");
            if (index != -1 && index <= 5) {
                js = "javascript:(\n" + js + "\n);";
            } else {
                js = "javascript:((function(){\n" + js + "\n})());";
            }
        }
        Log.e("MSDYUtils", "执行js:" + js);
        // On API 19+ the javascript: prefix parses as a statement label, so evaluateJavascript
        // still runs the code; the null callback discards the result.
        if (Build.VERSION.SDK_INT > 18) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl(js);// 这种方式不能接收返回数据
        }
    }

    /**
     * 这里内部判断了是url还是data
     */
    public void loadDataOrUrl(String data, String url) {
        // Same as loadUrlOrData with the arguments swapped and no script.
        loadUrlOrData(url, data, null);
    }

    /**
     * 这里内部判断了是url还是data
     */
    public void loadUrlOrData(String url, String data, String js) {
        // A non-empty url wins and data is ignored; if both are empty nothing loads.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(data)) {
            int index = data.toLowerCase().indexOf("<html>");
            // Data with "<html>" in its first 40 characters, case-insensitive, is loaded as a full
            // document, skipping the wrapper and js. Example: "<!DOCTYPE html><html>…" has it at
            // index 15. A fragment like "<p>hi</p>" is wrapped instead.
            if (index != -1 && index < 40) {
                webView.loadDataWithBaseURL(XUriUtil.getHostUrl_1(), data, "text/html", "utf-8", null);
                return;
            }
            if (js == null) {
                js = "";
            }
            WebSettings setting = webView.getSettings();
            // These settings stay on the WebView for every later load, not just this one.
            setting.setUseWideViewPort(true);
            setting.setLoadWithOverviewMode(true);
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

            // js runs inside a jQuery ready callback, after the DOM is parsed. It relies on the
            // jQuery asset script placed before it in head; if that asset fails to load, $ is
            // undefined and js never runs.
            String scriptToInject ="<script type=\"text/javascript\">" +
                    "$(document).ready(function (){" +js+"});" +
                    "</script>";

            // Fixes the viewport to device width with zoom disabled, and forces images to full
            // width with auto height.
            String dataString = "<!DOCTYPE html><html><head><meta charset=utf-8>" +
                    "<meta name=viewport content=\"width=device-width,initial-scale=1,maximum-scale=1," +
                    "minimum-scale=1,user-scalable=no,minimal-ui,viewport-fit=cover\"><meta name=screen-orientation content=portrait>" +
                    "<meta name=apple-mobile-web-app-capable content=yes><meta name=format-detection content=\"telephone=no\"><style type=\"text/css\">" +
                    " img {width:100%;height:auto;} body {word-wrap:break-word;}</style>" +
                    "<script type=\"text/javascript\" src=\"file:///android_asset/msdy/jquery-3.4.1.min.js\"></script>"+
                    scriptToInject + "</head><body>" + data + "</body></html>";
            // Relative URLs in the fragment resolve against whatever base XUriUtil.getHostUrl_1()
            // returns.
            webView.loadDataWithBaseURL(XUriUtil.getHostUrl_1(), dataString, "text/html", "utf-8", null);
        }
    }

    /**
     * 设置点击图片监听
     */
    public void setImgClickListener(RunnablePack runnablePack) {
        // The callback is set before the script is injected so no click is lost. Images added
        // after injection get no handler, so call this once the page has loaded.
        jsInteraction.setRunnablePack_ClickImgShow(runnablePack);
        evaluateJavascript(MyJsUtils.getImgClickShowJs());
    }
}
