/*
 * Builds table metadata for an entity class by reading its @Table and @Column annotations, and
 * uses it to answer what DbManagerImpl asks. The constructor walks the class and its superclasses
 * to collect columns and requires one marked as id. tableIsExist queries sqlite_master and
 * remembers a positive answer. getSaveColumns and setAutoId work together around the insert, and
 * createEntity rebuilds an instance from a cursor row.
 */
package com.elvatra.db.table;

import android.database.Cursor;

import com.elvatra.db.DbException;
import com.elvatra.db.DbManager;
import com.elvatra.db.annotation.Column;
import com.elvatra.db.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 实体类对应的表：@Table 给出表名，@Column 标注的字段为列（isId 为主键）
 */
public class TableEntity<T> {
    private final DbManager db;
    private final Class<T> entityType;
    private final String name;
    private final List<ColumnEntity> columns = new ArrayList<>();
    /**
     * Never null after construction, since the constructor throws when no id column is found.
     */
    private ColumnEntity id;
    /**
     * Only ever set to true, so a table found once is not queried again, while a missing table is
     * rechecked on every call.
     */
    private volatile boolean checkedExist;

    public TableEntity(DbManager db, Class<T> entityType) throws DbException {
        this.db = db;
        this.entityType = entityType;
        Table table = entityType.getAnnotation(Table.class);
        this.name = table != null ? table.name() : entityType.getSimpleName();
        // Climbs from the class itself up to, but not including, Object, so annotated fields
        // inherited from superclasses become columns too.
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                // Unannotated and static fields are not columns.
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                ColumnEntity entity = new ColumnEntity(column.name(), field, column.isId(), column.autoGen());
                if (column.isId()) {
                    id = entity;
                }
                columns.add(entity);
            }
        }
        if (id == null) {
            // Every entity needs a primary key, because findById, deleteById and the create-table
            // SQL all use getId().
            throw new DbException("no @Column(isId = true) in " + entityType.getName());
        }
    }

    public String getName() {
        return name;
    }

    public ColumnEntity getId() {
        return id;
    }

    public List<ColumnEntity> getColumns() {
        // Read-only view; the list is filled only in the constructor.
        return Collections.unmodifiableList(columns);
    }

    /**
     * 表是否已存在
     */
    public boolean tableIsExist() throws DbException {
        if (checkedExist) {
            return true;
        }
        Cursor cursor = null;
        try {
            cursor = db.getDatabase().rawQuery(
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{name});
            // COUNT(*) is 1 when a table of this name exists and 0 otherwise.
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                checkedExist = true;
            }
            return checkedExist;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 要写入的列：未赋值的自增主键不写
     */
    public List<ColumnEntity> getSaveColumns(Object entity) {
        List<ColumnEntity> list = new ArrayList<>();
        for (ColumnEntity column : columns) {
            // Example: a new entity with autoGen id 0 and columns id and name saves only name,
            // while one with id 5 saves both and replaces row 5.
            if (column.isAutoGen() && column.isAutoIdEmpty(entity)) {
                continue;
            }
            list.add(column);
        }
        return list;
    }

    public void setAutoId(Object entity, long rowId) {
        // Checked again after the insert so an id the caller supplied is not overwritten by the
        // rowid.
        if (id.isAutoGen() && id.isAutoIdEmpty(entity)) {
            id.setAutoIdValue(entity, rowId);
        }
    }

    public T createEntity(Cursor cursor) throws DbException {
        try {
            // Needs a no-argument constructor, which may be private because of setAccessible.
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (ColumnEntity column : columns) {
                // Columns absent from the result set keep the values the constructor gave them.
                int index = cursor.getColumnIndex(column.getName());
                if (index >= 0) {
                    column.setValueFromCursor(entity, cursor, index);
                }
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
