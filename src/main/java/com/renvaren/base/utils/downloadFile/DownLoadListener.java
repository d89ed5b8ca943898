package com.renvaren.base.utils.downloadFile;

/**
 * 下载回调，均在主线程执行
 */
public interface DownLoadListener {
    /**
     * @param cur   已下载字节数
     * @param total 总字节数，服务端未给出长度时为 -1
     */
    void onProgress(int cur, int total);

    void downSuccess(DownLoadFileTask task);

    void downError(DownLoadFileTask task);
}
