package io.rong.imkit.notification;

/**
 * Stand-in for RongCloud IMKit 2.x MessageNotificationManager. The stand-in posts no message
 * notifications, so there are no quiet hours to keep: clearing them has nothing to do.
 */
public class MessageNotificationManager {
    private static final MessageNotificationManager instance = new MessageNotificationManager();

    public static MessageNotificationManager getInstance() {
        return instance;
    }

    public void clearNotificationQuietHours() {
    }
}
