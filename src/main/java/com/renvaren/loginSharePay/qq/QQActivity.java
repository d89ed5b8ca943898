/*
 * Runs every QQ operation inside a short-lived activity so the SDK can return its results through
 * onActivityResult. The static entry points store the caller and the share arguments in static
 * fields, then start this activity with a type extra. onCreate reads that extra and the fields and
 * runs the matching share or login, and onActivityResult hands the SDK result to the shared
 * listeners. Those listeners post ShareEntity or UserInfoEntity events, which this activity
 * receives in order to finish, and onDestroy clears the fields. The fields hold one request at a
 * time, so a second call made before onCreate reads them overwrites the first.
 */
package com.renvaren.loginSharePay.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.renvaren.loginSharePay.MSDYLoginSharePayModule;
import com.renvaren.loginSharePay.R;
import com.renvaren.loginSharePay.entity.PayEntity;
import com.renvaren.loginSharePay.entity.ShareEntity;
import com.renvaren.loginSharePay.entity.UserInfoEntity;
import com.renvaren.loginSharePay.qq.utils.QQLoginListener;
import com.renvaren.loginSharePay.qq.utils.QQShareListener;
import com.renvaren.loginSharePay.qq.utils.QQShareUtils;
import com.renvaren.loginSharePay.utils.FileDownUtils;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QQActivity extends AppCompatActivity {
    /**
     * The calling activity. onCreate treats null as no pending request and finishes at once, which
     * also covers a restart after onDestroy has cleared it.
     */
    private static Activity activity;
    private static String title;
    private static String msg;
    private static String downUrl;
    private static String icoUrl;

    /**
     * @param title   分享的标题
     * @param msg     分享的消息摘要
     * @param downUrl 这条分享消息被好友点击后的跳转URL。
     * @param icoUrl  分享图片的URL或者本地路径
     */
    public static void shareToQQ(Activity activity, String title, String msg, String downUrl, String icoUrl) {
        QQActivity.activity = activity;
        QQActivity.title = title;
        QQActivity.msg = msg;
        QQActivity.downUrl = downUrl;
        QQActivity.icoUrl = icoUrl;
        // Type "1" selects the QQ link share in onCreate. The fields must be set before this call
        // because onCreate reads them, not the intent.
        activity.startActivity(new Intent(activity, QQActivity.class).putExtra("type", "1"));
    }

    /**
     * @param title   分享的标题
     * @param msg     分享的消息摘要
     * @param downUrl 这条分享消息被好友点击后的跳转URL。
     * @param icoUrl  分享图片的URL或者本地路径
     */
    public static void shareToQZone(Activity activity, String title, String msg, String downUrl, String icoUrl) {
        QQActivity.activity = activity;
        QQActivity.title = title;
        QQActivity.msg = msg;
        QQActivity.downUrl = downUrl;
        QQActivity.icoUrl = icoUrl;
        activity.startActivity(new Intent(activity, QQActivity.class).putExtra("type", "2"));
    }

    /**
     * 调用qq登陆
     */
    public static void loginQQ(Activity activity) {
        QQActivity.activity = activity;
        // Login needs only the caller, so the share fields keep whatever values they had.
        activity.startActivity(new Intent(activity, QQActivity.class).putExtra("type", "3"));
    }

    /**
     * 调用qq分享图片
     */
    public static void shareImageToQQ(Activity activity, String icoUrl) {
        QQActivity.activity = activity;
        QQActivity.icoUrl = icoUrl;
        activity.startActivity(new Intent(activity, QQActivity.class).putExtra("type", "4"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any branch can finish, so events posted by the listeners
        // reach the subscribers below. The isRegistered check avoids a second registration, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.msdy_share_activity_qq);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        // Stretches the window to full width and to the display's height in pixels.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        String type = getIntent().getStringExtra("type");
        // With no stored caller or no type there is nothing to run, for example when the system
        // recreates this activity after the static fields were cleared.
        if (activity == null || TextUtils.isEmpty(type)) {
            finish();
            return;
        }
        if (TextUtils.equals("1", type)) {
            QQShareUtils.shareToQQ(this, MSDYLoginSharePayModule.QQ_APP_ID, title, msg, downUrl, icoUrl, null);
        } else if (TextUtils.equals("2", type)) {
            QQShareUtils.shareToQZone(this, MSDYLoginSharePayModule.QQ_APP_ID, title, msg, downUrl, icoUrl, null);
        } else if (TextUtils.equals("3", type)) {
            // The instance is built from the caller's application context. logout clears any
            // session held by this instance before login starts a new one that reports to the
            // shared login listener.
            Tencent mTencent = Tencent.createInstance(MSDYLoginSharePayModule.QQ_APP_ID, activity.getApplicationContext());
            mTencent.logout(this);
            mTencent.login(this, "all", QQLoginListener.getInstance(getApplicationContext()), true);
        } else if (TextUtils.equals("4", type)) {
            // Remote images are downloaded first because shareImageToQQ sends the path under
            // imageLocalUrl. Anything that isHttp rejects is passed straight through as a local
            // path.
            if (FileDownUtils.isHttp(icoUrl)) {
                // 网络图片先下载到本地缓存再分享
                new Thread() {
                    @Override
                    public void run() {
                        // This runs on a worker thread because the download blocks. Without
                        // mounted external storage there is nowhere to cache the image, so the
                        // activity just finishes.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            File file = new File(Environment.getExternalStorageDirectory(), "ShareCache");
                            // Each download gets a fresh file named by the current time in
                            // milliseconds, inside ShareCache.
                            File file1 = new File(file, System.currentTimeMillis() + ".jpg");
                            try {
                                // The whole ShareCache folder is handed to deleteFile before
                                // mkdirs recreates it. Any throwable from that step is only
                                // printed, so the share still goes ahead.
                                FileDownUtils.deleteFile(file);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            file.mkdirs();
                            final String path = file1.getAbsolutePath();
                            boolean b = FileDownUtils.downloadFile(icoUrl, path);
                            if (b) {
                                // The SDK share call is posted back to the UI thread and made on
                                // this activity.
                                QQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        QQShareUtils.shareImageToQQ(QQActivity.this, MSDYLoginSharePayModule.QQ_APP_ID, path, null);
                                    }
                                });
                            } else {
                                // A failed download closes the activity without posting any share
                                // event, so the caller gets no result.
                                QQActivity.this.finish();
                            }
                        } else {
                            QQActivity.this.finish();
                        }
                    }
                }.start();
            } else {
                QQShareUtils.shareImageToQQ(this, MSDYLoginSharePayModule.QQ_APP_ID, icoUrl, null);
            }
        } else {
            // An unknown type finishes at once.
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every static field here means a later start with no new request finishes
        // immediately in onCreate.
        EventBus.getDefault().unregister(this);
        activity = null;
        title = null;
        msg = null;
        downUrl = null;
        icoUrl = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("MSDY", "QQ回调");
        // 10103 / 10104: 分享回调, 11101: 登录回调
        if (requestCode == 10103 || requestCode == 10104) {
            // A null data intent is only logged. The result is still passed to
            // onActivityResultData with the shared share listener.
            if (data == null) {
                Log.e("MSDY", "QQ分享回调-疑是分身");
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, QQShareListener.getInstance(getApplicationContext()));
            // Finishes right after dispatch. The event subscribers may also call finish, which the
            // override below makes harmless.
            finish();
        } else if (requestCode == 11101) {
            if (data == null) {
                Log.e("MSDY", "QQ登录回调-疑是分身");
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, QQLoginListener.getInstance(getApplicationContext()));
            finish();
        } else {
            // Request codes not handled here go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each of the three subscribers ignores the event's content and only finishes, running on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLogin(UserInfoEntity event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnShare(ShareEntity event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnPay(PayEntity event) {
        finish();
    }

    @Override
    public void finish() {
        // A result can arrive both through onActivityResult and through an event, so the second
        // finish call is skipped.
        if (!isFinishing()) {
            super.finish();
        }
    }

}
