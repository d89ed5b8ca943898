/*
 * Supplies a list row with four tappable tiles, each of which opens a different screen from the
 * current context. The adapter takes the row layout from getLayout and a holder from create. The
 * inner holder finds the four tiles in initView and registers itself as their one click handler,
 * and onClick then dispatches on the clicked view's id. The row shows no item data, so binding
 * does nothing.
 */
package com.ralmeren.ui.popup.friendMain.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.ralmeren.R;
import com.ralmeren.ui.popup.addFriend.AddFriendPopupPage;
import com.ralmeren.ui.popup.myFriend.MyFriendPopupPage;
import com.ralmeren.ui.popup.settingNotice.SettingNoticePopupPage;
import com.ralmeren.ui.scanCode.ScanCodeActivity;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

public class FriendMainMenuHolder extends YViewHolderPack {
    @Override
    protected YViewHolder create(View view, YRecyclerViewAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.item_friend_main_menu;

    }

    /**
     * One listener instance serves all four tiles, so onClick must tell them apart by view id
     * rather than by reference.
     */
    private class ViewHolder extends YViewHolder<BaseItemData> implements View.OnClickListener {
        protected LinearLayout ll1;
        protected LinearLayout ll2;
        protected LinearLayout ll3;
        protected LinearLayout ll4;


        public ViewHolder(View itemView, YRecyclerViewAdapter adapter) {
            super(itemView, adapter);
        }

        @Override
        public void onClick(View v) {
            // Each branch turns the pack's context into an Activity, because the popup pages and
            // the scan screen are opened from an Activity. A click from any other id matches no
            // branch and does nothing.
            if (v.getId() == R.id.ll_1) {
                AddFriendPopupPage friendPopupPage = new AddFriendPopupPage(ActivityUtils.asActivity(FriendMainMenuHolder.this.mContext));
                friendPopupPage.show();
            } else if (v.getId() == R.id.ll_2) {
                MyFriendPopupPage myFriendPopupPage = new MyFriendPopupPage(ActivityUtils.asActivity(FriendMainMenuHolder.this.mContext));//我的好友界面
                myFriendPopupPage.show();
            }else if (v.getId() == R.id.ll_3) {
                ScanCodeActivity.startActivity(ActivityUtils.asActivity(FriendMainMenuHolder.this.mContext));//扫一扫
            }else if (v.getId() == R.id.ll_4) {
                SettingNoticePopupPage popupPage=new SettingNoticePopupPage(ActivityUtils.asActivity(FriendMainMenuHolder.this.mContext));//设置页面
                popupPage.show();
            }
        }

        /**
         * The row's content is fixed by the layout, so the bound item is ignored.
         */
        @Override
        protected void onBindData(BaseItemData data) {

        }

        @Override
        protected void initView(View view) {
            ll1 = view.findViewById(R.id.ll_1);
            ll1.setOnClickListener(this);
            ll2 = view.findViewById(R.id.ll_2);
            ll2.setOnClickListener(this);
            ll3 = view.findViewById(R.id.ll_3);
            ll3.setOnClickListener(this);
            ll4 = view.findViewById(R.id.ll_4);
            ll4.setOnClickListener(this);
        }
    }

}
