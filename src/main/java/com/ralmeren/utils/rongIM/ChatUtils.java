/*
 * Static helpers over the RongCloud IM SDK and the app's own HTTP API. They open private, group
 * and chat-room conversations, query and toggle notification and blacklist status, and fetch
 * conversation lists and unread counts. Every SDK query follows one pattern. On success the result
 * is put into the caller's RunnablePack with setData and the pack is run through
 * AppThreadUtils.runOnUiThread. On error the pack runs the same way without setData. The toggle
 * methods chain a query pack into a second SDK call. The server requests at the end go through
 * BaseApi with the current user's uid and report back with run(data), run() or run(true/false).
 */
package com.ralmeren.utils.rongIM;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.FriendDetailsEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class ChatUtils {

    /**
     * isGroup picks GROUP over PRIVATE; targetId and title are passed straight to
     * RongIM.startConversation.
     */
    public static void start(Activity activity, boolean isGroup, String targetId, String title) {
        Conversation.ConversationType type;
        if (isGroup) {
            type = Conversation.ConversationType.GROUP;
        } else {
            type = Conversation.ConversationType.PRIVATE;
        }
        RongIM.getInstance().startConversation(activity, type, targetId, title);
    }

    public static void startChatRoom(Activity activity, String targetId, String title) {
        Conversation.ConversationType type = Conversation.ConversationType.CHATROOM;
        RongIM.getInstance().startConversation(activity, type, targetId, title);
    }

    /**
     * Builds the current user's RongIM UserInfo from UserInfoUtils. "0" is given to
     * YStringUtils.getReplaceNullStr as the fallback for both the uid and the head-image URI.
     */
    public static UserInfo getNowUserInfo() {
        UserInfoEntity item = UserInfoUtils.getUserInfo();
        return new UserInfo(YStringUtils.getReplaceNullStr(item.getUid(),"0"), item.getUserName(),
                Uri.parse(YStringUtils.getReplaceNullStr(item.getUserHead(), "0")));
    }

    public static void getFriendConversation(String targetId, RunnablePack runnablePack) {
        getConversation(Conversation.ConversationType.PRIVATE, targetId, runnablePack);
    }

    public static void getGroupConversation(String targetId, RunnablePack runnablePack) {
        getConversation(Conversation.ConversationType.GROUP, targetId, runnablePack);
    }

    /**
     * A null runnablePack turns the call into fire-and-forget; the SDK request is still made.
     */
    public static void getConversation(Conversation.ConversationType conversationType, String targetId, RunnablePack runnablePack) {
        RongIMClient.getInstance().getConversation(conversationType, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                if (runnablePack != null) {
                    runnablePack.setData(conversation);
                    // The pack always runs on the UI thread, whichever thread the SDK callback
                    // uses.
                    AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (runnablePack != null) {
                    AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                }
            }
        });
    }

    public static void getFriendConversationNotificationStatus(String targetId, RunnablePack runnablePack) {
        getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, runnablePack);
    }

    public static void getGroupConversationNotificationStatus(String targetId, RunnablePack runnablePack) {
        getConversationNotificationStatus(Conversation.ConversationType.GROUP, targetId, runnablePack);
    }

    /**
     * Delivers the current ConversationNotificationStatus through the pack; same success and error
     * pattern as getConversation.
     */
    public static void getConversationNotificationStatus(Conversation.ConversationType conversationType, String targetId, RunnablePack runnablePack) {
        RongIMClient.getInstance().getConversationNotificationStatus(conversationType, targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                if (runnablePack != null) {
                    runnablePack.setData(conversationNotificationStatus);
                    AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (runnablePack != null) {
                    AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                }
            }
        });
    }

    @Deprecated
    public static void changeFriendNotificationStatus(String targetId, RunnablePack runnablePack) {
        changeNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, runnablePack);
    }

    public static void changeGroupNotificationStatus(String targetId, RunnablePack runnablePack) {
        changeNotificationStatus(Conversation.ConversationType.GROUP, targetId, runnablePack);
    }

    /**
     * Toggles the notification status in two steps. An inner pack reads the current status, flips
     * NOTIFY to DO_NOT_DISTURB or any other status to NOTIFY, then writes it back. For example, a
     * conversation at NOTIFY ends at DO_NOT_DISTURB. The caller's pack receives the status the SDK
     * returns from the write.
     */
    public static void changeNotificationStatus(Conversation.ConversationType conversationType, String targetId, RunnablePack runnablePack) {
        getConversationNotificationStatus(conversationType, targetId, new RunnablePack() {
            @Override
            public void work() {
                Conversation.ConversationNotificationStatus conversationNotificationStatus =
                        (Conversation.ConversationNotificationStatus)getData();
                // Null data is how the inner pack sees a failed lookup. The caller's pack then
                // runs directly, with no data. It is already on the UI thread because the inner
                // pack was posted there.
                if (conversationNotificationStatus == null) {
                    if (runnablePack != null) {
                        runnablePack.run();
                    }
                } else {
                    Conversation.ConversationNotificationStatus status;
                    if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.NOTIFY) {
                        status = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
                    } else {
                        status = Conversation.ConversationNotificationStatus.NOTIFY;
                    }

                    // The write callback repeats the usual pattern: setData plus a UI-thread run
                    // on success, and a bare run on error.
                    RongIMClient.getInstance().setConversationNotificationStatus(conversationType, targetId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                        @Override
                        public void onSuccess(Conversation.ConversationNotificationStatus notificationStatus) {
                            if (runnablePack != null) {
                                runnablePack.setData(notificationStatus);
                                AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            if (runnablePack != null) {
                                AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Toggles whether userId is blacklisted by reading its BlacklistStatus first. IN_BLACK_LIST
     * leads to removeFromBlacklist; any other status leads to addToBlacklist. A failed read ends
     * the chain at once, with the caller's pack run without data.
     */
    public static void changeBlackState(String userId, RunnablePack runnablePack) {
        getBlackState(userId, new RunnablePack() {
            @Override
            public void work() {
                RongIMClient.BlacklistStatus blacklistStatus = (RongIMClient.BlacklistStatus)getData();
                if (blacklistStatus == null) {
                    if (runnablePack != null) {
                        runnablePack.run();
                    }
                } else {
                    RongIMClient.OperationCallback operationCallback = new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            if (runnablePack != null) {
                                // The reported state is the opposite of the state read before the
                                // change, not a value read back from the SDK. On success the
                                // caller therefore gets the new state.
                                if(blacklistStatus == RongIMClient.BlacklistStatus.IN_BLACK_LIST) {
                                    runnablePack.setData(RongIMClient.BlacklistStatus.NOT_IN_BLACK_LIST);
                                } else {
                                    runnablePack.setData(RongIMClient.BlacklistStatus.IN_BLACK_LIST);
                                }
                                AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            if (runnablePack != null) {
                                AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                            }
                        }
                    };
                    // The operation is chosen from the same captured status used to compute the
                    // reported result, so the two always agree.
                    if(blacklistStatus == RongIMClient.BlacklistStatus.IN_BLACK_LIST) {
                        RongIMClient.getInstance().removeFromBlacklist(userId, operationCallback);
                    } else {
                        RongIMClient.getInstance().addToBlacklist(userId, operationCallback);
                    }
                }
            }
        });
    }

    /**
     * Delivers the RongIMClient.BlacklistStatus for userId through the pack.
     */
    public static void getBlackState(String userId, RunnablePack runnablePack) {
        RongIMClient.getInstance().getBlacklistStatus(userId, new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
            @Override
            public void onSuccess(RongIMClient.BlacklistStatus blacklistStatus) {
                if (runnablePack != null) {
                    runnablePack.setData(blacklistStatus);
                    AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (runnablePack != null) {
                    AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                }
            }
        });
    }

    public static void getFriendConversationList(RunnablePack runnablePack) {
        getConversationList(runnablePack, Conversation.ConversationType.PRIVATE);
    }

    /**
     * The conversation types are passed through as given, so calling it with none leaves the
     * filter to the SDK.
     */
    public static void getConversationList(RunnablePack runnablePack, Conversation.ConversationType... conversationTypes) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (runnablePack != null) {
                    runnablePack.setData(conversations);
                    AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (runnablePack != null) {
                    AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                }
            }
        }, conversationTypes);
    }

    /**
     * The two arguments after the callback are fixed at 0 and 1; the caller cannot change them.
     */
    public static void getConversationListByPage(RunnablePack runnablePack, Conversation.ConversationType... conversationType) {
        RongIMClient.getInstance().getConversationListByPage(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (runnablePack != null) {
                    runnablePack.setData(conversations);
                    AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (runnablePack != null) {
                    AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                }
            }
        }, 0, 1, conversationType);
    }

    /**
     * Counts unread messages across PRIVATE and GROUP conversations only; chat rooms are not
     * included. The pack receives an Integer on success.
     */
    public static void getUnreadCount(RunnablePack runnablePack) {
        RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if (runnablePack != null) {
                    runnablePack.setData(integer);
                    AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (runnablePack != null) {
                    AppThreadUtils.getInstance().runOnUiThread(runnablePack);
                }
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    /**
     * Same as the three-argument form with no wait dialog.
     */
    public static void getFriendUserDetails(String friend,RunnablePack runnablePack) {
        getFriendUserDetails(friend, runnablePack, null);
    }

    public static void getFriendUserTips(String group,String friend,RunnablePack runnablePack) {
        getFriendUserTips(group, friend,runnablePack, null);
    }

    /**
     * 获取好友资料
     * @param friend
     * @param runnablePack
     * @param wait
     */
    public static void getFriendUserDetails(String friend,RunnablePack runnablePack, Dialog wait) {
        // The request uses the logged-in user's uid from UserInfoUtils and the friend id. The
        // optional wait dialog is handed to BaseApi.request.
        Api api_1 = BaseApi.createApi_1(Api.class);
        BaseApi.request(api_1.getFriendUserDetails(UserInfoUtils.getUserInfo().getUid(), friend),
                new ObserverPack<CommonJEntity<FriendDetailsEntity>>(){
                    @Override
                    public void onNext(CommonJEntity<FriendDetailsEntity> objectCommonJEntity) {
                        // The ObserverPack's own handling runs before the caller is notified.
                        super.onNext(objectCommonJEntity);
                        if (runnablePack != null) {
                            // The pack receives the FriendDetailsEntity payload as its argument.
                            // On failure it runs with no argument instead.
                            runnablePack.run(objectCommonJEntity.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (runnablePack != null) {
                            runnablePack.run();
                        }
                    }
                }, wait);
    }

    /**
     * 获取群成员资料
     * @param friend
     * @param runnablePack
     * @param wait
     */
    public static void getFriendUserTips(String group,String friend,RunnablePack runnablePack, Dialog wait) {
        Api api_1 = BaseApi.createApi_1(Api.class);
        // The API takes uid, friend, group in that order, unlike this method's group-first
        // parameter order.
        BaseApi.request(api_1.getJoinUserTips(UserInfoUtils.getUserInfo().getUid(), friend, group),
                new ObserverPack<CommonJEntity>(){
                    @Override
                    public void onNext(CommonJEntity objectCommonJEntity) {
                        super.onNext(objectCommonJEntity);
                        if (runnablePack != null) {
                            runnablePack.run(objectCommonJEntity.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (runnablePack != null) {
                            runnablePack.run();
                        }
                    }
                }, wait);
    }

    /**
     * 修改好友隐私
     * @param friend
     * @param runnablePack
     */
    public static void changeFriendHide(Context context,String friend,boolean hide,RunnablePack runnablePack) {
        Api api_1 = BaseApi.createApi_1(Api.class);
        // hide maps to "1" for true and "0" for false. The other two settings are sent as null, so
        // only this flag is part of the request.
        BaseApi.request(api_1.setFriend(UserInfoUtils.getUserInfo().getUid(), friend, hide ? "1" : "0", null, null),
                new ObserverPack<CommonJEntity>(){
                    @Override
                    public void onNext(CommonJEntity objectCommonJEntity) {
                        // Any response that reaches onNext is reported as true without its content
                        // being inspected. Only onError reports false.
                        if (runnablePack != null) {
                            runnablePack.run(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (runnablePack != null) {
                            runnablePack.run(false);
                        }
                    }
                }, DialogUtils.getWait(context));
    }

    /**
     * 修改好友免打扰
     * @param friend
     * @param runnablePack
     */
    public static void setFriendNotificationStatus(Context context,String friend,boolean dnd,RunnablePack runnablePack) {
        Api api_1 = BaseApi.createApi_1(Api.class);
        // The flag is inverted: dnd true sends "0" and false sends "1", in the second settings
        // slot. The hide slot and the last slot are sent as null.
        BaseApi.request(api_1.setFriend(UserInfoUtils.getUserInfo().getUid(), friend,null, dnd ? "0" : "1", null),
                new ObserverPack<CommonJEntity>(){
                    @Override
                    public void onNext(CommonJEntity objectCommonJEntity) {
                        if (runnablePack != null) {
                            runnablePack.run(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (runnablePack != null) {
                            runnablePack.run(false);
                        }
                    }
                }, DialogUtils.getWait(context));
    }

}
