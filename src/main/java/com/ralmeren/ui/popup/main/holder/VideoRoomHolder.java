package com.ralmeren.ui.popup.main.holder;

import android.view.View;

import com.ralmeren.R;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.ui.popup.main.holder.subTypeView.VideoRoomView;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

/**
 * Online room row whose view setup, binding and clicks are all done by a VideoRoomView.
 */
public class VideoRoomHolder extends YViewHolderPack {
    @Override
    protected YViewHolder create(View rootView, YRecyclerViewAdapter adapter) {
        return new VideoRoomHolder.ViewHolder(rootView, adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.item_online_room;
    }

    private class ViewHolder extends YViewHolder<OnlineRoomEnity> implements View.OnClickListener {
        private VideoRoomView videoRoomView;

        public ViewHolder(View rootView, YRecyclerViewAdapter adapter) {
            super(rootView, adapter);
        }

        @Override
        protected void initView(View rootView) {
            // rootView and mContext are assigned before initView so that VideoRoomView has them
            // during setup.
            videoRoomView = new VideoRoomView();
            videoRoomView.rootView = rootView;
            videoRoomView.mContext = mContext;
            videoRoomView.initView(rootView);
        }

        @Override
        protected void onBindData(OnlineRoomEnity itemData) {
            videoRoomView.itemData = itemData;
            videoRoomView.onBindData(itemData);
        }

        @Override
        public void onClick(View v) {
            // Forwards clicks only. This holder registers no click listeners itself.
            videoRoomView.onClick(v);
        }
    }
}
