/*
 * A recycler item holder for one FriendEntity that hands all its work to a FriendView. initView
 * builds the FriendView and gives it the root view and context before calling its initView. Each
 * bind stores the item on the helper before binding, so its click handling sees the current item.
 * Clicks are passed straight through.
 */
package com.ralmeren.ui.popup.main.holder;

import android.view.View;

import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.ui.popup.main.holder.subTypeView.FriendView;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

public class FriendTwoHolder extends YViewHolderPack {

    @Override
    protected YViewHolder create(View view, YRecyclerViewAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    public FriendTwoHolder() {
    }

    private class ViewHolder extends YViewHolder<FriendEntity> implements View.OnClickListener {

        private FriendView friendView;

        public ViewHolder(View view, YRecyclerViewAdapter adapter) {
            super(view, adapter);
        }

        @Override
        protected void initView(View view) {
            friendView = new FriendView();
            friendView.rootView = view;
            friendView.mContext = FriendTwoHolder.this.mContext;
            friendView.initView(view);
        }

        @Override
        protected void onBindData(FriendEntity itemData) {
            // Set before onBindData, so the helper's later clicks act on this row's item.
            friendView.itemData = itemData;
            friendView.onBindData(itemData);
        }

        @Override
        public void onClick(View v) {
            friendView.onClick(v);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.item_friend_two;
    }

}
