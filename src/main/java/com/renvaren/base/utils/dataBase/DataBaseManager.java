/*
 * Process-wide singleton that sets up two database folders and opens named databases in a chosen
 * folder, creating missing tables for the entity classes given. init must run first, or both
 * folder getters return null. The cache folder lives in external cache storage when mounted and in
 * internal cache otherwise, while the other folder lives in the app's files directory.
 */
package com.renvaren.base.utils.dataBase;

import android.content.Context;
import android.os.Environment;

import com.elvatra.db.DbManager;
import com.elvatra.db.DbManagerImpl;
import com.elvatra.db.sqlite.SqlInfoBuilder;
import com.elvatra.db.table.TableEntity;
import com.renvaren.base.utils.EmptyUtils;

import java.io.File;

public class DataBaseManager {
    private static DataBaseManager instance = new DataBaseManager();

    public static DataBaseManager getInstance() {
        return instance;
    }

    private Context context;
    private File cacheDir;// DB
    private File noCacheDir;// DB
    private Object lock = new Object();

    public void init(Context context) {
        this.context = context;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        // Both folders end in MSDY/DataBaseManager under their respective roots.
        cacheDir = new File(cacheDir, "MSDY");
        cacheDir = new File(cacheDir, "DataBaseManager");
        cacheDir.mkdirs();

        noCacheDir = context.getFilesDir();
        noCacheDir = new File(noCacheDir, "MSDY");
        noCacheDir = new File(noCacheDir, "DataBaseManager");
        noCacheDir.mkdirs();
    }

    public File getNoCacheDir() {
        return noCacheDir;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * Calls are serialised on lock. Every database gets version 1 and write-ahead logging on open.
     * Any exception yields null rather than a manager, so callers must check.
     */
    public DbManager getDbManager(File dir, String dbName, Class... clzs) {
        synchronized (lock) {
            try {
                DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
                daoConfig.setDbDir(dir);
                daoConfig.setDbVersion(1);
                daoConfig.setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                });
                daoConfig.setDbName(dbName);
                DbManager db = DbManagerImpl.getInstance(daoConfig);
                if (!EmptyUtils.isEmpty(clzs)) {
                    for (Class clz : clzs) {
                        createTable(db, clz);
                    }
                }
                return db;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Builds CREATE TABLE SQL only when the table is missing; failures are logged and swallowed,
     * so a table may still be absent afterwards.
     */
    public void createTable(DbManager db, Class clz) {
        try {
            TableEntity contral = db.getTable(clz);
            if (!contral.tableIsExist()) {
                db.execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(contral));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
