/*
 * Pack for YViewHolderSubType holders. It supplies one shared container layout for all of them,
 * and YViewHolderSubType fills that container with one child per sub-type. create only forwards to
 * the parent.
 */
package com.renvaren.base.view.yRecyclerView;

import android.view.ViewGroup;

import com.elvatra.mvpframework.R;

/**
 * 适配器包装 子 MultiType
 */
public abstract class YViewHolderPackSubType<T extends YViewHolderSubType> extends YViewHolderPack<T> {
    @Override
    public int getLayout() {
        return R.layout.msdy_baseui_view_yrecyclerview_item_pack_sub_type;
    }

    @Override
    public T create(ViewGroup viewGroup, YRecyclerViewAdapter yRecyclerViewAdapter) {
        return super.create(viewGroup, yRecyclerViewAdapter);
    }
}
