/*
 * Binds one item to a holder. The item is always stored in itemData, but onBindData runs only for
 * a non-null item, so subclasses never receive null there.
 */
package com.renvaren.base.view.yRecyclerView;

import android.view.View;

public abstract class YViewHolder<T> extends BaseYViewHolder<T> {
    public YViewHolder(View itemView, YRecyclerViewAdapter yRecyclerViewAdapter) {
        super(itemView, yRecyclerViewAdapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindItemData(T itemData) {
        this.itemData = itemData;
        if (itemData != null) {
            onBindData(itemData);
        }
    }
}
