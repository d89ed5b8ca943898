// Stand-in for Agora RTM 1.x RtmClient: a relay inside this process, with no server. Clients log in
// by user id (a later login with the same id ends the earlier one, as a remote login does); a peer
// message reaches the listener of the client logged in with that id in this process, otherwise the
// send fails with "peer unreachable" (3). Channels (RtmChannel) are shared by id between the
// clients of the process. Tokens are not checked (App-ID-only mode). All callbacks run, in order,
// on one background "RTM callback" thread, as the real SDK calls back on its own thread.
package io.agora.rtm;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtmClient {
    // Connection states and reasons reported to RtmClientListener.onConnectionStateChanged.
    static final int STATE_DISCONNECTED = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;
    static final int STATE_ABORTED = 5;
    static final int REASON_LOGIN = 1;
    static final int REASON_LOGIN_SUCCESS = 2;
    static final int REASON_LOGOUT = 6;
    static final int REASON_REMOTE_LOGIN = 8;

    /** Guards every client's and channel's state and the two registries below. */
    static final Object LOCK = new Object();
    /** user id -> the client logged in with it. */
    private static final Map<String, RtmClient> ONLINE = new HashMap<>();
    /** channel id -> the channel objects joined to it, one per member. */
    static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();
    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RTM callback");
        t.setDaemon(true);
        return t;
    });

    private final RtmClientListener listener;
    /** The id this client is logged in with, null when logged out. */
    String userId;
    /** Channels made by this client and not released. */
    final List<RtmChannel> channels = new ArrayList<>();

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("RTM: invalid context or app id");
        }
        return new RtmClient(listener);
    }

    static void post(Runnable runnable) {
        CALLBACKS.execute(runnable);
    }

    static <T> void fail(ResultCallback<T> callback, int code, String description) {
        if (callback != null) {
            post(() -> callback.onFailure(new ErrorInfo(code, description)));
        }
    }

    static <T> void succeed(ResultCallback<T> callback) {
        if (callback != null) {
            post(() -> callback.onSuccess(null));
        }
    }

    private void postState(int state, int reason) {
        if (listener != null) {
            post(() -> listener.onConnectionStateChanged(state, reason));
        }
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (TextUtils.isEmpty(userId) || userId.trim().isEmpty() || userId.length() > 64) {
                fail(callback, 3, "LOGIN_ERR_INVALID_ARGUMENT");
                return;
            }
            if (this.userId != null) {
                fail(callback, 8, "LOGIN_ERR_ALREADY_LOGIN");
                return;
            }
            postState(STATE_CONNECTING, REASON_LOGIN);
            RtmClient earlier = ONLINE.get(userId);
            if (earlier != null && earlier != this) {
                // The same id logged in elsewhere: the earlier session is ended.
                earlier.dropSession();
                earlier.postState(STATE_ABORTED, REASON_REMOTE_LOGIN);
            }
            ONLINE.put(userId, this);
            this.userId = userId;
            postState(STATE_CONNECTED, REASON_LOGIN_SUCCESS);
            succeed(callback);
        }
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId == null) {
                fail(callback, 102, "LOGOUT_ERR_USER_NOT_LOGGED_IN");
                return;
            }
            dropSession();
            postState(STATE_DISCONNECTED, REASON_LOGOUT);
            succeed(callback);
        }
    }

    /** Leaves every joined channel (the other members are told) and goes offline. Holds LOCK. */
    private void dropSession() {
        for (RtmChannel channel : new ArrayList<>(channels)) {
            channel.quit();
        }
        if (userId != null && ONLINE.get(userId) == this) {
            ONLINE.remove(userId);
        }
        userId = null;
    }

    public RtmMessage createMessage() {
        return new RtmMessage("");
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        if (TextUtils.isEmpty(channelId) || channelId.length() > 64) {
            return null;
        }
        synchronized (LOCK) {
            RtmChannel channel = new RtmChannel(this, channelId, channelListener);
            channels.add(channel);
            return channel;
        }
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId == null) {
                fail(callback, 102, "PEER_MESSAGE_ERR_NOT_LOGGED_IN");
                return;
            }
            if (TextUtils.isEmpty(peerId)) {
                fail(callback, 6, "PEER_MESSAGE_ERR_INVALID_USERID");
                return;
            }
            if (message == null || message.getText() == null) {
                fail(callback, 7, "PEER_MESSAGE_ERR_INVALID_MESSAGE");
                return;
            }
            RtmClient peer = ONLINE.get(peerId);
            if (peer == null) {
                fail(callback, 3, "PEER_MESSAGE_ERR_PEER_UNREACHABLE");
                return;
            }
            if (peer.listener != null) {
                RtmMessage copy = new RtmMessage(message.getText());
                String from = userId;
                post(() -> peer.listener.onMessageReceived(copy, from));
            }
            succeed(callback);
        }
    }
}
