/*
 * Limits BaseYViewHolderPack to YViewHolder subclasses. create only forwards to the base
 * implementation, with T as its return type.
 */
package com.renvaren.base.view.yRecyclerView;

import android.view.ViewGroup;

public abstract class YViewHolderPack<T extends YViewHolder> extends BaseYViewHolderPack<T> {
    @Override
    public T create(ViewGroup viewGroup, YRecyclerViewAdapter yRecyclerViewAdapter) {
        return super.create(viewGroup, yRecyclerViewAdapter);
    }
}
