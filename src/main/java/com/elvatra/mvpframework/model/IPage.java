/*
 * A page of list results, together with a test for whether more pages follow.
 */
package com.elvatra.mvpframework.model;

import java.util.List;

/**
 * 分页数据
 */
public interface IPage {

    /**
     * 当前页(从1开始)之后是否还有数据
     */
    boolean existNext(int page, int pageSize);

    List getData();
}
