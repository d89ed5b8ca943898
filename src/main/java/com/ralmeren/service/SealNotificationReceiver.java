/*
 * Receives push notification arrivals and clicks from the io.rong push SDK. Both callbacks only
 * log the message and return true; the context and push type are not used.
 */
package com.ralmeren.service;

import android.content.Context;

import com.renvaren.base.utils.log.YLog;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 融云push接收
 */
public class SealNotificationReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        YLog.e("onNotificationMessageArrived:" + pushNotificationMessage);
        // The same true result is returned for every push type and message.
        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        YLog.e("onNotificationMessageClicked:" + pushNotificationMessage);
        return true;
    }
}
