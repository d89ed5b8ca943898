/*
 * Sets up and manages the instant-messaging connection through one singleton. init works only on
 * its first call: it initializes the SDK, swaps in MyExtensionModule, drops group notification
 * messages and wires the receive, send and unread-count callbacks into RongIMMessageListenerUtils.
 * Each login runs logout, a one-second pause and connect on a background thread, with its results
 * posted to the UI thread. loopLogin retries this while its activity is available, clears the
 * conversation list once per new app version code for each user, and after success sends the user
 * back to login when the connection is kicked, rejected or blocked.
 */
package com.ralmeren.utils.rongIM;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import com.ralmeren.utils.CheckUpdateUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.base.utils.storage.SharedPreferencesUtils;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.GroupNotificationMessage;

import java.util.List;

public class RongIMUtils {
    private static RongIMUtils instance = new RongIMUtils();
    private Object lock = new Object();

    /**
     * Set by the first init; later calls return at once, so SDK listeners are never registered
     * twice.
     */
    private boolean mIsInited = false;

    public static RongIMUtils getInstance() {
        return instance;
    }

    public void init(Application application) {
        synchronized (lock) {
            if (mIsInited) {
                return;
            }
            RongIM.init(application);
            setMyExtensionModule();
            mIsInited = true;

            // Group notification messages are deleted by message id and return true; every other
            // message returns false.
            RongIM.getInstance().setMessageInterceptor((message) -> {
                if (message.getContent() instanceof GroupNotificationMessage) {
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                    return true;
                }
                return false;
            });

            // Every received message goes to RongIMMessageListenerUtils, which delivers it on its
            // next one-second tick.
            RongIM.setOnReceiveMessageListener((message, i) -> {
                RongIMMessageListenerUtils.getInstance().onReceived(message, i);
                return false;
            });
            RongIM.getInstance().setSendMessageListener(RongIMMessageListenerUtils.getInstance().getOnSendMessageListener());
            // Only private and group conversations are passed for the unread count observed here.
            RongIM.getInstance().addUnReadMessageCountChangedObserver(new IUnReadMessageObserver() {
                @Override
                public void onCountChanged(int i) {
                    RongIMMessageListenerUtils.getInstance().onCountChanged(i);
                }
            }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);

            MessageNotificationManager.getInstance().clearNotificationQuietHours();
        }
    }

    /**
     * Replaces only the first DefaultExtensionModule found; if the list is null or has none,
     * nothing is registered and the custom plugin list does not appear.
     */
    public void setMyExtensionModule() {
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());
            }
        }
    }

    public void setCurrentUserInfo() {
        RongIM.getInstance().setCurrentUserInfo(ChatUtils.getNowUserInfo());
    }

    public void login(final String token, final RunnablePack loginOk, final RunnablePack loginErr) {
        // The status listener from an earlier loopLogin is removed first, so status changes during
        // this connect do not trigger its forced logout.
        RongIMClient.setConnectionStatusListener(null);
        RongIM.connect(token, new RongIMClient.ConnectCallbackEx() {
            @Override
            public void OnDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                YLog.e("融云登录OnDatabaseOpened");
            }

            @Override
            public void onTokenIncorrect() {
                // A bad token and any other connect error both lead to loginErr, posted to the UI
                // thread; a null callback is skipped.
                YLog.e("融云登录token错误");
                if (loginErr != null)
                    AppThreadUtils.getInstance().runOnUiThread(loginErr);
            }

            @Override
            public void onSuccess(String s) {
                YLog.e("融云登录onSuccess：" + s);
                // User info is set and attached to outgoing messages before loginOk runs.
                RongIM.getInstance().setCurrentUserInfo(ChatUtils.getNowUserInfo());
                RongIM.getInstance().setMessageAttachedUserInfo(true);
                if (loginOk != null)
                    AppThreadUtils.getInstance().runOnUiThread(loginOk);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                YLog.e("融云登录ErrorCode：" + errorCode.getMessage());
                if (loginErr != null)
                    AppThreadUtils.getInstance().runOnUiThread(loginErr);
            }
        });
    }

    public void logout(){
        // Any failure is logged and swallowed, so loginFrist still goes on to login afterwards.
        try {
            RongIMClient.setConnectionStatusListener(null);
            RongIM.getInstance().setMessageAttachedUserInfo(false);
            RongIM.getInstance().logout();
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    //先logout，间隔一秒后才login
    public void loginFrist(final String token, final RunnablePack loginOk, final RunnablePack loginErr) {
        // A separate thread keeps the one-second sleep off the caller's thread; connect is
        // therefore started from this background thread.
        new Thread() {
            public void run() {
                logout();
                SystemClock.sleep(1000);
                login(token, loginOk, loginErr);
            }
        }.start();
    }

    //清除私聊和群聊的会话列表
    public void clearConversationList() {
        // Fetches private and group conversations and removes each one; a null or empty list ends
        // early, and each removal's result is ignored.
        ChatUtils.getConversationList(new RunnablePack() {
            @Override
            public void work() {
                List list = (List) getData();
                if (EmptyUtils.isEmpty(list)) {
                    return;
                }
                List<Conversation> conversationList = (List<Conversation>) list;
                for (Conversation conversation : conversationList) {
                    RongIMClient.getInstance().removeConversation(conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }

                        @Override
                        public void onSuccess(Boolean aBoolean) {

                        }
                    });
                }
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    /**
     * isLoopLogin is true while an attempt is running and blocks overlapping loopLogin calls;
     * isLogin records that the last attempt succeeded.
     */
    boolean isLoopLogin;
    boolean isLogin;

    public void loopLogin(final Activity activity) {
        synchronized (lock) {
            YLog.e("聊天循环登录...");
            // Stored even when an attempt is already running, so a failure retries with the newest
            // activity.
            this.loopLogin_activity = activity;
            if (isLoopLogin) {
                return;
            }
            isLoopLogin = true;
            isLogin = false;
            String rongCloudToken = UserInfoUtils.getUserInfo().getRongCloudToken();
            getInstance().loginFrist(rongCloudToken, new RunnablePack() {
                @Override
                public void work() {
                    isLoopLogin = false;
                    isLogin = true;

                    try {
                        // Keeps, per uid, the app version code at which conversations were last
                        // cleared. Example: stored 12 and app 13 saves 13 and clears the list, and
                        // the next login on 13 skips it. Exceptions here are logged and do not
                        // stop the status listener from being set.
                        SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getSharedPreferencesUtils(activity, RongIMUtils.class.getName());
                        long l = sharedPreferencesUtils.readL(UserInfoUtils.getUserInfo().getUid());
                        long pack_VersionCode = CheckUpdateUtils.getVersionCode(activity);
                        if (l < pack_VersionCode) {
                            sharedPreferencesUtils.save(UserInfoUtils.getUserInfo().getUid(), pack_VersionCode);
                            RongIMUtils.this.clearConversationList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        YLog.e(e);
                    }

                    // Installed only after a successful login; login and logout remove it again.
                    RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
                        @Override
                        public void onChanged(ConnectionStatus status) {
                            AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                                @Override
                                public void work() {
                                    // Being kicked by another client, a rejected token or a
                                    // blocked user shows an error toast and logs out to the login
                                    // screen; other statuses are ignored.
                                    if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT
                                            || status == ConnectionStatus.TOKEN_INCORRECT
                                            || status == ConnectionStatus.CONN_USER_BLOCKED) {
                                        YToastUtils.showError("请重新登录");
                                        UserInfoUtils.logOutAndStartLogin();
                                    }
                                }
                            });
                        }
                    });
                }
            }, new RunnablePack() {
                @Override
                public void work() {
                    isLoopLogin = false;
                    // Failures retry with no limit while the stored activity is available; each
                    // retry includes the one-second pause in loginFrist, so attempts come about
                    // one second apart plus connect time.
                    if (ActivityUtils.isAvailable(loopLogin_activity))
                        loopLogin(loopLogin_activity);
                }
            });
        }
    }

    /**
     * Set on every loopLogin call and read by the failure callback to decide whether to retry.
     */
    private Activity loopLogin_activity;
}
