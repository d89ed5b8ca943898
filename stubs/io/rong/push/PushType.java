package io.rong.push;

/**
 * Stand-in for RongCloud Push 2.x PushType: the channel a push came through.
 */
public enum PushType {
    RONG
}
