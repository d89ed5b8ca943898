// Stand-in for JPush UPS: the push switch of this install. While it is off, LocalPushServer drops
// the pushes handed to it, as the push server stops delivering to a device that turned push off.
package cn.jpush.android.ups;

import android.content.Context;

import cn.jpush.android.api.LocalPushServer;

public class JPushUPSManager {

    public static void turnOnPush(Context context, UPSTurnCallBack callBack) {
        LocalPushServer.setPushOn(context, true);
    }

    public static void turnOffPush(Context context, UPSTurnCallBack callBack) {
        LocalPushServer.setPushOn(context, false);
    }
}
