/*
 * Keeps one lazily created upload manager for the process, whose OkHttpClient is shared by every
 * task it creates. The upload endpoint is read from the application meta-data each time a task
 * asks for it. Callers get a task from creatTask(), and each task reaches the client and the
 * endpoint through the package-private getters.
 */
package com.elvatra.mvpframework.cloudFile;

import com.elvatra.mvpframework.utils.XMeatUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 云文件：X.cloudFile().creatTask() 创建上传任务。
 * 文件服务地址来自 manifest meta-data CLOUD_FILE_URL。
 */
public class CloudFileManager {
    public static final String META_CLOUD_FILE_URL = "CLOUD_FILE_URL";

    private static CloudFileManager instance;

    /**
     * Synchronized so that two threads calling this at the same moment cannot each build a
     * separate instance.
     */
    public static synchronized CloudFileManager getInstance() {
        if (instance == null) {
            instance = new CloudFileManager();
        }
        return instance;
    }

    /**
     * The read and write timeouts of 120 s are twice the connect timeout, which leaves room for
     * large file bodies to stream.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build();

    private CloudFileManager() {
    }

    public CloudFileTask creatTask() {
        return new CloudFileTask(this);
    }

    OkHttpClient getClient() {
        return client;
    }

    /**
     * Not cached: the meta-data is read again on every call, and the result is null when the key
     * is absent.
     */
    String getUploadUrl() {
        return XMeatUtil.getString(META_CLOUD_FILE_URL);
    }
}
