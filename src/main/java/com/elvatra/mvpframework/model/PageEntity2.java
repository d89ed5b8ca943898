/*
 * Jackson page bean: the item list plus total, pageNo and pageSize. existNext decides whether more
 * pages exist from the stored total and the arguments it is given.
 */
package com.elvatra.mvpframework.model;

import com.fasterxml.jackson.annotation.JsonAlias;

import java.util.List;

/**
 * 分页结构：{"data":[…],"total":N,"pageNo":p,"pageSize":s}
 */
public class PageEntity2<T> implements IPage {

    /**
     * Accepts the list under "data", "list", "records" or "rows", whichever key the server uses.
     */
    @JsonAlias({"list", "records", "rows"})
    private List<T> data;
    private int total;
    private int pageNo;
    private int pageSize;

    @Override
    public boolean existNext(int page, int pageSize) {
        // Widened to long so that page * pageSize cannot overflow int. For example, page 2 with
        // size 10 and a total of 25 gives 20 < 25, so true; a total of 20 gives false. It uses the
        // pageSize argument, not the field.
        return (long) page * pageSize < total;
    }

    @Override
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
