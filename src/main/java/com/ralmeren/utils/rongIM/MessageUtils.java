/*
 * Turns IM messages into short preview text and message timestamps into relative Chinese time
 * labels for conversation lists. Recent times are bucketed by elapsed seconds. Anything older than
 * a day is compared by calendar day, to give "yesterday", "the day before" or a full date.
 */
package com.ralmeren.utils.rongIM;

import com.renvaren.base.utils.MyTime;
import com.renvaren.base.utils.NumberUtils;
import com.renvaren.base.utils.log.YLog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class MessageUtils {

    public static String getShowStr(Message message) {
        // Text messages show their own text and images a fixed label. Every other content type is
        // logged and shows as an empty string.
        MessageContent content = message.getContent();
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "图片";
        } else {
            YLog.e(content);
            return "";
        }
    }

    public static String getFormatTime(long time) {
        // Elapsed time in whole seconds. A timestamp in the future gives a negative value and
        // falls into the first branch.
        long pass = (System.currentTimeMillis() - time) / 1000;
        // Under 180 s gives "刚刚". Under 3600 s gives whole minutes, e.g. 1500 s → 1500/60 = 25 →
        // "25分钟前". Under 86400 s gives whole hours, e.g. 7300 s → 2 → "2小时前".
        if (pass < 60 * 3) {
            return "刚刚";
        } else if (pass < 60 * 60) {
            return "" + (pass / 60) + "分钟前";
        } else if (pass < 60 * 60 * 24) {
            return "" + (pass / 60 / 60) + "小时前";
        } else {
            // Past 24 hours, both instants are reduced to yyyyMMdd strings, so the comparison is
            // by calendar day in MyTime's formatting rather than by elapsed time.
            String today = MyTime.getFormatNowTime("yyyyMMdd");
            String messageTime = MyTime.getLongToDate("yyyyMMdd", time);
            // Calendar days are read as yyyyMMdd integers and compared as day numbers; a string
            // that cannot be parsed counts as 0.
            int t1 = NumberUtils.getIntFromString(today, 0);
            int t2 = NumberUtils.getIntFromString(messageTime, 0);
            // Converting to day numbers makes the gap correct across month and year ends. There,
            // subtracting the raw yyyyMMdd integers would give a large jump instead of 1.
            int minus = (int) (toDayNumber(t1) - toDayNumber(t2));
            // A gap of 1 or 2 days adds the message's hour; any other gap, including 0 or
            // negative, shows the full year-month-day.
            if (minus == 1) {
                return "昨天" + MyTime.getLongToDate("HH点", time);
            } else if (minus == 2) {
                return "前天" + MyTime.getLongToDate("HH点", time);
            } else {
                return MyTime.getLongToDate("yyyy年MM月dd日", time);
            }
        }
    }

    /**
     * Splits yyyyMMdd into year, a zero-based month (hence the −1 Calendar expects) and a day. It
     * returns whole days since the epoch at UTC midnight. UTC keeps daylight-saving shifts out of
     * the division by 86,400,000 ms.
     */
    private static long toDayNumber(int yyyyMMdd) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Clearing first zeroes the time-of-day fields left from creation, so the millisecond
        // value is exactly midnight and divides evenly.
        c.clear();
        c.set(yyyyMMdd / 10000, yyyyMMdd / 100 % 100 - 1, yyyyMMdd % 100);
        return c.getTimeInMillis() / (24L * 60 * 60 * 1000);
    }

}
