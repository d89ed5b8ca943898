/*
 * A placeholder row for an empty or failed RecyclerView list that inflates holder_default_info2.
 * Its inner ViewHolder shows a no-data, no-network or server-error message, chosen from the bound
 * Throwable and the current connectivity. The reload button is shown only in the two error cases
 * and asks the adapter to refresh. It sets no icon, and it hides the button with INVISIBLE.
 */
package com.elvatra.mvpframework.view.recyclerView;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.utils.XNetworkUtil;

public class Default2Holder extends BaseDefaultHolder {

    @Override
    protected BaseDefaultHolder.ViewHolder create(View view, XRecyclerViewAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.holder_default_info2;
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
            isNetwork = XNetworkUtil.isNetworkConnected(Default2Holder.this.mContext);
            // A null throwable and a message of exactly "isFirst" both count as plain empty data,
            // not as a failure. INVISIBLE keeps the button's space in the layout.
            if (throwable == null || TextUtils.equals(throwable.getMessage(), "isFirst")) {
                mTvContent.setText(Default2Holder.this.mContext.getString(R.string.no_data));

                mBtnReload.setVisibility(View.INVISIBLE);
            } else {
                // Connectivity is read at bind time, so the text matches the network state when
                // the row is drawn. When offline, the row shows the check-network text. When
                // online, the request is treated as a server error.
                boolean isNetwork = XNetworkUtil.isNetworkConnected(Default2Holder.this.mContext);
                if (!isNetwork) {
                    mTvContent.setText(Default2Holder.this.mContext.getString(R.string.check_network));

                    mBtnReload.setVisibility(View.VISIBLE);
                } else {
                    mTvContent.setText(Default2Holder.this.mContext.getString(R.string.server_error));

                    mBtnReload.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The reload button is the only view given this listener in initView. The id check
            // keeps other clicks from triggering a refresh.
            if (v.getId() == R.id.btn_reload) {
                adapter.onRefresh();
            }
        }
    }
}
