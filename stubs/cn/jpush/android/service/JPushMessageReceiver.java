// Stand-in for JPush: the receiver the app subclasses (declared by the app with action
// "cn.jpush.android.intent.RECEIVE_MESSAGE" and its package as category). LocalPushServer sends it
// the SDK's events as broadcasts; onReceive turns each into the matching callback, on the main thread.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.LocalPushServer;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only six event types reach a callback here, and none of them calls onCommandResult or
        // onAliasOperatorResult, which the JPush SDK invokes with command and alias-operation
        // results; any other type is dropped.
        switch (intent.getIntExtra(LocalPushServer.EXTRA_TYPE, 0)) {
            case LocalPushServer.TYPE_REGISTER:
                onRegister(context, intent.getStringExtra(LocalPushServer.EXTRA_REGISTRATION_ID));
                break;
            case LocalPushServer.TYPE_CONNECTED:
                onConnected(context, intent.getBooleanExtra(LocalPushServer.EXTRA_CONNECTED, false));
                break;
            case LocalPushServer.TYPE_MESSAGE:
                onMessage(context, (CustomMessage) intent.getSerializableExtra(LocalPushServer.EXTRA_MESSAGE));
                break;
            case LocalPushServer.TYPE_ARRIVED:
                onNotifyMessageArrived(context, notification(intent));
                break;
            case LocalPushServer.TYPE_OPENED:
                NotificationMessage opened = notification(intent);
                // Opening a notification also clears its record in LocalPushServer, and this
                // happens before the app's callback runs.
                LocalPushServer.forget(context, opened.notificationId);
                onNotifyMessageOpened(context, opened);
                break;
            case LocalPushServer.TYPE_DISMISSED:
                NotificationMessage dismissed = notification(intent);
                LocalPushServer.forget(context, dismissed.notificationId);
                onNotifyMessageDismiss(context, dismissed);
                break;
            default:
                break;
        }
    }

    private static NotificationMessage notification(Intent intent) {
        return (NotificationMessage) intent.getSerializableExtra(LocalPushServer.EXTRA_NOTIFICATION);
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }
}
