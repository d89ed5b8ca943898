/*
 * Shows a fixed-size popup menu for one chat contact, with a do-not-disturb toggle and a blacklist
 * toggle backed by RongIM calls in ChatUtils. The caller builds it, calls setData with the
 * contact's uid to start two async status lookups, then calls showSelect to place it under an
 * anchor view. The lookups and the toggle clicks all store their results in the two status fields
 * and then redraw through initShow. Any callback that gets a null status while the popup is
 * showing shows a network-error toast and closes the popup.
 */
package com.ralmeren.ui.popup.myFriend.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmeren.R;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.renvaren.base.popup.base.BasePopupWindow;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.listener.RunnablePack;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

@Deprecated
public class FriendMenuPopupByList extends BasePopupWindow implements View.OnClickListener{

    protected TextView tvBlack;
    protected ImageView ivState1;
    protected ImageView ivState2;
    protected ImageView iv1;
    protected TextView tv1;
    protected LinearLayout ll1;
    protected ImageView iv2;
    protected TextView tv2;
    protected LinearLayout ll2;
    protected ImageView iv3;

    protected LinearLayout ll3;

    protected LinearLayout LinearLayoutParent;

    private Activity activity;

    /**
     * Last known blacklist state of uid, filled by the getBlackState lookup or by the
     * changeBlackState toggle; initShow skips it while it is null.
     */
    private RongIMClient.BlacklistStatus blacklistStatus;
    /**
     * Last known notification state of uid, filled by the lookup in setData or by the iv_state2
     * toggle; initShow skips it while it is null.
     */
    private Conversation.ConversationNotificationStatus conversationNotificationStatus;

    private View rootView;
    private Listener listener;

    /**
     * Contact id set by setData and passed as is to both toggle calls.
     */
    private String uid;

    public FriendMenuPopupByList(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;

        // Inflated with a null parent because the popup window supplies the container; the size is
        // set explicitly below.
        rootView = LayoutInflater.from(activity).inflate(R.layout.popup_friend_menu, null);
        initView(rootView);
        setContentView(rootView);

        // 260 x 230 dp in pixels; getHeight later returns this height, which showSelect uses to
        // keep the popup on screen.
        setWidth((int) YScreenUtils.dip2px(activity, 260));
        setHeight((int) YScreenUtils.dip2px(activity, 230));
        // A fully transparent background drawable lets the layout draw its own shape.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.MSDY_Anim_Fade);//出入动画
        setTouchable(true);
        setOutsideTouchable(false);
        setFocusable(true);
    }

    private void initView(View rootView) {
        // Only the views registered here raise onClick; iv_1, tv_1, iv_2, tv_2 and iv_3 are looked
        // up but get no listener.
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
        // A click listener on the menu body makes it consume taps, so a tap inside the body is not
        // handled by the views behind it.
        LinearLayoutParent = rootView.findViewById(R.id.LinearLayout_parent);
        LinearLayoutParent.setOnClickListener(this);
        tvBlack = rootView.findViewById(R.id.tv_black);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.LinearLayout_parent){

        }else if(v.getId() == R.id.iv_state1){

        }else if(v.getId() == R.id.ll_1){

        }else if(v.getId() == R.id.ll_2){

        }else if(v.getId() == R.id.ll_3){
            // The callback's getData holds the new blacklist state after the toggle; if the popup
            // has already closed, the result is dropped and the field is not updated.
            ChatUtils.changeBlackState(uid, new RunnablePack() {
                @Override
                public void work() {
                    RongIMClient.BlacklistStatus data = (RongIMClient.BlacklistStatus) getData();
                    if(isShowing()){
                        if(data == null){
                            YToastUtils.showNetErr();
                            dismiss();
                        }else {
                            blacklistStatus = data;
                            initShow();
                        }
                    }
                }
            });
        }else if(v.getId() == R.id.iv_state2){
            // Same pattern as the blacklist toggle, but for the conversation notification state of
            // uid.
            ChatUtils.changeFriendNotificationStatus(uid, new RunnablePack() {
                @Override
                public void work() {
                    Conversation.ConversationNotificationStatus data = (Conversation.ConversationNotificationStatus) getData();
                    if(isShowing()){
                        if(data == null){
                            YToastUtils.showNetErr();
                            dismiss();
                        }else {
                            conversationNotificationStatus = data;
                            initShow();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns this so the call can be chained before showSelect. Both lookups run independently
     * and can finish in either order; each one stores its own field and calls initShow, which
     * draws only the fields that are non-null.
     */
    public FriendMenuPopupByList setData(String uid){
        this.uid = uid;

        ChatUtils.getFriendConversationNotificationStatus(uid, new RunnablePack() {
            @Override
            public void work() {
                // The field is assigned even when the popup is not showing, so a later initShow
                // can still use it, but nothing is redrawn here in that case.
                conversationNotificationStatus = (Conversation.ConversationNotificationStatus) getData();
                if(isShowing()){
                    if(conversationNotificationStatus == null){
                        YToastUtils.showNetErr();
                        dismiss();
                    }else {
                        initShow();
                    }
                }
            }
        });
        // Unlike the other three callbacks, this one is built with the activity passed to
        // RunnablePack.
        ChatUtils.getBlackState(uid, new RunnablePack(activity) {
            @Override
            public void work() {
                blacklistStatus = (RongIMClient.BlacklistStatus) getData();
                if(isShowing()){
                    if(blacklistStatus == null){
                        YToastUtils.showNetErr();
                        dismiss();
                    }else {
                        initShow();
                    }
                }
            }
        });

        return this;
    }

    /**
     * Redraws only from the cached fields and makes no calls, so it can run after either lookup or
     * toggle. Example: NOTIFY shows the close image; any other notification status shows the open
     * image.
     */
    private void initShow() {
        if(conversationNotificationStatus != null){
            boolean notifyFlag = false;
            if(conversationNotificationStatus == Conversation.ConversationNotificationStatus.NOTIFY){
                notifyFlag = true;
            }
            ivState2.setImageResource(notifyFlag ? R.mipmap.close : R.mipmap.open);
        }

        if(blacklistStatus != null){
            boolean blackFlag = false;
            if(blacklistStatus == RongIMClient.BlacklistStatus.IN_BLACK_LIST){
                blackFlag = true;
            }
            // IN_BLACK_LIST shows the remove-from-blacklist label; any other non-null status shows
            // the plain blacklist label.
            tvBlack.setText(blackFlag ? "移除黑名单" : "黑名单");
        }
    }

    /**
     * Places the popup one anchor-width left of the anchor, just below it, with y capped at screen
     * height minus the popup's height. Example: anchor at (500, 1800), 100x80, screen height 1920:
     * y = 1880, capped to 1920 minus the popup's height; x = 400.
     */
    public void showSelect(View view){
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1] + view.getHeight();

        // getHeight is the 230 dp set in the constructor, so this bound keeps the popup's bottom
        // edge on screen.
        int maxY = YScreenUtils.getScreenHeight(activity) - getHeight();
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, x- view.getWidth(), Math.min(maxY, y));
    }

    public interface Listener {
        void callBack();
    }
}
