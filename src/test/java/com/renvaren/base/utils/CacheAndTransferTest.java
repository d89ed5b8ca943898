/*
 * Tests three transfer paths against the local stub backend: file download through
 * DownLoadFileManagerImpl with its file-cache index, the key/value cache behind GuideImgUtils, and
 * a compressed image upload through FileUploadUtils. The download helper queues one task and
 * blocks in waitFor until a listener callback sets done, so each test reads a finished Download.
 * The first test depends on its call order: fetch, reset the server, fetch from the index, delete
 * the file, then see the index and the download fail. The file-cache index outlives a single test
 * in the JVM, which is why that test clears its URL first.
 */
package com.renvaren.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.elvatra.mvpframework.http.BaseApi;
import com.ralmeren.entity.GuideImgEntity;
import com.ralmeren.utils.GuideImgUtils;
import com.renvaren.base.LibraryTestBase;
import com.renvaren.base.utils.cloudFile.FileUploadUtils;
import com.renvaren.base.utils.dbCache.YDBFileCacheUtils;
import com.renvaren.base.utils.downloadFile.DownLoadFileManagerImpl;
import com.renvaren.base.utils.downloadFile.DownLoadFileTask;
import com.renvaren.base.utils.downloadFile.DownLoadListener;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.BackendServer;

/**
 * The download manager with its file-cache index, the key/value DB cache, the image upload chain.
 */
public class CacheAndTransferTest extends LibraryTestBase {

    /** A file is downloaded in the background with progress on the main thread, indexed, and later served from the index. */
    @Test
    public void downloadManagerFetchesOnceThenUsesTheIndex() throws IOException {
        byte[] bytes = noisePng(120, 6);
        String url = serve("guide.png", bytes);
        YDBFileCacheUtils.removeCache(url); // a fresh install: the index of an earlier test in this JVM knows nothing
        Download first = download(url);
        // progressOnMain can only be cleared, so this proves at least one progress callback came
        // and none ran off the main looper.
        assertTrue(first.progress > 0 && first.progressOnMain);
        assertTrue(first.savePath.endsWith(".png"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(first.savePath).toPath()));
        assertEquals(first.savePath, YDBFileCacheUtils.getCachePath(url));

        BackendServer.reset(); // the server forgot the file: only the index can answer now
        // With the server reset, a success here can only come from the index.
        Download again = download(url);
        assertEquals(first.savePath, again.savePath);
        // Zero progress callbacks shows no bytes were fetched the second time.
        assertEquals(0, again.progress);

        assertTrue(new File(first.savePath).delete());
        // Once the file is gone the index no longer returns its path.
        assertNull(YDBFileCacheUtils.getCachePath(url));
        // Neither the index nor the reset server can supply the file, so downError is reached and
        // ok stays false.
        assertFalse(download(url).ok);
    }

    /** Guide images kept in the key/value DB cache the way GuideImgUtils keeps them, read back as entities. */
    @Test
    public void keyValueCacheKeepsGuideImages() {
        GuideImgEntity guide = new GuideImgEntity();
        guide.setId("g7");
        guide.setImgs("http://127.0.0.1:18080/files/g7.png");
        GuideImgUtils.getInstance().setGuideImgEntity(guide);
        GuideImgUtils.getInstance().setKey("g7");
        assertEquals("g7", GuideImgUtils.getInstance().getKey());
        assertEquals(guide.getImgs(), GuideImgUtils.getInstance().getGuideImgEntity("g7").getImgs());
        // getUrl returns the imgs of the entity stored under the current key, here "g7".
        assertEquals(guide.getImgs(), GuideImgUtils.getInstance().getUrl());

        guide.setImgs("http://127.0.0.1:18080/files/g7b.png");
        GuideImgUtils.getInstance().setGuideImgEntity(guide);
        // Storing an entity with the same id again replaces the earlier one.
        assertEquals(guide.getImgs(), GuideImgUtils.getInstance().getUrl());
    }

    /** FileUploadUtils compresses a big image with Luban and uploads the copy through X.cloudFile() to the file store. */
    @Test
    public void imageUploadChainCompressesAndUploads() throws IOException {
        Activity host = host();
        File picked = new File(host.getCacheDir(), "picked.png");
        byte[] original = noisePng(300, 9);
        Files.write(picked.toPath(), original);
        Dialog dialog = DialogUtils.getUpload(host);
        List<String> urls = new ArrayList<>();
        FileUploadUtils.upLoadImgList(host, dialog, Collections.singletonList(picked.getAbsolutePath()), urls::addAll);
        // The dialog is already showing when upLoadImgList returns and is dismissed by the time
        // the URLs arrive.
        assertTrue(dialog.isShowing());
        waitFor("the upload", () -> !urls.isEmpty());
        assertFalse(dialog.isShowing());

        assertEquals(1, urls.size());
        assertTrue(urls.get(0).startsWith(BaseApi.LOCAL_SERVER_URL_1 + "files/"));
        File[] compressed = new File(host.getCacheDir(), "LubanImg").listFiles();
        // Luban leaves exactly one compressed copy in the cache's LubanImg folder.
        assertEquals(1, compressed.length);
        byte[] served = fetch(urls.get(0));
        // The server holds the compressed copy, not the picked original, and it is smaller.
        assertArrayEquals(Files.readAllBytes(compressed[0].toPath()), served);
        assertTrue(served.length < original.length);
    }

    /** What one download task reported. */
    private static class Download {
        boolean done;
        boolean ok;
        String savePath;
        int progress;
        /**
         * Starts true so that the &= in onProgress can only turn it false.
         */
        boolean progressOnMain = true;
    }

    private static Download download(String url) {
        Download result = new Download();
        DownLoadFileManagerImpl.getInstance().addTask(new DownLoadFileTask().setUrl(url, ".png").addListener(new DownLoadListener() {
            @Override
            public void onProgress(int cur, int total) {
                result.progress++;
                result.progressOnMain &= Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void downSuccess(DownLoadFileTask task) {
                result.ok = true;
                result.savePath = task.getSavePath();
                result.done = true;
            }

            @Override
            public void downError(DownLoadFileTask task) {
                // downError leaves ok false and savePath null, so callers tell failure from
                // success by ok alone.
                result.done = true;
            }
        }));
        // Blocks until downSuccess or downError has run.
        waitFor("the download of " + url, () -> result.done);
        return result;
    }
}
