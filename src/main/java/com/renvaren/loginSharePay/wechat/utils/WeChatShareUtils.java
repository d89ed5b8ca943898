/*
 * Shares to WeChat either a web link with a small icon or a whole picture, for the scene the
 * caller passes. Each startShare overload sets the static isRunTask flag and ignores calls while
 * it is set; an http source is downloaded on a new thread into the ShareCache folder of the app
 * cache and the share is then started on the UI thread, while a local path is used on the calling
 * thread. shareWeChat and shareWeChatImage clear the flag as their first step, so it lasts until a
 * share is attempted or the picture download fails, and both can also be called directly.
 */
package com.renvaren.loginSharePay.wechat.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.renvaren.loginSharePay.utils.AppThreadUtils;
import com.renvaren.loginSharePay.utils.FileDownUtils;
import com.renvaren.loginSharePay.utils.ImageZipUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 微信功能
 */
public class WeChatShareUtils {

    /**
     * Set by either startShare and cleared by shareWeChat, shareWeChatImage or a failed picture
     * download; while true, new startShare calls return at once, e.g. a second tap during a
     * download does nothing.
     */
    private static boolean isRunTask = false;

    /**
     * 微信分享的文件
     *
     * @param activity
     * @param WX_APP_ID 微信APPID
     * @param wxScene   WXSceneSession ： 分享到聊天界面，WXSceneTimeline ： 分享到朋友圈，WXSceneFavorite ： 分享到收藏
     * @param title     用于标题显示
     * @param msg       用于正文显示
     * @param downUrl   点击后的链接地址
     * @param icoImgUrl 图标地址
     */
    public static synchronized void startShare(final Activity activity,
                                               final String WX_APP_ID,
                                               final int wxScene,
                                               final String title,
                                               final String msg,
                                               final String downUrl,
                                               final String icoImgUrl) {
        if (isRunTask) {
            return;
        }
        isRunTask = true;

        if (FileDownUtils.isHttp(icoImgUrl)) {

            new Thread() {
                @Override
                public void run() {

                    // 创建缓存文件夹
                    final File dirFile = new File(activity.getCacheDir().getAbsolutePath(), "ShareCache");
                    // 缓存文件名称
                    File sharePicFile = new File(dirFile, System.currentTimeMillis() + ".jpg");

                    // 清除缓存
                    try {
                        // The whole ShareCache folder is wiped before each download, so only the
                        // newest cached picture is kept; a failure here is printed and the
                        // download still goes ahead.
                        FileDownUtils.deleteFile(dirFile);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // mkdirs recreates the folder the delete just removed, so the download has
                    // somewhere to write.
                    dirFile.mkdirs();
                    final String path = sharePicFile.getAbsolutePath();
                    // 网络地址下载图片
                    boolean isDown = FileDownUtils.downloadFile(icoImgUrl, path);

                    if (isDown) {
                        // Compression reads and writes the same path, replacing the download; if
                        // it fails isDown becomes false and the remote URL is used instead of the
                        // file.
                        isDown = ImageZipUtils.compressImage(path, path, 100, 100, 30);
                    }

                    // 回到主线程发起分享
                    final boolean finalIsDown = isDown;
                    // isDown is reassigned above, so it is copied into finalIsDown for the
                    // anonymous Runnable, which can only capture effectively final locals; sharing
                    // moves to the UI thread because shareWeChat shows toasts.
                    AppThreadUtils.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalIsDown) {
                                shareWeChat(activity, WX_APP_ID, wxScene, title, msg, downUrl, path);
                            } else {
                                // On a failed download or compression the original URL is passed
                                // on as the icon path for readBitmap.
                                shareWeChat(activity, WX_APP_ID, wxScene, title, msg, downUrl, icoImgUrl);
                            }
                        }
                    });

                }
            }.start();

        } else {
            // A non-http value is taken as a local path and compressed on the calling thread into
            // the share cache, leaving the caller's file as it is.
            String path = new File(new File(activity.getCacheDir(), "ShareCache"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
            boolean isZip = ImageZipUtils.compressImage(icoImgUrl, path, 100, 100, 30);
            shareWeChat(activity, WX_APP_ID, wxScene, title, msg, downUrl, isZip ? path : icoImgUrl);
        }

    }

    /**
     * 微信分享
     *
     * @param activity
     * @param wxAppId  微信APPID
     * @param wxScene  WXSceneSession ： 分享到聊天界面，WXSceneTimeline ： 分享到朋友圈，WXSceneFavorite ： 分享到收藏
     * @param title    用于标题显示
     * @param msg      用于正文显示
     * @param downUrl  点击后的链接地址
     * @param icoPath  图标文件路径
     */
    public static void shareWeChat(final Activity activity,
                                   String wxAppId,
                                   int wxScene,
                                   String title,
                                   String msg,
                                   String downUrl,
                                   String icoPath) {
        // Cleared before anything can fail, so a failed registration below still lets the next
        // startShare through.
        isRunTask = false;

        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, wxAppId);
        boolean isReg = msgApi.registerApp(wxAppId);

        if (!isReg) {
            Log.e("MSDY", "发起微信分享失败");
            Toast.makeText(activity, "发起微信分享失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        // 填写网页的url
        webpage.webpageUrl = downUrl;

        WXMediaMessage msg1 = new WXMediaMessage(webpage);

        msg1.title = title;
        msg1.description = msg;
        // The thumbnail is read from icoPath by ImageZipUtils.readBitmap, whether that is the
        // cached file or the value startShare fell back to.
        msg1.setThumbImage(ImageZipUtils.readBitmap(icoPath));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in millis, as text, tags this request.
        req.transaction = String.valueOf(System.currentTimeMillis());

        req.message = msg1;
        // 微信分享的场景 WXSceneSession ： 分享到聊天界面，WXSceneTimeline ： 分享到朋友圈，WXSceneFavorite ： 分享到收藏
        req.scene = wxScene;
        // 发送到微信
        msgApi.sendReq(req);

    }


    /**
     * 微信分享的图片
     *
     * @param activity
     * @param WX_APP_ID 微信APPID
     * @param wxScene   WXSceneSession ： 分享到聊天界面，WXSceneTimeline ： 分享到朋友圈，WXSceneFavorite ： 分享到收藏
     * @param picUrl    网络地址下载图片
     */
    public static synchronized void startShare(final Activity activity,
                                               final String WX_APP_ID,
                                               final int wxScene,
                                               final String picUrl) {

        if (isRunTask) {
            return;
        }
        isRunTask = true;

        // Unlike the link share, the downloaded picture is shared as is, with no compression step.
        if (FileDownUtils.isHttp(picUrl)) {

            new Thread() {
                @Override
                public void run() {

                    // 创建缓存文件夹
                    final File dirFile = new File(activity.getCacheDir().getAbsolutePath(), "ShareCache");
                    // 缓存文件名称
                    File sharePicFile = new File(dirFile, System.currentTimeMillis() + ".jpg");

                    // 清除缓存
                    try {
                        FileDownUtils.deleteFile(dirFile);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    dirFile.mkdirs();
                    final String path = sharePicFile.getAbsolutePath();
                    // 网络地址下载图片
                    final boolean isDown = FileDownUtils.downloadFile(picUrl, path);

                    // 回到主线程发起分享
                    AppThreadUtils.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDown) {
                                shareWeChatImage(activity, WX_APP_ID, wxScene, path);
                            } else {
                                // Without a file nothing is shared, so the flag is cleared here,
                                // since shareWeChatImage is not reached to clear it.
                                isRunTask = false;
                            }
                        }
                    });

                }
            }.start();

        } else {
            // A non-http value is used as a local path directly, on the calling thread.
            shareWeChatImage(activity, WX_APP_ID, wxScene, picUrl);
        }

    }

    /**
     * 微信分享图片功能
     * @param activity
     * @param WX_APP_ID
     * @param wxScene   WXSceneSession ： 分享到聊天界面，WXSceneTimeline ： 分享到朋友圈，WXSceneFavorite ： 分享到收藏
     * @param picPath   图片文件路址
     */
    public static void shareWeChatImage(Activity activity, String WX_APP_ID, int wxScene, String picPath) {
        // Cleared first, as in shareWeChat, so an early return below does not leave startShare
        // blocked.
        isRunTask = false;

        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
        boolean isReg = msgApi.registerApp(WX_APP_ID);

        if (!isReg) {
            Log.e("MSDY", "发起微信分享失败");
            Toast.makeText(activity, "发起微信分享失败", Toast.LENGTH_SHORT).show();
            return;
        }

        Bitmap bmp = ImageZipUtils.readBitmap(picPath);
        if (bmp == null) {
            // A file that is gone or holds no picture: nothing to share.
            Toast.makeText(activity, "发起微信分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // A 50x50 copy serves as the thumbnail while the full bitmap becomes the shared image.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 50, 50, true);
        WXImageObject imgObject = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObject;
        msg.setThumbImage(thumbBmp);
        try {
            // Recycling comes after WXImageObject and setThumbImage have been given both bitmaps;
            // doing it before those calls would hand them recycled bitmaps.
            bmp.recycle();
            thumbBmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 微信分享的场景 WXSceneSession ： 分享到聊天界面，WXSceneTimeline ： 分享到朋友圈，WXSceneFavorite ： 分享到收藏
        req.scene = wxScene;
        // Like the link share, the result of sendReq is not checked.
        msgApi.sendReq(req);
    }
}
