/*
 * Declares the database contract that DbManagerImpl implements: lookup, insert-or-replace and
 * delete by primary key, raw statements, and access to per-class table metadata. DaoConfig says
 * where and how to open the file. Its getKey is what DbManagerImpl caches instances under, and
 * DbOpenListener is called once a new instance has opened the file.
 */
package com.elvatra.db;

import android.database.sqlite.SQLiteDatabase;

import com.elvatra.db.sqlite.SqlInfo;
import com.elvatra.db.table.TableEntity;

import java.io.File;

/**
 * 数据库操作
 */
public interface DbManager {

    /**
     * 按主键查询，不存在(或表不存在)时返回null
     */
    <T> T findById(Class<T> entityType, Object idValue) throws DbException;

    /**
     * 按主键插入或替换
     */
    void saveOrUpdate(Object entity) throws DbException;

    void deleteById(Class<?> entityType, Object idValue) throws DbException;

    SQLiteDatabase getDatabase();

    <T> TableEntity<T> getTable(Class<T> entityType) throws DbException;

    void execNonQuery(SqlInfo sqlInfo) throws DbException;

    interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    /**
     * Fluent settings object; each setter returns this so calls can chain before the config is
     * passed to DbManagerImpl.getInstance.
     */
    class DaoConfig {
        /**
         * Null means the database is opened by name through the application context rather than as
         * a file in this directory.
         */
        private File dbDir;
        private String dbName = "elvatra.db";
        private int dbVersion = 1;
        private DbOpenListener dbOpenListener;

        public DaoConfig() {
        }

        public File getDbDir() {
            return dbDir;
        }

        public DaoConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public DaoConfig setDbName(String dbName) {
            // Null or empty names are ignored, so the previous name (default elvatra.db) is kept.
            if (dbName != null && dbName.length() > 0) {
                this.dbName = dbName;
            }
            return this;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DbOpenListener getDbOpenListener() {
            return dbOpenListener;
        }

        public DaoConfig setDbOpenListener(DbOpenListener dbOpenListener) {
            this.dbOpenListener = dbOpenListener;
            return this;
        }

        /**
         * 同一个文件只打开一次
         */
        String getKey() {
            // Example: dir /data/x with name a.db gives /data/x/a.db, and with no dir it gives
            // /a.db, so two configs naming the same file share one instance.
            return (dbDir == null ? "" : dbDir.getAbsolutePath()) + "/" + dbName;
        }
    }
}
