/*
 * Handles browser-side prompts for a WebView hosted in an Activity. Geolocation and media
 * permission requests are answered through a non-cancelable allow/deny dialog, and page titles can
 * optionally become the activity title. File inputs open a single-image gallery picker. The
 * pending upload callback is kept in one of two fields, legacy single-Uri or array, and the
 * activity must forward onActivityResult here. That call delivers the chosen image or null and
 * then clears the callback.
 */
package com.renvaren.base.utils.webView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.bitmap.GlideEngine;

import java.io.File;
import java.util.List;

/**
 * 处理定位权限、标题和文件选择（图片上传）
 */
public class MyWebChromeClient extends WebChromeClient {

    /**
     * Used for dialogs, titles and launching the picker; each of these paths checks isFinishing
     * before using it.
     */
    private Activity activity;
    /**
     * Set by the openFileChooser overloads, which expect a single Uri; cleared after delivery.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Set by onShowFileChooser, which expects an array. Cleared after delivery so a later result
     * cannot reach a stale request.
     */
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Defaults to false, so page titles are ignored until setOnReceivedTitleChange(true) is
     * called.
     */
    private boolean onReceivedTitleChange;

    public MyWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // No dialog can be shown over a finishing activity, so the request is refused.
        // retain=false means the origin will be asked again next time.
        if (activity.isFinishing()) {
            callback.invoke(origin, false, false);
            return;
        }
        // Both buttons pass retain=false, so the answer covers this request only;
        // setCancelable(false) forces the user to press one of them.
        new AlertDialog.Builder(activity)
                .setMessage(origin + " 请求获取您的位置信息")
                .setCancelable(false)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Empty titles are skipped so an untitled page does not blank the existing activity title.
        if (onReceivedTitleChange) {
            if (!TextUtils.isEmpty(title) && !activity.isFinishing()) {
                activity.setTitle(title);
            }
        }
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        if (activity.isFinishing()) {
            request.deny();
            return;
        }
        // The grant echoes exactly the requested resources. For example, a request for camera and
        // microphone is granted as a pair or denied as a pair.
        new AlertDialog.Builder(activity)
                .setMessage(request.getOrigin() + " 请求使用 " + TextUtils.join(", ", request.getResources()))
                .setCancelable(false)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.grant(request.getResources());
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.deny();
                    }
                })
                .show();
    }


    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        this.uploadFile = uploadFile;
        openFileChooseProcess();
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        this.uploadFile = uploadFile;
        openFileChooseProcess();
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        this.uploadFile = uploadFile;
        openFileChooseProcess();
    }

    /**
     * Returning true tells WebView this client owns the request and will call
     * uploadFiles.onReceiveValue. That call happens later, from onActivityResult.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFiles, FileChooserParams fileChooserParams) {
        this.uploadFiles = uploadFiles;
        openFileChooseProcess();
        return true;
    }

    /**
     * The picker is created from the activity, so its result arrives in that activity's
     * onActivityResult under CHOOSE_REQUEST, which is the code matched below.
     */
    private void openFileChooseProcess() {
        if (!activity.isFinishing()) {
            // 进入相册，单选图片
            PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                    .selectionMode(PictureConfig.SINGLE)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }

    }


    /**
     * 相册回调
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("requestCode===", requestCode + "====");
        // An OK result with a different request code leaves pending callbacks untouched, so
        // unrelated activity results do not consume them.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {   // 图片选择
                List<LocalMedia> selectMedia = PictureSelector.obtainMultipleResult(data);
                if (!EmptyUtils.isEmpty(selectMedia)) {
                    String img = selectMedia.get(0).getPath();
                    File imgFile = new File(img);
                    Uri imgUri = Uri.fromFile(imgFile);
                    if (uploadFile != null) {
                        uploadFile.onReceiveValue(imgUri);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        uploadFiles.onReceiveValue(new Uri[]{imgUri});
                        uploadFiles = null;
                    }
                } else {
                    // An OK result with an empty selection resolves with null, which the page
                    // treats as no file chosen.
                    if (uploadFile != null) {
                        uploadFile.onReceiveValue(null);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        uploadFiles.onReceiveValue(null);
                        uploadFiles = null;
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Result codes other than OK and CANCELED leave both callbacks pending.
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

    public void setOnReceivedTitleChange(boolean onReceivedTitleChange) {
        this.onReceivedTitleChange = onReceivedTitleChange;
    }

}
