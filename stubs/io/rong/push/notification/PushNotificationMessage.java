package io.rong.push.notification;

/**
 * Stand-in for RongCloud Push 2.x PushNotificationMessage: what a push notification says (the
 * conversation it belongs to and its text), read from the broadcast's extras.
 */
public class PushNotificationMessage {
    private final String conversationType;
    private final String targetId;
    private final String pushContent;

    public PushNotificationMessage(String conversationType, String targetId, String pushContent) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.pushContent = pushContent;
    }

    @Override
    public String toString() {
        return "PushNotificationMessage{" + conversationType + "/" + targetId + ": " + pushContent + "}";
    }
}
