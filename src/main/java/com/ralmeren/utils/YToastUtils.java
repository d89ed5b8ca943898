/*
 * Shows short custom notices pinned near the top of the screen. Most methods build a styled
 * message and pass it to show(int, CharSequence, int), which inflates a layout, stretches its root
 * to the screen width and shows it as a Toast 20 dp below the top. Several event helpers also play
 * a sound through MusicPlayUtils after the notice. The friend-request and room-invite helpers
 * first check GameManager and then open a popup page on the top activity's UI thread; only the
 * friend-request helper falls back to a toast with accept and ignore buttons. The chat, invite and
 * send-friend toasts repeat the same layout steps with their own layouts.
 */
package com.ralmeren.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.NotificationEntity;
import com.ralmeren.ui.main.RoomUserUtils;
import com.ralmeren.ui.main.game.GameManager;
import com.ralmeren.ui.main.room.RoomMessageManager;
import com.ralmeren.ui.popup.notice.showInviteJoinRoom.ShowInviteJoinRoomPopupPage;
import com.ralmeren.ui.popup.notice.showSendFriendReq.ShowSendFriendReqPopupPage;
import com.renvaren.base.utils.NumberUtils;
import com.renvaren.base.utils.TextViewUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.listener.RunnablePack;

public class YToastUtils {
    // iconResId > 0 sets the icon, -1 hides it, anything else keeps the layout default
    public static void show(int iconResId, CharSequence msg, int duration) {
        // Returns before inflating anything while the lifecycle helper reports the app in
        // background. The layouts built directly by showChatMessage, showInviteJoinRoomToast,
        // showSendFriend and the showSendFriendReq fallback do not go through this check.
        if (ActivityLifecycleCallbacksUtils.getInstance().isRunInBackground()) return;
        // A null or empty message shows nothing, so callers passing an empty error text get no
        // notice.
        if (!TextUtils.isEmpty(msg)) {
            Toast toast = new Toast(X.app());
            // Inflated with a null parent, so the layout's own root params are not applied;
            // ll_root gets explicit params below.
            View view = LayoutInflater.from(X.app()).inflate(R.layout.toast_utils_view, null);
            LinearLayout ll_root = view.findViewById(R.id.ll_root);
            ImageView iv_logo = view.findViewById(R.id.iv_logo);
            TextView tv_msg = view.findViewById(R.id.tv_msg);
            // For example, 0 (used by showError and showNext) keeps the layout's default icon,
            // while -1 (used by showBubblingNew and showClickNew) hides it.
            if (iconResId > 0) {
                iv_logo.setImageResource(iconResId);
            } else if (iconResId == -1) {
                iv_logo.setVisibility(View.GONE);
            }
            tv_msg.setText(msg);
            // The MATCH_PARENT width is then replaced by the screen width in pixels, so the notice
            // spans the full width instead of wrapping its text.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = YScreenUtils.getScreenWidth(X.app());
            ll_root.setLayoutParams(layoutParams);
            toast.setDuration(duration);
            // Anchored at top centre; the 20 dp offset is converted to pixels and the cast drops
            // any fraction.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) YScreenUtils.dip2px(X.app(), 20));
            toast.setView(view);
            toast.show();
        }
    }

    /**
     * Short-duration overload that all the message helpers below go through.
     */
    public static void show(int iconResId, CharSequence msg) {
        show(iconResId, msg, Toast.LENGTH_SHORT);
    }

    public static void showError(Throwable error) {
        if (error.getMessage() != null) {
            // Each check lower-cases the message first. For example, "HTTP 504 Gateway Timeout"
            // matches "http 504" and is suppressed, and so is any message containing "exception".
            // A null message is skipped by the outer check.
            if (!error.getMessage().toLowerCase().contains("http 504") &&
                    !error.getMessage().toLowerCase().contains("read error") &&
                    !error.getMessage().toLowerCase().contains("time out") &&
                    !error.getMessage().toLowerCase().contains("timeout") &&
                    !error.getMessage().toLowerCase().contains("exception")
            ) {
                // Icon 0 keeps the layout's default icon.
                show(0, error.getMessage());
            }
        }
    }



    /**
     * Unlike the Throwable overload, this applies no substring filter; only the empty check in
     * show applies.
     */
    public static void showError(CharSequence msg) {
        show(0, msg);
    }

    public static void showNext(CharSequence msg) {
        show(0, msg);
    }

    /**
     * Fixed failure text with the fail icon.
     */
    public static void showNetErr() {
        show(R.mipmap.fail, "连接失败，刚才的操作没有成功");
    }

    /**
     * isBlack picks the add-to or remove-from block list sentence. The icon is the same in both
     * cases, and the name is passed to TextViewUtils.setColor as its third argument.
     */
    public static void showBlack(String name, boolean isBlack) {
        if (isBlack) {
            show(R.mipmap.my_default_head2, TextViewUtils.setColor(0xFF333333, "你已将 " + name + " 拉黑", name));
        } else {
            show(R.mipmap.my_default_head2, TextViewUtils.setColor(0xFF333333, "你已将 " + name + " 移除黑名单", name));
        }
    }

    /**
     * true pairs the invisible_close icon with the hidden wording; false pairs the invisible icon
     * with the visible wording.
     */
    public static void showInvisible(String name, boolean isInvisible) {
        if (isInvisible) {
            show(R.mipmap.invisible_close, TextViewUtils.setColor(0xFF333333, "设置对 " + name + " 隐身，我冒泡不通知TA", name));
        } else {
            show(R.mipmap.invisible, TextViewUtils.setColor(0xFF333333, "设置对 " + name + " 可见，冒泡通知TA", name));
        }
    }

    /**
     * The flag reads inversely to the first branch: show == false picks remind_close and the
     * "notifications off" wording.
     */
    public static void showNotice(String name, boolean show) {
        if (!show) {
            show(R.mipmap.remind_close, TextViewUtils.setColor(0xFF333333, "你关闭了 " + name + " 的冒泡通知，TA上线不会通知你", name));
        } else {
            show(R.mipmap.remind, TextViewUtils.setColor(0xFF333333, "打开 " + name + " 上线通知，TA冒泡你会知道", name));
        }
    }

    public static void showSendFriendReq() {
        show(R.mipmap.increase, "好友申请已发送");
    }

    public static void showSaveCode() {
        show(R.mipmap.share_me, "图片已保存到相册");
    }

    /**
     * Here the third argument to setColor is the leading clause rather than a name.
     */
    public static void showRoomLock() {
        show(R.mipmap.locking, TextViewUtils.setColor(0xFF333333, "房间已锁定，" + "只有受邀请的朋友才能加入", "房间已锁定，"));
    }

    public static void showRoomUnLock() {
        show(R.mipmap.locking, TextViewUtils.setColor(0xFF333333, "房间已解除锁定，" + "朋友都可以加入", "房间已解除锁定，"));
    }

    /**
     * count is inserted as given, so 0 still produces a notice.
     */
    public static void showRoomInvitation(int count) {
        show(R.mipmap.room, "您已邀请了" + count + "个好友加入房间");
    }

    /**
     * Plays the room-join sound through MusicPlayUtils; no notice is displayed.
     */
    public static void showRoomInvitation(String name) {
        MusicPlayUtils.onRoomJoin(X.app());
    }

    /**
     * After the notice and sound, clears the room message tip for uid when that user is in
     * RoomUserUtils' uid list.
     */
    public static void showAgreeFriendReq(String uid, String name) {
        show(R.mipmap.yes, TextViewUtils.setColor(0xFF333333, name + " 已通过你的好友申请", name));
        MusicPlayUtils.onFriend(X.app());
        // Integer.parseInt throws for a null or non-numeric uid. The catch drops that and any
        // other exception, so only the tip update is skipped, after the notice and sound have
        // already run.
        try {
            if(RoomUserUtils.getInstance().uidList.contains(Integer.parseInt(uid))){
                RoomMessageManager.getInstance().updateTip(uid,"");
            }
        } catch (Exception e) {
        }
    }

    public static void showSendFriendReq(String uid, String name, String id) {
        // Nothing at all is shown while a game is showing.
        if (GameManager.getInstance().isGameShow()) return;
        Activity topActivity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(0);
        // With a top activity, the popup is built and the method returns, so the toast below runs
        // only when getTopActivity gives null.
        if (topActivity != null) {
            // runOnUiThread runs at once when already on the UI thread and otherwise posts, so the
            // popup is always created on the activity's UI thread.
            topActivity.runOnUiThread(new RunnablePack() {
                @Override
                public void work() {
                    new ShowSendFriendReqPopupPage(topActivity).setDataAndShow(uid, name, id);
                }
            });
            return;
        }
        // Fallback toast, shown with LENGTH_LONG.
        Toast toast = new Toast(X.app());
        View view = LayoutInflater.from(X.app()).inflate(R.layout.toast_friend_req, null);
        LinearLayout ll_root = view.findViewById(R.id.ll_root);
        ImageView iv_logo = view.findViewById(R.id.iv_logo);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_msg.setText(name + " 想邀请你为好友");
        // Both buttons send the request id (the third parameter), not uid, and pass a null second
        // argument to BaseApi.request.
        tv_ok.setOnClickListener(v -> {
            BaseApi.request(BaseApi.createApi_1(Api.class).agreeFriendReq(id), null);
        });
        tv_cancel.setOnClickListener(v -> {
            BaseApi.request(BaseApi.createApi_1(Api.class).ignoreFriendReq(id), null);
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = YScreenUtils.getScreenWidth(X.app());
        ll_root.setLayoutParams(layoutParams);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) YScreenUtils.dip2px(X.app(), 20));
        toast.setView(view);
        toast.show();
    }

    /**
     * Pop icon, then the pop sound after the notice is queued.
     */
    public static void showBubbling(String name) {
        show(R.mipmap.pop, TextViewUtils.setColor(0xFF333333, name + " 冒泡了", name));
        MusicPlayUtils.onPop(X.app());
    }

    /**
     * -1 hides the icon, and the name alone is the message.
     */
    public static void showBubblingNew(String name) {
        show(-1, TextViewUtils.setColor(0xFF333333, name, name));
        MusicPlayUtils.onPop(X.app());
    }

    public static void showClick(String name, String num) {
        // An empty name returns before any notice or sound.
        if(TextUtils.isEmpty(name)) return;
        String msg = null;
        // num is read with NumberUtils.getIntFromString(num, 0). Only a value above 3 picks the
        // "many pokes" wording: "5" selects it, while "3" selects the single-poke wording.
        if(NumberUtils.getIntFromString(num,0) > 3){
            msg = name + "戳了你好多下，";
            msg = msg + "可能很想见你";
        }else {
            msg = name + "戳了你一下，";
            msg = msg + "可能想见你";
        }
        // The whole message is passed as both the text and the third setColor argument.
        show(R.mipmap.hi1, TextViewUtils.setColor(0xFF333333, msg, msg));
        MusicPlayUtils.onClick(X.app());
    }

    /**
     * Same threshold and flow as showClick, with the group wording and the hi2 icon.
     */
    public static void showClick2(String name, String num) {
        if(TextUtils.isEmpty(name)) return;
        String msg = null;
        if(NumberUtils.getIntFromString(num,0) > 3){
            msg = name + "戳了你们几个好多下，";
            msg = msg + "可能很想见你";
        }else {
            msg = name + "戳了你们几个一下，";
            msg = msg + "可能想见你";
        }
        show(R.mipmap.hi2, TextViewUtils.setColor(0xFF333333, msg, msg));
        MusicPlayUtils.onClick(X.app());
    }

    public static void showClickNew(String name) {
        if(TextUtils.isEmpty(name)) return;
        // Icon hidden; the name is the entire message.
        show(-1, TextViewUtils.setColor(0xFF333333,  name, name));
        MusicPlayUtils.onClick(X.app());
    }

    public static void showInviteJoinRoom(NotificationEntity notificationEntity) {
        // When a game is showing or there is no top activity, the invitation is dropped, with no
        // toast fallback.
        if (GameManager.getInstance().isGameShow()) return;
        Activity topActivity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(0);
        if (topActivity != null) {
            topActivity.runOnUiThread(new RunnablePack() {
                @Override
                public void work() {
                    new ShowInviteJoinRoomPopupPage(topActivity).setDataAndShow(notificationEntity);
                }
            });
        }
    }

    /**
     * Uses its own layout with separate name and message views. There is no background or
     * empty-text check here, so it shows even for empty text.
     */
    public static void showChatMessage(String name, String msg) {
        Toast toast = new Toast(X.app());
        View view = LayoutInflater.from(X.app()).inflate(R.layout.toast_show_chat_message, null);
        LinearLayout ll_root = view.findViewById(R.id.ll_root);
        ImageView iv_logo = view.findViewById(R.id.iv_logo);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView tv_name = view.findViewById(R.id.tv_name);
        tv_name.setText(name);
        tv_msg.setText(msg);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = YScreenUtils.getScreenWidth(X.app());
        ll_root.setLayoutParams(layoutParams);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) YScreenUtils.dip2px(X.app(), 20));
        toast.setView(view);
        toast.show();
    }

    /**
     * name and msg go to separate views, and the toast is shown with LENGTH_SHORT.
     */
    public static void showInviteJoinRoomToast(CharSequence name, CharSequence msg, int iconResId) {
        Toast toast = new Toast(X.app());
        View view = LayoutInflater.from(X.app()).inflate(R.layout.toast_show_invite_join_room, null);
        LinearLayout ll_root = view.findViewById(R.id.ll_root);
        ImageView iv_logo = view.findViewById(R.id.iv_logo);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView tv_name = view.findViewById(R.id.tv_name);
        iv_logo.setImageResource(iconResId);
        tv_name.setText(name);
        tv_msg.setText(msg);
        iv_logo.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = YScreenUtils.getScreenWidth(X.app());
        ll_root.setLayoutParams(layoutParams);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) YScreenUtils.dip2px(X.app(), 20));
        toast.setView(view);
        toast.show();
    }

    /**
     * Single-message toast on the send-friend-request layout, with the same width and top
     * placement as show.
     */
    public static void showSendFriend(String msg) {
        Toast toast = new Toast(X.app());
        View view = LayoutInflater.from(X.app()).inflate(R.layout.toast_show_send_friend_req, null);
        LinearLayout ll_root = view.findViewById(R.id.ll_root);
        ImageView iv_logo = view.findViewById(R.id.iv_logo);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = YScreenUtils.getScreenWidth(X.app());
        ll_root.setLayoutParams(layoutParams);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) YScreenUtils.dip2px(X.app(), 20));
        toast.setView(view);
        toast.show();
    }
}
