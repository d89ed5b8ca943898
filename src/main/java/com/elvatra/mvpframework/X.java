/*
 * Static entry point that hands out process-wide helpers: the Application, lazily built singletons
 * for preferences, the user manager and image utilities, and accessors for the Rx helper and cloud
 * files. init must run before app(), prefer() or the Rx fallback are used, since they read the
 * stored Application. Prefer wraps one private SharedPreferences file. UserManager keeps the
 * signed-in user as JSON in that file, reads it back lazily and clears it on logout; logout posts
 * to the main thread to run a callback and open the registered login screen.
 */
package com.elvatra.mvpframework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvatra.mvpframework.cloudFile.CloudFileManager;
import com.elvatra.mvpframework.model.IUserInfo;
import com.elvatra.mvpframework.utils.Image.XImageUtils;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.elvatra.mvpframework.utils.camera.RxUtils;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.renvaren.base.utils.log.YLog;

/**
 * 框架入口：应用、登录用户、偏好设置、图片、相册、云文件。
 * XApplication.onCreate calls init(app) before anything else uses it.
 */
public final class X {

    private static Application app;
    /**
     * The screen that logout opens; when null, logout only clears the stored user.
     */
    private static Class<? extends Activity> loginActivity;
    private static UserManager userManager;
    private static Prefer prefer;
    private static XImageUtils imageUtils;

    private X() {
    }

    static void init(Application application) {
        app = application;
    }

    public static Application app() {
        return app;
    }

    /**
     * Lazy singletons are created under the class lock so concurrent first calls share one
     * instance.
     */
    public static synchronized UserManager user() {
        if (userManager == null) {
            userManager = new UserManager();
        }
        return userManager;
    }

    public static synchronized Prefer prefer() {
        if (prefer == null) {
            // Relies on init having run, since app is read here.
            prefer = new Prefer(app.getSharedPreferences("X_PREFER", Context.MODE_PRIVATE));
        }
        return prefer;
    }

    public static RxUtils rx() {
        // Falls back to initialising the Rx helper with app when it has no instance yet.
        RxUtils rxUtils = RxUtils.getInstance();
        if (rxUtils == null) {
            rxUtils = RxUtils.init(app);
        }
        return rxUtils;
    }

    public static synchronized XImageUtils image() {
        if (imageUtils == null) {
            imageUtils = new XImageUtils();
        }
        return imageUtils;
    }

    public static CloudFileManager cloudFile() {
        return CloudFileManager.getInstance();
    }

    /**
     * 登录页，logOutAndStartLogin 时打开
     */
    public static void setLoginActivity(Class<? extends Activity> loginActivity) {
        X.loginActivity = loginActivity;
    }

    public static Class<? extends Activity> getLoginActivity() {
        return loginActivity;
    }

    /**
     * 偏好设置
     */
    public static class Prefer {
        /**
         * All preference reads and writes use this one file, and writes use apply, so they return
         * before the data reaches disk.
         */
        private final SharedPreferences sp;

        Prefer(SharedPreferences sp) {
            this.sp = sp;
        }

        public void setBoolean(String key, boolean value) {
            sp.edit().putBoolean(key, value).apply();
        }

        public boolean getBoolean(String key) {
            // Missing keys read as false here, and getString(key) gives null for them.
            return sp.getBoolean(key, false);
        }

        public boolean getBoolean(String key, boolean def) {
            return sp.getBoolean(key, def);
        }

        public void setString(String key, String value) {
            sp.edit().putString(key, value).apply();
        }

        public String getString(String key) {
            return sp.getString(key, null);
        }

        public String getString(String key, String def) {
            return sp.getString(key, def);
        }

        public void remove(String key) {
            sp.edit().remove(key).apply();
        }
    }

    /**
     * 登录用户管理：用户信息以 JSON 保存在 prefer() 中，重启后仍然有效
     */
    public static class UserManager {
        private static final String KEY_USER_INFO = "X_USER_INFO";

        /**
         * Type the stored JSON is parsed into; until it is set, no stored user is read.
         */
        private Class<? extends IUserInfo> userInfoClass;
        private Runnable logoutExec;
        private IUserInfo userInfo;
        /**
         * True from when a logout is queued until it has run, so repeated calls collapse into one.
         */
        private boolean logoutPending;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        UserManager() {
        }

        public synchronized void setUserInfoClass(Class<? extends IUserInfo> cls, Runnable logoutExec) {
            this.userInfoClass = cls;
            this.logoutExec = logoutExec;
            // Drops the cached user so the next getUserInfo parses the JSON again with the new
            // class.
            this.userInfo = null;
        }

        /**
         * 从不返回null：未登录时返回注册类的空对象
         */
        public synchronized IUserInfo getUserInfo() {
            if (userInfo == null) {
                // The cache is filled from preferences only on the first read after start or after
                // clear.
                userInfo = readStored();
            }
            if (userInfo != null) {
                return userInfo;
            }
            // Not cached, so each call while logged out builds a fresh empty object.
            return emptyUserInfo();
        }

        public synchronized void setUserInfo(IUserInfo info) {
            if (info == null) {
                // Passing null acts as a local logout: the cached user and the stored JSON are
                // both removed.
                clear();
                return;
            }
            userInfo = info;
            try {
                // The in-memory user is set even if serialising fails; then only the stored copy
                // is missing and the error is logged.
                prefer().setString(KEY_USER_INFO, XJsonUtils.getObjectMapper().writeValueAsString(info));
            } catch (Exception e) {
                YLog.e(e);
            }
        }

        public synchronized boolean isLogin() {
            IUserInfo info = getUserInfo();
            // Logged in means the uid is non-empty, so an empty object's null uid gives false.
            return !TextUtils.isEmpty(info.getUid());
        }

        /**
         * 退出登录并打开登录页；可在任何线程重复调用，多次调用只执行一次
         */
        public void logOutAndStartLogin() {
            synchronized (this) {
                if (logoutPending) {
                    return;
                }
                logoutPending = true;
            }
            // Runs on the main thread because it may start an activity; the flag is reset in
            // finally so a failing logout does not block later ones.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        doLogout();
                    } finally {
                        synchronized (UserManager.this) {
                            logoutPending = false;
                        }
                    }
                }
            });
        }

        private void doLogout() {
            if (logoutExec != null) {
                try {
                    // The app's own logout step runs first, and its errors are logged so the
                    // stored user is still cleared.
                    logoutExec.run();
                } catch (Throwable e) {
                    YLog.e(e);
                }
            }
            clear();
            if (loginActivity == null) {
                return;
            }
            Activity top = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(0);
            // Skips starting a second login screen when one is already on top and not finishing.
            if (top != null && top.getClass() == loginActivity && !top.isFinishing()) {
                // 登录页已在最上层
                return;
            }
            Intent intent = new Intent(app, loginActivity);
            // NEW_TASK is needed to start from the Application context, and CLEAR_TASK removes the
            // existing back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(intent);
        }

        private synchronized void clear() {
            userInfo = null;
            prefer().remove(KEY_USER_INFO);
        }

        private IUserInfo readStored() {
            // Both a registered class and an initialised app are needed to read and parse the
            // stored user, so either missing gives null.
            if (userInfoClass == null || app == null) {
                return null;
            }
            String json = prefer().getString(KEY_USER_INFO);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                // Unparseable JSON is logged and treated as no stored user.
                return XJsonUtils.getObjectMapper().readValue(json, userInfoClass);
            } catch (Exception e) {
                YLog.e(e);
                return null;
            }
        }

        private IUserInfo emptyUserInfo() {
            if (userInfoClass != null) {
                try {
                    // Prefers an empty instance of the registered class; if that cannot be
                    // created, an anonymous object with null uid and token is used.
                    return userInfoClass.newInstance();
                } catch (Exception e) {
                    YLog.e(e);
                }
            }
            return new IUserInfo() {
                @Override
                public String getUid() {
                    return null;
                }

                @Override
                public String getToken() {
                    return null;
                }
            };
        }
    }
}
