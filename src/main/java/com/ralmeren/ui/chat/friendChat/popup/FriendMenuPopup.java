/*
 * A popup menu for one chat contact that fetches the contact's blacklist status and friend details
 * in the background and offers five actions: edit the remark, delete the friend, toggle the
 * blacklist, toggle hiding, and toggle notifications. setData must run first, because it stores
 * the uid that every action uses and starts both lookups. Each lookup stores its result and calls
 * initShow, which refreshes only the parts whose data has arrived, so the two replies may come
 * back in either order. onClick routes every tap. After a successful action it updates the cached
 * state and the display locally rather than reloading it.
 */
package com.ralmeren.ui.chat.friendChat.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.FriendDetailsEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.renvaren.base.dialog.BaseUiDialog;
import com.renvaren.base.popup.base.BasePopupWindow;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.TextViewUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;

import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;

public class FriendMenuPopup extends BasePopupWindow implements View.OnClickListener {
    private Activity activity;
    protected ImageView iv1;
    protected TextView tv1;
    protected LinearLayout ll1;
    protected ImageView iv2;
    protected ImageView ivState1;
    protected ImageView ivState2;
    protected TextView tv2;
    protected LinearLayout ll2;
    protected ImageView iv3;
    protected TextView tvBlack;
    protected LinearLayout ll3;
    protected LinearLayout LinearLayoutParent;

    private View rootView;
    private Listener listener;
    private String uid;
    /**
     * Null until the blacklist lookup in setData returns, and also null after a failed lookup;
     * initShow skips the blacklist label while it is null.
     */
    private RongIMClient.BlacklistStatus blacklistStatus;
    /**
     * Null until the details lookup returns; most actions in onClick ignore taps while it is null.
     */
    private FriendDetailsEntity friendDetailsEntity;

    public FriendMenuPopup(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;

        // Inflated with no parent, so the size comes from the setWidth and setHeight calls below
        // rather than from the layout root.
        rootView = LayoutInflater.from(activity).inflate(R.layout.popup_friend_menu, null);
        initView(rootView);

        setContentView(rootView);
        // The fixed 260 by 240 dp size is converted to pixels; showSelect uses getHeight to keep
        // the menu on screen.
        setWidth((int) YScreenUtils.dip2px(activity, 260));
        setHeight((int) YScreenUtils.dip2px(activity, 240));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置弹窗的背景为透明
        setAnimationStyle(R.style.MSDY_Anim_Fade);// 设置弹窗的动画效果

        setTouchable(true);// 设置弹窗可点击
        // Touches outside the menu do not close it, so it closes only through dismiss calls or the
        // framework's own handling.
        setOutsideTouchable(false);// 设置点击弹窗外部是否让弹窗dismiss
        setFocusable(true);// 设置弹窗可获取焦点
    }

    private void initView(View rootView) {
        // Taps on the root view match no branch in onClick and do nothing.
        rootView.setOnClickListener(this);
        ivState1 = rootView.findViewById(R.id.iv_state1);
        ivState1.setOnClickListener(this);
        ivState2 = rootView.findViewById(R.id.iv_state2);
        ivState2.setOnClickListener(this);
        iv1 = rootView.findViewById(R.id.iv_1);
        tv1 = rootView.findViewById(R.id.tv_1);
        ll1 = rootView.findViewById(R.id.ll_1);
        ll1.setOnClickListener(this);
        iv2 = rootView.findViewById(R.id.iv_2);
        tv2 = rootView.findViewById(R.id.tv_2);
        ll2 = rootView.findViewById(R.id.ll_2);
        ll2.setOnClickListener(this);
        iv3 = rootView.findViewById(R.id.iv_3);
        ll3 = rootView.findViewById(R.id.ll_3);
        ll3.setOnClickListener(this);
        LinearLayoutParent = rootView.findViewById(R.id.LinearLayout_parent);
        LinearLayoutParent.setOnClickListener(this);
        tvBlack = rootView.findViewById(R.id.tv_black);
        // Every dismissal, whether from an action, a failed lookup or the framework, calls the
        // listener's callBack when a listener was given.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.callBack();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The empty branch takes taps on the panel background so that they trigger no action.
        if (v.getId() == R.id.LinearLayout_parent) {

        } else if (v.getId() == R.id.ll_1) {
            // Taps made before the details lookup returns are dropped silently.
            if (friendDetailsEntity == null) {
                return;
            }

            if (!friendDetailsEntity.isFriend()) {
                YToastUtils.showNext("不是好友");
                return;
            }

            // The remark editor is prefilled from the current remark, with the nickname passed as
            // the alternative. Its callback updates only the cached entity, which later dialogs
            // and toasts read for the contact's name.
            new InputFriendRemarkPopup(activity, new InputFriendRemarkPopup.Listener() {
                @Override
                public void callBack(String name) {
                    friendDetailsEntity.setFriendRemark(name);
                }
            }).setData(uid, YStringUtils.getReplaceNullStr(friendDetailsEntity.getFriendRemark(), friendDetailsEntity.getNickname())).showSelect(v);
        } else if (v.getId() == R.id.ll_2) {
            if (friendDetailsEntity == null) {
                return;
            }

            if (!friendDetailsEntity.isFriend()) {
                YToastUtils.showNext("不是好友");
                return;
            }

            // Deletion runs only from the confirm button's callback; cancelling leaves everything
            // unchanged.
            BaseUiDialog.createBaseChoiceDialog(activity, true, true, true, true, false,
                    TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD), "提示", "提示"),
                    "是否删除好友?\n", R.color.color_33, R.color.color_33,
                    TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD), "取消", "取消"),
                    TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD), "删除", "删除"), R.color.color_0076FF, R.color.color_F54671, null,
                    new BaseUiDialog.OnActionListener() {
                        @Override
                        public void OnClickCallBack() {
                            del();
                        }
                    }).show();
        } else if (v.getId() == R.id.ll_3) {
            // The blacklist status is fetched again on each tap instead of reusing the cached
            // field, so the dialog offers the opposite of the current server state.
            ChatUtils.getBlackState(uid, new RunnablePack(activity) {
                @Override
                public void work() {
                    // The result is cached before the showing check, so a reply that arrives after
                    // the menu closes still updates the field.
                    blacklistStatus = (RongIMClient.BlacklistStatus) getData();

                    // The reply may arrive after the menu has closed; in that case no dialog is
                    // opened.
                    if (!isShowing()) {
                        return;
                    }

                    if (blacklistStatus == null) {
                        YToastUtils.showNetErr();
                        return;
                    }

                    boolean isBlack = blacklistStatus == RongIMClient.BlacklistStatus.IN_BLACK_LIST;
                    // This action does not require details or friendship, so a fixed placeholder
                    // name is used while details are missing.
                    String userName = friendDetailsEntity != null ? YStringUtils.getReplaceNullStr(friendDetailsEntity.getFriendRemark(), friendDetailsEntity.getNickname()) : "对方";

                    // The same text is used for the dialog title and inside the question, so both
                    // always describe the same direction of change.
                    final String msg = isBlack ? "取消黑名单" : "加入黑名单";

                    BaseUiDialog.createBaseChoiceDialog(activity, true, true, true, true, false,
                            TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD), msg, msg),
                            "确定将\"" + userName + "\"" + msg + "?\n", R.color.color_33, R.color.color_33,
                            TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD), "取消", "取消"),
                            TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD), "确定", "确定"), R.color.color_0076FF, R.color.color_F54671, null,
                            new BaseUiDialog.OnActionListener() {
                                @Override
                                public void OnClickCallBack() {
                                    ChatUtils.changeBlackState(uid, new RunnablePack() {
                                        @Override
                                        public void work() {
                                            // A null result means the change failed; otherwise it
                                            // is the status after the change.
                                            RongIMClient.BlacklistStatus blacklistStatus_temp = (RongIMClient.BlacklistStatus) getData();

                                            if (!isShowing()) {
                                                return;
                                            }

                                            if (blacklistStatus_temp == null) {
                                                YToastUtils.showNetErr();
                                                // After a failed change the menu closes instead of
                                                // keeping a label whose state is unknown.
                                                dismiss();
                                                return;
                                            }

                                            // The cache is updated before initShow, so the label
                                            // switches between its two texts to match the new
                                            // state.
                                            blacklistStatus = blacklistStatus_temp;
                                            initShow();

                                            YToastUtils.showBlack(friendDetailsEntity != null ? YStringUtils.getReplaceNullStrs(friendDetailsEntity.getFriendRemark(), friendDetailsEntity.getNickname(), "对方") : "对方"
                                                    , blacklistStatus == RongIMClient.BlacklistStatus.IN_BLACK_LIST);
                                        }
                                    });
                                }
                            }
                    ).show();
                }
            });
        } else if (v.getId() == R.id.iv_state1) {
            if (friendDetailsEntity == null) {
                return;
            }

            if (!friendDetailsEntity.isFriend()) {
                YToastUtils.showNext("不是好友");
                return;
            }

            // The current hide flag is passed along; getData returns a Boolean that reports
            // success.
            ChatUtils.changeFriendHide(activity, uid, friendDetailsEntity.isSetHide(), new RunnablePack() {
                @Override
                public void work() {
                    if (!isShowing()) {
                        return;
                    }

                    if ((Boolean) getData()) {
                        // On success the local flag is flipped and the icon redrawn, with no
                        // reload of the details.
                        friendDetailsEntity.changeSetHide();
                        initShow();
                        YToastUtils.showInvisible(friendDetailsEntity != null ? YStringUtils.getReplaceNullStrs(friendDetailsEntity.getFriendRemark(), friendDetailsEntity.getNickname(), "对方") : "对方"
                                , friendDetailsEntity.isSetHide());
                    } else {
                        YToastUtils.showNetErr();
                    }
                }
            });
        } else if (v.getId() == R.id.iv_state2) {
            if (friendDetailsEntity == null) {
                return;
            }

            if (!friendDetailsEntity.isFriend()) {
                YToastUtils.showNext("不是好友");
                return;
            }

            // Works the same way as the hide toggle, but for the notification flag; the toast
            // reports the flipped value.
            ChatUtils.setFriendNotificationStatus(activity, uid, friendDetailsEntity.isNotify(), new RunnablePack() {
                @Override
                public void work() {
                    if ((Boolean) getData()) {
                        friendDetailsEntity.changeNotify();
                        initShow();
                        YToastUtils.showNotice(friendDetailsEntity != null ? YStringUtils.getReplaceNullStrs(friendDetailsEntity.getFriendRemark(), friendDetailsEntity.getNickname(), "对方") : "对方"
                                , friendDetailsEntity.isNotify());
                    } else {
                        YToastUtils.showNetErr();
                    }
                }
            });
        }
    }

    /**
     * Sends the delete request with the signed-in user's uid and the contact's uid, and shows a
     * wait dialog from DialogUtils while it runs.
     */
    private void del() {
        BaseApi.request(
                BaseApi.createApi_1(Api.class).delFriend(UserInfoUtils.getUserInfo().getUid(), uid),
                new ObserverPack<CommonJEntity>() {
                    @Override
                    public void onNext(CommonJEntity cj) {
                        super.onNext(cj);
                        YToastUtils.showNext(cj.getMessage());

                        // The event carries the deleted contact's uid, so subscribers can tell
                        // which chat it concerns.
                        MyEventEntity entity = new MyEventEntity(AppMyEventType.CALL_Finish_By_Del_Friend);
                        entity.setMsg(uid);
                        EventBus.getDefault().post(entity);

                        // The menu may already be closed when the reply arrives, so dismiss is
                        // guarded.
                        if (isShowing()) {
                            dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the menu stays open and only an error toast is shown.
                        super.onError(e);
                        YToastUtils.showError(e);
                    }
                },
                DialogUtils.getWait(activity)
        );
    }

    /**
     * Starts two independent lookups and returns this so that showSelect can be chained. Their
     * callbacks may run in either order and after the menu has been shown.
     */
    public FriendMenuPopup setData(String uid) {
        this.uid = uid;

        ChatUtils.getBlackState(uid, new RunnablePack(activity) {
            @Override
            public void work() {
                blacklistStatus = (RongIMClient.BlacklistStatus) getData();

                if (!isShowing()) {
                    return;
                }

                // A null status is treated as a failed lookup, and the menu closes.
                if (blacklistStatus == null) {
                    YToastUtils.showNetErr();
                    dismiss();
                    return;
                }

                initShow();
            }
        });

        ChatUtils.getFriendUserDetails(uid, new RunnablePack() {
            @Override
            public void work() {
                friendDetailsEntity = (FriendDetailsEntity) getData();

                if (!isShowing()) {
                    return;
                }

                // Missing details close the menu, because most actions depend on them.
                if (friendDetailsEntity == null) {
                    YToastUtils.showError("用户信息不存在");
                    dismiss();
                    return;
                }

                initShow();
            }
        });

        return this;
    }

    /**
     * Each half is guarded on its own data, so either lookup can refresh its part without waiting
     * for the other.
     */
    private void initShow() {
        if (blacklistStatus != null) {
            boolean isBlack = blacklistStatus == RongIMClient.BlacklistStatus.IN_BLACK_LIST;
            tvBlack.setText(isBlack ? "移除黑名单" : "黑名单");
        }

        if (friendDetailsEntity != null) {
            boolean isHide = friendDetailsEntity.isSetHide();
            // A set hide flag shows the open icon, and a cleared flag shows the close icon.
            ivState1.setImageResource(isHide ? R.mipmap.open : R.mipmap.close);

            boolean isNotify = friendDetailsEntity.isNotify();
            // Notifications on show the open icon, and off show the close icon; the negation only
            // swaps the order of the branches.
            ivState2.setImageResource(!isNotify ? R.mipmap.close : R.mipmap.open);
        }
    }

    /**
     * The menu is centred horizontally and placed just below the anchor. y is clamped so the menu
     * stays on screen. Example: with the anchor at y=1800, height 100, and screen height 1920, the
     * raw y is 1900, which is clamped to 1920 minus the menu's height. The anchor's x is read but
     * not used.
     */
    public void showSelect(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1] + v.getHeight();

        y = Math.min(YScreenUtils.getScreenHeight(activity) - getHeight(), y);

        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
    }

    public interface Listener {
        void callBack();
    }
}
