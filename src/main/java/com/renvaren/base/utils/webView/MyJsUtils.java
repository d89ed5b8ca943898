/*
 * Builds JavaScript snippets as strings for injection into a WebView, plus the bridge object those
 * snippets call back into. getAhrefClickJs copies each anchor's URL into a myHref property and
 * disables navigation. getImgClickJs then climbs from a clicked image to its nearest anchor and
 * passes the image src and that anchor's myHref to NativeInterface.onClickImg. getImgClickShowJs
 * reports only the src, which JsInteraction.onClickImgShow forwards to a registered RunnablePack.
 * The name NativeInterface in every script must match the name the bridge is registered under in
 * MyWebViewUtils.
 */
package com.renvaren.base.utils.webView;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.renvaren.base.utils.listener.RunnablePack;

public class MyJsUtils {

    /**
     * 初始化图片点击Js代码
     */
    public static String getImgClickJs() {
        //点击了图片第一步添加图片点击，点击触发跳转方法
        String newJs = "(function(){\n" +
                "            var objs = document.getElementsByTagName('img');\n" +
                "            if (objs != null && !(typeof objs == \"undefined\")) {\n" +
                "                for (var i = 0; i < objs.length; i++) {\n" +
                "                    let item = objs[i];\n" +
                "                    item.href = 'javascript:void(0);';\n" +
                "                    item.onclick = function () {\n" +
                "                        var itemParentNodeTemp = this.parentNode;\n" +
                "                        while (itemParentNodeTemp != null && !(typeof itemParentNodeTemp == 'undefined')) {\n" +
                "                            if (itemParentNodeTemp.tagName != null && !(typeof itemParentNodeTemp.tagName == 'undefined') && itemParentNodeTemp.tagName.toLowerCase() == 'a') {\n" +
                "                                NativeInterface.onClickImg(this.src, itemParentNodeTemp.myHref);\n" +
                "                                break;\n" +
                "                            } else {\n" +
                "                                itemParentNodeTemp = itemParentNodeTemp.parentNode;\n" +
                "                            }\n" +
                "                        }\n" +
                "                    }\n" +
                "                }\n" +
                "            }\n" +
                "            })()\n";
        // Inside onclick, this is the clicked image, and myHref is read from the anchor at click
        // time. getAhrefClickJs therefore only has to run before the click, not before this
        // script. The climb stops at the first ancestor whose lower-cased tagName is 'a'. For an
        // image outside any anchor it climbs until parentNode is null and calls nothing.
        return newJs;
    }

    /**
     * 保存所有a标签的链接到myHref，并禁用其跳转
     */
    public static String getAhrefClickJs() {
        // The URL is read into hrefOld before href is overwritten. Swapping the two assignments
        // would store the javascript:void(0) placeholder in myHref instead of the real link. The
        // empty onclick replaces any handler previously assigned to the anchor's onclick property.
        String newJs = "(function(){\n" +
                "            var objs = document.getElementsByTagName('a');\n" +
                "            if (objs != null && !(typeof objs == \"undefined\")) {\n" +
                "                for (var i = 0; i < objs.length; i++) {\n" +
                "                    let item = objs[i];\n" +
                "                    let hrefOld = item.href;\n" +
                "                    item.myHref = hrefOld;\n" +
                "                    item.href = \"javascript:void(0);\";\n" +
                "                    item.onclick = function () {\n" +
                "                    }\n" +
                "                }\n" +
                "            }\n" +
                "            })()\n";
        return newJs;
    }

    /**
     * 去掉图片样式
     */
    public static String getImgClearStyleJs() {
        // Overwrites each image's inline style with the string '{}', which drops inline
        // declarations such as a fixed width. Rules coming from stylesheets still apply.
        String newJs = "(function(){\n" +
                "                var objs = document.getElementsByTagName('img');\n" +
                "                if (objs != null && !(typeof objs == \"undefined\")) {\n" +
                "                    for (var i = 0; i < objs.length; i++) {\n" +
                "                        objs[i].style = '{}';\n" +
                "                        }\n" +
                "                    }\n" +
                "            })()\n";
        return newJs;
    }

    /**
     * 将所有元素的样式重置（宽度100%，高度自适应，去掉边距）
     */
    public static String getClearAllStyleJs() {
        // Walks every descendant of body, though not body itself. Each element gets full parent
        // width, auto height and zero margin and padding. If document.body is null when the script
        // runs, the property access throws and nothing changes.
        String newJs = "(function(){\n" +
                "                var objs = document.body.getElementsByTagName('*');\n" +
                "                if (objs != null && !(typeof objs == \"undefined\")) {\n" +
                "                    for (var i = 0; i < objs.length; i++) {\n" +
                "                        objs[i].style.width = '100%';\n" +
                "                        objs[i].style.height = 'auto';\n" +
                "                        objs[i].style.display = 'inherit';\n" +
                "                        objs[i].style.margin = '0px';\n" +
                "                        objs[i].style.padding = '0px';\n" +
                "                        }\n" +
                "                    }\n" +
                "            })()\n";
        return newJs;
    }

    /**
     * 点击图片时回调onClickImgShow
     */
    public static String getImgClickShowJs() {
        // Unlike getImgClickJs there is no anchor lookup: every img reports its own src wherever
        // it sits. Only images present when the script runs get a handler.
        String newJs = "(function(){\n" +
                "                var objs = document.getElementsByTagName('img');\n" +
                "                if (objs != null && !(typeof objs == \"undefined\")) {\n" +
                "                    for (var i = 0; i < objs.length; i++) {\n" +
                "                        objs[i].href = 'javascript:void(0);';\n" +
                "                        objs[i].onclick = function () {\n" +
                "                             NativeInterface.onClickImgShow(this.src);\n" +
                "                            }\n" +
                "                        }\n" +
                "                    }\n" +
                "            })()\n";
        return newJs;
    }


    /**
     * 与JS交互部分
     */
    public static class JsInteraction {

        /**
         * Stays null until set; while null, image clicks are only logged.
         */
        private RunnablePack runnablePack_ClickImgShow;

        public void setRunnablePack_ClickImgShow(RunnablePack runnablePack_ClickImgShow) {
            this.runnablePack_ClickImgShow = runnablePack_ClickImgShow;
        }

        /**
         * 返回点击图片的链接地址
         */
        @JavascriptInterface
        public void onClickImg(String src, String href) {
            Log.e("MSDY", "onClickImg点击" + src + "  href:" + href);
        }

        /**
         * 返回点击图片的链接地址
         */
        @JavascriptInterface
        public void onClickImgShow(String src) {
            // Methods marked @JavascriptInterface are invoked on a WebView background thread, not
            // the UI thread. The RunnablePack therefore runs there, and any view work inside it
            // must be posted to the main thread.
            Log.e("MSDY", "onClickImgShow点击" + src);
            if (runnablePack_ClickImgShow != null) {
                runnablePack_ClickImgShow.run(src);
            }
        }

    }

}
