/*
 * Renders one recycler row that shows a titled section of address-book contacts who are not
 * registered, with one inflated invite row per entry, and collapses when the list is empty.
 * onRefreshLoadData calls getNoRegistryByAddressBook for the current user, stores the result in
 * the bound item and triggers a delayed rebind that rebuilds the children in onBindData. Each
 * fetched list is also handed to an optional RunnablePack given through the constructor. Join
 * opens a share-invitation popup locally without any request, while cancel calls the ignore
 * endpoint and re-fetches on success.
 */
package com.ralmeren.ui.popup.friendMain.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPackMyCheck;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.NoRegisterPhoneFriendEntity;
import com.ralmeren.ui.popup.roomInvitation.popup.SharedInvitationPopup;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

import java.util.List;

public class FriendMain3Holder extends YViewHolderPack {

    /**
     * Optional listener that receives every successfully fetched list; it stays null when the
     * no-argument constructor is used.
     */
    private RunnablePack runnablePack;

    public FriendMain3Holder() {
    }

    public FriendMain3Holder(RunnablePack runnablePack) {
        this.runnablePack = runnablePack;
    }

    @Override
    protected YViewHolder create(View view, YRecyclerViewAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * 获取布局资源Id
     * @return
     */
    @Override
    public int getLayout() {
        return R.layout.item_friend_main_items;
    }

    /**
     * 内部类--实现数据绑定
     */
    private class ViewHolder extends YViewHolder<BaseItemData> {

        protected LinearLayout ll_my_root;
        protected TextView tv_title;
        protected LinearLayout llItems;
        protected ImageView ivRefresh;

        public ViewHolder(View itemView, YRecyclerViewAdapter adapter) {
            super(itemView, adapter);
        }

        /**
         * 初始化控件
         *
         * @param view
         */
        @Override
        protected void initView(View view) {
            ll_my_root = view.findViewById(R.id.ll_my_root);
            tv_title = view.findViewById(R.id.tv_title);
            llItems = view.findViewById(R.id.ll_items);
            ivRefresh = view.findViewById(R.id.iv_refresh);

            // Refresh clicks, like the join and cancel buttons added later, are routed to this
            // holder's onClick by view id.
            ivRefresh.setOnClickListener(this);

            tv_title.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.jx1,0,0,0);
            tv_title.setText("你应该邀请的人");
        }

        /**
         * 绘制数据
         *
         * @param data
         */
        @Override
        protected void onBindData(BaseItemData data) {
            // Clearing first is required because each bind inflates a full new set of rows into
            // the same container.
            llItems.removeAllViews();
            // The base data is read as a list of NoRegisterPhoneFriendEntity; if it is null or
            // empty, no rows are built and the section is hidden.
            List<NoRegisterPhoneFriendEntity> list = (List<NoRegisterPhoneFriendEntity>) data.getBaseData();
            if(!EmptyUtils.isEmpty(list)) {
                for (NoRegisterPhoneFriendEntity entity : list) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_main_invite_item, llItems, false);
                    ImageView ivLogo = view.findViewById(R.id.iv_logo);
                    TextView tvName = view.findViewById(R.id.tv_name);
                    TextView tvMsg = view.findViewById(R.id.tv_msg);
                    TextView tvCancel = view.findViewById(R.id.tv_cancel);
                    RelativeLayout rlJoin = view.findViewById(R.id.rl_join);
                    TextView tvJoin = view.findViewById(R.id.tv_join);

                    // Both buttons are tagged with their entity so onClick can read the phone
                    // number back.
                    tvCancel.setTag(entity);
                    tvJoin.setTag(entity);
                    tvCancel.setOnClickListener(this);
                    tvJoin.setOnClickListener(this);

                    // The contact name is shown, with the phone passed to getReplaceNullStr as the
                    // replacement value.
                    tvName.setText(YStringUtils.getReplaceNullStr(entity.getName(),entity.getPhone()));
                    // The mutual-friend text appears only for counts above 1. For example, a count
                    // of 2 shows "2个共同好友", while 0 or 1 clears the text so a recycled row keeps
                    // nothing stale.
                    if(entity.getCount() > 1){
                        tvMsg.setText(entity.getCount()+"个共同好友");
                    }else {
                        tvMsg.setText("");
                    }

                    llItems.addView(view);
                }
            }
            // An empty list hides the entire section, including the title and refresh icon.
            ll_my_root.setVisibility(EmptyUtils.isEmpty(list)?View.GONE:View.VISIBLE);
        }

        //对接口请求
        @Override
        public void onRefreshLoadData() {
            // The item bound at request time is remembered so that a late response is dropped if
            // the holder now shows a different item.
            BaseItemData temp = itemData;
            //获取通讯录中未注册的好友
            BaseApi.request(BaseApi.createApi_1(Api.class).getNoRegistryByAddressBook(UserInfoUtils.getUserInfo().getUid(),"4"),
                    new ObserverPackMyCheck<CommonJEntity<List<NoRegisterPhoneFriendEntity>>>(mContext) {
                @Override
                public void onMyNext(CommonJEntity<List<NoRegisterPhoneFriendEntity>> o) {
                    // Only a matching item is updated; the adapter is then notified after 100 ms
                    // on the UI thread so the row rebinds from the new data.
                    if(temp == itemData){
                        itemData.setBaseData(o.getData());
                        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                            @Override
                            public void work() {
                                adapter.notifyItemChanged(getAdapterPosition());
                            }
                        }, 100L);
                    }

                    // The callback is invoked even when the item no longer matches.
                    if(runnablePack != null)
                        runnablePack.run(o.getData());
                }

                @Override
                public void onMyError(Throwable e) {
                    // Errors only toast, and the previously shown rows remain.
                    YToastUtils.showError(e);
                }
            });
        }

        /**
         * 点击事件
         *
         * @param view
         */
        @Override
        public void onClick(View view) {
            // Refresh re-fetches. Cancel and join cast the tag back to NoRegisterPhoneFriendEntity
            // to get its phone.
            if(view.getId() == R.id.iv_refresh){
                onRefreshLoadData();
            }else if(view.getId() == R.id.tv_cancel){
                cancel(((NoRegisterPhoneFriendEntity)view.getTag()).getPhone());
            }else if(view.getId() == R.id.tv_join){
                add(((NoRegisterPhoneFriendEntity)view.getTag()).getPhone());
            }
        }

        //弹出邀请分享弹窗
        private void add(String phone){
            // Builds the invitation popup on the activity behind mContext, passing "1" and the
            // contact's phone as its data.
            new SharedInvitationPopup(ActivityUtils.asActivity(mContext), null).setData("1", phone).showSelect(null);
        }

        private void cancel(String phone){
            // Asks the server to ignore this phone for the current user while a wait dialog shows;
            // on success the list is re-fetched and the server message is toasted.
            BaseApi.request(BaseApi.createApi_1(Api.class).ignore(UserInfoUtils.getUserInfo().getUid(),phone), new ObserverPackMyCheck<CommonJEntity>(mContext) {
                @Override
                public void onMyNext(CommonJEntity o) {
                    onRefreshLoadData();
                    YToastUtils.showNext(o.getMessage());
                }

                @Override
                public void onMyError(Throwable e) {
                    YToastUtils.showError(e);
                }
            }, DialogUtils.getWait(mContext));
        }
    }
}
