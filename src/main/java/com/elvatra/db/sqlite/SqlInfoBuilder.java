/*
 * Builds the CREATE TABLE IF NOT EXISTS statement for an entity's TableEntity, with the id column
 * first.
 */
package com.elvatra.db.sqlite;

import com.elvatra.db.table.ColumnEntity;
import com.elvatra.db.table.TableEntity;

/**
 * 生成SQL
 */
public class SqlInfoBuilder {

    private SqlInfoBuilder() {
    }

    /**
     * CREATE TABLE IF NOT EXISTS "table" ("id" TEXT PRIMARY KEY, "col" TEXT, ...)
     */
    public static SqlInfo buildCreateTableSqlInfo(TableEntity<?> table) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS \"").append(table.getName()).append("\" (");
        ColumnEntity id = table.getId();
        sql.append('"').append(id.getName()).append("\" ");
        // An autoGen id is declared INTEGER PRIMARY KEY AUTOINCREMENT whatever the Java field
        // type, so SQLite assigns the rowid.
        if (id.isAutoGen()) {
            sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
        } else {
            sql.append(id.getColumnDbType()).append(" PRIMARY KEY");
        }
        for (ColumnEntity column : table.getColumns()) {
            // The id was already written first, so it is skipped here to avoid declaring the
            // column twice.
            if (column.isId()) {
                continue;
            }
            sql.append(", \"").append(column.getName()).append("\" ").append(column.getColumnDbType());
        }
        sql.append(')');
        return new SqlInfo(sql.toString());
    }
}
