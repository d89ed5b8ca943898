/*
 * Uploads a list of images one at a time, in list order, while a dialog is shown. Each local path
 * is compressed with Luban into a cache folder, the result is sent as a cloud upload task, and the
 * returned URL is collected before the next entry starts. fileList is a queue whose head is the
 * file in progress, and urlList gathers results in the same order; both are reset for each batch.
 * Every step checks isNext, so dismissing the dialog or finishing the activity stops the chain
 * without a callback. When all entries are done, the dialog is dismissed and the callback receives
 * the URL list.
 */
package com.renvaren.base.utils.cloudFile;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.cloudFile.CloudFileTask;
import com.elvatra.mvpframework.cloudFile.CompletedCallback;
import com.elvatra.mvpframework.utils.XToastUtil;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.bitmap.ImageInfoUtils;
import com.renvaren.base.utils.listener.RunnablePack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

class ImagesFileUploadUtils {
    private List<String> fileList = new ArrayList<>();//待上传文件
    private List<String> urlList = new ArrayList<>();//已上传文件
    private FileUploadCallBack ossUploadCallBack;
    private Activity activity;
    private Dialog dialog;
    private File cacheDir;
    /**
     * retryCount is the number of upload attempts left for the current file; it is reset to
     * retryCountMax (3) before each file's first attempt.
     */
    private int retryCount, retryCountMax;//重试次数

    public ImagesFileUploadUtils(Activity activity, Dialog dialog) throws IllegalArgumentException {
        this.activity = activity;
        this.dialog = dialog;
        if (activity == null || activity.isFinishing() || dialog == null) {
            throw new IllegalArgumentException("activity or dialog is null");
        }
        // A regular file that holds the cache folder's name is removed so that mkdirs can create
        // the directory.
        cacheDir = new File(activity.getCacheDir(), "LubanImg");
        if (cacheDir.isFile()) {
            cacheDir.delete();
        }
        cacheDir.mkdirs();
        retryCountMax = 3;
        retryCount = retryCountMax;
    }

    /**
     * 上传公开图片
     *
     * @param filePathList
     * @param upLoadResultCallBack
     */
    public void upLoadImgList(List<String> filePathList, final FileUploadCallBack upLoadResultCallBack) {
        upLoadList(filePathList, upLoadResultCallBack);
    }

    /**
     * 多文件上传，按顺序,不会过多调用
     */
    private void upLoadList(List<String> filePathList, final FileUploadCallBack upLoadResultCallBack) {
        if (EmptyUtils.isEmpty(filePathList) || upLoadResultCallBack == null) {
            return;
        }
        fileList.clear();
        urlList.clear();
        fileList.addAll(filePathList);
        this.ossUploadCallBack = upLoadResultCallBack;
        // Showing the dialog again after dismissing it makes isNext true for the new batch.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
        upload();

    }


    /**
     * 上传文件
     */
    private void upload() {//这里得判断activity.isFinish()
        if (!isNext()) {
            return;
        }
        if (EmptyUtils.isEmpty(fileList)) {
            dialog.dismiss();
            if (ossUploadCallBack != null) {
                ossUploadCallBack.callBack(urlList);
            }
        } else {
            String filePath = fileList.get(0);
            // Remote URLs need no upload and are copied to the results as they are, so result
            // order matches input order.
            if (FileDownUtils.isHttp(filePath)) {
                fileList.remove(0);
                urlList.add(filePath);
                upload();
            } else {
                List<String> compress = new ArrayList<>();//压缩list
                compress.add(filePath);
                // Luban leaves uncompressed any file under the ignoreBy threshold and any path the
                // filter rejects (empty paths and GIFs).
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
                                finish(file.getAbsolutePath());
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                Log.e("MSDYUtils", "压缩失败" + e.toString());
                                // When compression fails, the original path at the head of the
                                // queue is uploaded instead.
                                finish(fileList.get(0));
                            }

                            private void finish(String path) {
                                // The retry budget is reset here so each file gets its own three
                                // attempts.
                                retryCount = retryCountMax;
                                sendHttp(path);
                            }
                        }).launch();
            }
        }
    }

    /***
     *  上传
     *
     * @param filePath
     */
    private void sendHttp(final String filePath) {//这里得判断activity.isFinish()
        if (!isNext()) {
            return;
        }
        // Reached after three failed attempts on one file: the batch stops with a toast, the
        // dialog is dismissed, and the callback is never called.
        if (retryCount <= 0) {//网络超时
            dialog.dismiss();
            XToastUtil.showToast("网络超时,请稍后再试");
            return;
        }
        retryCount--;
        //创建一个任务
        final CloudFileTask task = X.cloudFile().creatTask();//云文件或文件组合上传
        task.addCompletedCallback(new CompletedCallback() {
            private String url = null;

            @Override
            public void onSuccess(CloudFileTask task) {//文件上传成功
                this.url = task.getUrl();
                finish();
            }

            @Override
            public void onFailure(CloudFileTask task, Exception e) {//文件上传失败后调用
                e.printStackTrace();
                Log.e("MSDYUtils", e.toString());
                url = null;
                finish();
            }

            private void finish() {
                if (isNext()) {
                    // Results are applied on the UI thread. An empty URL (a failure, or a success
                    // with no URL) sends the same path again; otherwise the head is dequeued and
                    // the next file starts.
                    activity.runOnUiThread(new RunnablePack(activity) {
                        @Override
                        public void work() {
                            if (TextUtils.isEmpty(url)) {
                                sendHttp(filePath);
                            } else {
                                fileList.remove(0);
                                urlList.add(url);
                                upload();
                            }
                        }
                    });
                }
            }

        });
        task.setLocalPath(filePath);
        task.upload();
    }

    private boolean isNext() {
        // Acts as the cancellation signal for the whole chain.
        return dialog.isShowing() && !activity.isFinishing();
    }
}
