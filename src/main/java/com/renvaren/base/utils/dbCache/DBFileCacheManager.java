/*
 * Singleton that records cached files in one database table keyed by URL, alongside a folder for
 * the cached files themselves. init picks the folder (external cache when mounted, otherwise
 * internal) and opens the database through getDB. query, insert and delete read the db field
 * directly under lock, so init or getDB must have succeeded first.
 */
package com.renvaren.base.utils.dbCache;

import android.content.Context;
import android.os.Environment;

import com.elvatra.db.DbException;
import com.elvatra.db.DbManager;
import com.elvatra.db.DbManagerImpl;
import com.elvatra.db.sqlite.SqlInfoBuilder;
import com.elvatra.db.table.TableEntity;

import java.io.File;

/**
 * 文件缓存
 */
class DBFileCacheManager {
    private static DBFileCacheManager instance = new DBFileCacheManager();
    private Context context;
    private File cacheDir;// 缓存目录
    private DbManager db;
    private Object lock = new Object();

    public static DBFileCacheManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        // Only the file folder is here; the database itself is stored in the app's files
        // directory.
        cacheDir = new File(cacheDir, "DBFileCache");
        cacheDir.mkdirs();
        getDB();
    }

    /**
     * Opens the database lazily with a check before and inside the lock, so concurrent first calls
     * open it once. db is assigned before createTable because createTable reads the field. If
     * opening throws, db stays null and the next call tries again.
     */
    DbManager getDB() {
        if (db == null) {
            synchronized (lock) {
                if (db == null) {
                    try {
                        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
                        daoConfig.setDbDir(context.getFilesDir());
                        daoConfig.setDbVersion(2);
                        daoConfig.setDbOpenListener(new DbManager.DbOpenListener() {
                            @Override
                            public void onDbOpened(DbManager db) {
                                // 开启WAL
                                db.getDatabase().enableWriteAheadLogging();
                            }
                        });
                        daoConfig.setDbName("DBFileCacheManager.db");
                        db = DbManagerImpl.getInstance(daoConfig);
                        createTable(DBFileCacheEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return db;
    }

    void createTable(Class clz) {
        try {
            TableEntity contral = db.getTable(clz);
            if (!contral.tableIsExist()) {
                db.execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(contral));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * Looks up the row whose id is the URL; returns null both when no row exists and on a
     * DbException.
     */
    public DBFileCacheEntity query(String url) {
        synchronized (lock) {
            try {
                return db.findById(DBFileCacheEntity.class, url);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * saveOrUpdate inserts a new row or replaces the one with the same id; false only on a
     * DbException.
     */
    public boolean insert(DBFileCacheEntity entity) {
        synchronized (lock) {
            try {
                db.saveOrUpdate(entity);
            } catch (DbException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Deleting a URL with no row is not treated as an error; false only on a DbException.
     */
    public boolean delete(String url) {
        synchronized (lock) {
            try {
                db.deleteById(DBFileCacheEntity.class, url);
            } catch (DbException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

}
