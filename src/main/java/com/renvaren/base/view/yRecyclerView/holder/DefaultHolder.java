/*
 * Placeholder like Default2Holder that also sets an icon, bound to a Throwable. A null Throwable,
 * or one whose message is "isFirst", shows the no-data icon and text and removes the reload
 * button. Any other Throwable shows the no-network icon with either the network or the server
 * text, chosen by connectivity at bind time, and shows the button. Tapping reload calls
 * adapter.callRefresh, which YRecyclerViewHorizontal turns into smartRefreshLayout.autoRefresh.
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

public class DefaultHolder extends BaseDefaultHolder {
    @Override
    public int getLayout() {
        return R.layout.holder_default_info;
    }

    @Override
    protected BaseYViewHolder create(View view, YRecyclerViewAdapter yRecyclerViewAdapter) {
        return new DefaultHolder.ViewHolder(view, yRecyclerViewAdapter);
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
            // Only the button is wired to onClick.
            mBtnReload.setOnClickListener(this);
        }

        @Override
        protected void onBindData(Throwable data) {
            isNetwork = XNetworkUtil.isNetworkConnected(DefaultHolder.this.mContext);
            // "isFirst" counts as no error.
            if (data == null || TextUtils.equals(data.getMessage(), "isFirst")) {
                mIvIcon.setImageResource(R.mipmap.pic_wushuju);
                mTvContent.setText(DefaultHolder.this.mContext.getString(R.string.no_data));
                // GONE removes the button from the layout entirely, unlike Default2Holder, which
                // keeps its space.
                mBtnReload.setVisibility(View.GONE);
            } else {
                if (!XNetworkUtil.isNetworkConnected(DefaultHolder.this.mContext)) {
                    // Both error cases use the same icon and differ only in text.
                    mIvIcon.setImageResource(R.mipmap.pic_wuwangluo);
                    mTvContent.setText(DefaultHolder.this.mContext.getString(R.string.check_network));
                } else {
                    mIvIcon.setImageResource(R.mipmap.pic_wuwangluo);
                    mTvContent.setText(DefaultHolder.this.mContext.getString(R.string.server_error));
                }
                mBtnReload.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_reload) {
                adapter.callRefresh();
            }
        }
    }
}
