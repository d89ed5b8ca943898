/*
 * Loads the data behind the main screen's lists and hands each result to the attached MainView.
 * The lists are temporary rooms, people you may know, groups, non-friends and chat conversations.
 * It also sends a join-group request. Every method returns at once when no view is attached, and
 * checks again in its callback, because the view can detach while the call is in flight. Five
 * methods call BaseApi.request with the current user's uid and show errors as toasts. The
 * conversation list comes from ChatUtils instead. The methods share no state and can be called in
 * any order.
 */
package com.ralmeren.ui.popup.main;

import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.entity.GroupRoomEnity;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;

import io.rong.imlib.model.Conversation;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Covers the unchecked cast of the RunnablePack's untyped data to List<Conversation> in
 * getConversationList.
 */
@SuppressWarnings("unchecked")
public class MainPresenter extends BasePresenter<MainView> {

    /**
     * 获取临时房间列表
     */
    public void getListTempRoom() {
        // No request is made while no view is attached, so a detached presenter loads nothing.
        if (getView() == null) {
            return;
        }
        BaseApi.request(BaseApi.createApi_1(Api.class).listTempRoomNew(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<CommonJEntity<List<OnlineRoomEnity>>>() {
            @Override
            public void onNext(CommonJEntity<List<OnlineRoomEnity>> commonJEntity) {
                // The response arrives asynchronously, so the view is checked again before it is
                // used.
                if (getView() != null) {
                    getView().setListTempRoom(commonJEntity.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only shown while the view is attached, so a late failure stays silent
                // once the screen has gone.
                if (getView() != null) {
                    YToastUtils.showError(e);
                }
            }
        });
    }

    /**
     * 获取可能认识的
     */
    public void getBubJustNow() {
        if (getView() == null) {
            return;
        }
        BaseApi.request(BaseApi.createApi_1(Api.class).bubJustNow(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<CommonJEntity<List<FriendEntity>>>() {
            @Override
            public void onNext(CommonJEntity<List<FriendEntity>> commonJEntity) {
                if (getView() != null) {
                    getView().setBubJustNow(commonJEntity.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null) {
                    YToastUtils.showError(e);
                }
            }
        });
    }

    /**
     * 获取群房间列表
     */
    public void getListGroup() {
        if (getView() == null) {
            return;
        }
        BaseApi.request(BaseApi.createApi_1(Api.class).listGroupAndUser(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<CommonJEntity<List<GroupRoomEnity>>>() {
            @Override
            public void onNext(CommonJEntity<List<GroupRoomEnity>> commonJEntity) {
                if (getView() != null) {
                    getView().setListGroup(commonJEntity.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null) {
                    YToastUtils.showError(e);
                }
            }
        });
    }

    /**
     * 获取除好友以外的列表
     */
    public void getOtherFriendList() {
        if (getView() == null) {
            return;
        }
        // The uid goes out with the fixed string arguments "1" and "1000", and the whole list is
        // taken from this one response.
        BaseApi.request(BaseApi.createApi_1(Api.class).otherFriendList(UserInfoUtils.getUserInfo().getUid(),"1","1000"), new ObserverPack<CommonJEntity<List<FriendEntity>>>() {
            @Override
            public void onNext(CommonJEntity<List<FriendEntity>> commonJEntity) {
                if (getView() != null) {
                    getView().setOtherFriendList(commonJEntity.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null) {
                    YToastUtils.showError(e);
                }
            }
        });
    }

    /**
     * 获取会话
     */
    public void getConversationList() {
        if (getView() == null) {
            return;
        }
        // The callback runs once ChatUtils has filled the RunnablePack's data.
        ChatUtils.getFriendConversationList(new RunnablePack() {
            @Override
            public void work() {
                if (getView() != null) {
                    // Unchecked cast of the data ChatUtils stored: a non-List value fails here,
                    // while wrong element types fail only when the view reads them.
                    List<Conversation> listData = (List<Conversation>) getData();
                    getView().setConversationList(listData);
                }
            }
        });
    }

    /**
     * 加入群聊房间
     * @param roomId
     * @param groupRoomIdInput
     * @param rcvMessageList
     */
    public void saveIntoGroup(String roomId, String groupRoomIdInput, YRecyclerView rcvMessageList) {
        if (getView() == null) {
            return;
        }
        // The arguments go in the order uid, groupRoomIdInput, roomId, which differs from the
        // parameter order. A wait dialog built from mContext is passed with the request.
        BaseApi.request(BaseApi.createApi_1(Api.class).saveIntoGroup(UserInfoUtils.getUserInfo().getUid(),groupRoomIdInput,roomId), new ObserverPack<CommonJEntity>() {
            @Override
            public void onNext(CommonJEntity commonJEntity) {
                if (getView() != null) {
                    // On success the view is not called; an event is posted on the default
                    // EventBus so its subscribers refresh.
                    MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_Create_Group_Room_Success);
                    EventBus.getDefault().post(myEventEntity);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null) {
                    // This handler shows e.getMessage(), while the other handlers pass the
                    // Throwable itself.
                    YToastUtils.showError(e.getMessage());
                }
            }
        }, DialogUtils.getWait(mContext));
    }
}
