package io.rong.imkit.manager;

/**
 * Stand-in for RongCloud IMKit 2.x IUnReadMessageObserver: told the new unread total of the
 * conversation types it was added for (RongIM.addUnReadMessageCountChangedObserver).
 */
public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
