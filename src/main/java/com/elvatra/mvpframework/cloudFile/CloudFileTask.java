/*
 * Uploads one local file by POSTing its raw bytes to the endpoint that CloudFileManager reports,
 * and treats the trimmed response text as the file's public address. Callers register callbacks,
 * set the path and then call upload(). Configuration and missing-file errors are reported right
 * away on the calling thread. Network results arrive later on OkHttp's background thread. Failures
 * go through fail(), which notifies each registered callback in the order they were added.
 */
package com.elvatra.mvpframework.cloudFile;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 上传一个本地文件：POST 文件内容到文件服务，返回体(文本)即文件的公开地址
 */
public class CloudFileTask {
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    private final CloudFileManager manager;
    /**
     * Callbacks are notified in the order they were added. A null callback is never stored.
     */
    private final List<CompletedCallback> callbacks = new ArrayList<>();
    private String localPath;
    /**
     * Volatile because it is written on the OkHttp callback thread and read by callers on other
     * threads.
     */
    private volatile String url;

    CloudFileTask(CloudFileManager manager) {
        this.manager = manager;
    }

    public void addCompletedCallback(CompletedCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * 上传成功后的公开地址
     */
    public String getUrl() {
        return url;
    }

    /**
     * 异步上传，结果在后台线程回调
     */
    public void upload() {
        String uploadUrl = manager.getUploadUrl();
        // TextUtils.isEmpty treats a null value and an empty value the same, so a key that is
        // absent and a key with an empty value both fail here.
        if (TextUtils.isEmpty(uploadUrl)) {
            fail(new IllegalStateException("meta-data " + CloudFileManager.META_CLOUD_FILE_URL + " missing"));
            return;
        }
        // isFile() is false both for paths that don't exist and for directories, so either one is
        // reported as "file not found".
        File file = localPath == null ? null : new File(localPath);
        if (file == null || !file.isFile()) {
            fail(new IOException("file not found: " + localPath));
            return;
        }
        Request request = new Request.Builder()
                .url(uploadUrl)
                .post(RequestBody.create(OCTET_STREAM, file))
                .build();
        // enqueue returns at once. Exactly one of onFailure or onResponse runs later on the
        // client's dispatcher thread.
        manager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try-with-resources closes the response body on every branch, including the
                // early return on an HTTP error.
                try (ResponseBody body = response.body()) {
                    // The body is read before the status check so that an error reply's text ends
                    // up in the failure message, for example "upload failed: 500 <server text>".
                    String text = body == null ? "" : body.string().trim();
                    if (!response.isSuccessful()) {
                        fail(new IOException("upload failed: " + response.code() + " " + text));
                        return;
                    }
                    // The url is stored before the callbacks run, so getUrl() already returns it
                    // inside onSuccess.
                    url = text;
                    for (CompletedCallback callback : callbacks) {
                        callback.onSuccess(CloudFileTask.this);
                    }
                } catch (IOException e) {
                    fail(e);
                }
            }
        });
    }

    /**
     * If no callbacks are registered, the exception is simply dropped.
     */
    private void fail(Exception e) {
        for (CompletedCallback callback : callbacks) {
            callback.onFailure(this, e);
        }
    }
}
