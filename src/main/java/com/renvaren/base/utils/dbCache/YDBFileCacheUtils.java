/*
 * Static front end over the DBFileCacheManager singleton, which indexes URLs to local files. A
 * lookup checks that the recorded file still exists and deletes the entry when it is gone. Lookup,
 * put and remove catch exceptions from the index and return null or false.
 */
package com.renvaren.base.utils.dbCache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件缓存索引（网络地址 -> 本地文件）的对外入口
 */
public class YDBFileCacheUtils {

    /**
     * 初始化缓存目录和索引数据库，MSDYUtils.init 中调用
     */
    public static void init(Context application) {
        DBFileCacheManager.getInstance().init(application);
    }

    /**
     * 缓存目录，未初始化时为 null
     */
    public static File getCacheDir() {
        return DBFileCacheManager.getInstance().getCacheDir();
    }

    /**
     * 已缓存的本地路径；没有记录、文件已不存在或索引不可用时返回 null（失效记录同时删除）
     */
    public static String getCachePath(String url) {
        // Empty URLs are rejected before the index is touched.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            DBFileCacheEntity entity = DBFileCacheManager.getInstance().query(url);
            if (entity == null) {
                return null;
            }
            // The path must name an existing regular file; a directory or a deleted file makes the
            // entry stale.
            if (!TextUtils.isEmpty(entity.getPath()) && new File(entity.getPath()).isFile()) {
                return entity.getPath();
            }
            // Dropping the stale entry lets the next lookup miss at once instead of checking the
            // file again.
            DBFileCacheManager.getInstance().delete(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 记录 url 对应的本地文件，已有记录时覆盖
     */
    public static boolean putCache(String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            DBFileCacheEntity entity = new DBFileCacheEntity();
            entity.setUrl(url);
            entity.setPath(path);
            // Stamps the save time in milliseconds.
            entity.setTime(System.currentTimeMillis());
            return DBFileCacheManager.getInstance().insert(entity);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除 url 的记录（不删除文件）
     */
    public static boolean removeCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // Only the index row goes; the file stays on disk.
            return DBFileCacheManager.getInstance().delete(url);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
