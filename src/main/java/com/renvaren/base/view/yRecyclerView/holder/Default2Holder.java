/*
 * Placeholder with a reload button, bound to a Throwable. A null Throwable, or one whose message
 * is "isFirst", shows the no-data text with the button invisible. Any other Throwable shows a
 * network or server message, chosen by the connectivity at bind time, with the button visible.
 * Tapping reload asks the adapter to refresh, and YRecyclerViewHorizontal turns that into
 * smartRefreshLayout.autoRefresh. The same view also switches its background when this holder
 * reports an empty list.
 */
package com.renvaren.base.view.yRecyclerView.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.utils.XNetworkUtil;
import com.renvaren.base.view.yRecyclerView.BaseYViewHolder;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;

public class Default2Holder extends BaseDefaultHolder {
    @Override
    public int getLayout() {
        return R.layout.holder_default_info2;
    }
    @Override
    protected BaseYViewHolder create(View view, YRecyclerViewAdapter yRecyclerViewAdapter) {
        return new Default2Holder.ViewHolder(view, yRecyclerViewAdapter);
    }
    public class ViewHolder extends BaseDefaultHolder.ViewHolder {
        private ImageView mIvIcon;
        private TextView mTvContent;
        private Button mBtnReload;
        private boolean isNetwork;

        public ViewHolder(View itemView, YRecyclerViewAdapter yRecyclerViewAdapter) {
            super(itemView, yRecyclerViewAdapter);
        }

        @Override
        protected void initView(View findViewById) {
            mIvIcon = findViewById.findViewById(R.id.iv_icon);
            mTvContent = findViewById.findViewById(R.id.tv_content);
            mBtnReload = findViewById.findViewById(R.id.btn_reload);
            // Only the button gets this holder as its listener, so onClick sees clicks from it
            // alone.
            mBtnReload.setOnClickListener(this);
        }

        @Override
        protected void onBindData(Throwable data) {
            isNetwork = XNetworkUtil.isNetworkConnected(Default2Holder.this.mContext);
            // A message of "isFirst" is treated the same as having no error.
            if (data == null || TextUtils.equals(data.getMessage(), "isFirst")) {
                mTvContent.setText(Default2Holder.this.mContext.getString(R.string.no_data));
                // INVISIBLE keeps the button's space in the layout, while DefaultHolder uses GONE.
                mBtnReload.setVisibility(View.INVISIBLE);
            } else {
                // For example, a Throwable with message "timeout" while offline shows the
                // check-network text; while online it shows the server-error text.
                if (!XNetworkUtil.isNetworkConnected(Default2Holder.this.mContext)) {
                    mTvContent.setText(Default2Holder.this.mContext.getString(R.string.check_network));
                } else {
                    mTvContent.setText(Default2Holder.this.mContext.getString(R.string.server_error));
                }
                mBtnReload.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // The id check keeps reload tied to btn_reload alone.
            if (view.getId() == R.id.btn_reload) {
                adapter.callRefresh();
            }
        }
    }
}
