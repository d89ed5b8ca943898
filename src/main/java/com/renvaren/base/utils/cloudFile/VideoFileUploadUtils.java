/*
 * Uploads a cover image and a video to cloud storage while a loading dialog is shown, then hands
 * both resulting URLs to a callback. upLoadList resets the shared lists and makes a per-run
 * folder, after which control runs uploadImage, sendImageHttp, uploadVideo, sendVideoHttp and
 * finally uploadOk, each step started from the previous step's completion. Local images are
 * compressed with Luban and local videos re-encoded on a background thread before upload, while
 * paths that FileDownUtils.isHttp accepts are passed through unchanged. Every step first calls
 * isNext, so dismissing the dialog or finishing the activity stops the chain.
 */
package com.renvaren.base.utils.cloudFile;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.cloudFile.CloudFileTask;
import com.elvatra.mvpframework.cloudFile.CompletedCallback;
import com.elvatra.mvpframework.utils.XToastUtil;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.MyString;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 视频、图片文件上传工具
 */
class VideoFileUploadUtils {
    private Activity activity;
    private Dialog dialog;// 加载框
    private File cacheDir;
    private File taskDir;
    /**
     * When false, the cover step is skipped; upLoadList reads this field, so a direct upLoadList
     * call reuses the last value set here (false if never set).
     */
    private boolean uploadScreenshot;

    private int retryCountMax;
    /**
     * Attempts left for the current upload step, shared by the image and video steps. It is reset
     * to retryCountMax when a step begins and decremented before each try, so with a max of 3 a
     * file is tried at most three times.
     */
    private int retryCount;

    /**
     * Inputs in fixed order: index 0 is the cover, index 1 the video. urlList fills in the same
     * order, so the callback receives [coverUrl, videoUrl].
     */
    private List<String> fileList = new ArrayList<>();
    private List<String> urlList = new ArrayList<>();

    private FileUploadCallBack ossUploadCallBack;

    /**
     * Fields are assigned before the check, but an exception still leaves the caller without an
     * instance. A plain file named VideoCodec is deleted first so that mkdirs can create the
     * directory in its place.
     */
    public VideoFileUploadUtils(Activity activity, Dialog dialog) throws IllegalArgumentException {
        this.activity = activity;
        this.dialog = dialog;
        if (activity == null || activity.isFinishing() || dialog == null) {
            throw new IllegalArgumentException("activity or dialog is null");
        }
        cacheDir = new File(activity.getCacheDir(), "VideoCodec");
        if (cacheDir.isFile()) {
            cacheDir.delete();
        }
        cacheDir.mkdirs();
        retryCountMax = 3;
        retryCount = retryCountMax;
    }

    /**
     * 视频上传
     */
    public void upLoadVideoList(List<String> list, FileUploadCallBack ossUploadCallBack) {
        // Defaults to uploading the cover as well as the video.
        upLoadVideoList(list, ossUploadCallBack, true);
    }

    /**
     * 视频上传
     */
    public void upLoadVideoList(List<String> list, FileUploadCallBack ossUploadCallBack, boolean uploadScreenshot) {
        this.uploadScreenshot = uploadScreenshot;
        upLoadList(list, ossUploadCallBack);
    }

    /**
     * 上传封面和视频(list 第0项为封面, 第1项为视频)
     */
    public void upLoadList(List<String> list, FileUploadCallBack ossUploadCallBack) {
        // Anything other than exactly two paths, or a missing callback, is ignored and no callback
        // ever fires.
        if (EmptyUtils.isEmpty(list) || ossUploadCallBack == null || list.size() != 2) {
            return;
        }
        fileList.clear();
        urlList.clear();
        fileList.addAll(list);
        this.ossUploadCallBack = ossUploadCallBack;
        // Showing the dialog is what lets isNext pass, so the dialog must be visible before the
        // first step runs.
        if (dialog.isShowing()) {//加载框仍在显示 先关闭
            dialog.dismiss();
        }
        dialog.show();
        /**创建缓存目录*/
        taskDir = new File(new File(cacheDir, MyString.MD5Encode(list.get(1))), System.currentTimeMillis() + "");
        // The run folder is the video path's MD5 plus the current time in milliseconds, so each
        // run keeps its compressed files apart.
        if (taskDir.isFile()) {
            taskDir.delete();
        }
        taskDir.mkdirs();
        // Without a cover, an empty string is added first so that the video URL still lands at
        // index 1.
        if (uploadScreenshot) {
            /**上传封面*/
            uploadImage();
        } else {
            /**上传视频*/
            urlList.add("");
            uploadVideo();
        }
    }

    /**
     * 图片上传
     */
    private void uploadImage() {
        if (!isNext()) {
            return;
        }
        final String path = fileList.get(0);
        // A cover that is already remote needs no upload, so its path is used as the URL.
        if (FileDownUtils.isHttp(path)) {
            urlList.add(path);
            uploadVideo();
            return;
        }
        List<String> imgList = new ArrayList<>();
        imgList.add(path);
        // Luban skips compressing images under 100 KB, and the filter leaves empty paths and GIFs
        // uncompressed; compressed output goes into taskDir.
        Luban.with(activity)
                .load(imgList)
                .ignoreBy(100)
                .setTargetDir(taskDir.getAbsolutePath())
                .setFocusAlpha(false)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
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
                        // If compression fails, the original image is uploaded instead.
                        finish(fileList.get(0));
                    }

                    private void finish(String file) {
                        // Gives the image upload a fresh retry budget before its first attempt.
                        retryCount = retryCountMax;
                        sendImageHttp(file);
                    }
                }).launch();
    }

    /**
     * 发送图片文件
     */
    private void sendImageHttp(final String file) {
        if (!isNext()) {
            return;
        }
        // For example, with retryCount 3, attempts run at 3, 2 and 1; at 0 the dialog closes, a
        // timeout toast appears and the callback is never called.
        int count = retryCount;
        if (count <= 0) {
            dialog.dismiss();
            XToastUtil.showToast("网络超时,请稍后再试");
            return;
        } else {
            count--;
            retryCount = count;
        }
        CloudFileTask task = X.cloudFile().creatTask();
        // A null or empty URL counts as failure and re-sends the same file, using up another
        // attempt.
        task.addCompletedCallback(new CompletedCallback() {
            private String url = null;

            @Override
            public void onSuccess(CloudFileTask task) {
                url = task.getUrl();
                finish();
            }

            @Override
            public void onFailure(CloudFileTask task, Exception e) {
                e.printStackTrace();
                Log.e("MSDYUtils", e.toString());
                url = null;
                finish();
            }

            private void finish() {
                if (!isNext()) {
                    return;
                }
                // Continues on the UI thread whatever thread the callback arrived on, so later
                // steps touch the dialog and lists from one thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            sendImageHttp(file);
                        } else {
                            urlList.add(url);
                            uploadVideo();
                        }
                    }
                });
            }
        });
        task.setLocalPath(file);
        task.upload();
    }

    /**
     * 上传视频
     */
    private void uploadVideo() {
        if (!isNext()) {
            return;
        }
        final String file = fileList.get(1);
        if (FileDownUtils.isHttp(file)) {
            urlList.add(file);
            uploadOk();
            return;
        }
        // Re-encoding runs off the UI thread. If it throws, the original video is uploaded
        // instead.
        new Thread() {
            @Override
            public void run() {
                final String title = fileList.get(1);
                String outFile = new File(taskDir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
                // Gives the video upload a fresh retry budget independent of any attempts the
                // cover used.
                retryCount = retryCountMax;
                try {
                    FileUploadUtils.createVideoCodecTask(activity, title, outFile);
                    long sourceLength = new File(title).length();
                    long outLength = new File(outFile).length();
                    Log.e("MSDYUtils", "视频处理,压缩前大小:" + Formatter.formatFileSize(activity, sourceLength) + "压缩后大小:" + Formatter.formatFileSize(activity, outLength));
                    sendVideoHttp(outFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("MSDYUtils", "视频压缩失败:" + e.toString());
                    sendVideoHttp(title);
                }
            }
        }.start();
    }

    /**
     * 上传视频
     */
    private void sendVideoHttp(final String file) {
        // Called from the encoding thread, so the upload task is created inside runOnUiThread
        // below.
        if (!isNext()) {
            return;
        }
        int count = retryCount;
        if (count <= 0) {
            dialog.dismiss();
            XToastUtil.showToast("网络超时,请稍后再试");
            return;
        } else {
            count--;
            retryCount = count;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CloudFileTask task = X.cloudFile().creatTask();
                task.addCompletedCallback(new CompletedCallback() {
                    private String url = null;

                    @Override
                    public void onSuccess(CloudFileTask task) {
                        url = task.getUrl();
                        finish();
                    }

                    @Override
                    public void onFailure(CloudFileTask task, Exception e) {
                        e.printStackTrace();
                        Log.e("MSDYUtils", e.toString());
                        url = null;
                        finish();
                    }

                    private void finish() {
                        if (!isNext()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(url)) {
                                    sendVideoHttp(file);
                                } else {
                                    urlList.add(url);
                                    uploadOk();
                                }
                            }
                        });
                    }
                });
                task.setLocalPath(file);
                task.upload();
            }
        });
    }

    /**
     * 上传完成
     */
    private void uploadOk() {
        // Once the dialog is hidden, isNext returns false, so any late retry callbacks stop.
        if (dialog.isShowing()) {//关闭加载框
            dialog.dismiss();
        }
        if (ossUploadCallBack != null) {
            ossUploadCallBack.callBack(urlList);
        }
    }

    private boolean isNext() {
        // A hidden dialog means the user dismissed it or uploadOk has already run.
        if (!dialog.isShowing() || activity.isFinishing()) {//用户有可能主动取消了
            return false;
        }
        return true;
    }
}
