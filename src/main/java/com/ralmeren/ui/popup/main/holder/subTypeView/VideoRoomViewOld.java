/*
 * Binds one OnlineRoomEnity into a list row: the join button label and color, the lock state, an
 * optional group-name field, a member list that can be tapped, and member icons in a
 * GroupLogoView. initView looks up the views and attaches listeners, and onBindData then rebuilds
 * the row from its data argument each time it runs. Click handlers read itemData from the base
 * holder. A tap on a member name fetches that user's details and then opens either a private chat
 * or an add-friend popup. The join area switches rooms or posts an event, and taps on the dot are
 * counted and sent to the server.
 */
package com.ralmeren.ui.popup.main.holder.subTypeView;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.renvaren.base.utils.TextViewUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.base.view.yRecyclerView.YViewHolderSubTypeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 房间信息
 */
public class VideoRoomViewOld extends YViewHolderSubTypeView<OnlineRoomEnity> implements View.OnClickListener {
    protected ImageView ivLogo;
    protected GroupLogoView groupLogoView;
    protected TextView tvOnlineState;
    protected TextView tvName;
    /**
     * Shows an existing group's name, or a create-group hint when the user has joined the room;
     * hidden when the room has fewer than two users.
     */
    protected TextView editName;
    protected TextView tvJoin;
    protected LinearLayout llJoin;
    protected LinearLayout llJoinTemp;
    protected ImageView ivLock;
    protected View viewPointOnline;
    /**
     * Visible only for a locked room the user has not joined; each tap goes through
     * clickNumberUtils.
     */
    protected ImageView tvDian;
    /**
     * Hidden for a locked room the user is outside of; shown otherwise, including when the room
     * has no users.
     */
    protected RelativeLayout rlJoin;
    protected ImageView ivLockTitle;

    @Override
    public int getLayout() {
        return R.layout.item_online_room;
    }

    /**
     * Driven by clickNumberUtils.click() in onClick; in work, getData() is cast to an int count,
     * and that count is sent to sendTouch along with the current user's uid and the room creator's
     * id. A failed request is shown as an error toast.
     */
    private ClickNumberUtils clickNumberUtils = new ClickNumberUtils(new RunnablePack() {
        @Override
        public void work() {
            int number = (int) getData();
            BaseApi.request(BaseApi.createApi_1(Api.class).sendTouch(UserInfoUtils.getUserInfo().getUid(), itemData.getCreateUserId(), number + ""), new ObserverPack<CommonJEntity>() {
                @Override
                public void onNext(CommonJEntity commonJEntity) {
                    super.onNext(commonJEntity);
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
    public void initView(View view) {
        ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
        groupLogoView = (GroupLogoView) view.findViewById(R.id.groupLogoView);
        tvOnlineState = (TextView) view.findViewById(R.id.tv_online_state);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        editName = view.findViewById(R.id.edit_name);
        tvJoin = (TextView) view.findViewById(R.id.tv_join);
        llJoinTemp = (LinearLayout) view.findViewById(R.id.ll_join_temp);
        ivLock = (ImageView) view.findViewById(R.id.iv_lock);
        llJoin = (LinearLayout) view.findViewById(R.id.ll_join);
        llJoin.setOnClickListener(this);
        viewPointOnline = view.findViewById(R.id.view_point_online);
        tvDian = (ImageView) view.findViewById(R.id.tv_dian);
        tvDian.setOnClickListener(this);

        rlJoin = view.findViewById(R.id.rl_join);
        ivLockTitle = view.findViewById(R.id.iv_lock_title);

        // Without a group, asks for a name; with a group, opens that group's chat using its id and
        // name.
        editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnlineRoomEnity.Group group = itemData.getGroup();
                if (group == null) {
                    new InputGroupNamePopup(ActivityUtils.asActivity(mContext), new InputGroupNamePopup.Listener() {
                        @Override
                        public void callBack(String value) {
                            // An empty name posts nothing; otherwise the event carries the room as
                            // data and the name as msg, so a listener can create the group room.
                            if (!TextUtils.isEmpty(value)) {
                                MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_Create_Group_Room);
                                myEventEntity.setData(itemData);
                                myEventEntity.setMsg(value);
                                EventBus.getDefault().post(myEventEntity);
                            }
                        }
                    }).showSelect(null);
                } else {
                    ChatUtils.start(ActivityUtils.asActivity(mContext), true, group.getId(), group.getName());
                }
            }
        });

        // LinkMovementMethod lets the clickable spans built in onBindData receive taps, and the
        // gray color is the default for text outside those spans.
        tvName.setTextColor(0xff999999);
        tvName.setMovementMethod(LinkMovementMethod.getInstance());
        // The title lock is always tinted gray, so it is set once here; the per-room lock in
        // onBindData is tinted with the room color instead.
        Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(mContext, R.mipmap.icon_lock_close2));
        DrawableCompat.setTint(wrappedDrawable, 0xff999999);
        ivLockTitle.setImageDrawable(wrappedDrawable);
    }

    @Override
    public void onBindData(OnlineRoomEnity data) {
        // Labels the row "当前" when the item is the room the user is in now, and "加入" otherwise.
        if (data.isNow(MainVideoUtils.getInstance().roomId)) {
            tvJoin.setText("当前");
        } else {
            tvJoin.setText("加入");
        }
        // Overwrites the item's solid color for the room the user created, so that room's button
        // and lock are always drawn gray.
        if (TextUtils.equals(data.getId(), MainVideoUtils.getInstance().myCreateRoomId)) {
            data.setSolidColor(0xff999999);
        }
        tvJoin.setTextColor(data.getSolidColor());
        // The button text, its background shape and the lock tint all use the same solid color.
        llJoin.setBackground(ShapeDrawableUtils.getJoinShapeDrawable(mContext, data.getSolidColor()));
        if (data.isLock()) {
            ivLock.setVisibility(View.VISIBLE);
            Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(mContext, R.mipmap.icon_lock_close2));
            DrawableCompat.setTint(wrappedDrawable, data.getSolidColor());
            ivLock.setImageDrawable(wrappedDrawable);
            tvOnlineState.setText("在私密房间中");
        } else {
            ivLock.setVisibility(View.GONE);
            tvOnlineState.setText("在线");
        }
        // A null, empty or single-user list hides the field; the hidden case inside else covers a
        // room with no group that the user has not joined.
        if (EmptyUtils.isEmpty(data.getRoomUsers()) || data.getRoomUsers().size() <= 1) {
            editName.setVisibility(View.GONE);
        } else {
            editName.setVisibility(View.VISIBLE);
            OnlineRoomEnity.Group group = data.getGroup();
            if (group != null) {
                editName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.team, 0, 0, 0);
                editName.setHint(null);
                editName.setText(group.getName());
                editName.setEnabled(true);
            } else if (data.isMyJoin()) {
                editName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.modify, 0);
                editName.setHint("输入名称 创建小组");
                editName.setText(null);
                editName.setEnabled(true);
            } else {
                editName.setVisibility(View.GONE);
            }
        }

        // All three start hidden, and only the branches below turn them on, so nothing from an
        // earlier bind stays visible.
        rlJoin.setVisibility(View.GONE);
        tvDian.setVisibility(View.GONE);
        ivLockTitle.setVisibility(View.GONE);

        SpannableStringBuilder spannableString = null;
        List<String> list = new ArrayList<>();
        List<OnlineRoomEnity.RoomUsers> roomUsers = data.getRoomUsers();
        if (!EmptyUtils.isEmpty(roomUsers)) {
            // 房主排在最前
            Collections.sort(roomUsers, new Comparator<OnlineRoomEnity.RoomUsers>() {
                @Override
                public int compare(OnlineRoomEnity.RoomUsers o1, OnlineRoomEnity.RoomUsers o2) {
                    if (TextUtils.equals(o1.getUserId(), data.getCreateUserId())) {
                        return -1;
                    }
                    return 0;
                }
            });
            StringBuilder stringBuilder = new StringBuilder();
            // Keys are the character offsets where each user's remark starts in the joined text.
            // For example, remarks "A" and "Bob" give "A\nBob\n" with offsets 0 and 2. linkHashMap
            // holds friends and the user, drawn dark; hashMapOff holds everyone else, drawn gray.
            Map<Integer, OnlineRoomEnity.RoomUsers> linkHashMap = new HashMap<>();
            Map<Integer, OnlineRoomEnity.RoomUsers> hashMapOff = new HashMap<>();

            // For a locked room the user is outside of, only the creator's name and icon are
            // listed, and the dot and title lock replace the join area. If no creator is found,
            // the text stays empty.
            if (data.isLock() && !data.isMyJoin()) {
                for (OnlineRoomEnity.RoomUsers roomUser : roomUsers) {
                    if (TextUtils.equals(roomUser.getUserId(), data.getCreateUserId())) {
                        linkHashMap.put(stringBuilder.length(), roomUser);
                        stringBuilder.append(roomUser.getUserRemark() + "\n");
                        list.add(roomUser.getUserIcon());
                        break;
                    }
                }
                tvDian.setVisibility(View.VISIBLE);
                ivLockTitle.setVisibility(View.VISIBLE);
            } else {
                for (OnlineRoomEnity.RoomUsers roomUser : roomUsers) {
                    // Both branches record the offset before appending, so each key points at the
                    // first character of that user's remark.
                    if (roomUser.isFriend() || UserInfoUtils.isMy(roomUser.getUserId())) {
                        linkHashMap.put(stringBuilder.length(), roomUser);
                    } else {
                        hashMapOff.put(stringBuilder.length(), roomUser);
                    }
                    stringBuilder.append(roomUser.getUserRemark() + "\n");
                    list.add(roomUser.getUserIcon());
                }
                rlJoin.setVisibility(View.VISIBLE);
            }
            // Drops the trailing newline: "A\nBob\n" becomes "A\nBob". The offsets recorded
            // earlier stay valid.
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            String userName = stringBuilder.toString();
            // Each call colors one remark at its recorded offset and adds a click listener,
            // building on the previous result (null at first). Because offsets are explicit,
            // HashMap iteration order does not matter.
            for (Map.Entry<Integer, OnlineRoomEnity.RoomUsers> entry : linkHashMap.entrySet()) {
                spannableString = TextViewUtils.addColor(spannableString, 0xff333333, userName, entry.getValue().getUserRemark(), TextViewUtils.Range.START, entry.getKey(), getOnClickListener(entry.getValue()));
            }
            for (Map.Entry<Integer, OnlineRoomEnity.RoomUsers> entry : hashMapOff.entrySet()) {
                spannableString = TextViewUtils.addColor(spannableString, 0xff999999, userName, entry.getValue().getUserRemark(), TextViewUtils.Range.START, entry.getKey(), getOnClickListener(entry.getValue()));
            }
        } else {
            // With no users, the row shows the current user's own head icon and name in dark text.
            list.add(UserInfoUtils.getUserInfo().getUserHead());
            spannableString = TextViewUtils.setColorStart(0xff333333, UserInfoUtils.getUserInfo().getUserName(), UserInfoUtils.getUserInfo().getUserName());
            rlJoin.setVisibility(View.VISIBLE);
        }
        // The online dot is shown only when there are zero or one users; two or more hide it but
        // keep its space.
        if (!EmptyUtils.isEmpty(roomUsers) && roomUsers.size() > 1) {
            viewPointOnline.setVisibility(View.INVISIBLE);
        } else {
            viewPointOnline.setVisibility(View.VISIBLE);
        }

        tvName.setText(spannableString);
        // Icons are in the same order as the names, with the creator first.
        groupLogoView.setList(list);
    }

    /**
     * Builds the tap handler for one member's name span. Taps on the user's own name do nothing.
     * For anyone else, it fetches their details with a loading dialog, then branches on friendship
     * and room membership.
     */
    private View.OnClickListener getOnClickListener(OnlineRoomEnity.RoomUsers roomUser) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String friendId = String.valueOf(roomUser.getUserId());
                if (UserInfoUtils.isMy(friendId)) {
                    return;
                }
                ChatUtils.getFriendUserDetails(friendId, new RunnablePack() {
                    @Override
                    public void work() {
                        FriendDetailsEntity friendDetailsEntity = (FriendDetailsEntity) getData();
                        // Null details end the tap with no action.
                        if (friendDetailsEntity != null) {
                            // Members of the room the user joined, and friends, open a private
                            // chat titled with the friend remark, with the nickname passed as the
                            // replacement value.
                            if (itemData.isMyJoin() || friendDetailsEntity.isFriend()) {
                                ChatUtils.start(ActivityUtils.asActivity(mContext), false, friendId, YStringUtils.getReplaceNullStr(friendDetailsEntity.getFriendRemark(), friendDetailsEntity.getNickname()));
                            } else {
                                try {
                                    // Copies matching fields by writing the details as JSON and
                                    // reading them back as an AddFriendEntity; the id is then set
                                    // from the tapped user. On any exception it prints and logs
                                    // the error, and no popup appears.
                                    String value = XJsonUtils.getObjectMapper().writeValueAsString(friendDetailsEntity);
                                    AddFriendEntity addFriendEntity = XJsonUtils.getObjectMapper().readValue(value, AddFriendEntity.class);
                                    addFriendEntity.setId(friendId);
                                    new AddFriendPopup(ActivityUtils.asActivity(mContext), null).setData(addFriendEntity).showSelect(null);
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
    }

    @Override
    public void onClick(View v) {
        // For another room, jumps there from the current roomId while a wait dialog is shown; for
        // the current room, posts CALL_Finish_By_Join_Now_Room.
        if (v.getId() == R.id.ll_join) {
            if (!itemData.isNow(MainVideoUtils.getInstance().roomId)) {
                RoomJumpUtils.jumpRoom(mContext, itemData.getId(), MainVideoUtils.getInstance().roomId, DialogUtils.getWait(mContext));
            } else {
                MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Finish_By_Join_Now_Room);
                EventBus.getDefault().post(myEventEntity);
            }
        } else if (v.getId() == R.id.tv_dian) {
            // Each tap is passed to clickNumberUtils, which runs the sendTouch request, and the
            // dot plays the click animation.
            clickNumberUtils.click();
            tvDian.startAnimation(AnimationUtils.getClickAnimation());
        }
    }
}
