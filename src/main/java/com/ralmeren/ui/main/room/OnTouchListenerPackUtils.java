/*
 * Turns swipe gestures on the room screen into room navigation. An up swipe opens MainPopupPage
 * unless a game is showing. Left and right swipes find the current MainVideoUtils.roomId in
 * titlePointsUtils.getTopRomList and pick the next or previous entry. The chosen id is kept in id,
 * the title bar is refreshed with the moving flag set, and runnablePack is posted to join that
 * room. Each swipe first cancels a pending runnablePack and is ignored while the title bar reports
 * it is moving. A missing current room, or a neighbour with an empty id, posts the leave-room
 * event instead.
 */
package com.ralmeren.ui.main.room;

import android.app.Activity;
import android.text.TextUtils;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.ralmeren.entity.OnlineRoomTopEnity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.main.game.GameManager;
import com.ralmeren.ui.main.tip.TitlePointsUtils;
import com.ralmeren.ui.popup.main.MainPopupPage;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.listener.OnTouchListenerPack;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述:房间内的手势操作
 */
public class OnTouchListenerPackUtils extends OnTouchListenerPack {
    private Activity mContext;

    private TitlePointsUtils titlePointsUtils;

    public OnTouchListenerPackUtils(Activity context, TitlePointsUtils titlePointsUtils) {
        super(context);
        this.mContext = context;
        this.titlePointsUtils = titlePointsUtils;
    }

    @Override
    public void onMoveUp() {
        // An up swipe does nothing while a game is on screen.
        if(GameManager.getInstance().isGameShow()){
            return;
        }
        //弹出自定义操作
        new MainPopupPage(mContext).show();
    }

    /**
     * Sets the moving flag; while it is set, left and right swipes return early. Errors are logged
     * only.
     */
    private void initCache() {
        try {
            titlePointsUtils.setMoveIng(true);
        } catch (Exception e) {
            YLog.e(e);
        }
    }

    /**
     * Also drops the pending target, so a runnablePack that still runs finds an empty id and does
     * nothing.
     */
    private void clearCache() {
        try {
            titlePointsUtils.setMoveIng(false);
            id = null;
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    /**
     * Target room shared between the swipe handlers and runnablePack; null when no move is
     * pending.
     */
    private String id;

    /**
     * The title bar is refreshed with the target highlighted before navigation is queued, so the
     * highlight shows first.
     */
    private void postSelect() {
        initCache();
        titlePointsUtils.refreshTop(RoomInfoUtils.getInstance().getOnlineRoomEnityList(),id,true);
        AppThreadUtils.getInstance().runOnUiThread(runnablePack);
    }

    //房间里只有自己时返回true，此时左移无反应
    public boolean isRight(){
        if(MainVideoUtils.getInstance().joinListVideoId.isEmpty()){
            return true;
        }
        return false;
    }

    @Override
    public void onMoveLeft() {
        if (titlePointsUtils.isMoveIng()) {
            return;
        }
        UserInfoUtils.vibrate(mContext);
        // Cancels any navigation still queued, so only the latest swipe's target is used.
        AppThreadUtils.getInstance().removeOnUiThread(runnablePack);

        if(isRight()){
            return;
        }

        try {

            List<OnlineRoomTopEnity> onlineRomList = titlePointsUtils.getTopRomList();
            //找出当前房间索引
            int index = -1;
            // The first entry whose non-null id equals the current roomId wins; entries with a
            // null id are skipped.
            for (int i = 0; i < onlineRomList.size(); i++) {
                OnlineRoomTopEnity bean = onlineRomList.get(i);
                if (!(bean.getId() == null || (!bean.getId().equals(MainVideoUtils.getInstance().roomId)))) {
                    index = i;
                    break;
                }
            }
            // A left swipe moves to index+1, so the current room must not be last. Example: size 3
            // and index 1 selects entry 2, while index 2 falls to the last branch and nothing
            // happens.
            if (index >= 0 && index <= onlineRomList.size() - 2) {
                //向左移动
                OnlineRoomTopEnity bean = onlineRomList.get(index + 1);
                if (!TextUtils.isEmpty(bean.getId())) {
                    YLog.d("==============onMoveLeft1");
                    id = bean.getId();
                    postSelect();
                } else {
                    YLog.d("==============onMoveLeft2");
                    // A neighbour with no id leaves the room; unlike the right-swipe case, the
                    // cache is not cleared here.
                    MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_Video_Out_Room);
                    EventBus.getDefault().post(myEventEntity);
                }
            } else if (index == -1) {
                YLog.d("==============onMoveLeft3");
                //要退出了要清除缓存
                clearCache();
                MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_Video_Out_Room);
                EventBus.getDefault().post(myEventEntity);
            } else {
                YLog.d("==============onMoveLeft4");
            }
        } catch (Exception e) {
            YLog.e(e);
        }
    }

    /**
     * Acts only when id is set and differs from the current roomId. It records the room passed
     * through, then joins the user's own room directly and any other room through RoomJumpUtils,
     * passing the old roomId.
     */
    private RunnablePack runnablePack = new RunnablePack() {
        @Override
        public void work() {
            if (!TextUtils.isEmpty(id)) {
                if (!TextUtils.equals(id, MainVideoUtils.getInstance().roomId)) {
                    //记录最后路过房间
                    RoomInfoUtils.getInstance().setIdMove(id);
                    //如果是自己的房间用自己的方式进入
                    if(RoomInfoUtils.getInstance().isMyCareate(id)){
                        AgoraVideoRoomUtils.getInstance().joinChannel(id, true);
                    }else{
                        RoomJumpUtils.jumpRoom(mContext, id, MainVideoUtils.getInstance().roomId);
                    }
                }
            }
        }
    };

    @Override
    public void onMoveRight() {
        if (titlePointsUtils.isMoveIng()) {
            return;
        }
        UserInfoUtils.vibrate(mContext);
        // Unlike a left swipe, a right swipe is not blocked when the user is alone in the room.
        AppThreadUtils.getInstance().removeOnUiThread(runnablePack);

        try {
            List<OnlineRoomTopEnity> onlineRomList = titlePointsUtils.getTopRomList();
            //找出当前房间索引
            int index = -1;
            for (int i = 0; i < onlineRomList.size(); i++) {
                OnlineRoomTopEnity bean = onlineRomList.get(i);
                if (!(bean.getId() == null || (!bean.getId().equals(MainVideoUtils.getInstance().roomId)))) {
                    index = i;
                    break;
                }
            }
            // A right swipe moves to index-1, so the current room must not be first. Example:
            // index 0 falls to the last branch, and index 2 selects entry 1.
            if (index >= 1 && index <= onlineRomList.size() - 1) {
                //向右移动
                OnlineRoomTopEnity bean = onlineRomList.get(index - 1);
                if (!TextUtils.isEmpty(bean.getId())) {
                    YLog.d("==============onMoveRight1");
                    id = bean.getId();
                    postSelect();
                } else {
                    YLog.d("==============onMoveRight2");
                    //要退出了要清除缓存
                    clearCache();

                    MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_Video_Out_Room);
                    EventBus.getDefault().post(myEventEntity);
                }
            } else if (index == -1) {
                YLog.d("==============onMoveRight3");
                // Current room not in the list: the leave-room event is posted without clearing
                // the moving flag or id.
                MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_Video_Out_Room);
                EventBus.getDefault().post(myEventEntity);
            } else {
                //当前房间为第一个
                YLog.d("==============onMoveRight4");

            }
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }

    }
}
