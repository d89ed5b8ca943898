/*
 * Slide-up popup that lists everything the user can reach: top prompts, contact-recommendation
 * cards, online rooms followed by groups, conversations and friends who just appeared, and then
 * all other friends. loadData fires the presenter's requests in parallel. Each result is stored in
 * a field, and section 3 is rebuilt from whatever has arrived, while section 4 is set directly. A
 * load is scheduled on the UI thread 500 ms later on resume, on IM system messages, on
 * unread-count changes and on many event-bus events. The header shows the unread badge and opens
 * the QR-code, scanner and search pages.
 */
package com.ralmeren.ui.popup.main;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.ClearEditText;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.entity.GroupRoomEnity;
import com.ralmeren.entity.MainListPackEntity;
import com.ralmeren.entity.NoRegisterPhoneFriendEntity;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.entity.PhoneFriendEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.popup.main.holder.BannerHolder;
import com.ralmeren.ui.popup.main.holder.FriendTwoHolder;
import com.ralmeren.ui.popup.main.holder.MyChatSubTypeHolder;
import com.ralmeren.ui.popup.main.holder.TopInvitationHolder;
import com.ralmeren.ui.popup.main.holder.TopPermissionHolder;
import com.ralmeren.ui.popup.myQRCode.MyQRCodePopupPage;
import com.ralmeren.ui.popup.queryMain.QueryMainPopupPage;
import com.ralmeren.ui.scanCode.ScanCodeActivity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.ralmeren.utils.rongIM.RongIMMessageListenerUtils;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 主列表（上滑页）：顶部权限/邀请提示、通讯录推荐卡片、在线房间 + 常聊群/好友/会话（按事件时间倒序）、其他人。
 * 头部：我的二维码、扫一扫、搜索、未读数。
 * 注意：字段不要写初始值，initView/initListener/initData/onCreate 都在父类构造里执行。
 */
@YContentView(R.layout.popup_page_main)
public class MainPopupPage extends BasePopupPage<MainPresenter> implements MainView, View.OnClickListener {

    protected View viewHeadClose;
    protected ImageView ivLeft;
    protected ImageView ivRight;
    protected ImageView ivLogo;
    protected LinearLayout llMsgNum;
    protected TextView tvMsgNum;
    protected ClearEditText editQuery;
    protected YRecyclerView yRecyclerView;

    /**
     * Kept so loadBanner can push the two contact lists into the recommendation section.
     */
    private BannerHolder bannerHolder;
    // 各接口返回的数据，任何一个到了都重新组装列表
    private List<OnlineRoomEnity> onlineRooms;
    private List<FriendEntity> bubJustNow;
    private List<GroupRoomEnity> groups;
    private List<Conversation> conversations;
    /**
     * Stays out of refreshList and feeds section 4 on its own.
     */
    private List<FriendEntity> otherFriends;
    // 除房间外的行，给搜索页用（房间由搜索页自己放到最前面）
    private List<MainListPackEntity> chatList;

    /**
     * Shared by onResume and reload, so every reload trigger schedules the same task, which
     * onDestroy removes.
     */
    private RunnablePack runnablePack_load;
    /**
     * Both listeners are created in onCreate, registered when the popup shows and removed in
     * onDestroy.
     */
    private RongIMMessageListenerUtils.RefreshListener refreshListener;
    private IUnReadMessageObserver unReadMessageObserver;

    public MainPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initView(View rootView) {
        viewHeadClose = rootView.findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);
        this.ivLeft = (ImageView) rootView.findViewById(R.id.iv_left);
        ivLeft.setOnClickListener(this);
        this.ivRight = (ImageView) rootView.findViewById(R.id.iv_right);
        ivRight.setOnClickListener(this);
        this.ivLogo = (ImageView) rootView.findViewById(R.id.iv_logo);
        this.llMsgNum = (LinearLayout) rootView.findViewById(R.id.ll_msgNum);
        this.tvMsgNum = (TextView) rootView.findViewById(R.id.tv_msgNum);
        this.editQuery = (ClearEditText) rootView.findViewById(R.id.edit_query);
        editQuery.setOnClickListener(this);
        this.yRecyclerView = (YRecyclerView) rootView.findViewById(R.id.yRecyclerView);
    }

    @Override
    protected void initListener() {
        // 绑定顺序 = section 下标：0 权限提示，1 邀请提示，2 推荐卡片，3 房间/群/好友/会话，4 其他人
        bannerHolder = new BannerHolder();
        yRecyclerView.getAdapter().bindHolder(new TopPermissionHolder());
        yRecyclerView.getAdapter().bindHolder(new TopInvitationHolder());
        yRecyclerView.getAdapter().bindHolder(bannerHolder);
        yRecyclerView.getAdapter().bindHolder(new MyChatSubTypeHolder());
        yRecyclerView.getAdapter().bindHolder(new FriendTwoHolder());

        // Sections 0 to 2 each get one placeholder row; what they show comes from their holders,
        // such as bannerHolder's lists.
        yRecyclerView.getAdapter().setData(0, new BaseItemData());
        yRecyclerView.getAdapter().setData(1, new BaseItemData());
        yRecyclerView.getAdapter().setData(2, new BaseItemData());
        yRecyclerView.getAdapter().notifyDataSetChanged();

        // Assigned here because a field initializer would run only after the superclass
        // constructor has already called this method.
        runnablePack_load = new RunnablePack() {
            @Override
            public void work() {
                loadData();
            }
        };
    }

    @Override
    protected void initData() {
        // Hides the badge until the first unread count arrives.
        setMsgNum(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_head_close) {
            //关闭
            dismiss();
        } else if (v.getId() == R.id.iv_left) {
            //我的二维码
            new MyQRCodePopupPage(mContext).show();
        } else if (v.getId() == R.id.iv_right) {
            //扫一扫
            ScanCodeActivity.startActivity(mContext);
        } else if (v.getId() == R.id.edit_query) {
            //搜索
            List<MainListPackEntity> ls = chatList != null ? chatList : new ArrayList<MainListPackEntity>();
            // Search gets the non-room rows, or an empty list before the first rebuild, and gets
            // the rooms as a separate argument.
            new QueryMainPopupPage(mContext).setData(ls, onlineRooms).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次回到本页都重新加载（子页关闭后刷新）
        AppThreadUtils.getInstance().runOnUiThread(runnablePack_load, 500);
    }

    /**
     * 加载全部数据
     */
    private void loadData() {
        // Each load redraws the logo from the stored user. It then starts five list requests,
        // whose results arrive in any order through the setters below.
        UserInfoUtils.loadHead(ivLogo);

        mPresenter.getListTempRoom();
        mPresenter.getBubJustNow();
        mPresenter.getListGroup();
        mPresenter.getConversationList();
        mPresenter.getOtherFriendList();

        // 顶部提示
        yRecyclerView.getAdapter().onRefresh();
        // 推荐卡片
        loadBanner();
        // 未读
        ChatUtils.getUnreadCount(new RunnablePack() {
            @Override
            public void work() {
                // A null count is shown as 0.
                Integer num = getData();
                setMsgNum(num == null ? 0 : num);
            }
        });
    }

    /**
     * 通讯录里已注册的（可加好友）和未注册的（可邀请）
     */
    private void loadBanner() {
        // Two independent requests; the lists reach the holder separately.
        BaseApi.request(BaseApi.createApi_1(Api.class).getAddressFriendByAddressBook(UserInfoUtils.getUserInfo().getUid(), "4"),
                new ObserverPack<CommonJEntity<List<PhoneFriendEntity>>>() {
                    @Override
                    public void onNext(CommonJEntity<List<PhoneFriendEntity>> entity) {
                        // isShowing drops results that come back after the popup was dismissed.
                        if (isShowing()) {
                            bannerHolder.setList1(entity.getData());
                        }
                    }
                });
        BaseApi.request(BaseApi.createApi_1(Api.class).getNoRegistryByAddressBook(UserInfoUtils.getUserInfo().getUid(), "4"),
                new ObserverPack<CommonJEntity<List<NoRegisterPhoneFriendEntity>>>() {
                    @Override
                    public void onNext(CommonJEntity<List<NoRegisterPhoneFriendEntity>> entity) {
                        if (isShowing()) {
                            bannerHolder.setList2(entity.getData());
                        }
                    }
                });
    }

    @Override
    public void setListTempRoom(List<OnlineRoomEnity> data) {
        // Each of these setters stores its list and rebuilds section 3, so the section always
        // reflects the latest copy of every source received so far.
        onlineRooms = data;
        refreshList();
    }

    @Override
    public void setBubJustNow(List<FriendEntity> data) {
        bubJustNow = data;
        refreshList();
    }

    @Override
    public void setConversationList(List<Conversation> listData) {
        conversations = listData;
        refreshList();
    }

    @Override
    public void setListGroup(List<GroupRoomEnity> data) {
        groups = data;
        refreshList();
    }

    @Override
    public void setOtherFriendList(List<FriendEntity> data) {
        otherFriends = data;
        // Null becomes an empty list, so the section is cleared rather than left stale.
        yRecyclerView.getAdapter().setData(4, otherFriends != null ? otherFriends : new ArrayList<FriendEntity>());
    }

    /**
     * 组装 section 3：在线房间在最前，其后常聊群、会话、刚冒泡的好友按事件时间倒序。
     * 会话对方在某个房间里或刚冒泡则算在线（baseIndex 1）；已有会话的好友不再单独列出。
     */
    private void refreshList() {
        // The first pass collects every user id that counts as online: the members of any online
        // room.
        Set<String> onlineIds = new HashSet<>();
        if (!EmptyUtils.isEmpty(onlineRooms)) {
            for (OnlineRoomEnity room : onlineRooms) {
                if (!EmptyUtils.isEmpty(room.getRoomUsers())) {
                    for (OnlineRoomEnity.RoomUsers users : room.getRoomUsers()) {
                        onlineIds.add(users.getUserId());
                    }
                }
            }
        }
        // A friend who just appeared also counts as online, even when that friend is in no room.
        if (!EmptyUtils.isEmpty(bubJustNow)) {
            for (FriendEntity friend : bubJustNow) {
                onlineIds.add(friend.getFriendUid());
            }
        }

        List<MainListPackEntity> ls = new ArrayList<>();
        // Groups are added without an online flag.
        if (!EmptyUtils.isEmpty(groups)) {
            for (GroupRoomEnity group : groups) {
                MainListPackEntity entity = new MainListPackEntity();
                entity.setItemData(group);
                ls.add(entity);
            }
        }
        Set<String> conversationIds = new HashSet<>();
        if (!EmptyUtils.isEmpty(conversations)) {
            for (Conversation conversation : conversations) {
                MainListPackEntity entity = new MainListPackEntity();
                entity.setItemData(conversation);
                // For example, if u1 is in an online room, a conversation with u1 gets baseIndex
                // 1, while one with u9, who is nowhere online, gets 0.
                entity.setBaseIndex(onlineIds.contains(conversation.getTargetId()) ? 1 : 0);
                conversationIds.add(conversation.getTargetId());
                ls.add(entity);
            }
        }
        if (!EmptyUtils.isEmpty(bubJustNow)) {
            for (FriendEntity friend : bubJustNow) {
                // A friend who already has a conversation is skipped, so u1 appears only once, as
                // the conversation.
                if (conversationIds.contains(friend.getFriendUid())) {
                    continue;
                }
                // Sets the flag on the FriendEntity itself, so it stays set on the object held in
                // bubJustNow.
                friend.setBaseIndex(1);
                MainListPackEntity entity = new MainListPackEntity();
                entity.setItemData(friend);
                ls.add(entity);
            }
        }
        Collections.sort(ls, new Comparator<MainListPackEntity>() {
            @Override
            public int compare(MainListPackEntity o1, MainListPackEntity o2) {
                // Newest first: event times 300, 100, 200 sort to 300, 200, 100. Collections.sort
                // is stable, so equal times keep the order groups, conversations, friends.
                return Long.compare(o2.getEventTime(), o1.getEventTime());
            }
        });
        // Saved before the rooms are added, so search gets the rooms only through its separate
        // argument.
        chatList = ls;

        List<MainListPackEntity> all = new ArrayList<>();
        // Rooms go first, in server order, outside the time sort.
        if (!EmptyUtils.isEmpty(onlineRooms)) {
            for (OnlineRoomEnity room : onlineRooms) {
                MainListPackEntity entity = new MainListPackEntity();
                entity.setItemData(room);
                all.add(entity);
            }
        }
        all.addAll(ls);
        yRecyclerView.getAdapter().setData(3, all);
    }

    /**
     * 0 及以下隐藏（INVISIBLE 保留位置），超过 99 显示 "99+"
     */
    private void setMsgNum(int num) {
        if (num > 0) {
            llMsgNum.setVisibility(View.VISIBLE);
        } else {
            llMsgNum.setVisibility(View.INVISIBLE);
        }
        // For example, 150 shows "99+" and 7 shows "7"; 0 still sets the text "0" while the badge
        // is hidden.
        if (num > 99) {
            tvMsgNum.setText("99+");
        } else {
            tvMsgNum.setText(String.valueOf(num));
        }
    }

    /**
     * Called by the IM listeners and the event bus; nothing is scheduled while the task does not
     * exist yet.
     */
    private void reload() {
        if (runnablePack_load != null) {
            AppThreadUtils.getInstance().runOnUiThread(runnablePack_load, 500);
        }
    }

    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);
        //服务器系统消息：好友、房间、群变化时刷新
        refreshListener = new RongIMMessageListenerUtils.RefreshListenerPack() {
            @Override
            public void onRefresh(Message message) {
                // Any system message triggers a delayed full reload, not a targeted update.
                reload();
            }
        };
        //未读数变化：更新角标并刷新会话
        unReadMessageObserver = new IUnReadMessageObserver() {
            @Override
            public void onCountChanged(int count) {
                setMsgNum(count);
                // An unread change updates the badge at once and also schedules a full reload of
                // the list.
                reload();
            }
        };
        // Listeners are registered on show only while the popup reports that it is showing.
        addOnShowListener(basePopupWindow -> {
            if (isShowing()) {
                RongIMMessageListenerUtils.getInstance().addListener(refreshListener);
                RongIMMessageListenerUtils.getInstance().addListener(unReadMessageObserver);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both listeners and drops any pending load, so no reload runs against a
        // destroyed popup.
        RongIMMessageListenerUtils.getInstance().removeListener(refreshListener);
        RongIMMessageListenerUtils.getInstance().removeListener(unReadMessageObserver);
        if (runnablePack_load != null) {
            AppThreadUtils.getInstance().removeOnUiThread(runnablePack_load);
        }
    }

    @Override
    protected void onEventBus(MyEventEntity event) {
        // Events fall into three groups: group creation asks the presenter to save the new room as
        // a group, any join closes the popup, and list-changing events schedule a reload.
        if (event.getType() == AppMyEventType.CALL_Refresh_By_Create_Group_Room) {
            //创建小组：data 是房间，msg 是输入的名称
            OnlineRoomEnity room = (OnlineRoomEnity) event.getData();
            // A null room is ignored.
            if (room != null) {
                // MainPresenter.saveIntoGroup 把第2个参数当 id、第1个当 name 发给服务器
                mPresenter.saveIntoGroup(event.getMsg(), room.getId(), yRecyclerView);
            }
        } else if (event.getType() == AppMyEventType.CALL_Finish_By_Join_Now_Room
                || event.getType() == AppMyEventType.CALL_Refresh_By_Join_Room
                || event.getType() == AppMyEventType.CALL_Refresh_By_Jump_Join_Room
                || event.getType() == AppMyEventType.CALL_Refresh_By_Jump_Join_Room_Notice) {
            //进入(或已在)房间
            dismiss();
        } else if (event.getType() == AppMyEventType.CALL_Refresh_By_Create_Group_Room_Success
                || event.getType() == AppMyEventType.CALL_Finish_By_Del_Friend
                || event.getType() == AppMyEventType.CALL_Finish_By_Del_Group
                || event.getType() == AppMyEventType.CALL_Finish_By_FinishChat
                || event.getType() == AppMyEventType.CALL_Refresh_By_FriendMain
                || event.getType() == AppMyEventType.CALL_Refresh_By_ROOM_CHANGE
                || event.getType() == AppMyEventType.CALL_Refresh_By_Video_Join_Room
                || event.getType() == AppMyEventType.CALL_Refresh_By_USER_JOIN
                || event.getType() == AppMyEventType.CALL_Refresh_By_FRIEND_AGREE) {
            //刷新
            reload();
        }
    }
}
