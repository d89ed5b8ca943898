/*
 * Row binder for the friend list, which MyFriendPopupPage registers with its adapter. create
 * builds a ViewHolder on the item_my_friend layout. onBindData chooses between the remark and the
 * nickname for the display. Clicks either open a friend menu, whose callback refreshes the whole
 * list through the adapter, or start a chat with that friend.
 */
package com.ralmeren.ui.popup.myFriend.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.ui.chat.friendChat.popup.FriendMenuPopup;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

public class MyFriendHolder extends YViewHolderPack {
    @Override
    protected YViewHolder create(View parent, YRecyclerViewAdapter adapter) {
        return new ViewHolder(parent, adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.item_my_friend;
    }

    private class ViewHolder extends YViewHolder<FriendEntity> implements View.OnClickListener {

        protected ImageView ivLogo;
        protected TextView tvName;
        protected TextView tvMsg;
        protected ImageView ivMenu;

        public ViewHolder(View itemView, YRecyclerViewAdapter adapter) {
            super(itemView, adapter);
        }

        @Override
        protected void initView(View rootView) {
            ivLogo = rootView.findViewById(R.id.iv_logo);
            tvName = rootView.findViewById(R.id.tv_name);
            tvMsg = rootView.findViewById(R.id.tv_msg);
            ivMenu = rootView.findViewById(R.id.iv_menu);
            ivMenu.setOnClickListener(this);

        }

        @Override
        protected void onBindData(FriendEntity item) {
            UserInfoUtils.loadHead(ivLogo, item.getIcon());
            // The remark is shown only when it is non-empty and differs from the nickname. For
            // example, nickname "Ann" with remark "Boss" shows "Boss" and puts the nickname on a
            // second line. If the remark is "Ann" or empty, only "Ann" is shown and the second
            // line is hidden. Visibility is set in both branches because holders are reused
            // between rows.
            if (TextUtils.equals(item.getNickname(), item.getFriendRemark()) || TextUtils.isEmpty(item.getFriendRemark())) {
                tvMsg.setVisibility(View.GONE);
                tvName.setText(item.getNickname());
            } else {
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setText("昵称：" + item.getNickname());
                tvName.setText(item.getFriendRemark());
            }

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_menu) {
                FriendMenuPopup friendMenuPopup = new FriendMenuPopup(ActivityUtils.asActivity(MyFriendHolder.this.mContext), new FriendMenuPopup.Listener() {
                    @Override
                    public void callBack() {
                        // adapter.callRefresh calls the CallRefreshListener set by
                        // MyFriendPopupPage, which reloads the friend list.
                        adapter.callRefresh();
                    }
                });
                friendMenuPopup.setData(itemData.getFriendUid()).showSelect(v);
            } else {
                // Any click other than the menu opens a chat with this friend. The title comes
                // from the remark and nickname combined through getReplaceNullStr.
                ChatUtils.start(ActivityUtils.asActivity(MyFriendHolder.this.mContext),
                        false,
                        itemData.getFriendUid(),
                        YStringUtils.getReplaceNullStr(itemData.getFriendRemark(),
                                itemData.getNickname()));
            }
        }
    }
}
