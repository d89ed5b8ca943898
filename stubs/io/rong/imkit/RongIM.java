package io.rong.imkit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for RongCloud IMKit 2.x RongIM: the kit over the RongIMClient stand-in (messages are
 * kept in process there).
 * - init registers DefaultExtensionModule and puts the kit between the client and the app:
 *   a received message is first given to the message interceptor (true = consumed, the app's
 *   receive listener does not see it), its attached user info is cached, then the app's receive
 *   listener gets it.
 * - sendMessage (used by ConversationFragment) runs the app's send listener: onSend may change
 *   the message or return null to cancel; onSent gets null on success or the error code.
 * - unread observers are told the total of their conversation types whenever it changes.
 * - startConversation opens the app's conversation screen with
 *   Intent(ACTION_VIEW, rong://<package>/conversation/<type lower-case>?targetId=..&title=..)
 *   limited to the app's package (FLAG_ACTIVITY_NEW_TASK when the context is no activity).
 */
public class RongIM {
    private static final RongIM instance = new RongIM();
    private static RongIMClient.OnReceiveMessageListener onReceiveMessageListener;

    private MessageInterceptor messageInterceptor;
    private OnSendMessageListener sendMessageListener;
    private ConversationClickListener conversationClickListener;
    private UserInfo currentUserInfo;
    private boolean messageAttachedUserInfo;
    private final List<UnreadObserver> unreadObservers = new CopyOnWriteArrayList<>();

    /** An observer with its conversation types and the total it was last told. */
    private static class UnreadObserver {
        IUnReadMessageObserver observer;
        Conversation.ConversationType[] types;
        int count = -1;
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void init(Application application) {
        RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            MessageInterceptor interceptor = instance.messageInterceptor;
            if (interceptor != null && interceptor.intercept(message)) {
                return true;
            }
            if (message.getContent() != null && message.getContent().getUserInfo() != null) {
                RongUserInfoManager.getInstance().put(message.getContent().getUserInfo());
            }
            RongIMClient.OnReceiveMessageListener listener = onReceiveMessageListener;
            return listener != null && listener.onReceived(message, left);
        });
        RongIMClient.getInstance().addChangeListener(instance::reportUnreadCounts);
    }

    public static void connect(String token, RongIMClient.ConnectCallbackEx callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        onReceiveMessageListener = listener;
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        RongUserInfoManager.getInstance().put(userInfo);
    }

    /** When true, sent messages carry the current user info (setCurrentUserInfo). */
    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    public void setMessageInterceptor(MessageInterceptor interceptor) {
        messageInterceptor = interceptor;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public void setConversationClickListener(ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    /** callback may be null. */
    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, callback);
    }

    public void getUnreadCount(RongIMClient.ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                callback.onSuccess(sum(conversations));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        }, types);
    }

    /** The observer is told the current total at once, then on every change. */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        UnreadObserver item = new UnreadObserver();
        item.observer = observer;
        item.types = types;
        unreadObservers.add(item);
        reportUnreadCounts();
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        String packageName = context.getApplicationInfo().packageName;
        Uri uri = Uri.parse("rong://" + packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sends content from the connected user to the conversation, through the app's send
     * listener. Returns the message kept, or null when not connected or cancelled by onSend.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        if (messageAttachedUserInfo) {
            content.setUserInfo(currentUserInfo);
        }
        Message message = RongIMClient.getInstance().createMessage(type, targetId, content);
        OnSendMessageListener listener = sendMessageListener;
        if (message != null && listener != null) {
            message = listener.onSend(message);
        }
        if (message == null) {
            return null;
        }
        boolean delivered = RongIMClient.getInstance().sendMessage(message);
        if (listener != null) {
            listener.onSent(message, delivered ? null : SentMessageErrorCode.REJECTED_BY_BLACKLIST);
        }
        return message;
    }

    private void reportUnreadCounts() {
        for (UnreadObserver item : unreadObservers) {
            RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> conversations) {
                    report(item, sum(conversations));
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    report(item, 0);
                }
            }, item.types);
        }
    }

    private static void report(UnreadObserver item, int count) {
        if (item.count != count) {
            item.count = count;
            item.observer.onCountChanged(count);
        }
    }

    private static int sum(List<Conversation> conversations) {
        int count = 0;
        for (Conversation conversation : new ArrayList<>(conversations)) {
            count += conversation.getUnreadMessageCount();
        }
        return count;
    }

    /** Sees every received message first; true consumes it. */
    public interface MessageInterceptor {
        boolean intercept(Message message);
    }

    public interface OnSendMessageListener {
        /** @return the message to send, or null to cancel */
        Message onSend(Message message);

        /** @param errorCode null when sent */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode {
        REJECTED_BY_BLACKLIST
    }

    /** Taps in the conversation screen; true means the app handled it. */
    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
