/*
 * Downloads files over HTTP into one cache folder and gives listeners the local path. addTask
 * rejects non-HTTP URLs, then reuses a cached file if one survives, and otherwise queues the
 * download on a thread pool. A finished download is renamed from a temp file to md5(url) plus
 * suffix, then recorded in the cache index. Every callback is posted to one main-thread Handler,
 * so listeners run in posting order, even for errors found at once.
 */
package com.renvaren.base.utils.downloadFile;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.elvatra.mvpframework.X;
import com.renvaren.base.utils.MyString;
import com.renvaren.base.utils.cloudFile.FileDownUtils;
import com.renvaren.base.utils.dbCache.YDBFileCacheUtils;
import com.renvaren.base.utils.log.YLog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理：在后台线程把文件下载到缓存目录（文件名 md5(url)+后缀），
 * 已下载过且文件仍在的直接复用；所有回调在主线程执行
 */
public class DownLoadFileManagerImpl {
    private static DownLoadFileManagerImpl instance = new DownLoadFileManagerImpl();

    private Context context;
    private File cacheDir;
    /**
     * At most three downloads run at once; further tasks wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DownLoadFileManagerImpl getInstance() {
        return instance;
    }

    /**
     * 初始化下载目录，MSDYUtils.init 中调用
     */
    public void init(Context application) {
        // The application context is kept so this long-lived singleton holds no Activity.
        this.context = application.getApplicationContext() != null ? application.getApplicationContext() : application;
        File dir;
        // The external cache is used only when storage is mounted and the directory is available;
        // otherwise the internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.getExternalCacheDir() != null) {
            dir = context.getExternalCacheDir();
        } else {
            dir = context.getCacheDir();
        }
        cacheDir = new File(dir, "DownLoadFile");
        cacheDir.mkdirs();
    }

    private File getCacheDir() {
        if (cacheDir == null) {
            // Not initialised through MSDYUtils: fall back to the application.
            init(X.app());
        }
        return cacheDir;
    }

    /**
     * 添加下载任务
     */
    public void addTask(final DownLoadFileTask task) {
        if (task == null) {
            return;
        }
        final String url = task.getUrl();
        if (!FileDownUtils.isHttp(url)) {
            // Clears any earlier path so a reused task doesn't report a stale file along with the
            // error.
            task.setSavePath(null);
            postError(task);
            return;
        }
        // 已缓存且文件存在，直接返回
        String cachePath = YDBFileCacheUtils.getCachePath(url);
        if (cachePath != null) {
            task.setSavePath(cachePath);
            postSuccess(task);
            return;
        }
        // The same URL always maps to the same name. Example: a URL ending in clip.mp4 with no
        // task suffix becomes md5 of the URL plus .mp4, so a later download replaces the earlier
        // file.
        final File saveFile = new File(getCacheDir(), MyString.MD5Encode(url) + getSuffix(task));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Download to a private temp file first so a half-written file is never handed out.
                File tempFile = new File(saveFile.getParentFile(), saveFile.getName() + "." + System.nanoTime() + ".tmp");
                // A one-element array lets the anonymous listener keep the last reported step
                // between calls.
                final int[] lastPercent = {-1};
                boolean ok = FileDownUtils.downloadFile(url, tempFile.getAbsolutePath(), new FileDownUtils.DownProgressListener() {
                    @Override
                    public void onProgress(final int curSize, final int allSize) {
                        // Report at most once per percent (or per 64 KiB when the size is unknown).
                        int percent = allSize > 0 ? (int) (curSize * 100L / allSize) : curSize / (64 * 1024);
                        // Example with a known size: 512000 of 1024000 bytes is step 50, and later
                        // chunks still at 50 are skipped. With an unknown size, 200000 bytes gives
                        // step 3.
                        if (percent == lastPercent[0]) {
                            return;
                        }
                        lastPercent[0] = percent;
                        postProgress(task, curSize, allSize);
                    }
                });
                if (ok) {
                    // How renameTo behaves with an existing target depends on the platform, so any
                    // old file there is removed first.
                    saveFile.delete();
                    ok = tempFile.renameTo(saveFile);
                }
                if (ok) {
                    // savePath is set before the index update and the post, so listeners can read
                    // it in downSuccess.
                    task.setSavePath(saveFile.getAbsolutePath());
                    YDBFileCacheUtils.putCache(url, saveFile.getAbsolutePath());
                    postSuccess(task);
                } else {
                    // Reached when the download or the rename fails; the temp file is removed so
                    // partial data doesn't pile up.
                    tempFile.delete();
                    YLog.e("下载失败:" + url);
                    postError(task);
                }
            }
        });
    }

    /**
     * 任务指定的后缀；未指定时取地址中的扩展名，如 ".mp4"；都没有时为空
     */
    private String getSuffix(DownLoadFileTask task) {
        // A suffix set on the task wins over the URL's extension.
        if (!TextUtils.isEmpty(task.getSuffix())) {
            return task.getSuffix();
        }
        // getFileExtensionFromUrl drops the query and fragment. A URL ending in clip.mp4?t=1 gives
        // mp4, and a URL without an extension gives an empty suffix.
        String ext = MimeTypeMap.getFileExtensionFromUrl(task.getUrl());
        return TextUtils.isEmpty(ext) ? "" : "." + ext;
    }

    private void postProgress(final DownLoadFileTask task, final int cur, final int total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // getListeners returns a copy, so a listener added during a callback doesn't
                // disturb the loop. A listener that throws is logged and the rest still run.
                for (DownLoadListener listener : task.getListeners()) {
                    try {
                        listener.onProgress(cur, total);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void postSuccess(final DownLoadFileTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownLoadListener listener : task.getListeners()) {
                    try {
                        listener.downSuccess(task);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void postError(final DownLoadFileTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownLoadListener listener : task.getListeners()) {
                    try {
                        listener.downError(task);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
