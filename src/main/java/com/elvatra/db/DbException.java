/*
 * Checked IOException that the database layer uses to wrap SQL and reflection failures.
 */
package com.elvatra.db;

import java.io.IOException;

/**
 * 数据库操作异常
 */
public class DbException extends IOException {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
