// Stand-in for the JPush server and the SDK's delivery to this install (minimal, not part of the
// real SDK's API). notifyMessage / customMessage hand a push in as the push server would (dropped
// while JPush is not initialised or push is turned off); a notification goes into the system tray
// and reaches the app's JPushMessageReceiver.onNotifyMessageArrived, a custom message reaches
// onMessage. openNotification stands for the user tapping it (onNotifyMessageOpened; the tray
// entry's own tap and swipe do the same through broadcasts). Events are sent to the receiver as the
// SDK sends them: a broadcast "cn.jpush.android.intent.RECEIVE_MESSAGE" to this package, so the app's
// manifest must declare its receiver with that action and its package as category.
package cn.jpush.android.api;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocalPushServer {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String ACTION_USER_SERVICE = "cn.jiguang.user.service.action";
    public static final String EXTRA_TYPE = "cn.jpush.android.TYPE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONNECTED = "cn.jpush.android.CONNECTED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION = "cn.jpush.android.NOTIFICATION";
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_CONNECTED = 2;
    public static final int TYPE_MESSAGE = 3;
    public static final int TYPE_ARRIVED = 4;
    public static final int TYPE_OPENED = 5;
    public static final int TYPE_DISMISSED = 6;

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_PUSH_ON = "push_on";
    private static final String KEY_NEXT_ID = "next_notification_id";
    private static final String CHANNEL_ID = "jpush_stand_in";

    static volatile boolean debugMode;
    static volatile boolean powerSaveMode;
    private static final Object LOCK = new Object();
    private static boolean inited;
    private static int latestNotificationNumber;
    /** notification id -> the notification, in the order shown, while it is in the tray. */
    private static final Map<Integer, NotificationMessage> TRAY = new LinkedHashMap<>();

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void init(Context context) {
        String registrationId;
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
            if (registrationId == null) {
                registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
                prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
            }
            if (inited) {
                return;
            }
            inited = true;
        }
        if (!isMainProcess(context)) {
            return;
        }
        startUserService(context);
        if (isPushOn(context)) {
            send(context, new Intent().putExtra(EXTRA_TYPE, TYPE_REGISTER).putExtra(EXTRA_REGISTRATION_ID, registrationId));
            send(context, new Intent().putExtra(EXTRA_TYPE, TYPE_CONNECTED).putExtra(EXTRA_CONNECTED, true));
        }
    }

    private static boolean isMainProcess(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String process = Application.getProcessName();
            return process == null || process.equals(context.getPackageName());
        }
        return true;
    }

    private static void startUserService(Context context) {
        try {
            Intent query = new Intent(ACTION_USER_SERVICE).setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
            if (services != null && !services.isEmpty()) {
                ResolveInfo info = services.get(0);
                context.startService(new Intent(ACTION_USER_SERVICE)
                        .setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)));
            }
        } catch (Exception e) {
            // Starting a service is refused while the app is in the background; push still works.
        }
    }

    static String registrationId(Context context) {
        synchronized (LOCK) {
            return prefs(context).getString(KEY_REGISTRATION_ID, "");
        }
    }

    public static void setPushOn(Context context, boolean on) {
        prefs(context).edit().putBoolean(KEY_PUSH_ON, on).apply();
    }

    private static boolean isPushOn(Context context) {
        return prefs(context).getBoolean(KEY_PUSH_ON, true);
    }

    private static boolean accepting(Context context) {
        synchronized (LOCK) {
            if (!inited) {
                return false;
            }
        }
        return isPushOn(context);
    }

    /** Sends one SDK event to the app's receiver, as the SDK does. */
    private static void send(Context context, Intent event) {
        event.setAction(ACTION_RECEIVE_MESSAGE)
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName());
        context.sendBroadcast(event);
    }

    private static Intent event(int type, NotificationMessage message) {
        return new Intent().putExtra(EXTRA_TYPE, type).putExtra(EXTRA_NOTIFICATION, (Serializable) message);
    }

    /**
     * A notification pushed to this install: shown in the tray and handed to onNotifyMessageArrived.
     * extras is the JSON the app reads from notificationExtras. Returns its notification id, or -1
     * when dropped (JPush not initialised or push turned off).
     */
    public static int notifyMessage(Context context, String title, String content, String extras) {
        if (!accepting(context)) {
            return -1;
        }
        NotificationMessage message = new NotificationMessage();
        message.msgId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        message.notificationTitle = title;
        message.notificationContent = content;
        message.notificationExtras = extras;
        List<Integer> dropped = new ArrayList<>();
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            message.notificationId = prefs.getInt(KEY_NEXT_ID, 1);
            prefs.edit().putInt(KEY_NEXT_ID, message.notificationId + 1).apply();
            TRAY.put(message.notificationId, message);
            dropped.addAll(overLimit());
        }
        show(context, message);
        cancel(context, dropped);
        send(context, event(TYPE_ARRIVED, message));
        return message.notificationId;
    }

    /** A custom message pushed to this install, handed to onMessage. False when dropped. */
    public static boolean customMessage(Context context, String message, String extra) {
        if (!accepting(context)) {
            return false;
        }
        CustomMessage custom = new CustomMessage();
        custom.messageId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        custom.message = message;
        custom.extra = extra;
        send(context, new Intent().putExtra(EXTRA_TYPE, TYPE_MESSAGE).putExtra(EXTRA_MESSAGE, (Serializable) custom));
        return true;
    }

    /** The user taps the notification: it leaves the tray and onNotifyMessageOpened gets it. */
    public static boolean openNotification(Context context, int notificationId) {
        NotificationMessage message;
        synchronized (LOCK) {
            message = TRAY.get(notificationId);
        }
        if (message == null) {
            return false;
        }
        clear(context, notificationId);
        send(context, event(TYPE_OPENED, message));
        return true;
    }

    private static void show(Context context, NotificationMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setAutoCancel(true)
                .setContentIntent(pending(context, TYPE_OPENED, message))
                .setDeleteIntent(pending(context, TYPE_DISMISSED, message));
        manager.notify(message.notificationId, builder.build());
    }

    private static PendingIntent pending(Context context, int type, NotificationMessage message) {
        Intent intent = event(type, message)
                .setAction(ACTION_RECEIVE_MESSAGE)
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, message.notificationId * 2 + (type == TYPE_OPENED ? 0 : 1), intent, flags);
    }

    static void setLatestNotificationNumber(Context context, int maxNum) {
        List<Integer> dropped;
        synchronized (LOCK) {
            latestNotificationNumber = Math.max(0, maxNum);
            dropped = overLimit();
        }
        cancel(context, dropped);
    }

    /** Removes the oldest entries beyond the limit from TRAY and returns their ids. Holds LOCK. */
    private static List<Integer> overLimit() {
        List<Integer> dropped = new ArrayList<>();
        while (latestNotificationNumber > 0 && TRAY.size() > latestNotificationNumber) {
            Integer oldest = TRAY.keySet().iterator().next();
            TRAY.remove(oldest);
            dropped.add(oldest);
        }
        return dropped;
    }

    private static void cancel(Context context, List<Integer> ids) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            for (Integer id : ids) {
                manager.cancel(id);
            }
        }
    }

    static void clear(Context context, int notificationId) {
        forget(context, notificationId);
        List<Integer> ids = new ArrayList<>();
        ids.add(notificationId);
        cancel(context, ids);
    }

    /** The notification left the tray (tapped or swiped away). */
    public static void forget(Context context, int notificationId) {
        synchronized (LOCK) {
            TRAY.remove(notificationId);
        }
    }
}
