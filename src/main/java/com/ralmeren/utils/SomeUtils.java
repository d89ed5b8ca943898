/*
 * Joins share details into SMS text and blocks clicks that come within two seconds of the last
 * accepted one.
 */
package com.ralmeren.utils;

import android.text.TextUtils;

import com.ralmeren.entity.SharedEntity;

public class SomeUtils {

    /**
     * Title and content each get a trailing newline, the url none: title "A", empty content and
     * url "u" give "A\nu". A null entity gives an empty string.
     */
    public static String buildSMSInviteContent(SharedEntity sharedEntity) {
        String sms = "";
        if (sharedEntity == null) {
            return sms;
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(sharedEntity.getTitle())) {
            builder.append(sharedEntity.getTitle());
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(sharedEntity.getContent())) {
            builder.append(sharedEntity.getContent());
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(sharedEntity.getUrl())) {
            builder.append(sharedEntity.getUrl());
        }
        sms = builder.toString();

        return sms;
    }


    private static long lastClickTime;

    /**
     * Only accepted clicks update lastClickTime, so repeated taps don't extend the window; the
     * first call sees 0 and returns false.
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
