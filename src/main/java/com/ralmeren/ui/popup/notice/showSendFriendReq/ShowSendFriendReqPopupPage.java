/*
 * Shows an incoming friend request and lets the user accept or ignore it. A caller passes the
 * sender's uid, name and request id to setDataAndShow. That method fills in the message, shows the
 * popup and plays a sound when the app is not in the background. Accept or ignore sends the
 * matching API request with the stored id and closes the popup at once, without waiting for the
 * reply. A vertical swipe or a tap outside the content panel also closes it. Destruction posts a
 * friend-list refresh event, and a successful reply posts a second event.
 */
package com.ralmeren.ui.popup.notice.showSendFriendReq;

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
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.main.RoomUserUtils;
import com.ralmeren.ui.main.room.RoomMessageManager;
import com.ralmeren.utils.MusicPlayUtils;
import com.renvaren.base.popup.base.BasePopupOnTouchListenerPack;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.YScreenUtils;

import org.greenrobot.eventbus.EventBus;

@YContentView(R.layout.popup_page_show_send_friend_req)
public class ShowSendFriendReqPopupPage extends BasePopupPage<ShowSendFriendReqPresenter> implements ShowSendFriendReqView, View.OnClickListener {
    protected View viewHeadClose;
    protected ImageView ivLogo;
    protected TextView tvMsg;
    protected TextView tvOk;
    protected TextView tvCancel;
    protected LinearLayout llRoot;

    /**
     * Sender's user id as a string; after an accepted request it is parsed to an int only to look
     * it up in the room user list.
     */
    private String uid;
    private String name;
    /**
     * Request id sent with both the agree and the ignore call.
     */
    private String id;

    /**
     * Must run after initView has bound tvMsg, or setText throws a NullPointerException. The
     * background check comes after show(), so the popup still appears while the app is in the
     * background, only without the sound.
     */
    public void setDataAndShow(String uid, String name, String id) {
        this.uid = uid;
        this.name = name;
        this.id = id;

        String str = name + " 想邀请你为好友";
        tvMsg.setText(str);
        show();
        if (!ActivityLifecycleCallbacksUtils.getInstance().isRunInBackground()) {
            MusicPlayUtils.onFriend(mContext);
        }
    }

    public ShowSendFriendReqPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected ShowSendFriendReqPresenter createPresenter() {
        return new ShowSendFriendReqPresenter();
    }

    @Override
    protected void initView(View view) {
        viewHeadClose = view.findViewById(R.id.view_head_close);
        ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
        tvMsg = view.findViewById(R.id.tv_msg);
        tvOk = view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        llRoot = view.findViewById(R.id.ll_root);
        llRoot.setOnClickListener(this);

        view.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Uses the fade animation style for this popup.
        setAnimationStyle(R.style.MSDY_Anim_Fade);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, whichever control closed the popup, so the friend list is asked
        // to refresh even when no request was sent.
        MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_FriendMain);
        EventBus.getDefault().post(myEventEntity);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // dismiss() follows right after this call is issued, so the callbacks run after the
            // popup has closed. A failed request is dropped with no message to the user.
            BaseApi.request(BaseApi.createApi_1(Api.class).agreeFriendReq(id), new ObserverPack<CommonJEntity>() {
                @Override
                public void onNext(CommonJEntity entity) {
                    MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_FRIEND_AGREE);
                    EventBus.getDefault().post(myEventEntity);
                    try {
                        // Clears the tip only when the sender is one of the room's users. A uid
                        // that is not a number throws NumberFormatException, which the empty catch
                        // swallows, and the event posted above still stands.
                        if (RoomUserUtils.getInstance().uidList.contains(Integer.parseInt(uid))) {
                            RoomMessageManager.getInstance().updateTip(uid, "");
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            });
            dismiss();
        } else if (v.getId() == R.id.tv_cancel) {
            BaseApi.request(BaseApi.createApi_1(Api.class).ignoreFriendReq(id), new ObserverPack<CommonJEntity>() {
                @Override
                public void onNext(CommonJEntity entity) {
                    // Ignoring posts the same FRIEND_AGREE event as accepting, so listeners
                    // refresh the same way for both outcomes.
                    MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_FRIEND_AGREE);
                    EventBus.getDefault().post(myEventEntity);
                }

                @Override
                public void onError(Throwable e) {
                }
            });
            dismiss();
        } else if (v.getId() == R.id.ll_root) {
        } else {
            // Reached from the outer view registered in initView, so a tap outside the content
            // panel closes the popup. Taps on ll_root itself land in the empty branch above and
            // keep it open.
            dismiss();
        }
    }

    @Override
    protected void initOnTouchListener(View view) {
        setTouchInterceptor(this);
        // A swipe in either vertical direction closes the popup; the two extra arguments are 30
        // dp, each converted to pixels for this screen.
        basePopupOnTouchListenerPack = new BasePopupOnTouchListenerPack(this.mContext, view, (int) YScreenUtils.dip2px(mContext, 30), (int) YScreenUtils.dip2px(mContext, 30)) {
            @Override
            public void onMoveDown() {
                super.onMoveDown();
                ShowSendFriendReqPopupPage.this.dismiss();
            }

            @Override
            public void onMoveUp() {
                super.onMoveUp();
                ShowSendFriendReqPopupPage.this.dismiss();
            }
        };
    }
}
