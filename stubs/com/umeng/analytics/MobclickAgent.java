// Stand-in for Umeng's MobclickAgent: onKillProcess is only recorded (there is no data to save);
// nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onKillProcess(Context context) {
        Log.i("MobclickAgent", "onKillProcess");
    }
}
