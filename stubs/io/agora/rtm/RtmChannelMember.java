// Stand-in for Agora RTM 1.x: a member of a channel, as reported to RtmChannelListener.
package io.agora.rtm;

public class RtmChannelMember {
    private final String userId;

    RtmChannelMember(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
