/*
 * Sets up the process when the app starts: it initialises the app's SDK helpers, device info,
 * analytics and HTTP DNS resolution, and registers a listener that opens every restored share
 * scene in one web activity. onCreate runs these steps in order and ends with three exit checks:
 * one on the manifest debuggable flag, a background thread that polls about every 100 ms for an
 * attached debugger or tracer, and a final synchronous trace check. isUnderTraced reads the
 * TracerPid entry from the process's own /proc status file, and isDebuggable tests the application
 * flags.
 */
package com.ralmeren;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.bun.miitmdid.core.JLibrary;
import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.XApplication;
import com.elvatra.mvpframework.http.DeviceKey;
import com.elvatra.mvpframework.utils.XUriUtil;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.guide.GuideActivity;
import com.ralmeren.ui.login.loginSelect.LoginSelectActivity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.RtmUtils;
import com.ralmeren.ui.webRestoreSence.WebRestoreSenceActivity;
import com.ralmeren.utils.CheckUpdateUtils;
import com.ralmeren.utils.JPushInterfaceUtils;
import com.ralmeren.utils.SoundPoolUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.rongIM.RongIMUtils;
import com.ralmeren.utils.video.FuLiveUtils;
import com.mob.moblink.MobLink;
import com.mob.moblink.RestoreSceneListener;
import com.mob.moblink.Scene;
import com.renvaren.base.ui.showTopActivity.ShowTopActivity;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.loginSharePay.MSDYLoginSharePayModule;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MyApp extends XApplication {

    /**
     * Assigned in onCreate before setPreResoveHosts and the setters that dereference it, so that
     * order must be kept.
     */
    private HttpDnsService httpdns;

    @Override
    public void onCreate() {
        super.onCreate();

        YLog.e("Application初始化");
        // Any exception from InitEntry is swallowed, so startup continues without it.
        try {
            JLibrary.InitEntry(context); // 初始化
        }catch (Exception e){
        }


        XUriUtil.setType(2);
        X.user().setUserInfoClass(UserInfoEntity.class, UserInfoUtils.lgoutExec);
        X.setLoginActivity(LoginSelectActivity.class);
        SoundPoolUtils.getInstance().init(this);
        // These are static fields, so the values set here hold for the whole process.
        ShowTopActivity.mainActivity = MainActivity.class;
        ShowTopActivity.guideActivity = GuideActivity.class;
        MSDYLoginSharePayModule.init(this);
        JPushInterfaceUtils.init(this);
        FuLiveUtils.getInstance().init(this);
        RongIMUtils.getInstance().init(this);
        RtmUtils.getInstance().init(this);
        MobLink.setRestoreSceneListener(new SceneListener());
        // The third argument joins model and OS release, for example model ABC on release 13 gives
        // "ABC/13".
        DeviceKey.getInstance().init(this, CheckUpdateUtils.getVersionName(this), Build.MODEL+"/"+Build.VERSION.RELEASE,
                "1");
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,"");
        httpdns = HttpDns.getService(this, "YOUR_HTTPDNS_ACCOUNT_ID");
        //设置预解析域名
        setPreResoveHosts();
        //设置过期的ip也返回给用户
        httpdns.setExpiredIPEnabled(true);
        // Preset hosts are resolved again after each network change.
        httpdns.setPreResolveAfterNetworkChanged(true);
        //使用HTTPS请求解析
        httpdns.setHTTPSRequestEnabled(true);
        //防动态调试
        if (isDebuggable(this)){
            System.exit(0);
        }
        // The loop has no exit condition; an interrupt is printed and polling carries on, and the
        // process ends as soon as a debugger or tracer is seen.
        new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(100);
                    if (Debug.isDebuggerConnected()) {
                        //处理当前被调试的状况
                        // 干掉自己Process，或者采取其他操作
                        System.exit(0);
                    }
                    if (isUnderTraced()) {
                        System.exit(0);
                        //处理当前被调试的状况
                        // 干掉自己Process，或者采取其他操作
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, "SafeGuardThread").start();
        // The check runs once here as well, so a tracer already present ends the process without
        // waiting for the thread's first poll.
        if (isUnderTraced()){
            System.exit(0);
        }
    }

    //设置预解析域名
    private void setPreResoveHosts() {
        ArrayList<String> hosts = new ArrayList<>(Arrays.asList(
                "api-host.example"
        ));

        // 设置的若干域名，需要进行预解析
        httpdns.setPreResolveHosts(hosts);

    }


    /**
     * Worked case: a status line "TracerPid:\t1234" splits on ':' into two parts, and the trimmed
     * "1234" is non-zero, so the method returns true; "TracerPid:\t0" does not, and scanning
     * continues. Any exception, such as a missing file or an unparsable number, yields false.
     */
    private static boolean isUnderTraced() {
        int pid = android.os.Process.myPid();
        // Locale.US keeps the pid in ASCII digits whatever the device locale is.
        String status = String.format(Locale.US, "/proc/%d/status", pid);
        File file = new File(status);
        String line = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                if (line.contains("TracerPid")) {
                    String[] parts = line.split(":");
                    // Lines that do not split into exactly two parts are ignored rather than
                    // parsed.
                    if (parts.length == 2) {
                        if (Integer.parseInt(parts[1].trim()) != 0) {
                            return true;
                        }
                    }
                }
            }
            reader.close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 防动态调试
     */
    public static boolean isDebuggable(Application context){
        boolean isDebuggable;
        // Masks FLAG_DEBUGGABLE out of the flags; a non-zero result means the bit is set.
        isDebuggable = (0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        return isDebuggable;
    }



    /**
     * An inner class, so each instance holds a reference to the MyApp that created it.
     */
    class SceneListener implements RestoreSceneListener {

        @Override
        public Class<? extends Activity> willRestoreScene(Scene scene) {
            // 返回一个Activity作为当前Scene的“容器Activity”
            YLog.e("分享：willRestoreScene:app,"+scene.getPath()+scene.getParams());
            // Every scene gets the same container activity regardless of its path or params.
            return WebRestoreSenceActivity.class;
        }

        @Override
        public void notFoundScene(Scene scene) {
            // Only logs; no fallback screen is opened for an unknown scene.
            YLog.e("分享：notFoundScene"+scene.getPath()+scene.getParams());
        }

        /**
         * 当前Scene的恢复工作已经全部完成
         */
        @Override
        public void completeRestore(Scene scene) {
            YLog.e("分享：completeRestore"+scene.getPath()+scene.getParams());
        }
    }

}
