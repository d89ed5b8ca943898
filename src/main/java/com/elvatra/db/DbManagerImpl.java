/*
 * Opens one SQLite database per DaoConfig key and implements the DbManager primary-key operations
 * on top of the reflective TableEntity metadata. getInstance caches instances in a static map and
 * replaces one whose database has been closed. The constructor opens the file, writes the
 * configured version and then calls the open listener. Each find, save and delete first gets the
 * class's TableEntity from a per-instance cache, builds SQL from its table and column names, and
 * turns any failure into DbException.
 */
package com.elvatra.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.elvatra.db.sqlite.SqlInfo;
import com.elvatra.db.table.ColumnEntity;
import com.elvatra.db.table.TableEntity;
import com.elvatra.mvpframework.X;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DbManager 的实现：每个数据库文件一个实例
 */
public final class DbManagerImpl implements DbManager {

    /**
     * Keyed by DaoConfig.getKey() and guarded by the static synchronized getInstance.
     */
    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<>();

    private final SQLiteDatabase database;
    /**
     * Per-instance cache so each entity class is reflected over once; guarded by the synchronized
     * getTable.
     */
    private final Map<Class<?>, TableEntity<?>> tables = new HashMap<>();

    private DbManagerImpl(DaoConfig config) {
        File dir = config.getDbDir();
        if (dir != null) {
            dir.mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(new File(dir, config.getDbName()), null);
        } else {
            // Mode 0 is Context.MODE_PRIVATE; with no directory the file is placed in the app's
            // default database location.
            database = X.app().openOrCreateDatabase(config.getDbName(), 0, null);
        }
        // Only the stored version number is written; no upgrade step runs here when it differs.
        if (database.getVersion() != config.getDbVersion()) {
            database.setVersion(config.getDbVersion());
        }
        if (config.getDbOpenListener() != null) {
            // The listener runs inside the constructor, before getInstance has put this instance
            // in the map.
            config.getDbOpenListener().onDbOpened(this);
        }
    }

    public static synchronized DbManager getInstance(DaoConfig config) {
        DbManagerImpl dao = INSTANCES.get(config.getKey());
        // A cached instance whose database was closed is replaced by a freshly opened one under
        // the same key.
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbManagerImpl(config);
            INSTANCES.put(config.getKey(), dao);
        }
        return dao;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> TableEntity<T> getTable(Class<T> entityType) throws DbException {
        TableEntity<T> table = (TableEntity<T>) tables.get(entityType);
        if (table == null) {
            table = new TableEntity<>(this, entityType);
            tables.put(entityType, table);
        }
        return table;
    }

    @Override
    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableEntity<T> table = getTable(entityType);
        // A null id, or a table that has not been created yet, yields null without querying.
        if (idValue == null || !table.tableIsExist()) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Table and column names are double-quoted, and the id is bound as its string form,
            // e.g. the Long 42 is bound as the text 42.
            cursor = database.rawQuery("SELECT * FROM \"" + table.getName() + "\" WHERE \""
                    + table.getId().getName() + "\" = ? LIMIT 1", new String[]{String.valueOf(idValue)});
            if (cursor.moveToFirst()) {
                return table.createEntity(cursor);
            }
            return null;
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        TableEntity<?> table = getTable(entity.getClass());
        List<ColumnEntity> columns = table.getSaveColumns(entity);
        // Example: columns id and name give INSERT OR REPLACE INTO "t" ("id", "name") VALUES (?,
        // ?), and a row with the same primary key is replaced.
        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO \"").append(table.getName()).append("\" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
                marks.append(", ");
            }
            sql.append('"').append(columns.get(i).getName()).append('"');
            marks.append('?');
        }
        sql.append(") VALUES (").append(marks).append(')');
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql.toString());
            for (int i = 0; i < columns.size(); i++) {
                // Bind indexes start at 1, hence i + 1, in the same order as the column list used
                // for the SQL.
                bind(statement, i + 1, columns.get(i).getDbValue(entity));
            }
            long rowId = statement.executeInsert();
            // executeInsert returns -1 when no row was inserted.
            if (rowId == -1) {
                throw new DbException("saveOrUpdate failed: " + table.getName());
            }
            table.setAutoId(entity, rowId);
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Picks the bind call from the runtime type of a getDbValue result: Float and Double as REAL,
     * other Numbers as 64-bit integers, byte arrays as BLOB, and anything else as its toString
     * text.
     */
    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Float || value instanceof Double) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else {
            statement.bindString(index, value.toString());
        }
    }

    @Override
    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableEntity<?> table = getTable(entityType);
        // Same guard as findById: nothing is deleted when the id is null or the table does not
        // exist yet.
        if (idValue == null || !table.tableIsExist()) {
            return;
        }
        try {
            // The where clause quotes the id column and binds the id as a string, like findById.
            database.delete(table.getName(), "\"" + table.getId().getName() + "\" = ?",
                    new String[]{String.valueOf(idValue)});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
