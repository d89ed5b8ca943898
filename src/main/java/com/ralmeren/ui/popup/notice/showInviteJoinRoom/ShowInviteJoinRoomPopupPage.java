/*
 * Shows an in-app prompt for an invitation to join a room, built from the NotificationEntity
 * passed to setDataAndShow. Notifications that are not invites are dropped before any view is
 * touched. OK posts a CALL_Refresh_By_Jump_Join_Room_Notice event carrying the entity, first going
 * through exitGameConfirm when a game is on screen. The page's own onEventBus dismisses it when
 * that event type arrives. Cancel, taps outside the root panel and vertical swipes also dismiss.
 * In the background the prompt closes itself after ten seconds; in the foreground a sound plays
 * instead.
 */
package com.ralmeren.ui.popup.notice.showInviteJoinRoom;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.ralmeren.R;
import com.ralmeren.entity.NotificationEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.main.game.GameManager;
import com.ralmeren.utils.MusicPlayUtils;
import com.renvaren.base.popup.base.BasePopupOnTouchListenerPack;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.TextViewUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 邀请加入房间 的 消息体展示
 */
@YContentView(R.layout.popup_page_show_invite_join_room)
public class ShowInviteJoinRoomPopupPage extends BasePopupPage<ShowInviteJoinRoomPresenter> implements ShowInviteJoinRoomView, View.OnClickListener {

    /**
     * 注入的控件
     */
    protected LinearLayout llRoot;
    protected TextView tvCancel;
    protected TextView tvOk;
    protected View viewHeadClose;
    protected ImageView ivLogo;
    protected TextView tvName;
    protected TextView tvMsg;
    protected LinearLayout llBts;

    /**
     * Set before show() is called, so the OK button never reads it before an invite has been
     * accepted.
     */
    private NotificationEntity notificationEntity;

    /**
     * Only invite-to-room notifications are shown; anything else leaves EventBus and returns
     * without touching the views. The entity is kept for the OK button.
     */
    public void setDataAndShow(NotificationEntity notificationEntity) {
        if (!notificationEntity.isInviteJoinRoom()) {
            onDestroy();
            return;
        }
        this.notificationEntity = notificationEntity;
        tvName.setText(notificationEntity.getMsg());
        String pepole = notificationEntity.getPepole();
        // The default logo is notice_m_1. It switches to notice_m_2 when the people text ends with
        // the private-room suffix literal. The next lines hide the icon, so this choice is not
        // visible while it stays GONE.
        int data = R.mipmap.notice_m_1;
        if (pepole.endsWith("在透透私密局")) {
            data = R.mipmap.notice_m_2;
        }
        ivLogo.setImageResource(data);
        //不显示头像
        ivLogo.setVisibility(View.GONE);
        try {
            // The calls nest from the inside out: setColorStart styles the leading "TA" in pepole,
            // then each addColorEnd wraps the result to style one more literal phrase, all in grey
            // 0xFF999999. If any step throws, the message falls back to the unstyled text.
            SpannableStringBuilder builder = TextViewUtils.addColorEnd(TextViewUtils.addColorEnd(TextViewUtils.addColorEnd(TextViewUtils.setColorStart(0xFF999999, pepole, "TA"), 0xFF999999, pepole, "TA和"), 0xFF999999, pepole, "在透透私密局"), 0xFF999999, pepole, "正在透透");
            tvMsg.setText(builder);
        } catch (Exception e) {
            YLog.e(e);
            e.printStackTrace();
            tvMsg.setText(pepole);
        }
        show();
        // In the background no sound plays, and a delayed task closes the prompt after 10 * 1000
        // ms. Its isShowing check skips the dismiss if the user already closed the prompt.
        if (ActivityLifecycleCallbacksUtils.getInstance().isRunInBackground()) {
            //后台收到消息，不播放声音  只短暂显示
            AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                @Override
                public void work() {
                    if (ShowInviteJoinRoomPopupPage.this.isShowing()) {
                        ShowInviteJoinRoomPopupPage.this.dismiss();
                    }
                }
            }, 10 * 1000);
        } else {
            MusicPlayUtils.onInviteJoinRoom(mContext);
        }

    }

    public ShowInviteJoinRoomPopupPage(Activity context) {
        super(context);
    }

    @Override
    protected ShowInviteJoinRoomPresenter createPresenter() {
        return new ShowInviteJoinRoomPresenter();
    }

    @Override
    protected void initView(View view) {
        viewHeadClose = view.findViewById(R.id.view_head_close);
        ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvOk = (TextView) view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        llRoot = (LinearLayout) view.findViewById(R.id.ll_root);
        llRoot.setOnClickListener(this);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        llBts = (LinearLayout) view.findViewById(R.id.ll_bts);
        // The inflated root view also listens, so taps that miss the named views fall to onClick's
        // last branch and dismiss.
        view.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);
        setAnimationStyle(R.style.MSDY_Anim_Fade);
    }

    @Override
    public void onClick(View v) {
        // OK does not dismiss here. The posted event returns through onEventBus, which dismisses
        // the page. When a game is showing, the post happens only inside the callback handed to
        // exitGameConfirm.
        if (v.getId() == R.id.tv_ok) {
            MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_Jump_Join_Room_Notice);
            myEventEntity.setData(notificationEntity);
            if (GameManager.getInstance().isGameShow()) {
                GameManager.getInstance().exitGameConfirm(() -> {
                    EventBus.getDefault().post(myEventEntity);
                });
            } else {
                EventBus.getDefault().post(myEventEntity);
            }
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.ll_root) {
            //点击内容区域不关闭
        } else {
            dismiss();
        }

    }

    @Override
    protected void initOnTouchListener(View view) {
        setTouchInterceptor(this);
        // Both size arguments are 30 dp converted to pixels, for example 90 px at a density of 3.
        // A detected swipe either down or up dismisses the prompt.
        basePopupOnTouchListenerPack = new BasePopupOnTouchListenerPack(mContext, view, (int) YScreenUtils.dip2px(mContext, 30), (int) YScreenUtils.dip2px(mContext, 30)) {
            @Override
            public void onMoveDown() {
                super.onMoveDown();
                ShowInviteJoinRoomPopupPage.this.dismiss();
            }

            @Override
            public void onMoveUp() {
                super.onMoveUp();
                ShowInviteJoinRoomPopupPage.this.dismiss();
            }
        };
    }

    @Override
    protected void onEventBus(MyEventEntity myEvent) {
        //关闭消息提示框
        if (myEvent.getType() == AppMyEventType.CALL_Refresh_By_Jump_Join_Room_Notice) {
            // This is the path by which OK closes the page: it reacts to the same event type that
            // OK posts.
            dismiss();
        }
    }
}
