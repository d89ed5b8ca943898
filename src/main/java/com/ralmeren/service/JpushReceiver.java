/*
 * Handles push callbacks from the JPush SDK. Registration binds the new registration id to the
 * logged-in user's id through the bindAlias API. When a notification arrives, its extras are
 * parsed into a NotificationEntity on the UI thread, and one matching in-app toast is shown,
 * chosen by type. Only the newest pop-type notification is kept in the tray; the static lock and
 * notificationId_pop_last carry this across receiver instances. Opening a notification brings the
 * app forward if it is in the background, and turns room invites into an EventBus event.
 */
package com.ralmeren.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.ralmeren.Api;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.entity.NotificationEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.guide.GuideActivity;
import com.ralmeren.ui.jpushOpenClick.JpushOpenClickActivity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.base.utils.os.RomUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 极光推送消息接收器
 */

public class JpushReceiver extends JPushMessageReceiver {
    private static final String TAG = "JPush";
    /**
     * Guards notificationId_pop_last, which the posted UI work reads and replaces. Static: the
     * system makes a new receiver instance for every broadcast.
     */
    private static final Object lock = new Object();
    /**
     * Id of the latest pop-type notification; 0 means none yet, so the first pop clears nothing.
     */
    private static int notificationId_pop_last;

    @Override
    public void onRegister(Context context, String s) {
        super.onRegister(context, s);
        Log.e("MSDY", "onRegister：" + s);
        // Binds only when the registration id is non-empty and a user is logged in; otherwise no
        // binding is done here. The null observer means the result is ignored.
        if (!TextUtils.isEmpty(s) && X.user().isLogin()) {
            // 设置别名:把自己的后台用户ID 和极光推送别名绑定在一起
            BaseApi.request(BaseApi.createApi_1(Api.class).bindAlias(X.user().getUserInfo().getUid(), s), null);
        }
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        super.onConnected(context, b);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e("MSDY", "onAliasOperatorResult：" + jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMessage(Context context, final CustomMessage customMessage) {
        Log.e("MSDY", "onMessage:" + customMessage);
        super.onMessage(context, customMessage);
        // Only when RomUtils.isEmui() is true are custom-message extras handed to
        // JpushOpenClickActivity.messSub; on other ROMs the message is only logged.
        if (RomUtils.isEmui()) {
            YLog.e("华为手机");
            final String json = customMessage.extra;
            AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                @Override
                public void work() {
                    JpushOpenClickActivity.messSub(json);
                }
            });
        }
    }

    @Override
    public void onNotifyMessageArrived(final Context context, final NotificationMessage notificationMessage) {
        Log.e("MSDY", "onNotifyMessageArrived:" + notificationMessage);
        // The extras are read now into a final local, because the posted work runs later on the UI
        // thread.
        final String json = notificationMessage.notificationExtras;
        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
            @Override
            public void work() {
                // Notifications with empty extras get no toast and are not cleared.
                if (!TextUtils.isEmpty(json)) {
                    if (RomUtils.isEmui()) {
                        YLog.e("华为手机");
                        // On EMUI the tray entry is removed and nothing is parsed here.
                        JPushInterface.clearNotificationById(context, notificationMessage.notificationId);
                    } else {
                        try {
                            // A parse failure jumps to the catch below, so no toast is shown and
                            // the notification is not cleared.
                            NotificationEntity notificationEntity = XJsonUtils.getObjectMapper().readValue(json, NotificationEntity.class);
                            // The type flags are tested in this order and only the first true one
                            // acts. An entity with none set shows nothing, but may still be
                            // cleared below.
                            if (notificationEntity.isInviteJoinRoom()) {
                                YLog.e("群视频邀请");
                                /**
                                 * 推送消息-视频邀请
                                 */
                                YToastUtils.showInviteJoinRoom(notificationEntity);
                            } else if (notificationEntity.isPop()) {
                                /**
                                 * 推送消息-弹窗
                                 */
                                synchronized (lock) {
                                    //仅仅只会显示最后一个弹窗推送
                                    if(notificationId_pop_last > 0){
                                        // Removes the previous pop notification from the tray.
                                        // E.g. pops with ids 7 then 9: on 9, id 7 is cleared and 9
                                        // is stored.
                                        JPushInterface.clearNotificationById(context, notificationId_pop_last);
                                    }
                                    // Stored under the same lock as the read, so two pops handled
                                    // together can't both skip clearing the same old id.
                                    notificationId_pop_last = notificationMessage.notificationId;
                                }
                                YToastUtils.showBubblingNew(notificationEntity.getMsg());
                            } else if (notificationEntity.isTouch()) {
                                /**
                                 * 推送消息 点击
                                 */
                                YToastUtils.showClickNew(notificationEntity.getMsg());
                            } else if (notificationEntity.isTouch2()) {
                                /**
                                 * 推送消息 点击
                                 * 群房间收到的消息 ，除了自己发的消息，其他都要显示
                                 */
                                if (!UserInfoUtils.isMy(notificationEntity.getSenderId())) {
                                    // Messages sent by the current user are skipped.
                                    YToastUtils.showClickNew(notificationEntity.getMsg());
                                }
                            } else if (notificationEntity.isFriendReq()) {
                                /**
                                 * 推送消息-加好友
                                 */
                                YToastUtils.showSendFriendReq(notificationEntity.getSenderId(), notificationEntity.getSenderNickname(), notificationEntity.getReqId());
                            } else if (notificationEntity.isFriendAcc()) {
                                /**
                                 * 推送消息-同意添加好友
                                 */
                                YToastUtils.showAgreeFriendReq(notificationEntity.getSenderId(), notificationEntity.getSenderNickname());
                            }

                            // In the foreground the toast has already shown the message, so the
                            // tray entry is removed; in the background it stays for the user to
                            // tap.
                            if (!ActivityLifecycleCallbacksUtils.getInstance().isRunInBackground()) {
                                JPushInterface.clearNotificationById(context, notificationMessage.notificationId);
                            }

                        } catch (Exception e) {
                            // Errors are logged and swallowed, so one bad payload doesn't affect
                            // later notifications.
                            YLog.e(e);
                        }
                    }
                }
            }
        });

        super.onNotifyMessageArrived(context, notificationMessage);
    }


    @Override
    public void onNotifyMessageOpened(final Context context, final NotificationMessage notificationMessage) {
        Log.e("MSDY", "onNotifyMessageOpened:" + notificationMessage);
        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
            @Override
            public void work() {
                if (ActivityLifecycleCallbacksUtils.getInstance().isRunInBackground()) {
                    // A receiver's context is not an Activity, so starting one needs
                    // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP is added as well.
                    context.startActivity(new Intent(context, GuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                }//后台推送消息才需要打开
                String notificationExtras = notificationMessage.notificationExtras;
                if (!TextUtils.isEmpty(notificationExtras)) {
                    try {
                        NotificationEntity notificationEntity = XJsonUtils.getObjectMapper().readValue(notificationExtras, NotificationEntity.class);
                        if(notificationEntity.isInviteJoinRoom()){
                            YLog.e("群视频邀请");
                            // Only room invites produce an event, with the parsed entity attached
                            // as its data; other types just open the app.
                            MyEventEntity event = new MyEventEntity(AppMyEventType.CALL_Refresh_By_Jump_Join_Room_Notice);
                            event.setData(notificationEntity);
                            EventBus.getDefault().post(event);
                        }
                    } catch (Exception e) {
                        YLog.e(e);
                    }
                }
            }
        });

        super.onNotifyMessageOpened(context, notificationMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageDismiss(context, notificationMessage);
    }

    /**
     * Fetches the online friend list and shows a bubble naming up to five of them, or the sender's
     * nickname when the list is empty or the request fails.
     */
    private void showBubbling(final NotificationEntity notificationEntity){
        BaseApi.request(BaseApi.createApi_1(Api.class).getOnlineFriendList(UserInfoUtils.getUserInfo().getUid()),new ObserverPack<CommonJEntity<List<FriendEntity>>>(){
            @Override
            public void onNext(CommonJEntity<List<FriendEntity>> entity) {
                List<FriendEntity> data = entity.getData();
                if(EmptyUtils.isEmpty(data)){
                    //没有在线的
                    YToastUtils.showBubbling(notificationEntity.getSenderNickname());
                }else{
                    StringBuilder sb = new StringBuilder();
                    // Takes at most the first five friends and adds a separator after each one.
                    for (int i = 0; i < data.size() && i < 5; i++) {
                        FriendEntity friendEntity = data.get(i);
                        // The shown name is the one YStringUtils.getReplaceNullStr picks from the
                        // friend's remark and nickname.
                        sb.append(YStringUtils.getReplaceNullStr(friendEntity.getFriendRemark(),friendEntity.getNickname()));
                        sb.append("、");
                    }
                    // Drops the trailing separator; the list is non-empty here, so the builder is
                    // too. E.g. three friends A, B, C give "A、B、C".
                    sb.deleteCharAt(sb.length()-1);
                    if(data.size() > 5){
                        // More than five friends adds a suffix after the five names; exactly five
                        // adds none.
                        sb.append("等好友");
                    }
                    YToastUtils.showBubbling(sb.toString());
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On failure the bubble falls back to the sender's nickname, as for an empty list.
                YToastUtils.showBubbling(notificationEntity.getSenderNickname());
            }
        });
    }

}
