package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for RongCloud IMLib 2.x RongIMClient. No IM server is served here, so this class is
 * the client and the server's part in one, keeping everything in process:
 * - connect(token) accepts the tokens the backend stand-in issues ("rc-<userId>") and answers
 *   with that user id; any other token is reported as incorrect.
 * - each user has a store: messages per conversation, unread message ids, notification status
 *   per conversation and a black list. The getters read the connected user's store.
 * - a PRIVATE message sent is kept in the sender's conversation and also put into the target
 *   user's store as a received message, unless the target has the sender in its black list
 *   (then the send fails). Group and chat room messages are kept for the sender only: the
 *   stand-in does not know the members.
 * - deliver(...) is the server's entry (the one member added to the library's shape): a message
 *   the IM server hands to a user. It is kept in that user's store, counted unread, and, when that
 *   user is the connected one, handed to the receive listener. Offline users find it in their
 *   conversation list when they connect (it is not replayed to the listener).
 * - createMessage / sendMessage / getLocalMessages / setOpenConversation / add- and
 *   removeChangeListener serve the IMKit stand-in (RongIM, ConversationFragment).
 * Callbacks are answered at once on the caller's thread.
 */
public class RongIMClient {
    private static final RongIMClient instance = new RongIMClient();
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener onReceiveMessageListener;

    private final Map<String, Store> stores = new HashMap<>();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private int lastMessageId;
    private String currentUserId;
    // 正在界面上显示的会话（其收到的消息直接算已读）
    private String openConversation;

    /** One user's messages and settings. */
    private static class Store {
        final Map<String, List<Message>> messages = new HashMap<>();
        final Set<String> conversations = new HashSet<>();
        final Set<Integer> unread = new HashSet<>();
        final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
        final Set<String> blacklist = new HashSet<>();
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        onReceiveMessageListener = listener;
    }

    public static void connect(String token, ConnectCallbackEx callback) {
        String userId = token != null && token.startsWith("rc-") ? token.substring(3) : "";
        if (userId.isEmpty()) {
            callback.onTokenIncorrect();
            return;
        }
        synchronized (instance) {
            instance.currentUserId = userId;
            instance.store(userId);
        }
        callback.OnDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        callback.onSuccess(userId);
        reportStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        instance.changed();
    }

    /**
     * The IM server's delivery of a message to user toUserId. targetId is the conversation as the
     * receiver sees it (the sender for PRIVATE, the group / room id otherwise). Returns false when
     * the receiver has the sender of a PRIVATE message in its black list (nothing is kept).
     */
    public static boolean deliver(String toUserId, Conversation.ConversationType type, String targetId,
                                  String senderUserId, MessageContent content) {
        Message message;
        boolean online;
        synchronized (instance) {
            Store store = instance.store(toUserId);
            if (type == Conversation.ConversationType.PRIVATE && store.blacklist.contains(senderUserId)) {
                return false;
            }
            long now = System.currentTimeMillis();
            message = new Message(++instance.lastMessageId, type, targetId, senderUserId, content, now, now);
            instance.append(store, message);
            online = toUserId.equals(instance.currentUserId);
            if (!(online && key(type, targetId).equals(instance.openConversation))) {
                store.unread.add(message.getMessageId());
            }
        }
        OnReceiveMessageListener listener = onReceiveMessageListener;
        if (online && listener != null) {
            listener.onReceived(message, 0);
        }
        instance.changed();
        return true;
    }

    public void logout() {
        synchronized (this) {
            currentUserId = null;
            openConversation = null;
        }
        reportStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        changed();
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    // ---------------- 黑名单 ----------------

    public void addToBlacklist(String userId, OperationCallback callback) {
        synchronized (this) {
            Store store = current();
            if (store != null) {
                store.blacklist.add(userId);
            }
        }
        answer(callback);
    }

    public void removeFromBlacklist(String userId, OperationCallback callback) {
        synchronized (this) {
            Store store = current();
            if (store != null) {
                store.blacklist.remove(userId);
            }
        }
        answer(callback);
    }

    public void getBlacklistStatus(String userId, ResultCallback<BlacklistStatus> callback) {
        BlacklistStatus status = null;
        synchronized (this) {
            Store store = current();
            if (store != null) {
                status = store.blacklist.contains(userId) ? BlacklistStatus.IN_BLACK_LIST : BlacklistStatus.NOT_IN_BLACK_LIST;
            }
        }
        answer(callback, status);
    }

    // ---------------- 会话 ----------------

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        Conversation conversation = null;
        boolean connected;
        synchronized (this) {
            Store store = current();
            connected = store != null;
            if (connected && store.conversations.contains(key(type, targetId))) {
                conversation = snapshot(store, key(type, targetId));
            }
        }
        if (connected) {
            callback.onSuccess(conversation);
        } else {
            callback.onError(ErrorCode.NOT_CONNECTED);
        }
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        getConversationListByPage(callback, 0, Integer.MAX_VALUE, types);
    }

    /**
     * Conversations of the given types, newest first; timeStamp 0 starts from the newest, else
     * only conversations whose latest message is older than timeStamp; at most count of them.
     */
    public void getConversationListByPage(ResultCallback<List<Conversation>> callback, long timeStamp, int count,
                                          Conversation.ConversationType... types) {
        List<Conversation> list = null;
        synchronized (this) {
            Store store = current();
            if (store != null) {
                list = new ArrayList<>();
                List<Conversation.ConversationType> typeList = Arrays.asList(types);
                for (String key : store.conversations) {
                    Conversation conversation = snapshot(store, key);
                    if (typeList.contains(conversation.getConversationType())
                            && (timeStamp == 0 || time(conversation) < timeStamp)) {
                        list.add(conversation);
                    }
                }
                list.sort((a, b) -> Long.compare(time(b), time(a)));
                if (list.size() > count) {
                    list = new ArrayList<>(list.subList(0, count));
                }
            }
        }
        answer(callback, list);
    }

    /** Takes the conversation out of the list (its messages stay); it comes back with the next message. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Boolean removed = null;
        synchronized (this) {
            Store store = current();
            if (store != null) {
                removed = store.conversations.remove(key(type, targetId));
                clearUnread(store, key(type, targetId));
            }
        }
        answer(callback, removed);
        changed();
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Boolean cleared = null;
        synchronized (this) {
            Store store = current();
            if (store != null) {
                cleared = clearUnread(store, key(type, targetId));
            }
        }
        answer(callback, cleared);
        changed();
    }

    // ---------------- 免打扰 ----------------

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status = null;
        synchronized (this) {
            Store store = current();
            if (store != null) {
                status = store.notificationStatus.get(key(type, targetId));
                if (status == null) {
                    status = Conversation.ConversationNotificationStatus.NOTIFY;
                }
            }
        }
        answer(callback, status);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        boolean connected;
        synchronized (this) {
            Store store = current();
            connected = store != null;
            if (connected) {
                store.notificationStatus.put(key(type, targetId), status);
            }
        }
        answer(callback, connected ? status : null);
    }

    // ---------------- 消息 ----------------

    public void getMessage(int messageId, ResultCallback<Message> callback) {
        Message found = null;
        synchronized (this) {
            Store store = current();
            if (store != null) {
                for (List<Message> list : store.messages.values()) {
                    for (Message message : list) {
                        if (message.getMessageId() == messageId) {
                            found = message;
                        }
                    }
                }
            }
        }
        if (found != null) {
            callback.onSuccess(found);
        } else {
            callback.onError(current() == null ? ErrorCode.NOT_CONNECTED : ErrorCode.MESSAGE_NOT_FOUND);
        }
    }

    /** Deletes the messages of the connected user; a conversation left without messages leaves the list. callback may be null. */
    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        Boolean done = null;
        synchronized (this) {
            Store store = current();
            if (store != null) {
                Set<Integer> ids = new HashSet<>();
                for (int id : messageIds) {
                    ids.add(id);
                }
                Iterator<Map.Entry<String, List<Message>>> entries = store.messages.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, List<Message>> entry = entries.next();
                    entry.getValue().removeIf(message -> ids.contains(message.getMessageId()));
                    if (entry.getValue().isEmpty()) {
                        store.conversations.remove(entry.getKey());
                        entries.remove();
                    }
                }
                store.unread.removeAll(ids);
                done = true;
            }
        }
        if (callback != null) {
            answer(callback, done);
        }
        changed();
    }

    /** A message from the connected user, not yet kept (null when not connected). */
    public synchronized Message createMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        if (currentUserId == null) {
            return null;
        }
        return new Message(++lastMessageId, type, targetId, currentUserId, content, System.currentTimeMillis(), 0);
    }

    /**
     * Keeps a message made by createMessage in the sender's conversation; a PRIVATE one is also
     * handed to its target. Returns false when the target has the sender in its black list.
     */
    public boolean sendMessage(Message message) {
        synchronized (this) {
            Store store = current();
            if (store == null) {
                return false;
            }
            append(store, message);
        }
        boolean delivered = true;
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            delivered = deliver(message.getTargetId(), Conversation.ConversationType.PRIVATE,
                    message.getSenderUserId(), message.getSenderUserId(), message.getContent());
        }
        changed();
        return delivered;
    }

    /** The kept messages of one conversation of the connected user, oldest first. */
    public synchronized List<Message> getLocalMessages(Conversation.ConversationType type, String targetId) {
        Store store = current();
        List<Message> list = store == null ? null : store.messages.get(key(type, targetId));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The conversation shown on screen (null for none): its unread marks are cleared and its new messages arrive read. */
    public void setOpenConversation(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            openConversation = type == null ? null : key(type, targetId);
            Store store = current();
            if (store != null && openConversation != null) {
                clearUnread(store, openConversation);
            }
        }
        changed();
    }

    /** Runs on the changing thread after every change of the kept messages or unread marks. */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    // ---------------- 内部 ----------------

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    private static long time(Conversation conversation) {
        return Math.max(conversation.getSentTime(), conversation.getReceivedTime());
    }

    private static void reportStatus(ConnectionStatusListener.ConnectionStatus status) {
        ConnectionStatusListener listener = connectionStatusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    private Store store(String userId) {
        Store store = stores.get(userId);
        if (store == null) {
            store = new Store();
            stores.put(userId, store);
        }
        return store;
    }

    private synchronized Store current() {
        return currentUserId == null ? null : store(currentUserId);
    }

    private void append(Store store, Message message) {
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> list = store.messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            store.messages.put(key, list);
        }
        list.add(message);
        store.conversations.add(key);
    }

    private Conversation snapshot(Store store, String key) {
        List<Message> list = store.messages.get(key);
        Message latest = list.get(list.size() - 1);
        int unread = 0;
        for (Message message : list) {
            if (store.unread.contains(message.getMessageId())) {
                unread++;
            }
        }
        return new Conversation(latest.getConversationType(), latest.getTargetId(), latest, unread);
    }

    private boolean clearUnread(Store store, String key) {
        List<Message> list = store.messages.get(key);
        if (list != null) {
            for (Message message : list) {
                store.unread.remove(message.getMessageId());
            }
        }
        return true;
    }

    private void changed() {
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }

    private void answer(OperationCallback callback) {
        if (current() != null) {
            callback.onSuccess();
        } else {
            callback.onError(ErrorCode.NOT_CONNECTED);
        }
    }

    private <T> void answer(ResultCallback<T> callback, T result) {
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onError(ErrorCode.NOT_CONNECTED);
        }
    }

    // ---------------- 回调与枚举 ----------------

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallbackEx {
        public abstract void OnDatabaseOpened(DatabaseOpenStatus databaseOpenStatus);

        /** @param userId the user the token belongs to */
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, CONN_USER_BLOCKED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }
    }

    public interface OnReceiveMessageListener {
        /** @param left how many messages are still to come in this batch (always 0 here) */
        boolean onReceived(Message message, int left);
    }

    public enum ErrorCode {
        NOT_CONNECTED("not connected"), MESSAGE_NOT_FOUND("message not found");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public enum BlacklistStatus {
        IN_BLACK_LIST, NOT_IN_BLACK_LIST
    }
}
