/*
 * A recycler item that shows at most two suggestion cards. Registered contacts from temp1 come
 * first, with an add button; unregistered contacts from temp2 follow, with an invite button. The
 * two setters copy new lists into these shared buffers, at most once every two seconds each, and
 * then ask for a rebind. The inner ViewHolder inflates both cards once and refills them from the
 * buffers on every bind. It skips entries already marked selected or with no display name. Close
 * and add mark the entity selected before sending their request, so any later bind leaves that
 * card out.
 */
package com.ralmeren.ui.popup.main.holder;

import android.text.TextUtils;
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
import com.ralmeren.entity.PhoneFriendEntity;
import com.ralmeren.ui.popup.roomInvitation.popup.SharedInvitationPopup;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.glide.GlideUtils;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

import java.util.ArrayList;
import java.util.List;

public class BannerHolder extends YViewHolderPack {

    /**
     * Buffer read by onBindData. setList1 replaces its contents, and card clicks change its
     * entities' baseSelect flag.
     */
    private List<PhoneFriendEntity> temp1 = new ArrayList<>();
    private List<NoRegisterPhoneFriendEntity> temp2 = new ArrayList<>();
    /**
     * Time in ms of the last accepted setList1 call. Starting at 0 means the first call always
     * passes the two-second check.
     */
    private long lastDataTime1 = 0;
    private long lastDataTime2 = 0;

    @Override
    protected YViewHolder create(View view, YRecyclerViewAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    public BannerHolder() {
    }

    public void setList1(List<PhoneFriendEntity> list) {
        // A call within 2000 ms of the last accepted one is dropped, new data or not. Example:
        // last accepted at 10,000 and called at 11,500 gives l = 1,500, so the list is ignored.
        // The timestamp moves only when a call is accepted.
        long l = System.currentTimeMillis() - lastDataTime1;
        if (l < 2000) {
            return;
        }
        lastDataTime1 = System.currentTimeMillis();
        temp1.clear();
        // A null or empty list leaves the buffer empty, and if temp2 yields nothing too the bind
        // fills no card and both are hidden.
        if (!EmptyUtils.isEmpty(list)) {
            temp1.addAll(list);
        }
        // Asks for a rebind so the cards show the new buffer.
        onRefreshBindData();
    }

    public void setList2(List<NoRegisterPhoneFriendEntity> list) {
        // Throttled on its own timestamp, so one setter's updates never block the other's.
        long l = System.currentTimeMillis() - lastDataTime2;
        if (l < 2000) {
            return;
        }
        lastDataTime2 = System.currentTimeMillis();
        temp2.clear();
        if (!EmptyUtils.isEmpty(list)) {
            temp2.addAll(list);
        }
        onRefreshBindData();
    }

    /**
     * The bound itemData is not read. Card content comes only from the outer buffers.
     */
    private class ViewHolder extends YViewHolder<BaseItemData> {
        protected LinearLayout llItems;

        public ViewHolder(View view, YRecyclerViewAdapter adapter) {
            super(view, adapter);
        }

        private View firstItemView;
        private View secondItemView;
        private View[] views;

        @Override
        protected void initView(View view) {
            llItems = view.findViewById(R.id.ll_items);
            // Clears any existing children before inflating, so the container holds exactly the
            // two cards below.
            llItems.removeAllViews();
            firstItemView = LayoutInflater.from(BannerHolder.this.mContext).inflate(R.layout.item_main_banner_item, llItems, false);
            llItems.addView(firstItemView);
            secondItemView = LayoutInflater.from(BannerHolder.this.mContext).inflate(R.layout.item_main_banner_item, llItems, false);
            llItems.addView(secondItemView);
            // Slots 0 and 1. onBindData stops at index 2 so it never goes past this array.
            views = new View[]{firstItemView, secondItemView};
        }

        @Override
        protected void onBindData(BaseItemData itemData) {
            // Counts filled cards. Registered contacts are placed first, and unregistered ones
            // only take the slots that are left.
            int index = 0;
            for (PhoneFriendEntity entity : temp1) {
                String userName = YStringUtils.getReplaceNullStr(entity.getNickname(), entity.getPhone());
                // Entries already acted on, or with an empty display name, are skipped without
                // using a slot.
                if (entity.isBaseSelect() || TextUtils.isEmpty(userName)) {
                    continue;
                }
                //手机有注册，头像或者手机号
                RelativeLayout rlBg = views[index].findViewById(R.id.rl_bg);
                ImageView ivHead = views[index].findViewById(R.id.iv_head);
                ImageView ivClose = views[index].findViewById(R.id.iv_close);
                TextView tvName = views[index].findViewById(R.id.tv_name);
                TextView tvOk = views[index].findViewById(R.id.tv_ok);
                TextView tvAddress = views[index].findViewById(R.id.tv_address);
                TextView tvNum = views[index].findViewById(R.id.tv_num);
                rlBg.setBackgroundResource(R.drawable.bg_cardview_22dp_ffad7d);
                tvOk.setBackgroundResource(R.drawable.bg_bt_yq_1);
                tvOk.setText("添加");
                // The entity is marked selected before the ignore request, so any later bind skips
                // it whether or not the request succeeds.
                ivClose.setOnClickListener(v -> {
                    entity.setBaseSelect(true);
                    cancel(entity.getPhone());
                });
                tvName.setText(userName);
                tvAddress.setText(entity.getPhoneName());
                tvAddress.setVisibility(View.VISIBLE);
                tvNum.setText(entity.getCount() + "个共同好友");
                //head
                if (ivClose.getTag() == null || !TextUtils.equals(ivClose.getTag().toString(), entity.getIcon())) {
                    ivClose.setTag(entity.getIcon());
                    // The 22dp corner radius is converted to pixels for this screen.
                    GlideUtils.loadTopRoundImage(entity.getIcon(), ivHead, R.mipmap.my_default_head, (int) YScreenUtils.dip2px(BannerHolder.this.mContext, 22));
                }
                tvOk.setOnClickListener(v -> {
                    entity.setBaseSelect(true);
                    add(entity.getPhone());
                });
                index++;
                // Two cards is the limit. Leaving the loop here keeps index inside the views
                // array.
                if (index == 2) {
                    break;
                }
            }
            // Example: one registered contact and three unregistered ones give an add card in slot
            // 0 and an invite card in slot 1.
            if (index < 2) {
                for (NoRegisterPhoneFriendEntity entity : temp2) {
                    String userName = YStringUtils.getReplaceNullStr(entity.getName(), entity.getPhone());
                    if (entity.isBaseSelect() || TextUtils.isEmpty(userName)) {
                        continue;
                    }
                    //手机未注册，默认头像
                    RelativeLayout rlBg = views[index].findViewById(R.id.rl_bg);
                    ImageView ivHead = views[index].findViewById(R.id.iv_head);
                    ImageView ivClose = views[index].findViewById(R.id.iv_close);
                    TextView tvName = views[index].findViewById(R.id.tv_name);
                    TextView tvOk = views[index].findViewById(R.id.tv_ok);
                    TextView tvAddress = views[index].findViewById(R.id.tv_address);
                    TextView tvNum = views[index].findViewById(R.id.tv_num);
                    rlBg.setBackgroundResource(R.drawable.bg_cardview_22dp_74d14f);
                    tvOk.setBackgroundResource(R.drawable.bg_bt_yq_2);
                    tvOk.setText("邀请");
                    ivClose.setOnClickListener(v -> {
                        entity.setBaseSelect(true);
                        cancel(entity.getPhone());
                    });
                    tvName.setText(userName);
                    // INVISIBLE rather than GONE keeps the address line's space in the layout.
                    tvAddress.setVisibility(View.INVISIBLE);
                    tvNum.setText(entity.getCount() + "个共同好友");
                    ivHead.setImageResource(R.mipmap.my_default_head);
                    // Clears the cached icon URL, so a registered contact bound to this card later
                    // always reloads its head image.
                    ivClose.setTag(null);
                    // Inviting does not mark the entity selected, so the card stays after the
                    // share popup.
                    tvOk.setOnClickListener(v -> {
                        share(entity.getPhone());
                    });
                    index++;
                    if (index == 2) {
                        break;
                    }
                }
            }
            // Visibility follows the number of filled cards. An unfilled card keeps its old
            // content but is hidden.
            if (index == 0) {
                views[0].setVisibility(View.GONE);
                views[1].setVisibility(View.GONE);
            } else if (index == 1) {
                views[0].setVisibility(View.VISIBLE);
                views[1].setVisibility(View.GONE);
            } else if (index == 2) {
                views[0].setVisibility(View.VISIBLE);
                views[1].setVisibility(View.VISIBLE);
            }
        }

        private void add(String phone) {
            // Your own phone is refused with a toast and no request. The click handler has already
            // marked the entity selected, so the card still goes on the next bind.
            if (UserInfoUtils.isMyPhone(phone)) {
                YToastUtils.showError("不能添加自己");
                return;
            }
            // On success the rebind drops this card, because its entity was marked selected before
            // the request. A wait dialog is shown meanwhile.
            BaseApi.request(BaseApi.createApi_1(Api.class).requestAddFriendByPhone(UserInfoUtils.getUserInfo().getUid(),phone), new ObserverPackMyCheck<CommonJEntity>(BannerHolder.this.mContext) {
                @Override
                public void onMyNext(CommonJEntity commonJEntity) {
                    //移除
                    ViewHolder.this.onRefreshBindData();
                    YToastUtils.showSendFriendReq();
                }

                @Override
                public void onMyError(Throwable e) {
                    YToastUtils.showError(e);
                }
            }, DialogUtils.getWait(BannerHolder.this.mContext));
        }

        private void cancel(String phone) {
            // Sends an ignore request for the phone and rebinds on success. The entity was already
            // marked selected by the close handler.
            BaseApi.request(BaseApi.createApi_1(Api.class).ignore(UserInfoUtils.getUserInfo().getUid(),phone), new ObserverPackMyCheck<CommonJEntity>(BannerHolder.this.mContext) {
                @Override
                public void onMyNext(CommonJEntity commonJEntity) {
                    ViewHolder.this.onRefreshBindData();
                }

                @Override
                public void onMyError(Throwable e) {
                    YToastUtils.showError(e);
                }
            }, DialogUtils.getWait(BannerHolder.this.mContext));
        }

        private void share(String phone) {
            // Opens the share popup with the fixed "1" and the phone. Nothing is marked, so the
            // invite card stays.
            new SharedInvitationPopup(ActivityUtils.asActivity(BannerHolder.this.mContext), null).setData("1", phone).showSelect(null);
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public int getLayout() {
        return R.layout.item_main_banner;
    }

}
