// Stand-in for JPush: the SDK's long-lived service that the app subclasses (declared by the app with
// action "cn.jiguang.user.service.action"). JPushInterface.init starts it; it does no work itself.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
