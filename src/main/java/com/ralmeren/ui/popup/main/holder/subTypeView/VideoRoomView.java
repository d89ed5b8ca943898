/*
 * Binds one online room entry to a list row and handles the row's taps. initView looks up the
 * views in the item_online_room layout and wires the name field, join button and dots button, and
 * onBindData then fills them from the inherited itemData on each bind. The bind picks the join
 * label and colour, the lock state, the group-name field, and a column of member name rows with
 * their icons, which also feed the group logo. Taps either open chats and profiles, create a group
 * through an event, join or leave a room, or send batched pokes to the room creator through the
 * API.
 */
package com.ralmeren.ui.popup.main.holder.subTypeView;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.AddFriendEntity;
import com.ralmeren.entity.FriendDetailsEntity;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.ui.main.room.RoomJumpUtils;
import com.ralmeren.ui.popup.main.popup.InputGroupNamePopup;
import com.ralmeren.ui.popup.queryAddFriend.popup.AddFriendPopup;
import com.ralmeren.utils.AnimationUtils;
import com.ralmeren.utils.ClickNumberUtils;
import com.ralmeren.utils.ShapeDrawableUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.ralmeren.widget.GroupLogoView;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.base.view.yRecyclerView.YViewHolderSubTypeView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Click handlers read the inherited itemData field at tap time, so they always act on whichever
 * room the holder shows at that moment.
 */
public class VideoRoomView extends YViewHolderSubTypeView<OnlineRoomEnity> implements View.OnClickListener {
    protected ImageView ivLogo;//头像
    protected GroupLogoView groupLogoView;
    protected TextView tvOnlineState;
    protected TextView editName;//名称
    protected TextView tvJoin;//加入或当前
    protected LinearLayout llJoinTemp;
    protected ImageView ivLock;
    protected LinearLayout llJoin;
    protected View viewPointOnline;//在线

    /**
     * Dots button, shown only for locked rooms the user has not joined; each tap feeds
     * clickNumberUtils.
     */
    protected ImageView tvDian;
    /**
     * Container of the join button, shown when all members are listed.
     */
    protected RelativeLayout rlJoin;
    /**
     * Lock shown beside the title for locked, unjoined rooms; tinted once in initView.
     */
    protected ImageView ivLockTitle;
    /**
     * Holds one inflated item_room_names row per listed member, rebuilt on every bind.
     */
    protected LinearLayout llNames;


    @Override
    public void initView(View view) {
        ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
        groupLogoView = (GroupLogoView) view.findViewById(R.id.groupLogoView);
        tvOnlineState = (TextView) view.findViewById(R.id.tv_online_state);
        editName = (TextView) view.findViewById(R.id.edit_name);
        tvJoin = (TextView) view.findViewById(R.id.tv_join);
        llJoinTemp = (LinearLayout) view.findViewById(R.id.ll_join_temp);
        ivLock = (ImageView) view.findViewById(R.id.iv_lock);
        llJoin = (LinearLayout) view.findViewById(R.id.ll_join);
        llJoin.setOnClickListener(this);
        viewPointOnline = view.findViewById(R.id.view_point_online);

        tvDian = (ImageView) view.findViewById(R.id.tv_dian);
        tvDian.setOnClickListener(this);
        rlJoin = (RelativeLayout) view.findViewById(R.id.rl_join);
        ivLockTitle = (ImageView) view.findViewById(R.id.iv_lock_title);
        llNames = (LinearLayout) view.findViewById(R.id.ll_names);
        editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no group yet, the tap asks for a name and posts
                // CALL_Refresh_By_Create_Group_Room carrying the room as data and the name as
                // message; an empty or null name posts nothing. With a group, it opens that
                // group's chat, passing true as the second argument.
                OnlineRoomEnity.Group group = itemData.getGroup();
                if (group == null) {
                    new InputGroupNamePopup(ActivityUtils.asActivity(mContext), new InputGroupNamePopup.Listener() {
                        @Override
                        public void callBack(String name) {
                            if (!TextUtils.isEmpty(name)) {
                                MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_Create_Group_Room);
                                myEventEntity.setData(itemData);
                                myEventEntity.setMsg(name);
                                EventBus.getDefault().post(myEventEntity);
                            }
                        }
                    }).showSelect(null);
                } else {
                    ChatUtils.start(ActivityUtils.asActivity(mContext), true, group.getId(), group.getName());
                }
            }
        });
        // This lock's tint is a fixed colour and never depends on the room, so it is set once
        // here, while ivLock is re-tinted per room in onBindData.
        Drawable wrap = DrawableCompat.wrap(ContextCompat.getDrawable(mContext, R.mipmap.icon_lock_close2));
        DrawableCompat.setTint(wrap, -6710887);
        ivLockTitle.setImageDrawable(wrap);
    }

    @Override
    public int getLayout() {
        return R.layout.item_online_room;
    }

    @Override
    public void onBindData(OnlineRoomEnity itemData) {

        // A room of the user's own gets the "current" label; otherwise 8 or more users shows
        // "full", the same limit the join click enforces, and fewer shows "join".
        if (itemData.getIsMy() == 1) {
            tvJoin.setText("当前");
        } else {
            if (itemData.getRoomUsers().size() >= 8) {
                tvJoin.setText("满了");
            } else {
                tvJoin.setText("加入");
            }
        }

        // The colour comes from the room id through ShapeDrawableUtils and drives both the join
        // text and its background shape. The user's own room with groupType 1 is forced to the
        // same fixed colour as the title lock.
        int mainOvalPointColor = ShapeDrawableUtils.getMainOvalPointColor(itemData.getId());
        if (itemData.getIsMy() == 1 && itemData.getGroupType() == 1) {
            mainOvalPointColor = -6710887;
        }
        tvJoin.setTextColor(mainOvalPointColor);
        llJoin.setBackground(ShapeDrawableUtils.getJoinShapeDrawable(mContext, mainOvalPointColor));


        // 锁定
        boolean lock = itemData.isLock();
        // A locked room shows ivLock in the room's colour and the private-room status text, and an
        // open room hides the lock and shows the online text.
        if (lock) {
            ivLock.setVisibility(View.VISIBLE);
            // 变色
            Drawable wrap = DrawableCompat.wrap(ContextCompat.getDrawable(mContext, R.mipmap.icon_lock_close2));
            DrawableCompat.setTint(wrap, mainOvalPointColor);
            ivLock.setImageDrawable(wrap);
            tvOnlineState.setText("在私密房间中");
        } else {
            ivLock.setVisibility(View.GONE);
            tvOnlineState.setText("在线");
        }

        // 房间名
        if (!EmptyUtils.isEmpty(itemData.getRoomUsers()) && itemData.getRoomUsers().size() > 1) {
            editName.setVisibility(View.VISIBLE);
            OnlineRoomEnity.Group group = itemData.getGroup();
            if (group != null) {
                if (itemData.isMyJoin()) {
                    editName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.team, 0, 0, 0);
                    editName.setHint(null);
                    editName.setText(group.getName());
                    editName.setEnabled(true);
                } else {
                    editName.setVisibility(View.GONE);
                }

            } else {
                if (itemData.isMyJoin()) {
                    editName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.modify, 0);
                    editName.setHint("输入名称 创建小组");
                    editName.setText(null);
                    editName.setEnabled(true);
                } else {
                    editName.setVisibility(View.GONE);
                }
            }

        } else {
            editName.setVisibility(View.GONE);
        }
        // Reset to hidden before the member branches decide, so a reused holder keeps no state
        // from the previous room.
        rlJoin.setVisibility(View.GONE);

        tvDian.setVisibility(View.GONE);
        ivLockTitle.setVisibility(View.GONE);


        // Clears the previous bind's name rows; without this, rebinding would append rows onto the
        // old ones.
        llNames.removeAllViews();

        List<String> urls = new ArrayList<String>();

        List<OnlineRoomEnity.RoomUsers> roomUsers = itemData.getRoomUsers();

        // Sorts the list returned by getRoomUsers in place, moving the room creator toward the
        // front so its name and icon come first.
        if (!EmptyUtils.isEmpty(roomUsers)) {
            // 排序，房主在最上方
            Collections.sort(roomUsers, new Comparator<OnlineRoomEnity.RoomUsers>() {
                @Override
                public int compare(OnlineRoomEnity.RoomUsers ru1, OnlineRoomEnity.RoomUsers ru2) {
                    if (TextUtils.equals(ru1.getUserId(), itemData.getCreateUserId())) {
                        return -1;
                    }
                    return 0;
                }
            });
            StringBuilder sb = new StringBuilder();
            // Both maps are keyed by the offset in sb at which each member's name starts. Each
            // append adds at least a newline, so keys stay distinct, and LinkedHashMap keeps the
            // sorted order. Example: names "Ann" then "Bo" get keys 0 and 4.
            Map<Integer, OnlineRoomEnity.RoomUsers> myFriends = new LinkedHashMap<>();
            Map<Integer, OnlineRoomEnity.RoomUsers> others = new LinkedHashMap<>();
            // A locked room the user has not joined lists only the creator, shows the dots and
            // title lock, and leaves the join button hidden. If the creator is not among the
            // users, no names and no icons are added.
            if (itemData.isLock() && !itemData.isMyJoin()) {
                // 锁定且未加入时只显示房主
                for (OnlineRoomEnity.RoomUsers users : roomUsers) {
                    if (TextUtils.equals(users.getUserId(), itemData.getCreateUserId())) {
                        myFriends.put(sb.length(), users);
                        sb.append(users.getUserRemark() + "\n");
                        urls.add(users.getUserIcon());
                        break;
                    }
                }
                // 显示小点点点
                tvDian.setVisibility(View.VISIBLE);
                // 显示锁定图片
                ivLockTitle.setVisibility(View.VISIBLE);
            } else {
                // Friends and the current user go to myFriends and keep the row's normal colour;
                // everyone else goes to others and is drawn grey. Every member's icon is collected
                // for the logo.
                for (OnlineRoomEnity.RoomUsers users : roomUsers) {
                    if (users.isFriend() || UserInfoUtils.isMy(users.getUserId())) {
                        myFriends.put(sb.length(), users);
                    } else {
                        others.put(sb.length(), users);
                    }
                    sb.append(users.getUserRemark() + "\n");
                    urls.add(users.getUserIcon());
                }
                // 显示加入按钮
                rlJoin.setVisibility(View.VISIBLE);
            }
            // 删除 最后一个 换行符
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            String s = sb.toString();
            // 设置名称 和 点击事件
            for (Map.Entry<Integer, OnlineRoomEnity.RoomUsers> integerUserEntry : myFriends.entrySet()) {
                OnlineRoomEnity.RoomUsers roomUser = integerUserEntry.getValue();
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_room_names, llNames, false);
                initName(view, roomUser.getUserId(), roomUser.getUserRemark(), true);
                llNames.addView(view);
            }
            // 普通灰色的名字
            for (Map.Entry<Integer, OnlineRoomEnity.RoomUsers> integerUserEntry : others.entrySet()) {
                OnlineRoomEnity.RoomUsers roomUser = integerUserEntry.getValue();
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_room_names, llNames, false);
                initName(view, roomUser.getUserId(), roomUser.getUserRemark(), false);
                llNames.addView(view);
            }


        } else {
            // With no users, the row shows the current user alone, using their own head icon and
            // name, together with the join button.
            urls.add(UserInfoUtils.getUserInfo().getUserHead());
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_room_names, llNames, false);
            initName(view, UserInfoUtils.getUserInfo().getUid(), UserInfoUtils.getUserInfo().getUserName(), true);
            llNames.addView(view);
            rlJoin.setVisibility(View.VISIBLE);
        }

        // The online dot shows for a room with at most one user and is hidden, but keeps its
        // space, once the room holds two or more.
        if (!EmptyUtils.isEmpty(roomUsers) && roomUsers.size() > 1) {
            viewPointOnline.setVisibility(View.INVISIBLE);
        } else {
            viewPointOnline.setVisibility(View.VISIBLE);
        }

        // The logo gets icons in the same order the names were listed.
        groupLogoView.setList(urls);
    }

    /**
     * 初始化名称
     *
     * @param view
     * @param name
     */
    private void initName(View view, String uid, String name, boolean my) {
        // Fills one freshly inflated name row. my selects normal or grey text, and for anyone but
        // the current user it also loads an unread badge and adds a profile tap.
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_msgNum = view.findViewById(R.id.tv_msgNum);
        // Caps each name at a third of the screen width so several names fit in the column.
        tvName.setMaxWidth(YScreenUtils.getScreenWidth(mContext) / 3);
        tvName.setText(name);


        // The badge starts hidden and is shown only after the conversation lookup finds unread
        // messages.
        tv_msgNum.setVisibility(View.GONE);

        if (!my) {
            tvName.setTextColor(-6710887);
        }
        // The current user's own row gets no unread lookup and no tap handler.
        if (!UserInfoUtils.isMy(uid)) {
            // The pack is built with the bound item, and checkTaskSignOb compares an object
            // against the holder's current itemData. This lets the pack tell whether the row still
            // shows the same room when the lookup returns.
            ChatUtils.getFriendConversation(uid, new RunnablePack(itemData) {
                @Override
                public void work() {
                    Conversation friendConversation = (Conversation) getData();
                    if (friendConversation != null) {
                        // The badge shows only a positive count. Example: 3 unread shows "3", and
                        // 0 leaves it hidden.
                        if (friendConversation.getUnreadMessageCount() > 0) {
                            tv_msgNum.setText(friendConversation.getUnreadMessageCount() + "");
                            tv_msgNum.setVisibility(View.VISIBLE);
                        }
                    }

                }

                @Override
                protected boolean checkTaskSignOb(Object ob) {
                    return ob == itemData;
                }
            });
            // 陌生人点击打开个人资料
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserInfoUtils.isMy(uid))
                        return;
                    // Loads the user's details behind a loading dialog. If the user has joined
                    // this room or is a friend, a private chat opens, titled with the friend
                    // remark passed through getReplaceNullStr with the nickname. Otherwise the
                    // add-friend popup opens. A null result does nothing.
                    ChatUtils.getFriendUserDetails(uid, new RunnablePack() {
                        @Override
                        public void work() {
                            FriendDetailsEntity detailsEntity = (FriendDetailsEntity) getData();
                            if (detailsEntity != null) {
                                if (itemData.isMyJoin() || detailsEntity.isFriend()) {
                                    ChatUtils.start(ActivityUtils.asActivity(mContext),
                                            false, uid, YStringUtils.getReplaceNullStr(detailsEntity.getFriendRemark(), detailsEntity.getNickname()));
                                } else {
                                    try {
                                        // The JSON round trip copies matching properties from the
                                        // details into an AddFriendEntity, whose id is then set to
                                        // the clicked uid. Any mapping exception is logged and no
                                        // popup appears.
                                        String s = XJsonUtils.getObjectMapper().writeValueAsString(detailsEntity);
                                        AddFriendEntity addFriendEntity = XJsonUtils.getObjectMapper().readValue(s, AddFriendEntity.class);
                                        addFriendEntity.setId(uid);
                                        new AddFriendPopup(ActivityUtils.asActivity(mContext),
                                                null).setData(addFriendEntity).showSelect(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        YLog.e(e);
                                    }
                                }
                            }

                        }
                    }, DialogUtils.getLoad(mContext));

                }
            });
        }
    }

    /**
     * 获取监听
     *
     * @param roomUser
     * @return
     */
    private View.OnClickListener getOnClickListener(OnlineRoomEnity.RoomUsers roomUser) {
        // Builds the same profile-tap behaviour as initName for a RoomUsers entry, turning its
        // user id into a string with String.valueOf first.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = String.valueOf(roomUser.getUserId());
                if (UserInfoUtils.isMy(uid))
                    return;
                ChatUtils.getFriendUserDetails(uid, new RunnablePack() {
                    @Override
                    public void work() {
                        FriendDetailsEntity detailsEntity = (FriendDetailsEntity) getData();
                        if (detailsEntity != null) {
                            if (itemData.isMyJoin() || detailsEntity.isFriend()) {
                                ChatUtils.start(ActivityUtils.asActivity(mContext),
                                        false, uid, YStringUtils.getReplaceNullStr(detailsEntity.getFriendRemark(), detailsEntity.getNickname()));
                            } else {
                                try {
                                    String s = XJsonUtils.getObjectMapper().writeValueAsString(detailsEntity);
                                    AddFriendEntity addFriendEntity = XJsonUtils.getObjectMapper().readValue(s, AddFriendEntity.class);
                                    addFriendEntity.setId(uid);
                                    new AddFriendPopup(ActivityUtils.asActivity(mContext),
                                            null).setData(addFriendEntity).showSelect(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    YLog.e(e);
                                }
                            }
                        }

                    }
                }, DialogUtils.getLoad(mContext));
            }
        };
        return onClickListener;

    }

    /**
     * Created with the holder, but work reads itemData only when it runs, so the poke goes to the
     * creator of the room shown at that time. work receives the tap count that ClickNumberUtils
     * passes as its data.
     */
    private ClickNumberUtils clickNumberUtils = new ClickNumberUtils(new RunnablePack() {
        @Override
        public void work() {
            int num = (Integer) getData();// 戳一下的次数
            // 请求接口
            BaseApi.request(BaseApi.createApi_1(Api.class).sendTouch(UserInfoUtils.getUserInfo().getUid(), itemData.getCreateUserId(), num + ""), new ObserverPack<CommonJEntity>() {
                @Override
                public void onNext(CommonJEntity value) {
                    super.onNext(value);

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    YToastUtils.showError(e);
                }
            });
        }
    });

    @Override
    public void onClick(View view) {
        // Join button: for a room other than the one MainVideoUtils holds as current, the user
        // count is checked before jumping. Tapping the room the user is already in instead posts
        // CALL_Finish_By_Join_Now_Room.
        if (view.getId() == R.id.ll_join) {
            if (!itemData.isNow(MainVideoUtils.getInstance().roomId)) {
                // 判断人数
                int size = itemData.getRoomUsers().size();
                // Example: 8 users shows the room-full error, and 7 users calls jumpRoom with the
                // target id, the current room id and a wait dialog.
                if (size >= 8) {
                    YToastUtils.showError("房间已满");
                } else {
                    RoomJumpUtils.jumpRoom(mContext, itemData.getId(), MainVideoUtils.getInstance().roomId, DialogUtils.getWait(mContext));
                }

            } else {
                MyEventEntity myEventEntity2 = new MyEventEntity(AppMyEventType.CALL_Finish_By_Join_Now_Room);
                EventBus.getDefault().post(myEventEntity2);
            }
        } else if (view.getId() == R.id.tv_dian) {
            // Each dots tap is counted by clickNumberUtils and plays the click animation on the
            // button.
            clickNumberUtils.click();
            tvDian.startAnimation(AnimationUtils.getClickAnimation());
        }
    }
}
