/*
 * Deprecated row holder for the friend-search list. The outer pack names the layout, and create
 * wraps each inflated row in the private ViewHolder, typed to BaseItemData, which the adapter then
 * binds.
 */
package com.ralmeren.ui.popup.queryMyFriend.holder;

import android.view.View;

import com.ralmeren.R;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

@Deprecated
public class QueryMyFriendHolder extends YViewHolderPack {
    @Override
    protected YViewHolder create(View rootView, YRecyclerViewAdapter adapter) {
        // Returns a new inner holder for each inflated row view, tied to the adapter that
        // requested it.
        return new ViewHolder(rootView, adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.item_add_friend_menu;
    }

    private class ViewHolder extends YViewHolder<BaseItemData> implements View.OnClickListener{

        public ViewHolder(View rootView, YRecyclerViewAdapter adapter) {
            super(rootView, adapter);
        }
        @Override
        protected void initView(View rootView) {
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        protected void onBindData(BaseItemData data) {
        }
    }
}
