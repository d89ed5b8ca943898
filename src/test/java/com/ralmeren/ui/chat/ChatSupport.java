/*
 * Helpers for Robolectric tests that drive the chat screens against BackendServer, RongIM, Agora
 * and JPush in one process. Screens built through build are kept in started and torn down after
 * each test, so tests leave nothing open for the next one. Server calls go through api(), and as()
 * temporarily makes another user the logged-in one so the request carries that user's token.
 * main() logs the user into the IM before the main screen exists, and open() checks that the
 * manifest routes the IM's intent to the expected screen. The lookup helpers (popup, choiceDialog,
 * text, find, waitForText) return null or "" instead of throwing, so waitFor predicates can poll
 * them.
 */
package com.ralmeren.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.model.IUserInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralmeren.Api;
import com.ralmeren.AppTestBase;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.GroupUserInfoEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.RtmUtils;
import com.ralmeren.utils.rongIM.ChatUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import cn.jpush.android.api.LocalPushServer;
import io.agora.rtc.RtcEngine;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import stubserver.BackendServer;

/**
 * What the chat and invitation tests share: the main screen as the app opens it, the screens a test starts (closed
 * after it), other users acting through the backend stand-in (with their own token), the IM stand-in's deliver
 * entry and the JPush stand-in's push entry.
 */
public abstract class ChatSupport extends AppTestBase {

    /**
     * Controllers in start order; JUnit makes a new test instance for each test, so each test
     * starts with an empty list.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        // Each screen goes through pause, stop and destroy, in the order it was started.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // Runs whatever the teardown posted during the next two seconds of looper time before the
        // RTC engine is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RtcEngine.destroy();
    }

    protected static Api api() {
        return BaseApi.createApi_1(Api.class);
    }

    /** Runs calls with another user's token (the interceptor reads X.user()). */
    protected static <T> T as(UserInfoEntity user, Supplier<T> call) {
        // The current user may be null; finally puts it back even when the call or an assertion
        // inside it throws, so later calls keep the caller's token.
        IUserInfo current = X.user().getUserInfo();
        X.user().setUserInfo(user);
        try {
            return call.get();
        } finally {
            X.user().setUserInfo(current);
        }
    }

    protected static void befriend(UserInfoEntity me, UserInfoEntity friend) {
        // The request goes out with the friend's token and the friend's id first; the tests then
        // treat both users as friends.
        as(friend, () -> api().beFriends(friend.getUid(), me.getUid()).blockingFirst());
    }

    protected static String myRoom(UserInfoEntity user) {
        return as(user, () -> api().getRoomByUserId(user.getUid(), 0).blockingFirst().getData().getId());
    }

    /** My room with the members joined, saved as a group (its id is the room's). */
    protected static String makeGroup(UserInfoEntity me, String name, UserInfoEntity... members) {
        // Every member joins with their own token before the owner saves the room, so the saved
        // group already holds them.
        String roomId = myRoom(me);
        for (UserInfoEntity m : members) {
            as(m, () -> api().joinRoomNew(m.getUid(), roomId, 0).blockingFirst());
        }
        as(me, () -> api().saveIntoGroup(me.getUid(), roomId, name).blockingFirst());
        return roomId;
    }

    protected static List<String> memberIds(UserInfoEntity viewer, String id) {
        // The list is read with the viewer's token; ids keep the server's order.
        List<GroupUserInfoEntity> list = as(viewer, () -> api().listGroupUser(viewer.getUid(), id).blockingFirst().getData());
        return list.stream().map(GroupUserInfoEntity::getUserId).collect(Collectors.toList());
    }

    /** The main screen of the logged-in user, connected to the IM as the app does it. */
    protected MainActivity main(UserInfoEntity me) {
        // Both the app's permission list and READ_PHONE_STATE are granted before the screen
        // exists, so it finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyContext.permissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        X.user().setUserInfo(me);
        // Logging out of RongIM first means the wait below only passes once the main screen itself
        // has connected as me.
        RtmUtils.getInstance().login(me.getUid());
        RongIM.getInstance().logout();
        MainActivity main = build(MainActivity.class, null);
        waitFor("the IM connection", () -> me.getUid().equals(RongIMClient.getInstance().getCurrentUserId()));
        return main;
    }

    /** ChatUtils.start from the host, the IM's intent resolved by the manifest, the screen it names started. */
    protected <A extends Activity> A open(Class<A> screen, Activity host, boolean group, String targetId, String title) {
        // The host starts the chat; the intent is taken from the host's shadow, checked against
        // the manifest, and that same intent builds the screen, so its data reaches the screen as
        // in the app.
        ChatUtils.start(host, group, targetId, title);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), resolve(intent));
        return build(screen, intent);
    }

    protected <A extends Activity> A build(Class<A> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, and the controller is kept so
        // closeScreens can tear it down.
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    protected static String resolve(Intent intent) {
        // Resolved from the manifest's intent filters; a null match fails with the intent in the
        // message.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        return info.activityInfo.name;
    }

    /** The IM server hands a text from sender (with its user info) to user me. */
    protected static void deliver(UserInfoEntity me, Conversation.ConversationType type, String targetId, UserInfoEntity sender, String text) {
        TextMessage content = TextMessage.obtain(text);
        // The sender's uid and nickname go inside the message, with no portrait.
        content.setUserInfo(new UserInfo(sender.getUid(), sender.getNickname(), null));
        // deliver reports whether the message was handed over; false fails the test.
        assertTrue(RongIMClient.deliver(me.getUid(), type, targetId, sender.getUid(), content));
    }

    protected static boolean hasPush(UserInfoEntity to, String kind) {
        // Matches every push BackendServer recorded on both the receiver's uid and the kind.
        return BackendServer.pushes().stream().anyMatch(p -> to.getUid().equals(p.get("to")) && kind.equals(p.get("kind")));
    }

    /** The latest push of that kind to the user, brought in by the JPush stand-in as a notification's extras. */
    protected static void push(UserInfoEntity to, String kind) throws Exception {
        Map<String, Object> extras = null;
        // The loop does not stop at the first match, so the last (latest) matching push is used;
        // with none, the assertion below fails.
        for (Map<String, Object> p : BackendServer.pushes()) {
            if (to.getUid().equals(p.get("to")) && kind.equals(p.get("kind"))) {
                extras = p;
            }
        }
        assertNotNull("no " + kind + " push", extras);
        // The popup showing before is kept so the wait only passes on a new popup that is showing,
        // not one left open earlier.
        PopupWindow before = popup();
        // The title is empty, the text is the push's "msg" field, and the whole push map goes in
        // as JSON extras.
        LocalPushServer.notifyMessage(RuntimeEnvironment.getApplication(), "", String.valueOf(extras.get("msg")),
                new ObjectMapper().writeValueAsString(extras));
        waitFor("the " + kind + " prompt", () -> popup() != before && popup().isShowing());
    }

    protected static PopupWindow popup() {
        // Idling first runs pending main-thread work, so a popup just requested is already shown.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static Conversation.ConversationNotificationStatus imStatus(String groupId) {
        AtomicReference<Conversation.ConversationNotificationStatus> status = new AtomicReference<>();
        // The status is read right after the call; it stays null if the callback has not run yet
        // or onError was called, and waitFor keeps polling in that case.
        RongIMClient.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, groupId,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus s) {
                        status.set(s);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        return status.get();
    }

    /** The showing confirm dialog (BaseUiDialog's choice layout), or null. */
    protected static Dialog choiceDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked; one that is hidden or has no bt_Ok counts as no
        // choice dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bt_Ok) != null ? dialog : null;
    }

    protected static void confirm() {
        waitFor("the confirm dialog", () -> choiceDialog() != null);
        // The dialog is looked up again after the wait and its OK button clicked.
        choiceDialog().findViewById(R.id.bt_Ok).performClick();
    }

    protected static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // A missing view gives "", so predicates can compare text without a null check.
        return view == null ? "" : view.getText().toString();
    }

    /** Waits until a TextView shows exactly text; returns the list row holding it (RecyclerView) or the view. */
    protected static View waitForText(View root, String text) {
        AtomicReference<View> found = new AtomicReference<>();
        waitFor("\"" + text + "\" shown", () -> {
            found.set(find(root, text));
            return found.get() != null;
        });
        // Walks up from the TextView to the ancestor whose parent is a RecyclerView, the list row,
        // so clicks reach the row's handler; with no such ancestor the TextView itself is
        // returned.
        for (View view = found.get(); view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof RecyclerView) {
                return view;
            }
        }
        return found.get();
    }

    protected static View find(View view, String text) {
        // Views that are not VISIBLE are skipped along with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Search is depth first in child order and returns the first exact match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
