/*
 * Maps one annotated entity field to a SQLite column and converts values between them through
 * reflection. getColumnDbType chooses the declared SQL type. getDbValue turns a field value into
 * something DbManagerImpl.bind can bind, and setValueFromCursor reads a row back into the field.
 * The auto-id helpers let TableEntity skip an unset generated key and fill it in after insert.
 */
package com.elvatra.db.table;

import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * 一列：对应实体的一个字段
 */
public class ColumnEntity {
    private final String name;
    private final Field field;
    private final boolean isId;
    private final boolean autoGen;

    ColumnEntity(String name, Field field, boolean isId, boolean autoGen) {
        this.name = name;
        this.field = field;
        this.isId = isId;
        this.autoGen = autoGen;
        // Done once here so later reflective reads and writes work on private fields.
        field.setAccessible(true);
    }

    public String getName() {
        return name;
    }

    public boolean isId() {
        return isId;
    }

    public boolean isAutoGen() {
        return autoGen;
    }

    public String getColumnDbType() {
        Class<?> type = field.getType();
        // boolean maps to INTEGER too, matching getDbValue storing it as 0 or 1.
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        // Any other type falls back to TEXT.
        return "TEXT";
    }

    public Object getFieldValue(Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 自增主键回写
     */
    void setAutoIdValue(Object entity, long id) {
        try {
            Class<?> type = field.getType();
            // int fields get the rowid narrowed by a cast, long fields get it as is, and any other
            // field type is set to its decimal text, e.g. "17".
            if (type == int.class || type == Integer.class) {
                field.set(entity, (int) id);
            } else if (type == long.class || type == Long.class) {
                field.set(entity, id);
            } else {
                field.set(entity, String.valueOf(id));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 自增主键尚未赋值
     */
    boolean isAutoIdEmpty(Object entity) {
        Object value = getFieldValue(entity);
        // Both null and a numeric 0 count as unset, so an autoGen id of 0 is left out of the
        // insert and SQLite chooses it.
        return value == null || (value instanceof Number && ((Number) value).longValue() == 0);
    }

    /**
     * 写入数据库的值：boolean 存为 0/1，其它非数字类型存为文本
     */
    public Object getDbValue(Object entity) {
        Object value = getFieldValue(entity);
        // Numbers and byte arrays pass through so bind can choose REAL, INTEGER or BLOB from the
        // runtime type.
        if (value == null || value instanceof Number || value instanceof byte[]) {
            return value;
        }
        if (value instanceof Boolean) {
            // Boxed as Long so bind treats it as a Number and binds 1 or 0 as an integer.
            return (Boolean) value ? 1L : 0L;
        }
        return value.toString();
    }

    void setValueFromCursor(Object entity, Cursor cursor, int index) {
        try {
            Class<?> type = field.getType();
            // SQL NULL leaves primitive fields at their constructed value, since null cannot be
            // stored in them.
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (type == byte.class || type == Byte.class) {
                // Cursor has no byte getter, so the int is read and narrowed.
                field.set(entity, (byte) cursor.getInt(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (type == byte[].class) {
                field.set(entity, cursor.getBlob(index));
            } else if (type == String.class) {
                field.set(entity, cursor.getString(index));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
