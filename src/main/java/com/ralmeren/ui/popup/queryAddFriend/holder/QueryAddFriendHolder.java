/*
 * Renders one user row in a search result list, showing the avatar and nickname of an
 * AddFriendEntity, and opens the add-friend popup when the row's join button is tapped. The pack
 * supplies the row layout and creates a fresh inner holder for each row. The adapter then binds
 * data through onBindData.
 */
package com.ralmeren.ui.popup.queryAddFriend.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeren.R;
import com.ralmeren.entity.AddFriendEntity;
import com.ralmeren.ui.popup.queryAddFriend.popup.AddFriendPopup;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

public class QueryAddFriendHolder extends YViewHolderPack {

    @Override
    protected YViewHolder create(View itemView, YRecyclerViewAdapter yRecyclerViewAdapter) {
        return new ViewHolder(itemView, yRecyclerViewAdapter);
    }

    @Override
    public int getLayout() {
        return R.layout.item_query_add_friend;
    }

    private class ViewHolder extends YViewHolder<AddFriendEntity> implements View.OnClickListener {
        protected ImageView ivLogo;
        protected TextView tvName;
        protected TextView tvMsg;
        protected TextView tvCancel;
        protected TextView tvAddTemp;
        protected TextView tvJoin;

        public ViewHolder(View itemView, YRecyclerViewAdapter yRecyclerViewAdapter) {
            super(itemView, yRecyclerViewAdapter);
        }

        @Override
        public void onClick(View v) {
            // Only tv_join gets a click listener, so this is the one branch that acts. The popup
            // gets no listener, is built from the pack's context and is filled with this row's
            // item by setData before it is shown.
            if (v.getId() == R.id.tv_join) {
                new AddFriendPopup(ActivityUtils.asActivity(QueryAddFriendHolder.this.mContext), null)
                        .setData(itemData).showSelect(null);
            }
        }

        @Override
        protected void initView(View rootView) {
            this.ivLogo = (ImageView)rootView.findViewById(R.id.iv_logo);
            this.tvName = (TextView)rootView.findViewById(R.id.tv_name);
            this.tvMsg = (TextView)rootView.findViewById(R.id.tv_msg);
            this.tvCancel = (TextView)rootView.findViewById(R.id.tv_cancel);
            this.tvAddTemp = (TextView)rootView.findViewById(R.id.tv_add_temp);
            this.tvJoin = (TextView)rootView.findViewById(R.id.tv_join);

            tvJoin.setOnClickListener(this);
        }

        @Override
        protected void onBindData(AddFriendEntity itemData) {
            // Only the avatar and nickname are bound here; the other text views keep whatever the
            // layout gives them.
            UserInfoUtils.loadHead(ivLogo, itemData.getIcon());
            tvName.setText(itemData.getNickname());
        }
    }

}
