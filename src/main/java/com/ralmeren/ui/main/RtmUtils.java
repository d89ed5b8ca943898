/*
 * Owns the app's single Agora RTM client. init builds it with the app id from resources and a
 * listener for peer-to-peer messages. login and logout both use that client, so they rely on init
 * having run first. Incoming text is parsed on the UI thread, and only a room message with
 * dataType 6 and event 4 causes an action: a room-change refresh event posted on EventBus. After a
 * login attempt, whether it succeeds or fails, the server is sent online state 3 for the current
 * user.
 */
package com.ralmeren.ui.main;

import android.content.Context;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.main.room.RoomMessage;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.log.YLog;
import com.tencent.bugly.crashreport.CrashReport;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RtmUtils {
    private static RtmUtils instance = new RtmUtils();
    private Object lock = new Object();

    public static RtmUtils getInstance() {
        return instance;
    }

    /**
     * Null until init succeeds.
     */
    private RtmClient mRtmClient;

    public RtmClient getmRtmClient() {
        return mRtmClient;
    }


    /**
     * Any exception from createInstance is logged and rethrown as a RuntimeException, so a failed
     * init stops the caller.
     */
    public void init(Context mContext) {
        try {
            mRtmClient = RtmClient.createInstance(mContext, mContext.getString(R.string.agora_app_id), new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    YLog.d("Connection state changes to "
                            + state + " reason: " + reason);
                }

                @Override
                public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
                    String msg = rtmMessage.getText();
                    YLog.d("Message received " + " from " + peerId + msg);
                    // Parsing and the EventBus post run on the UI thread, not on the SDK callback
                    // thread.
                    AppThreadUtils.getInstance().runOnUiThread(() -> {
                        try {
                            JSONObject object = new JSONObject(msg);
                            // optInt returns 0 when dataType is missing, so such messages are
                            // ignored.
                            if(object.optInt("dataType") == 6) {
                                RoomMessage message = XJsonUtils.getObjectMapper().readValue(msg, RoomMessage.class);
                                // Other room events arriving peer to peer are parsed but not acted
                                // on here.
                                if (message.event == 4) {
                                    MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_ROOM_CHANGE);
                                    // The event carries the text "1" as its message.
                                    myEventEntity.setMsg("1");
                                    EventBus.getDefault().post(myEventEntity);
                                }
                            }
                        } catch (Exception e) {
                            // Malformed messages are reported to Bugly and dropped.
                            CrashReport.postCatchedException(e);
                        }
                    });
                }

                @Override
                public void onTokenExpired() {

                }

                @Override
                public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

                }
            });
        } catch (Exception e) {
            YLog.d("RTM SDK init fatal error!");
            throw new RuntimeException("You need to check the RTM init process.");
        }
    }


    public void login(String userId) {
        try {
            YLog.d("====RtmClientlogin==" + userId);
            // Logs in with a null token. If init has not run, the null client's exception is
            // swallowed by the empty catch and no server update is sent.
            mRtmClient.login(null, userId, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    YLog.d("====RtmClientlogin:success");
                    // The same online-state request goes out on success and on failure.
                    BaseApi.request(BaseApi.createApi_1(Api.class).updateUserOnlineState(X.user().getUserInfo().getUid(), 3), new ObserverPack());
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    YLog.d("====RtmClientlogin:onFailure:" + errorInfo.getErrorDescription());
                    BaseApi.request(BaseApi.createApi_1(Api.class).updateUserOnlineState(X.user().getUserInfo().getUid(), 3), new ObserverPack());
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * The outcome is only logged; a missing client is swallowed by the empty catch.
     */
    public void logout() {
        try {
            YLog.d("====RtmClientlogout==");
            mRtmClient.logout(new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    YLog.d("====RtmClientlogout:success");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    YLog.d("====RtmClientlogout:onFailure=" + errorInfo.getErrorDescription());
                }

            });
        } catch (Exception e) {

        }
    }
}
