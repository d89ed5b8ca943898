/*
 * Holds one SQL string with positional arguments kept in the order added; getBindArgs returns them
 * as a new array for execSQL.
 */
package com.elvatra.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条SQL及其参数
 */
public class SqlInfo {
    private String sql;
    private final List<Object> bindArgs = new ArrayList<>();

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    public void addBindArg(Object arg) {
        bindArgs.add(arg);
    }

    public Object[] getBindArgs() {
        return bindArgs.toArray();
    }
}
