// Stand-in for Agora RTM 1.x RtmChannel: one client's handle on a channel id shared in this
// process. Joining tells the members already there (onMemberJoined, onMemberCountUpdated); a
// channel message reaches every other member, not the sender; leaving, releasing a joined channel
// or logging out tells the others (onMemberLeft). Callbacks run on the RTM callback thread.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {
    private final RtmClient client;
    private final String id;
    private final RtmChannelListener listener;
    /** The user id this channel joined as; null when not joined. */
    private String memberId;
    private boolean released;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (released) {
                RtmClient.fail(callback, 101, "JOIN_CHANNEL_ERR_NOT_INITIALIZED");
                return;
            }
            if (client.userId == null) {
                RtmClient.fail(callback, 102, "JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN");
                return;
            }
            if (memberId != null) {
                RtmClient.fail(callback, 6, "JOIN_CHANNEL_ERR_ALREADY_JOINED");
                return;
            }
            List<RtmChannel> members = RtmClient.CHANNELS.get(id);
            if (members == null) {
                members = new ArrayList<>();
                RtmClient.CHANNELS.put(id, members);
            }
            members.add(this);
            memberId = client.userId;
            RtmClient.succeed(callback);
            int count = members.size();
            RtmChannelMember joined = new RtmChannelMember(memberId);
            for (RtmChannel other : members) {
                if (other.listener == null) {
                    continue;
                }
                if (other != this) {
                    other.post(() -> other.listener.onMemberJoined(joined));
                }
                other.post(() -> other.listener.onMemberCountUpdated(count));
            }
        }
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (memberId == null) {
                RtmClient.fail(callback, 3, "LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL");
                return;
            }
            quit();
            RtmClient.succeed(callback);
        }
    }

    public void release() {
        synchronized (RtmClient.LOCK) {
            if (memberId != null) {
                quit();
            }
            released = true;
            client.channels.remove(this);
        }
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (client.userId == null) {
                RtmClient.fail(callback, 102, "CHANNEL_MESSAGE_ERR_NOT_LOGGED_IN");
                return;
            }
            if (memberId == null) {
                RtmClient.fail(callback, 1, "CHANNEL_MESSAGE_ERR_FAILURE");
                return;
            }
            if (message == null || message.getText() == null) {
                RtmClient.fail(callback, 4, "CHANNEL_MESSAGE_ERR_INVALID_MESSAGE");
                return;
            }
            RtmChannelMember from = new RtmChannelMember(memberId);
            for (RtmChannel other : RtmClient.CHANNELS.get(id)) {
                if (other != this && other.listener != null) {
                    RtmMessage copy = new RtmMessage(message.getText());
                    other.post(() -> other.listener.onMessageReceived(copy, from));
                }
            }
            RtmClient.succeed(callback);
        }
    }

    /** Leaves the channel and tells the other members. Holds RtmClient.LOCK. */
    void quit() {
        List<RtmChannel> members = RtmClient.CHANNELS.get(id);
        if (memberId == null || members == null) {
            return;
        }
        members.remove(this);
        if (members.isEmpty()) {
            RtmClient.CHANNELS.remove(id);
        }
        RtmChannelMember left = new RtmChannelMember(memberId);
        memberId = null;
        int count = members.size();
        for (RtmChannel other : members) {
            if (other.listener != null) {
                other.post(() -> other.listener.onMemberLeft(left));
                other.post(() -> other.listener.onMemberCountUpdated(count));
            }
        }
    }

    private void post(Runnable runnable) {
        RtmClient.post(runnable);
    }
}
