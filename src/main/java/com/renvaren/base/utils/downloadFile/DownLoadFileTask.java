/*
 * Holds one download request: the URL, an optional file suffix, the listeners, and the save path
 * that only code in this package can set.
 */
package com.renvaren.base.utils.downloadFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 下载任务：网络地址、保存后缀和回调；保存路径由 DownLoadFileManagerImpl 决定
 */
public class DownLoadFileTask {
    private String url;
    /**
     * 保存文件的后缀，如 ".png"；为空时取网络地址中的扩展名
     */
    private String suffix;
    private String savePath;
    /**
     * Synchronized because listeners may be added on one thread while the manager reads them on
     * another.
     */
    private List<DownLoadListener> listeners = Collections.synchronizedList(new ArrayList<DownLoadListener>());

    public DownLoadFileTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownLoadFileTask setUrl(String url, String suffix) {
        this.url = url;
        this.suffix = suffix;
        return this;
    }

    public DownLoadFileTask addListener(DownLoadListener listener) {
        // contains compares with equals, so adding the same listener twice registers it once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * 本地文件路径，下载成功（或命中缓存）后有值
     */
    public String getSavePath() {
        return savePath;
    }

    void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    List<DownLoadListener> getListeners() {
        // Iterating a synchronized list needs its lock, so the copy is made while holding it.
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
