/*
 * Renders one recycler row that shows a titled section of address-book contacts already on the
 * platform, with one inflated child row per entry, and hides the whole section when the list is
 * empty. onRefreshLoadData fetches the list for the current user, stores it into the bound item
 * and asks the adapter to rebind this position, which runs onBindData again to rebuild the
 * children. Each fetched list is also passed to an optional RunnablePack given to the constructor.
 * Tapping a child row opens an add-friend popup built from fetched user details. The join button
 * sends a friend request by phone and the cancel button calls the ignore endpoint, and both
 * re-fetch on success.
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
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.AddFriendEntity;
import com.ralmeren.entity.FriendDetailsEntity;
import com.ralmeren.entity.PhoneFriendEntity;
import com.ralmeren.ui.popup.queryAddFriend.popup.AddFriendPopup;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

import java.util.List;

public class FriendMain2Holder extends YViewHolderPack {

    /**
     * Optional listener that receives every successfully fetched list through run(...); it stays
     * null when the no-argument constructor is used.
     */
    private RunnablePack runnablePack;

    public FriendMain2Holder() {
    }

    public FriendMain2Holder(RunnablePack runnablePack) {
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

            // The holder itself is the click listener for refresh, join and cancel, and onClick
            // tells them apart by view id.
            ivRefresh.setOnClickListener(this);

            tv_title.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.jx1,0,0,0);
            tv_title.setText("透透上的朋友");
        }

        /**
         * 绘制数据
         *
         * @param data
         */
        @Override
        protected void onBindData(BaseItemData data) {
            // Children are rebuilt from scratch on every bind, so the old rows must be removed
            // first or a rebound holder would show duplicates.
            llItems.removeAllViews();

            // The item's base data is read as a list of PhoneFriendEntity; a null or empty list
            // skips the loop and collapses the section below.
            List<PhoneFriendEntity> list = (List<PhoneFriendEntity>) data.getBaseData();
            if(!EmptyUtils.isEmpty(list)) {
                for (PhoneFriendEntity entity : list) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_main_friend_item, llItems, false);
                    ImageView ivLogo = view.findViewById(R.id.iv_logo);
                    TextView tvName = view.findViewById(R.id.tv_name);
                    TextView tvMsg = view.findViewById(R.id.tv_msg);
                    TextView tvCancel = view.findViewById(R.id.tv_cancel);
                    RelativeLayout rlJoin = view.findViewById(R.id.rl_join);
                    TextView tvJoin = view.findViewById(R.id.tv_join);

                    // Each button carries its entity as a tag so onClick can recover the phone
                    // number without tracking positions.
                    tvCancel.setTag(entity);
                    tvJoin.setTag(entity);
                    tvCancel.setOnClickListener(this);
                    tvJoin.setOnClickListener(this);

                    view.setTag(entity);
                    // Whole-row taps go to the separate onClickListener field rather than this
                    // holder, so they open the details popup while the two buttons still reach
                    // onClick.
                    view.setOnClickListener(onClickListener);

                    UserInfoUtils.loadHead(ivLogo,entity.getIcon());
                    // The nickname is shown, with the phone passed to getReplaceNullStr as the
                    // replacement value.
                    tvName.setText(YStringUtils.getReplaceNullStr(entity.getNickname(),entity.getPhone()));
                    // A count of 0 or 1 shows only the address-book name. A count of 3 appends two
                    // tab characters and "3个共同好友" after it.
                    if(entity.getCount() <= 1){
                        tvMsg.setText(YStringUtils.getReplaceNullStr(entity.getPhoneName(), entity.getPhone()));
                    }else {
                        tvMsg.setText(YStringUtils.getReplaceNullStr(entity.getPhoneName(), entity.getPhone()) + "\t\t" +entity.getCount()+"个共同好友");
                    }

                    llItems.addView(view);
                }
            }
            // Visibility follows the list: an empty result hides the title and refresh icon
            // together with the rows.
            ll_my_root.setVisibility(EmptyUtils.isEmpty(list)?View.GONE:View.VISIBLE);
        }

        //请求数据
        @Override
        public void onRefreshLoadData() {
            // This snapshots the item bound when the request starts, so that a response arriving
            // after the holder has been rebound to another item is not written into the new item.
            BaseItemData temp = itemData;
            BaseApi.request(BaseApi.createApi_1(Api.class).getAddressFriendByAddressBook(UserInfoUtils.getUserInfo().getUid(),"30"),
                    new ObserverPackMyCheck<CommonJEntity<List<PhoneFriendEntity>>>(mContext) {
                        @Override
                        public void onMyNext(CommonJEntity<List<PhoneFriendEntity>> o) {
                            if(temp == itemData){
                                // The shared item data is replaced, and then a rebind is posted to
                                // the UI thread after 100 ms. notifyItemChanged makes onBindData
                                // redraw from the new list.
                                itemData.setBaseData(o.getData());
                                AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                                    @Override
                                    public void work() {
                                        adapter.notifyItemChanged(getAdapterPosition());
                                    }
                                }, 100L);
                            }

                            // The callback runs even when the item check above failed, so
                            // listeners still get the fresh list.
                            if(runnablePack != null)
                                runnablePack.run(o.getData());
                        }

                        @Override
                        public void onMyError(Throwable e) {
                            // On failure only a toast is shown, and the item data and the existing
                            // rows stay as they were.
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
            // Refresh re-fetches. Cancel and join cast the tag set in onBindData back to
            // PhoneFriendEntity to get its phone.
            if(view.getId() == R.id.iv_refresh){
                onRefreshLoadData();
            }else if(view.getId() == R.id.tv_cancel){
                cancel(((PhoneFriendEntity)view.getTag()).getPhone());
            }else if(view.getId() == R.id.tv_join){
                add(((PhoneFriendEntity)view.getTag()).getPhone());
            }
        }

        /**
         * Handles taps on a whole child row and reads the entity stored in the row's tag.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneFriendEntity entity = (PhoneFriendEntity) v.getTag();
                // The entity id is used both to look up the user details and as the id put into
                // the popup data.
                showPopup(entity.getId());
            }
        };
        //获取好友详情并显示添加好友弹窗
        private void showPopup( String uid) {
            //获取用户信息
            ChatUtils.getFriendUserDetails(uid, new RunnablePack() {
                @Override
                public void work() {
                    // The details arrive as the RunnablePack's data; a null result leaves the
                    // screen unchanged with no popup.
                    FriendDetailsEntity entity = (FriendDetailsEntity) getData();
                    if (entity != null) {
                        // FriendDetailsEntity becomes AddFriendEntity by writing it to JSON with
                        // the shared object mapper and reading it back, so fields with matching
                        // JSON names carry over. Any failure is logged and no popup appears.
                        try {
                            //转成json对象
                            String json = XJsonUtils.getObjectMapper().writeValueAsString(entity);
                            //转成实体
                            AddFriendEntity info = XJsonUtils.getObjectMapper().readValue(json, AddFriendEntity.class);
                            // The id is overwritten with the uid that was used for the lookup.
                            info.setId(uid);
                            new AddFriendPopup(ActivityUtils.asActivity(mContext), null).setData(info).showSelect(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            //转换错误日志
                            YLog.e(e);
                        }
                    }
                }
            }, DialogUtils.getLoad(mContext));//显示加载的dialog
        }

        /**
         * Sends a friend request by phone while showing a wait dialog, but first rejects the
         * user's own number with a toast and makes no request.
         */
        private void add(String phone){
            if(UserInfoUtils.isMyPhone(phone)){
                YToastUtils.showError("不能添加自己");
                return;
            }
            //根据手机号添加好友
            BaseApi.request(BaseApi.createApi_1(Api.class).requestAddFriendByPhone(UserInfoUtils.getUserInfo().getUid(),phone), new ObserverPackMyCheck<CommonJEntity>(mContext) {
                @Override
                public void onMyNext(CommonJEntity o) {
                    // After success the list is fetched again so the rows match the server's
                    // current suggestions.
                    onRefreshLoadData();
                    YToastUtils.showSendFriendReq();
                }

                @Override
                public void onMyError(Throwable e) {
                    YToastUtils.showError(e);
                }
            }, DialogUtils.getWait(mContext));
        }

        /**
         * Calls the ignore endpoint with the current uid and the tapped phone while showing a wait
         * dialog, then re-fetches and shows the server's message on success.
         */
        private void cancel(String phone){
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
