/*
 * Gathers the instant-messaging SDK's callbacks in one singleton and fans them out on the UI
 * thread to listeners kept in four lists, one per callback kind. Received messages are not
 * delivered at once: onReceived only stores the latest non-system message and its count. A daemon
 * thread then posts a check to the UI thread every second that hands this message to the receive
 * listeners and clears it. System messages from sender "0" go to refresh listeners instead, and
 * sent messages are also reported to the server API. One lock guards every list and the pending
 * message.
 */
package com.ralmeren.utils.rongIM;

import android.os.SystemClock;
import android.text.TextUtils;

import com.elvatra.mvpframework.http.BaseApi;
import com.ralmeren.Api;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.LinkedList;
import java.util.List;

public class RongIMMessageListenerUtils {
    private static RongIMMessageListenerUtils instance = new RongIMMessageListenerUtils();
    private Object lock = new Object();
    /**
     * Receive listeners; each gets the pending message and its count once per one-second tick.
     */
    private List<RongIMClient.OnReceiveMessageListener> cacheList_OnReceiveMessage = new LinkedList<>();
    private List<RongIM.OnSendMessageListener> cacheList_OnSendMessage = new LinkedList<>();
    private List<IUnReadMessageObserver> cacheNum = new LinkedList<>();
    private List<RefreshListener> refreshListeners = new LinkedList<>();

    /**
     * Message waiting for the next tick; null means nothing to deliver. Each onReceived overwrites
     * it, so if three messages arrive within one second, only the last reaches the listeners.
     */
    private Message message;
    /**
     * Count stored together with the pending message and passed with it.
     */
    private int left;

    /**
     * Runs only when the static instance is created, so a single dispatch thread serves the whole
     * process.
     */
    private RongIMMessageListenerUtils() {
        //用于消息分发
        Thread thread = new Thread() {
            public void run() {
                while (true) {
                    // This pause sets the delivery rate: at most one message per second reaches
                    // receive listeners, and the loop never ends, relying on the daemon flag below
                    // so it does not keep the process alive.
                    SystemClock.sleep(1000);
                    AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                        @Override
                        public void work() {
                            // Holding the lock while listeners run stops onReceived from replacing
                            // message or left in the middle of a dispatch.
                            synchronized (lock) {
                                if (message == null) {
                                    return;
                                }
                                for (RongIMClient.OnReceiveMessageListener listener : cacheList_OnReceiveMessage) {
                                    try {
                                        // Each listener's exception is logged separately, so one
                                        // failing listener neither stops the others nor keeps
                                        // message from being cleared.
                                        listener.onReceived(message, left);
                                    } catch (Exception e) {
                                        YLog.e(e);
                                    }
                                }
                                // Cleared only after every listener ran, so the same message is
                                // never handed out again on a later tick.
                                message = null;
                            }
                        }
                    });
                }
            }
        };
        thread.setName("消息分发刷新线程");
        thread.setDaemon(true);
        thread.start();
    }

    public static RongIMMessageListenerUtils getInstance() {
        return instance;
    }

    /**
     * Handed to the SDK by RongIMUtils.init; both callbacks relay to cacheList_OnSendMessage.
     */
    private RongIM.OnSendMessageListener onSendMessageListener = new RongIM.OnSendMessageListener() {
        @Override
        public Message onSend(Message message) {
            // Listeners run later on the UI thread and their return values are ignored; the SDK
            // gets back the original message unchanged.
            AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                @Override
                public void work() {
                    synchronized (lock) {
                        for (RongIM.OnSendMessageListener listener : cacheList_OnSendMessage) {
                            listener.onSend(message);
                        }
                    }
                }
            });
            return message;
        }

        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
            // For private and group conversations the message is reported to the server with the
            // current user's uid, the target id and the text from MessageUtils.getShowStr,
            // whatever sentMessageErrorCode says; other conversation types are not reported.
            String targetId = message.getTargetId();
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                BaseApi.request(BaseApi.createApi_1(Api.class).eventSendMsgFriend(UserInfoUtils.getUserInfo().getUid(), targetId, MessageUtils.getShowStr(message)), null);
            } else if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                BaseApi.request(BaseApi.createApi_1(Api.class).eventSendMsgGroup(UserInfoUtils.getUserInfo().getUid(), targetId, MessageUtils.getShowStr(message)), null);
            }
            AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                @Override
                public void work() {
                    synchronized (lock) {
                        for (RongIM.OnSendMessageListener listener : cacheList_OnSendMessage) {
                            listener.onSent(message, sentMessageErrorCode);
                        }
                    }
                }
            });
            return false;
        }

    };

    public RongIM.OnSendMessageListener getOnSendMessageListener() {
        return onSendMessageListener;
    }

    /**
     * Called from the SDK receive listener set in RongIMUtils.init; it only records state, and
     * delivery happens on the dispatch thread's next tick.
     */
    public void onReceived(Message message, int left) {
        synchronized (lock) {
            YLog.i("收到消息:" + message);
            //系统消息特殊处理
            if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
                // System messages bypass the pending slot, so they never reach receive listeners.
                refreshSystem(message);
                return;
            }
            this.message = message;
            this.left = left;
        }
    }

    public void onCountChanged(int i) {
        // Unread counts are not buffered: each change posts its own UI task, so observers see
        // every value rather than only the latest.
        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
            @Override
            public void work() {
                synchronized (lock) {
                    YLog.i("未读消息数量:" + i);
                    for (IUnReadMessageObserver iUnReadMessageObserver : cacheNum) {
                        try {
                            iUnReadMessageObserver.onCountChanged(i);
                        } catch (Exception e) {
                            YLog.e(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * 添加list
     */
    public void addListener(RongIMClient.OnReceiveMessageListener listener) {
        // Null is ignored, and a listener already present is not added again, so one
        // removeListener call detaches it.
        synchronized (lock) {
            if (listener == null) {
                return;
            }
            if (!cacheList_OnReceiveMessage.contains(listener)) {
                cacheList_OnReceiveMessage.add(listener);
            }
        }
    }

    public void removeListener(RongIMClient.OnReceiveMessageListener listener) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }
            // Removing null or a listener that is not in the list changes nothing.
            cacheList_OnReceiveMessage.remove(listener);
        }
    }

    /**
     * 添加条数
     */
    public void addListener(IUnReadMessageObserver listener) {
        // Same null and duplicate rules as the receive list.
        synchronized (lock) {
            if (listener == null) {
                return;
            }
            if (!cacheNum.contains(listener)) {
                cacheNum.add(listener);
            }
        }
    }

    public void removeListener(IUnReadMessageObserver listener) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }
            cacheNum.remove(listener);
        }
    }

    /**
     * 添加消息刷新监听
     */
    public void addListener(RefreshListener listener) {
        // Same null and duplicate rules as the receive list.
        synchronized (lock) {
            if (listener == null) {
                return;
            }
            if (!refreshListeners.contains(listener)) {
                refreshListeners.add(listener);
            }
        }
    }

    public void removeListener(RefreshListener listener) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }
            refreshListeners.remove(listener);
        }
    }

    /**
     * 发送消息监听
     */
    public void addListener(RongIM.OnSendMessageListener listener) {
        // Same null and duplicate rules as the receive list.
        synchronized (lock) {
            if (listener == null) {
                return;
            }
            if (!cacheList_OnSendMessage.contains(listener)) {
                cacheList_OnSendMessage.add(listener);
            }
        }
    }

    public void removeListener(RongIM.OnSendMessageListener listener) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }
            cacheList_OnSendMessage.remove(listener);
        }
    }

    /**
     * 官方系统消息刷新
     *
     * @param message
     */
    private void refreshSystem(Message message) {
        //非系统消息逻辑
        if (!TextUtils.equals(message.getSenderUserId(), "0")) {
            // Only SYSTEM conversation messages get here; any sender id other than "0" is logged
            // and dropped.
            YLog.e("系统消息刷新过滤:" + message);
            return;
        }
        // Unlike received chat messages, each system message gets its own UI task, so none is
        // overwritten before delivery.
        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
            @Override
            public void work() {
                synchronized (lock) {
                    for (RefreshListener refreshListener : refreshListeners) {
                        try {
                            refreshListener.onRefresh(message);
                        } catch (Exception e) {
                            YLog.e(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives system messages from sender "0" on the UI thread.
     */
    public interface RefreshListener {
        void onRefresh(Message message);
    }

    /**
     * Turns a system text message into one of eight hook calls; subclasses override the hooks they
     * need and, as the note asks, leave onRefresh alone.
     */
    public static class RefreshListenerPack implements RefreshListener {
        @Override
        @Deprecated
        //不允许用户重写这个方法，只能通过重写子方法实现
        public void onRefresh(Message message) {
            // Null messages, non-text content and strings matching none of the eight keys call
            // nothing; matching is exact and case-sensitive, so "Group" triggers no hook.
            if (message == null) {
                return;
            }
            MessageContent content = message.getContent();
            if (content instanceof TextMessage) {
                String content1 = ((TextMessage) content).getContent();
                if (TextUtils.equals("friend_req", content1)) {
                    onFriendReq();
                } else if (TextUtils.equals("friend_acc", content1)) {
                    onFriendAcc();
                } else if (TextUtils.equals("friend_del", content1)) {
                    onFriendDel();
                } else if (TextUtils.equals("friend_remark_edit", content1)) {
                    onFriendRemarkEdit();
                } else if (TextUtils.equals("online_offline", content1)) {
                    onOnlineOffline();
                } else if (TextUtils.equals("temp_room", content1)) {
                    onTempRoom();
                } else if (TextUtils.equals("group", content1)) {
                    onGroup();
                } else if (TextUtils.equals("updateUser", content1)) {
                    onUpdateUser();
                }
            }
        }

        /**
         * Hooks are empty by default, so any event a subclass does not override is silently
         * ignored.
         */
        public void onFriendReq() {
        }

        public void onFriendAcc() {
        }

        public void onFriendDel() {
        }

        public void onFriendRemarkEdit() {
        }

        public void onOnlineOffline() {
        }

        public void onTempRoom() {
        }

        public void onGroup() {
        }

        public void onUpdateUser() {
        }
    }
}
