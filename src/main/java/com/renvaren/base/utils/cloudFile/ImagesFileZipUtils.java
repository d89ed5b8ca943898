/*
 * Compresses a list of images one at a time, in list order, with Luban into the LubanImg cache
 * folder and returns their local paths without uploading anything. fileList holds the remaining
 * inputs with the current one at its head, and urlList collects the resulting paths in matching
 * order. The chain moves forward through sendHttp, which dequeues the head on the UI thread and
 * calls upload again. It stops without a callback if the dialog is dismissed or the activity
 * finishes.
 */
package com.renvaren.base.utils.cloudFile;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;

import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.bitmap.ImageInfoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

class ImagesFileZipUtils {
    private List<String> fileList = new ArrayList<>();//待压缩文件
    private List<String> urlList = new ArrayList<>();//已压缩文件
    private FileUploadCallBack ossUploadCallBack;
    private Activity activity;
    private Dialog dialog;
    private File cacheDir;

    public ImagesFileZipUtils(Activity activity, Dialog dialog) throws IllegalArgumentException {
        this.activity = activity;
        this.dialog = dialog;
        if (activity == null || activity.isFinishing() || dialog == null) {
            throw new IllegalArgumentException("activity or dialog is null");
        }
        cacheDir = new File(activity.getCacheDir(), "LubanImg");
        if (cacheDir.isFile()) {
            cacheDir.delete();
        }
        cacheDir.mkdirs();
    }

    /**
     * 压缩图片，返回本地路径
     *
     * @param filePathList
     * @param upLoadResultCallBack
     */
    public void upLoadImgList(List<String> filePathList, final FileUploadCallBack upLoadResultCallBack) {
        upLoadList(filePathList, upLoadResultCallBack);
    }

    /**
     * 多文件处理，按顺序,不会过多调用
     */
    private void upLoadList(List<String> filePathList, final FileUploadCallBack upLoadResultCallBack) {
        if (EmptyUtils.isEmpty(filePathList) || upLoadResultCallBack == null) {
            return;
        }
        fileList.clear();
        urlList.clear();
        // The caller's list is copied, so it is not changed as entries are consumed.
        fileList.addAll(filePathList);
        this.ossUploadCallBack = upLoadResultCallBack;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
        upload();

    }


    /**
     * 压缩文件
     */
    private void upload() {
        if (EmptyUtils.isEmpty(fileList)) {
            // The callback fires only while the dialog is still showing, and dismissing the dialog
            // here also blocks a second delivery.
            if (dialog.isShowing()) {
                dialog.dismiss();
                if (ossUploadCallBack != null) {
                    ossUploadCallBack.callBack(urlList);
                }
            }
        } else {
            if (!dialog.isShowing() || activity.isFinishing()) {
                return;
            }
            final String filePath = fileList.get(0);
            if (filePath.indexOf("http") == 0) {
                fileList.remove(0);
                urlList.add(filePath);
                upload();
            } else {
                List<String> compress = new ArrayList<>();//压缩list
                compress.add(filePath);
                // Luban does not compress GIFs, empty paths or files under the ignoreBy threshold.
                Luban.with(activity)
                        .load(compress)
                        .ignoreBy(100)
                        .setTargetDir(cacheDir.getAbsolutePath())
                        .setFocusAlpha(false)
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif") || ImageInfoUtils.isGif(path));
                            }
                        })
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                sendHttp(file.getAbsolutePath());
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                Log.e("MSDYUtils", "压缩失败" + e.toString());
                                // When compression fails, the original path is recorded instead,
                                // so the result list still has one entry per input.
                                sendHttp(fileList.get(0));
                            }
                        }).launch();
            }
        }
    }

    /***
     *  记录结果并处理下一个
     *
     * @param path
     */
    private void sendHttp(final String path) {
        // If the activity is finishing, the chain ends here without a callback.
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so the list changes and dialog calls stay on one thread
                // whichever thread Luban reports on.
                fileList.remove(0);
                urlList.add(path);
                upload();
            }
        });
    }
}
