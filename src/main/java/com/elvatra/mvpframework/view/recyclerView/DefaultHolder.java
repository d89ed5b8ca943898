/*
 * A placeholder row for an empty or failed RecyclerView list that inflates holder_default_info.
 * Its inner ViewHolder picks an image, a message and the reload button's visibility from the bound
 * Throwable and the current network connectivity. Clicking reload calls the adapter's onRefresh so
 * the list can load again.
 */
package com.elvatra.mvpframework.view.recyclerView;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.utils.XNetworkUtil;

public class DefaultHolder extends BaseDefaultHolder {

    @Override
    protected BaseDefaultHolder.ViewHolder create(View view, XRecyclerViewAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.holder_default_info;
    }

    public class ViewHolder extends BaseDefaultHolder.ViewHolder {

        private ImageView mIvIcon;
        private TextView mTvContent;
        private Button mBtnReload;
        private boolean isNetwork;

        public ViewHolder(View itemView, XRecyclerViewAdapter adapter) {
            super(itemView, adapter);
        }

        @Override
        protected void initView(View itemView) {
            mIvIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
            mBtnReload = (Button) itemView.findViewById(R.id.btn_reload);
            mBtnReload.setOnClickListener(this);
        }

        @Override
        protected void onBindData(Throwable throwable) {
            isNetwork = XNetworkUtil.isNetworkConnected(DefaultHolder.this.mContext);
            // A null throwable or the message "isFirst" means nothing failed. The row shows the
            // no-data picture and text, and the button is GONE so it takes no layout space.
            if (throwable == null || TextUtils.equals(throwable.getMessage(), "isFirst")) {
                mIvIcon.setImageResource(R.mipmap.pic_wushuju);
                mTvContent.setText(DefaultHolder.this.mContext.getString(R.string.no_data));

                mBtnReload.setVisibility(View.GONE);
            } else {
                // Connectivity is checked when binding. Both error branches show the same
                // no-network picture and differ only in text: check-network when offline,
                // server-error when the device is online but the load still failed.
                boolean isNetwork = XNetworkUtil.isNetworkConnected(DefaultHolder.this.mContext);
                if (!isNetwork) {
                    mIvIcon.setImageResource(R.mipmap.pic_wuwangluo);
                    mTvContent.setText(DefaultHolder.this.mContext.getString(R.string.check_network));

                    mBtnReload.setVisibility(View.VISIBLE);
                } else {
                    mIvIcon.setImageResource(R.mipmap.pic_wuwangluo);
                    mTvContent.setText(DefaultHolder.this.mContext.getString(R.string.server_error));

                    mBtnReload.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Only the reload button is registered with this listener, and a click on it triggers
            // a refresh through the adapter.
            if (v.getId() == R.id.btn_reload) {
                adapter.onRefresh();
            }
        }
    }
}
