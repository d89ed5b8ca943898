/*
 * Base for the main-screen tests. openMain prepares what the screen needs at start, namely granted
 * permissions, the stored user, an RTM login and a reset click time, and builds MainActivity
 * through Robolectric. apiAs, befriend and Member let a test play other users against the backend
 * on BackendServer.PORT with their own token, RTC engine and RTM client. waitJoined, later, tap
 * and swipe drive time, polling and input. Each Member made through member is kept in members so
 * closeMain, after every test, makes them leave before the activity is destroyed and the RTC
 * engine released.
 */
package com.ralmeren.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.elvatra.mvpframework.http.gson.JacksonConverterFactory;
import com.ralmeren.Api;
import com.ralmeren.AppTestBase;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.FriendReqEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.main.room.AgoraVideoRoomUtils;
import com.ralmeren.ui.main.room.MainVideoUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import stubserver.BackendServer;

/**
 * The main screen as GuideActivity opens it (a logged-in user, RTM logged in, permissions granted), and other
 * room members played through the backend stand-in (their own token) and the RTC / RTM stand-ins (their own
 * engine and client in this process).
 */
public abstract class MainScreenSupport extends AppTestBase {

    /**
     * Controller for the activity built by openMain; null until then, and closeMain runs it
     * through pause, stop and destroy.
     */
    protected ActivityController<MainActivity> main;
    /**
     * Every Member made through member, so closeMain can make each one leave.
     */
    protected final List<Member> members = new ArrayList<>();

    /** Logs in as the user GuideActivity finds and opens MainActivity; waits until the own room is joined. */
    protected MainActivity openMain(UserInfoEntity me) {
        Application app = ApplicationProvider.getApplicationContext();
        // Permissions and the user are set before the activity is built, since setup runs the
        // whole start sequence at once.
        shadowOf(app).grantPermissions(MyContext.permissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        com.elvatra.mvpframework.X.user().setUserInfo(me);
        RtmUtils.getInstance().login(me.getUid());
        forgetLastClick();
        // Returns right after setup; callers that need the room call waitJoined next.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        return main.get();
    }

    /** SomeUtils keeps the last click time in a static field; the clock starts anew for each test. */
    private static void forgetLastClick() {
        // Zeroes the static lastClickTime through reflection so clicks in a new test are not
        // measured against one from an earlier test; if the field cannot be found or set, the test
        // fails with an AssertionError.
        try {
            java.lang.reflect.Field f = com.ralmeren.utils.SomeUtils.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected void waitJoined(String roomId) {
        // All three must hold together: the RTC engine joined, MainVideoUtils on this room id, and
        // the RTM channel on the same id.
        settle("joined " + roomId, () -> AgoraVideoRoomUtils.getInstance().isJoinRoom()
                && roomId.equals(MainVideoUtils.getInstance().roomId)
                && RtmChanneManagerId().equals(roomId));
    }

    /**
     * Id of the RTM channel the screen holds, or an empty string when it holds none, so waitJoined
     * can compare without a null check.
     */
    private static String RtmChanneManagerId() {
        RtmChannel c = com.ralmeren.ui.main.chanel.RtmChanneManager.getInstance().getmRtmChannel();
        return c == null ? "" : c.getId();
    }

    /** Lets time pass: the main looper's clock and the wall clock (which System.currentTimeMillis reads). */
    protected static void later(long millis) {
        // Advancing only the looper leaves System.currentTimeMillis where it was, and sleeping
        // alone leaves posted tasks unrun; e.g. later(1000) runs tasks due within a second and
        // also passes a 900 ms wall-clock interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's Api as another user (his token), like his own phone would call it. */
    protected static Api apiAs(UserInfoEntity user) {
        // A new client per call adds a bearer header with this user's token to every request, so
        // each call acts as that user.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .addHeader("authorization", "Bearer " + user.getToken()).build())).build();
        // Aimed at the local backend on BackendServer.PORT with the Jackson converter and RxJava 2
        // adapter, so blockingFirst yields the parsed response.
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:" + BackendServer.PORT + "/").client(client)
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(Api.class);
    }

    /** Makes a and b friends through the Api (a asks, b agrees). */
    protected static void befriend(UserInfoEntity a, UserInfoEntity b) {
        apiAs(a).requestAddFriend(a.getUid(), b.getUid()).blockingFirst();
        // Agrees every request in b's list that comes from a; if none is found nothing happens and
        // the two stay strangers.
        for (FriendReqEntity req : apiAs(b).getFriendReqList(b.getUid()).blockingFirst().getData()) {
            if (a.getUid().equals(req.getFriendUid())) {
                apiAs(b).agreeFriendReq(req.getId()).blockingFirst();
            }
        }
    }

    /**
     * Registers the Member for cleanup; its constructor already logs its RTM client in.
     */
    protected Member member(UserInfoEntity user) {
        Member m = new Member(user);
        members.add(m);
        return m;
    }

    /** Taps (or with two taps, double-taps) a point of a view through its touch listener. */
    protected static void tap(View view, float x, float y) {
        // Both events share the down time t and the up follows 50 ms later; coordinates go to the
        // view exactly as given.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static void swipe(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // Down, one move at the midpoint, and up over 100 ms; e.g. from (540, 1260) to (540, 660)
        // moves through (540, 960).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Centre of a view in screen coordinates. */
    protected static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Uses measured sizes, so the view must already be measured; e.g. a view at (0, 200)
        // measuring 1080 by 600 gives (540, 500).
        return new float[]{at[0] + view.getMeasuredWidth() / 2f, at[1] + view.getMeasuredHeight() / 2f};
    }

    protected static android.widget.PopupWindow latestPopup() {
        // The last PopupWindow the application shadow recorded, whether or not it still shows;
        // callers check isShowing or its class themselves.
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
    }

    /** A shown view with the id in any window of the app (popups included). */
    protected static View findShown(int id) {
        try {
            // WindowManagerGlobal is reached by reflection: each root name is resolved to its root
            // view, searched for the id, and the first match that isShown is returned, in the
            // order getViewRootNames gives.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            String[] names = (String[]) global.getClass().getMethod("getViewRootNames").invoke(global);
            for (String name : names) {
                View root = (View) global.getClass().getMethod("getRootView", String.class).invoke(global, name);
                View v = root == null ? null : root.findViewById(id);
                if (v != null && v.isShown()) {
                    return v;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // null when no window holds a shown view with the id; callers poll on that.
        return null;
    }
    @After
    public void closeMain() {
        // Members leave first, then the activity is paused, stopped and destroyed with two looper
        // seconds for teardown tasks, and RtcEngine.destroy runs last.
        for (Member m : members) {
            m.leave();
        }
        if (main != null) {
            main.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        RtcEngine.destroy();
    }

    /** Another user's phone: his Api, RTC engine and RTM client. */
    protected static class Member {
        final UserInfoEntity user;
        final Api api;
        /**
         * These lists are written from engine and client callbacks and read by the tests, hence
         * copy-on-write lists.
         */
        final List<String> channelMessages = new CopyOnWriteArrayList<>();
        final List<String> peerMessages = new CopyOnWriteArrayList<>();
        final List<Integer> rtcUsers = new CopyOnWriteArrayList<>();
        /** "uid:state" of each remote video state change this member's engine reports. */
        final List<String> videoStates = new CopyOnWriteArrayList<>();
        /**
         * engine, rtm and channel belong to this member alone; channel is null until joinChannels
         * and again after leave.
         */
        RtcEngine engine;
        RtmClient rtm;
        RtmChannel channel;

        Member(UserInfoEntity user) {
            this.user = user;
            this.api = apiAs(user);
            try {
                // Records uids joining and leaving; onUserOffline removes by value, hence the
                // Integer cast rather than an index.
                engine = RtcEngine.create(ApplicationProvider.getApplicationContext(), "member", new IRtcEngineEventHandler() {
                    @Override
                    public void onUserJoined(int uid, int elapsed) {
                        rtcUsers.add(uid);
                    }

                    @Override
                    public void onUserOffline(int uid, int reason) {
                        rtcUsers.remove((Integer) uid);
                    }

                    @Override
                    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
                        videoStates.add(uid + ":" + state);
                    }
                });
                // Peer messages land in peerMessages; the other callbacks are ignored.
                rtm = RtmClient.createInstance(ApplicationProvider.getApplicationContext(), "member", new RtmClientListener() {
                    @Override
                    public void onConnectionStateChanged(int state, int reason) {
                    }

                    @Override
                    public void onMessageReceived(RtmMessage message, String peerId) {
                        peerMessages.add(message.getText());
                    }

                    @Override
                    public void onTokenExpired() {
                    }

                    @Override
                    public void onPeersOnlineStatusChanged(java.util.Map<String, Integer> map) {
                    }
                });
            } catch (Exception e) {
                // Any failure to create the engine or client fails the test at once.
                throw new AssertionError(e);
            }
            // Logs in under the user's own uid, so peer messages addressed to that uid reach this
            // client.
            rtm.login(null, user.getUid(), null);
        }

        /** Sits in a room: joins it on the server (the room id it answers), then the RTC and RTM channels. */
        String enter(String roomId, int invite) {
            // String.valueOf turns the id the server answers, whatever its JSON type, into the
            // channel name, and that id is used for the channels and returned.
            String id = String.valueOf(api.joinRoomNew(user.getUid(), roomId, invite).blockingFirst().getData().get("id"));
            joinChannels(id);
            return id;
        }

        void joinChannels(String id) {
            // Video is enabled before joining; the RTC uid is the user id parsed as an int, e.g.
            // "1001" becomes 1001, and a non-numeric id throws NumberFormatException.
            engine.enableVideo();
            engine.joinChannel(null, id, null, Integer.parseInt(user.getUid()));
            // Every channel message is recorded in channelMessages for heard; the other callbacks
            // are ignored.
            channel = rtm.createChannel(id, new RtmChannelListener() {
                @Override
                public void onMessageReceived(RtmMessage message, RtmChannelMember member) {
                    channelMessages.add(message.getText());
                }

                @Override
                public void onMemberCountUpdated(int count) {
                }

                @Override
                public void onAttributesUpdated(List<RtmChannelAttribute> list) {
                }

                @Override
                public void onMemberJoined(RtmChannelMember member) {
                }

                @Override
                public void onMemberLeft(RtmChannelMember member) {
                }
            });
            channel.join(null);
        }

        void send(String text) {
            // Needs joinChannels first, since channel is null before it; no callback reports the
            // send result.
            RtmMessage message = rtm.createMessage();
            message.setText(text);
            channel.sendMessage(message, null);
        }

        void peer(String userId, String text) {
            RtmMessage message = rtm.createMessage();
            message.setText(text);
            // Goes directly to one user's RTM id, outside any channel.
            rtm.sendMessageToPeer(userId, message, new io.agora.rtm.SendMessageOptions(), null);
        }

        /**
         * Spaces are removed from each message, so a part written without spaces matches JSON that
         * has spaces after colons or commas.
         */
        boolean heard(String part) {
            for (String m : channelMessages) {
                if (m.replace(" ", "").contains(part)) {
                    return true;
                }
            }
            return false;
        }

        void leave() {
            // The channel is released once and cleared, so a second leave skips it; leaving RTC
            // and logging out run every time, with a callback that ignores the outcome.
            if (channel != null) {
                channel.release();
                channel = null;
            }
            engine.leaveChannel();
            rtm.logout(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            });
        }
    }
}
