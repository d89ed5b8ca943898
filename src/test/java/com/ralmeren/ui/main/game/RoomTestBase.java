/*
 * Provides the base for room tests. It signs users up, opens my room through the launcher
 * activity, and lets other registered users join as Members, each with their own backend token,
 * RTC engine and RTM client. openRoomWith is the usual entry point: it registers everyone, makes
 * me the logged-in user, opens the room and then has each member join. Each join waits until the
 * member appears in the app's room lists. Members send channel messages as JSON and record every
 * channel message they receive, which tests then match with got. Helpers drive app time, touches
 * on the video area, dialogs and view lookups, and leaveRoom tears everything down after each
 * test.
 */
package com.ralmeren.ui.main.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.utils.XAppUtil;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.ralmeren.AppTestBase;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.guide.GuideActivity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.RoomUserUtils;
import com.ralmeren.ui.main.room.MainVideoUtils;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.BackendServer;

/**
 * The logged-in user in their own room (started from the launcher screen), and other room members played through the
 * backend stand-in (with their own token) and the RTC / RTM stand-ins (their own engine and client).
 */
public abstract class RoomTestBase extends AppTestBase {

    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;
    protected UserInfoEntity me;
    protected String roomId;
    /**
     * Every Member constructed adds itself here, so leaveRoom can log each one out.
     */
    private final List<Member> members = new ArrayList<>();

    protected static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Registers me first (so my uid is the smallest), then the others, and opens my room from the launcher as me. */
    protected Member[] openRoomWith(String... otherNames) {
        // Each other user gets a distinct number, the prefix plus the index; index 0 gives
        // 13800000000.
        me = register("13900000000", "me");
        Member[] others = new Member[otherNames.length];
        for (int i = 0; i < otherNames.length; i++) {
            others[i] = new Member(register("1380000000" + i, otherNames[i]));
        }
        X.user().setUserInfo(me);
        openRoom();
        // Members join only after the room is open, because join needs roomId.
        for (Member m : others) {
            m.join();
        }
        return others;
    }

    protected void openRoom() {
        // The privacy agreement and permissions are in place before the launcher activity is
        // built.
        XAppUtil.agreeFirstPrivacy(app(), app().getPackageName());
        shadowOf(app()).grantPermissions(MyContext.permissions);
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Intent next = shadowOf(guide).getNextStartedActivity();
        // Started intents are skipped until one targets MainActivity; if none does, next ends as
        // null.
        while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(guide).getNextStartedActivity();
        }
        // The singleton keeps its roomId between tests, so it is cleared here to make the wait
        // below see this test's room.
        MainVideoUtils.getInstance().roomId = null;
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
        // The join is finished once a roomId is set and isJoing is false.
        settle("my room joined", () -> MainVideoUtils.getInstance().roomId != null && !MainVideoUtils.getInstance().isJoing);
        roomId = MainVideoUtils.getInstance().roomId;
    }

    @After
    public void leaveRoom() {
        // Members log out first, and the game is exited before the activity is destroyed.
        for (Member m : members) {
            m.logout();
        }
        if (mainController != null) {
            try {
                GameManager.getInstance().exitGame();
                // RuntimeExceptions during teardown are ignored, so they cannot replace the test's
                // own result.
                mainController.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // Runs whatever the teardown posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run on for the given time. */
    protected static void pass(long millis) {
        // Time moves in 100 ms steps, so a value is rounded up: 250 runs steps at t = 0, 100 and
        // 200, which is 300 ms, and 0 runs none.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep in each step lets background threads, such as network
                // callbacks, make progress between steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends View> T find(int id) {
        return main.findViewById(id);
    }

    /** The tile (rl_1..rl_8) that shows the given uid's name, found through its tv_name. */
    protected ViewGroup tileOf(Member m) {
        // Only visible tiles count, and a tile is matched by its tv_name showing the member's
        // nickname.
        int[] tiles = {R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4, R.id.rl_5, R.id.rl_6, R.id.rl_7, R.id.rl_8};
        for (int id : tiles) {
            ViewGroup tile = find(id);
            TextView name = tile.findViewById(R.id.tv_name);
            if (tile.getVisibility() == View.VISIBLE && name != null && m.user.getNickname().contentEquals(name.getText())) {
                return tile;
            }
        }
        throw new AssertionError("no tile shows " + m.user.getNickname());
    }

    /** A finger put down on the view's centre (and lifted after holdMillis) on the video area. */
    protected void touch(View target, long holdMillis) {
        // Events go to rl_video_root at the target's on-screen centre, so the video area's own
        // touch handling receives them; a 300 × 400 view at (100, 200) is touched at (250, 400).
        View root = find(R.id.rl_video_root);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        pass(holdMillis);
        // The up event reuses the down time, so the two events form one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static View dialogView(int id) {
        // Fails unless the latest dialog exists and is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is showing");
        }
        return dialog.findViewById(id);
    }

    protected static String json(Object message) {
        try {
            // Uses the app's own object mapper, so field names match what the app reads.
            return XJsonUtils.getObjectMapper().writeValueAsString(message);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static int uid(UserInfoEntity user) {
        return Integer.parseInt(user.getUid());
    }

    /** Another room member: their own token with the backend, their own RTC engine and RTM client. */
    protected class Member {
        public final UserInfoEntity user;
        /**
         * Messages are added on the RTM callback thread while got reads them on the test thread,
         * which copy-on-write allows without locking.
         */
        public final List<JSONObject> received = new CopyOnWriteArrayList<>();
        private RtcEngine rtc;
        private RtmClient rtm;
        private RtmChannel channel;

        Member(UserInfoEntity user) {
            this.user = user;
            members.add(this);
        }

        public int uid() {
            return Integer.parseInt(user.getUid());
        }

        /** Calls the backend as this member; returns the answer's data, failing on any code but 200. */
        public JsonNode call(String path, String... form) {
            // form holds key and value pairs in turn; "userId", "7", "id", "r" gives userId=7 and
            // id=r, and an odd length throws ArrayIndexOutOfBoundsException.
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            Request request = new Request.Builder().url("http://127.0.0.1:" + BackendServer.PORT + "/" + path)
                    .header("authorization", "Bearer " + user.getToken()).post(body.build()).build();
            // Try-with-resources closes the response whether the code check passes or not.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JsonNode answer = XJsonUtils.getObjectMapper().readTree(response.body().string());
                if (answer.path("code").asInt() != 200) {
                    throw new AssertionError(path + ": " + answer);
                }
                return answer.path("data");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }

        /** Enters my room: the server's member list, then the video channel and the message channel. */
        public void join() {
            // The server join comes first, so the app's member lists can include this user.
            call("app/groupnew/joinRoom", "userId", user.getUid(), "id", roomId, "invite", "0");
            try {
                // A new RTC engine is made on every join, while the RTM client is made and logged
                // in only once and reused after a leave.
                rtc = RtcEngine.create(app(), app().getString(R.string.agora_app_id), new IRtcEngineEventHandler() {
                });
                rtc.joinChannel(null, roomId, "", uid());
                if (rtm == null) {
                    rtm = RtmClient.createInstance(app(), app().getString(R.string.agora_app_id), new RtmClientListener() {
                        @Override
                        public void onConnectionStateChanged(int state, int reason) {
                        }

                        @Override
                        public void onMessageReceived(RtmMessage message, String peerId) {
                        }

                        @Override
                        public void onTokenExpired() {
                        }

                        @Override
                        public void onPeersOnlineStatusChanged(java.util.Map<String, Integer> map) {
                        }
                    });
                    rtm.login(null, user.getUid(), null);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // A new channel is made on each join; a message that is not JSON throws on the
            // callback thread.
            channel = rtm.createChannel(roomId, new RtmChannelListener() {
                @Override
                public void onMessageReceived(RtmMessage message, RtmChannelMember from) {
                    try {
                        received.add(new JSONObject(message.getText()));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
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
            // All three app lists must contain the member before the join counts as done.
            settle(user.getNickname() + " in my room", () -> MainVideoUtils.getInstance().joinListVideoId.contains(user.getUid())
                    && RoomUserUtils.getInstance().uidList.contains(uid())
                    && RoomUserUtils.getInstance().friendDetails.containsKey(uid()));
        }

        /** Leaves my room: the server, the video channel, the message channel. */
        public void leave() {
            // The RTM client stays logged in after leaving; only logout in teardown ends it.
            call("app/groupnew/quitTempRoom", "userId", user.getUid(), "groupId", roomId);
            rtc.leaveChannel();
            channel.leave(null);
            channel.release();
            // Waits until the app's uid list no longer holds this member.
            settle(user.getNickname() + " gone", () -> !RoomUserUtils.getInstance().uidList.contains(uid()));
        }

        /** Sends a channel message to the room, as this member's app does. */
        public void send(Object message) {
            RtmMessage m = rtm.createMessage();
            m.setText(json(message));
            channel.sendMessage(m, null);
        }

        /** Waits for a channel message from me that matches. */
        public JSONObject got(String what, Predicate<JSONObject> match) {
            // A one-element array carries the match out of the lambda, which cannot assign a local
            // variable.
            JSONObject[] found = new JSONObject[1];
            settle(user.getNickname() + " gets " + what, () -> {
                // Messages are never removed, so this returns the first match in arrival order,
                // and a message matched earlier can satisfy a later call too.
                for (JSONObject o : received) {
                    if (match.test(o)) {
                        found[0] = o;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        void logout() {
            // The check covers a member who never joined and so has no client.
            if (rtm != null) {
                rtm.logout(null);
            }
        }
    }
}
