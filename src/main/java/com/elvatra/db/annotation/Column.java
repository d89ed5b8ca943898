/*
 * Runtime field annotation read by TableEntity: name is the column name, isId marks the primary
 * key, and autoGen marks an AUTOINCREMENT integer key.
 */
package com.elvatra.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体字段对应的列；isId 为主键，autoGen 为自增整数主键
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean isId() default false;

    boolean autoGen() default false;
}
