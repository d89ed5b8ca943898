/*
 * A class-level annotation kept at runtime that carries a layout resource id, so code can read it
 * through reflection.
 */
package com.elvatra.mvpframework.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面布局注解：@YContentView(R.layout.x)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface YContentView {
    int value();
}
