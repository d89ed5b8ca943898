/*
 * One recycler holder that renders several row kinds from MainListPackEntity items. The sub-type
 * key picks a layout in getLayoutGroup, and onBindDataSubType picks the matching helper: video
 * room, group room, friend or conversation. The helper is kept on the entity through setBaseData.
 * A later bind reuses it when it is already of the right class; otherwise a new helper replaces
 * it.
 */
package com.ralmeren.ui.popup.main.holder;

import android.view.View;

import com.ralmeren.R;
import com.ralmeren.entity.MainListPackEntity;
import com.ralmeren.ui.popup.main.holder.subTypeView.ConversationView;
import com.ralmeren.ui.popup.main.holder.subTypeView.FriendView;
import com.ralmeren.ui.popup.main.holder.subTypeView.GroupRoomView;
import com.ralmeren.ui.popup.main.holder.subTypeView.VideoRoomView;
import com.renvaren.base.view.yRecyclerView.BaseYViewHolder;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolderPackSubType;
import com.renvaren.base.view.yRecyclerView.YViewHolderSubType;

import java.util.HashMap;

public class MyChatSubTypeHolder extends YViewHolderPackSubType {

    @Override
    protected BaseYViewHolder create(View view, YRecyclerViewAdapter adapter) {
        return new MyChatSubTypeHolder.ViewHolder(view, adapter);
    }

    private class ViewHolder extends YViewHolderSubType<MainListPackEntity> implements View.OnClickListener {

        public ViewHolder(View view, YRecyclerViewAdapter adapter) {
            super(view, adapter);
        }

        @Override
        protected HashMap<Object, Integer> getLayoutGroup() {
            HashMap<Object, Integer> map = new HashMap<>();
            // Key -1 maps to the same online-room layout as key 0. onBindDataSubType has no branch
            // for -1, so such rows are inflated but not bound.
            int index = -1;
            map.put(index, R.layout.item_online_room);
            map.put(0, R.layout.item_online_room);
            map.put(1, R.layout.item_group_room);
            map.put(2, R.layout.item_friend_two);
            map.put(3, R.layout.item_conversation);
            return map;
        }

        @Override
        protected void onBindDataSubType(MainListPackEntity mainListPackEntity, Object type, int pos, View itemView) {
            Object baseData = mainListPackEntity.getBaseData();
            // Only Integer keys are bound. Any other type leaves the row as inflated.
            if (!(type instanceof Integer)) {
                return;
            }
            boolean isOnline = false;
            if ((Integer) type == 0) {
                // Reuses the helper cached on the entity when it matches the row type. A row whose
                // entity held another kind gets a fresh helper.
                VideoRoomView videoRoomView = baseData instanceof VideoRoomView ? (VideoRoomView) baseData : new VideoRoomView();
                mainListPackEntity.setBaseData(videoRoomView);
                videoRoomView.onBindDataSubType(this, MyChatSubTypeHolder.this.mContext, mainListPackEntity.getItemData(), pos, itemView);
            } else if ((Integer) type == 1) {
                GroupRoomView groupRoomView = baseData instanceof GroupRoomView ? (GroupRoomView) baseData : new GroupRoomView();
                mainListPackEntity.setBaseData(groupRoomView);
                groupRoomView.onBindDataSubType(this, MyChatSubTypeHolder.this.mContext, mainListPackEntity.getItemData(), pos, itemView);
            } else if ((Integer) type == 2) {
                FriendView friendView = baseData instanceof FriendView ? (FriendView) baseData : new FriendView();
                mainListPackEntity.setBaseData(friendView);
                friendView.onBindDataSubType(this, MyChatSubTypeHolder.this.mContext, mainListPackEntity.getItemData(), pos, itemView);
            } else if ((Integer) type == 3) {
                ConversationView conversationView = baseData instanceof ConversationView ? (ConversationView) baseData : new ConversationView();
                mainListPackEntity.setBaseData(conversationView);
                // A conversation row is marked online only when baseIndex is 1. Unlike the other
                // branches, the whole pack entity is passed rather than getItemData().
                isOnline = mainListPackEntity.getBaseIndex() == 1;
                conversationView.setOnline(isOnline);
                conversationView.onBindDataSubType(this, MyChatSubTypeHolder.this.mContext, mainListPackEntity, pos, itemView);
            }
        }

        @Override
        public void onClick(View view) {
        }

    }

}
