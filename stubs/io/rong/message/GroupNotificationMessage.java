package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud IM 2.x GroupNotificationMessage: the body of a group event notice
 * (the app only tests for this type and drops it).
 */
public class GroupNotificationMessage extends MessageContent {
}
