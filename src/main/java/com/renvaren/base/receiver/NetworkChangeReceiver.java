/*
 * Watches connectivity broadcasts and reports the current network kind to a Listener as
 * TYPE_MOBILE, TYPE_WIFI or TYPE_NONE. registerReceiver builds the receiver and registers it for
 * CONNECTIVITY_ACTION. The caller keeps the returned receiver to unregister it later. Each
 * broadcast is posted to the UI thread, where notifyChange reads the active network and maps its
 * type to a listener code.
 */
package com.renvaren.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.listener.RunnablePack;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * This is the context given at construction. notifyChange uses it to look up the connectivity
     * service instead of the context passed to onReceive.
     */
    private Context context;
    private Listener listener;

    /**
     * 注册网络状态监听广播
     *
     * @param context
     * @param listener
     */
    public static NetworkChangeReceiver registerReceiver(Context context, Listener listener) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkChangeReceiver receiver = new NetworkChangeReceiver(context, listener);
        context.registerReceiver(receiver, intentFilter);
        return receiver;
    }

    public NetworkChangeReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check is re-posted so that listener callbacks always run on the UI thread.
        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
            @Override
            public void work() {
                notifyChange();
            }
        });
    }

    /**
     * 网络状态监听
     */
    public void notifyChange() {
        // Any Throwable is printed and swallowed, and the listener gets no callback for that
        // change.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // If there is no connectivity service, the method returns without notifying the
            // listener.
            if (connectivityManager == null)
                return;
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // A missing active network or one that is not available counts as TYPE_NONE.
            if (info != null && info.isAvailable()) {
                int type = info.getType();

                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                        if (listener != null) {
                            listener.onChange(Listener.TYPE_MOBILE);
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        if (listener != null) {
                            listener.onChange(Listener.TYPE_WIFI);
                        }
                        break;

                    // Network types other than mobile and Wi-Fi, such as ethernet, are also
                    // reported as TYPE_NONE.
                    default:
                        if (listener != null) {
                            listener.onChange(Listener.TYPE_NONE);
                        }
                        break;
                }
            } else {
                if (listener != null) {
                    listener.onChange(Listener.TYPE_NONE);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络状态监听回调
     */
    public interface Listener {
        int TYPE_MOBILE = 0;
        int TYPE_WIFI = 1;
        int TYPE_NONE = -1;

        /**
         * @param type 0:流量，1：wifi，-1：无网络
         */
        void onChange(int type);
    }
}
