/*
 * Base for placeholder packs whose holders bind a Throwable instead of a list item. The inner
 * ViewHolder does nothing in initView, onBindData or onClick, so subclasses override only what
 * they need. Each concrete pack returns its own ViewHolder from create.
 */
package com.renvaren.base.view.yRecyclerView.holder;

import android.view.View;

import com.renvaren.base.view.yRecyclerView.BaseYViewHolder;
import com.renvaren.base.view.yRecyclerView.BaseYViewHolderPack;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;

/**
 * 默认
 */
public abstract class BaseDefaultHolder extends BaseYViewHolderPack {
    public class ViewHolder extends BaseYViewHolder<Throwable> {
        public ViewHolder(View itemView, YRecyclerViewAdapter yRecyclerViewAdapter) {
            super(itemView, yRecyclerViewAdapter);
        }

        @Override
        protected void initView(View findViewById) {

        }

        @Override
        protected void onBindData(Throwable data) {

        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Redeclared abstract so every subclass must supply its own holder.
     */
    @Override
    protected abstract BaseYViewHolder create(View view, YRecyclerViewAdapter yRecyclerViewAdapter);
}
