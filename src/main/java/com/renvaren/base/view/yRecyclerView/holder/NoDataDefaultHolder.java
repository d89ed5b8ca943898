/*
 * Placeholder pack using holder_default_nodata_info. Its holder binds nothing, and its onClick
 * sends a btn_reload click to adapter.callRefresh. initView sets no click listener on that button.
 */
package com.renvaren.base.view.yRecyclerView.holder;

import android.view.View;

import com.elvatra.mvpframework.R;
import com.renvaren.base.view.yRecyclerView.BaseYViewHolder;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;

public class NoDataDefaultHolder extends BaseDefaultHolder {
    @Override
    public int getLayout() {
        return R.layout.holder_default_nodata_info;
    }

    @Override
    protected BaseYViewHolder create(View view, YRecyclerViewAdapter yRecyclerViewAdapter) {
        return new NoDataDefaultHolder.ViewHolder(view, yRecyclerViewAdapter);
    }

    public class ViewHolder extends BaseDefaultHolder.ViewHolder {
        public ViewHolder(View itemView, YRecyclerViewAdapter yRecyclerViewAdapter) {
            super(itemView, yRecyclerViewAdapter);
        }

        @Override
        protected void initView(View findViewById) {
        }

        @Override
        protected void onBindData(Throwable data) {

        }

        // 刷新
        @Override
        public void onClick(View view) {
            // A reload click calls adapter.callRefresh. In YRecyclerViewHorizontal that leads to
            // smartRefreshLayout.autoRefresh.
            if (view.getId() == R.id.btn_reload) {
                adapter.callRefresh();
            }
        }
    }
}
