// Stand-in for JPush's JPushInterface (minimal): init gives this install a registration id (made
// once, kept in the app's preferences), reports it to the app's receiver (onRegister,
// onConnected) and starts the app's JCommonService; the notification switches act on the system
// tray (clear, keep only the latest N, system notification permission, its settings screen).
// Pushes come in through LocalPushServer; there is no push or statistics server.
package cn.jpush.android.api;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
        LocalPushServer.debugMode = debug;
    }

    public static void init(Context context) {
        LocalPushServer.init(context);
    }

    public static void setPowerSaveMode(Context context, boolean enable) {
        LocalPushServer.powerSaveMode = enable;
    }

    /** Keeps at most this many of the stand-in's notifications in the tray (0: no limit). */
    public static void setLatestNotificationNumber(Context context, int maxNum) {
        LocalPushServer.setLatestNotificationNumber(context, maxNum);
    }

    /** This install's id, or "" before init. */
    public static String getRegistrationID(Context context) {
        return LocalPushServer.registrationId(context);
    }

    public static void clearNotificationById(Context context, int notificationId) {
        LocalPushServer.clear(context, notificationId);
    }

    /** 1 when the system lets the app post notifications, else 0. */
    public static int isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            return manager.areNotificationsEnabled() ? 1 : 0;
        }
        return 1;
    }

    public static void goToAppNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // No settings screen on this system.
        }
    }

    /** Opens are counted by the push server's statistics, which the stand-in does not have. */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
    }
}
