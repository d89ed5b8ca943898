/*
 * Pairs a YViewHolderPack with the list of items it should display. The list may be given at
 * construction, replaced with setList or left unset.
 */
package com.renvaren.base.view.yRecyclerView.entity;

import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewHolder 包装与数据集合
 */
public class YHolderDataEntity {
    private List list;
    private YViewHolderPack yViewHolderPack;

    public YHolderDataEntity(YViewHolderPack yViewHolderPack, List list) {
        this.yViewHolderPack = yViewHolderPack;
        this.list = list;
    }
    public YHolderDataEntity(YViewHolderPack yViewHolderPack) {
        this.yViewHolderPack = yViewHolderPack;
    }

    public void setiViewHolder(YViewHolderPack yViewHolderPack) {
        this.yViewHolderPack = yViewHolderPack;
    }

    public void setList(List list) {
        this.list = list;
    }

    public YViewHolderPack getYViewHolderBind() {
        return yViewHolderPack;
    }

    /**
     * An unset list is replaced by a new empty ArrayList that is kept. Later additions through the
     * returned reference therefore persist, and getList never returns null.
     */
    public List getList() {
        if (list == null) list = new ArrayList();
        return list;
    }
}
