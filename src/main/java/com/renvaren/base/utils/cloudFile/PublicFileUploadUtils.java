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
import com.renvaren.base.utils.listener.RunnablePack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class PublicFileUploadUtils {
    private List<String> fileList = new ArrayList<>();//待上传文件
    private List<String> urlList = new ArrayList<>();//已上传文件
    private FileUploadCallBack ossUploadCallBack;
    private Activity activity;
    private Dialog dialog;
    private File cacheDir;
    private int retryCount, retryCountMax;//重试次数

    public PublicFileUploadUtils(Activity activity, Dialog dialog) throws IllegalArgumentException {
        this.activity = activity;
        this.dialog = dialog;
        if (activity == null || activity.isFinishing() || dialog == null) {
            throw new IllegalArgumentException("activity or dialog is null");
        }
        cacheDir = new File(activity.getCacheDir(), "PublicFile");
        if (cacheDir.isFile()) {
            cacheDir.delete();
        }
        cacheDir.mkdirs();
        retryCountMax = 3;
        retryCount = retryCountMax;
    }

    /**
     * 上传公开文件
     *
     * @param filePathList
     * @param upLoadResultCallBack
     */
    public void upLoadPublicList(List<String> filePathList, final FileUploadCallBack upLoadResultCallBack) {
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
        // The caller's list is copied, so dequeuing entries does not change it.
        fileList.addAll(filePathList);
        this.ossUploadCallBack = upLoadResultCallBack;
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
            if (FileDownUtils.isHttp(filePath)) {
                fileList.remove(0);
                urlList.add(filePath);
                upload();
            } else {
                // Each file starts with a full budget of retryCountMax attempts.
                retryCount = retryCountMax;
                sendHttp(filePath);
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
        // Three failures on one file end the whole batch: the dialog is dismissed, a toast is
        // shown, and the callback is never called, so the results collected so far are dropped.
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
                    // Applied on the UI thread. An empty URL sends the same path again, which uses
                    // up one more attempt; a URL dequeues the head and starts the next file.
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
        // Checked before every step, so a dismissed dialog cancels any pending work.
        return dialog.isShowing() && !activity.isFinishing();
    }
}
