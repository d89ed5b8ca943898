/*
 * Receives the result of a CloudFileTask upload: either success, or failure together with its
 * cause.
 */
package com.elvatra.mvpframework.cloudFile;

/**
 * 上传结果回调（在后台线程回调）
 */
public interface CompletedCallback {

    void onSuccess(CloudFileTask task);

    void onFailure(CloudFileTask task, Exception e);
}
