package com.ralmeren.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.model.IUserInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralmeren.Api;
import com.ralmeren.AppTestBase;
import com.ralmeren.R;
import com.ralmeren.entity.GroupUserInfoEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.chat.friendChat.ChatFriendActivity;
import com.ralmeren.ui.chat.groupChat.GroupChatActivity;
import com.ralmeren.ui.chat.roomChat.RoomChatActivity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.utils.rongIM.ChatUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import cn.jpush.android.api.LocalPushServer;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import stubserver.BackendServer;

/**
 * Jobs F2-F6: group settings, the chats with a friend, a group and a room, and the incoming prompts. The other users
 * act through the backend stand-in (their own tokens) and the IM stand-in's deliver entry.
 */
public class ChatTest extends AppTestBase {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** F2: from the group chat's settings: members, a member's private chat, mute, rename, invite, leave. */
    @Test
    public void groupSettings() {
        UserInfoEntity b = register("13800000002", "小B");
        UserInfoEntity c = register("13800000003", "小C");
        UserInfoEntity me = register("13800000001", "小A");
        befriend(me, b);
        befriend(me, c);
        String groupId = makeGroup(me, "周末局", b);
        GroupChatActivity chat = open(GroupChatActivity.class, main(me), true, groupId, "周末局");

        chat.findViewById(R.id.iv_set).performClick();
        View settings = popup().getContentView();
        View rowB = waitForText(settings, "小B");
        rowB.performClick();
        assertEquals(b.getUid(), shadowOf(chat).getNextStartedActivity().getData().getQueryParameter("targetId"));

        settings.findViewById(R.id.iv_state).performClick();
        waitFor("the group muted", () -> imStatus(groupId) == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);

        settings.findViewById(R.id.ll_changeName).performClick();
        PopupWindow rename = popup();
        waitFor("the current name", () -> "周末局".equals(text(rename.getContentView(), R.id.edit_name)));
        ((EditText) rename.getContentView().findViewById(R.id.edit_name)).setText("周日局");
        rename.getContentView().findViewById(R.id.bt_next).performClick();
        waitFor("the rename", () -> !rename.isShowing());
        assertEquals("周日局", as(me, () -> api().getRoomNew(me.getUid(), groupId).blockingFirst().getData().getName()));

        settings.findViewById(R.id.ll_invitation).performClick();
        PopupWindow invite = popup();
        waitForText(invite.getContentView(), "小C").performClick();
        invite.getContentView().findViewById(R.id.bt_next).performClick();
        waitFor("the invitation (300125 closes both pages)", () -> !invite.isShowing());
        assertTrue(memberIds(me, groupId).contains(c.getUid()));

        chat.findViewById(R.id.iv_set).performClick();
        popup().getContentView().findViewById(R.id.bt_next).performClick();
        confirm();
        waitFor("leaving closes the chat (300117)", chat::isFinishing);
        assertFalse(as(b, () -> memberIds(b, groupId)).contains(me.getUid()));
    }

    /** F3: the private chat opened through the IM's conversation intent: details, messages, poke, delete. */
    @Test
    public void chatWithFriend() {
        UserInfoEntity friend = register("13800000002", "小B");
        UserInfoEntity me = register("13800000001", "小A");
        befriend(me, friend);
        ChatFriendActivity chat = open(ChatFriendActivity.class, main(me), false, friend.getUid(), "小B");

        waitFor("the friend's details", () -> "小B".equals(text(chat.getWindow().getDecorView(), R.id.tv_name)));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_close).getVisibility());

        deliver(me, Conversation.ConversationType.PRIVATE, friend.getUid(), friend, "在吗");
        waitForText(chat.getWindow().getDecorView(), "在吗");
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("来了");
        chat.findViewById(R.id.rc_send_toggle).performClick();
        waitForText(chat.getWindow().getDecorView(), "来了");

        chat.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the poke", () -> hasPush(friend, "touch"));

        chat.findViewById(R.id.iv_set).performClick();
        View menu = popup().getContentView();
        waitFor("the delete confirmation", () -> {
            if (choiceDialog() == null) {
                menu.findViewById(R.id.ll_2).performClick();
            }
            return choiceDialog() != null;
        });
        confirm();
        waitFor("deleting closes the chat (300108)", chat::isFinishing);
        assertTrue(as(friend, () -> api().getFriendList(friend.getUid(), null).blockingFirst().getData()).isEmpty());
    }

    /** F4: the group chat: title from the server, the last-companion line from the IM, poke, a portrait's private chat. */
    @Test
    public void groupChat() {
        UserInfoEntity b = register("13800000002", "小B");
        UserInfoEntity me = register("13800000001", "小A");
        befriend(me, b);
        String groupId = makeGroup(me, "周末局", b);
        GroupChatActivity chat = open(GroupChatActivity.class, main(me), true, groupId, "旧标题");

        waitFor("the group's name", () -> "周末局".equals(text(chat.getWindow().getDecorView(), R.id.tv_name)));
        deliver(me, Conversation.ConversationType.GROUP, groupId, b, "出来玩");
        waitFor("the last-companion line", () -> text(chat.getWindow().getDecorView(), R.id.tv_info).startsWith("小B·最后陪伴在"));

        chat.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the poke to the group", () -> hasPush(b, "touch2"));

        waitForText(chat.getWindow().getDecorView(), "小B").performClick();
        Intent privateChat = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatFriendActivity.class.getName(), resolve(privateChat));
        assertEquals(b.getUid(), privateChat.getData().getQueryParameter("targetId"));
    }

    /** F5: the room chat opened by ChatUtils.startChatRoom: members' names, the last-companion line. */
    @Test
    public void roomChat() {
        UserInfoEntity b = register("13800000002", "小B");
        UserInfoEntity me = register("13800000001", "小A");
        befriend(me, b);
        String roomId = myRoom(me);
        as(b, () -> api().joinRoomNew(b.getUid(), roomId, 0).blockingFirst());

        MainActivity host = main(me);
        ChatUtils.startChatRoom(host, roomId, "房间");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RoomChatActivity.class.getName(), resolve(intent));
        RoomChatActivity chat = build(RoomChatActivity.class, intent);

        waitFor("the members' names", () -> "小A\n小B".equals(text(chat.getWindow().getDecorView(), R.id.tv_name)));
        deliver(me, Conversation.ConversationType.CHATROOM, roomId, b, "大家好");
        waitFor("the last-companion line", () -> text(chat.getWindow().getDecorView(), R.id.tv_info).startsWith("小B·最后陪伴在"));

        // Opened without a data URI the screen only finishes; a touch meanwhile must not break it.
        RoomChatActivity bare = Robolectric.buildActivity(RoomChatActivity.class).create().get();
        bare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(bare.isFinishing());
    }

    /** F6: a friend request and a room invitation from pushes, a chat message from the IM, each prompt acted on. */
    @Test
    public void incomingPrompts() throws Exception {
        UserInfoEntity b = register("13800000002", "小B");
        UserInfoEntity c = register("13800000003", "小C");
        UserInfoEntity me = register("13800000001", "小A");
        befriend(me, c);
        MainActivity main = main(me);

        as(b, () -> api().requestAddFriend(b.getUid(), me.getUid()).blockingFirst());
        push(me, "friend_req");
        View request = popup().getContentView();
        assertEquals("小B 想邀请你为好友", text(request, R.id.tv_msg));
        request.findViewById(R.id.tv_ok).performClick();
        waitFor("the request agreed", () -> as(b, () -> api().getFriendList(b.getUid(), null).blockingFirst().getData()).size() == 1);

        String roomOfC = myRoom(c);
        as(c, () -> api().inviteJoinRoomNew(c.getUid(), roomOfC, me.getUid()).blockingFirst());
        push(me, "inviteJoinRoom");
        View invitation = popup().getContentView();
        invitation.findViewById(R.id.tv_ok).performClick();
        waitFor("joining the inviter's room (300121)", () -> memberIds(me, roomOfC).contains(me.getUid()));

        deliver(me, Conversation.ConversationType.PRIVATE, c.getUid(), c, "快来");
        waitFor("the message prompt", () -> "快来".equals(text(popup().getContentView(), R.id.tv_msg)));
        popup().getContentView().findViewById(R.id.tv_ok).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatFriendActivity.class.getName(), resolve(chat));
        assertEquals(c.getUid(), chat.getData().getQueryParameter("targetId"));
    }

    // ------------------------------------------------------------------ helpers

    private static Api api() {
        return BaseApi.createApi_1(Api.class);
    }

    /** Runs calls with another user's token (the interceptor reads X.user()). */
    private static <T> T as(UserInfoEntity user, Supplier<T> call) {
        IUserInfo current = X.user().getUserInfo();
        X.user().setUserInfo(user);
        try {
            return call.get();
        } finally {
            X.user().setUserInfo(current);
        }
    }

    private static void befriend(UserInfoEntity me, UserInfoEntity friend) {
        as(friend, () -> api().beFriends(friend.getUid(), me.getUid()).blockingFirst());
    }

    private static String myRoom(UserInfoEntity user) {
        return as(user, () -> api().getRoomByUserId(user.getUid(), 0).blockingFirst().getData().getId());
    }

    /** My room with the members joined, saved as a group (its id is the room's). */
    private static String makeGroup(UserInfoEntity me, String name, UserInfoEntity... members) {
        String roomId = myRoom(me);
        for (UserInfoEntity m : members) {
            as(m, () -> api().joinRoomNew(m.getUid(), roomId, 0).blockingFirst());
        }
        as(me, () -> api().saveIntoGroup(me.getUid(), roomId, name).blockingFirst());
        return roomId;
    }

    private static List<String> memberIds(UserInfoEntity viewer, String id) {
        List<GroupUserInfoEntity> list = as(viewer, () -> api().listGroupUser(viewer.getUid(), id).blockingFirst().getData());
        return list.stream().map(GroupUserInfoEntity::getUserId).collect(java.util.stream.Collectors.toList());
    }

    /** The main screen of the logged-in user, connected to the IM as the app does it. */
    private static MainActivity main(UserInfoEntity me) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.ralmeren.context.MyContext.permissions);
        RongIM.getInstance().logout();
        MainActivity main = build(MainActivity.class, null);
        waitFor("the IM connection", () -> me.getUid().equals(RongIMClient.getInstance().getCurrentUserId()));
        return main;
    }

    /** ChatUtils.start from the host, the IM's intent resolved by the manifest, the screen it names started. */
    private static <A extends Activity> A open(Class<A> screen, Activity host, boolean group, String targetId, String title) {
        ChatUtils.start(host, group, targetId, title);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), resolve(intent));
        return build(screen, intent);
    }

    private static <A extends Activity> A build(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static String resolve(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        return info.activityInfo.name;
    }

    /** The IM server hands a text from sender (with its user info) to user me. */
    private static void deliver(UserInfoEntity me, Conversation.ConversationType type, String targetId, UserInfoEntity sender, String text) {
        TextMessage content = TextMessage.obtain(text);
        content.setUserInfo(new UserInfo(sender.getUid(), sender.getNickname(), null));
        assertTrue(RongIMClient.deliver(me.getUid(), type, targetId, sender.getUid(), content));
    }

    private static boolean hasPush(UserInfoEntity to, String kind) {
        return BackendServer.pushes().stream().anyMatch(p -> to.getUid().equals(p.get("to")) && kind.equals(p.get("kind")));
    }

    /** The latest push of that kind to the user, brought in by the JPush stand-in as a notification's extras. */
    private static void push(UserInfoEntity to, String kind) throws Exception {
        Map<String, Object> extras = null;
        for (Map<String, Object> p : BackendServer.pushes()) {
            if (to.getUid().equals(p.get("to")) && kind.equals(p.get("kind"))) {
                extras = p;
            }
        }
        assertNotNull("no " + kind + " push", extras);
        PopupWindow before = popup();
        LocalPushServer.notifyMessage(RuntimeEnvironment.getApplication(), "", String.valueOf(extras.get("msg")),
                new ObjectMapper().writeValueAsString(extras));
        waitFor("the " + kind + " prompt", () -> popup() != before && popup().isShowing());
    }

    private static PopupWindow popup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static Conversation.ConversationNotificationStatus imStatus(String groupId) {
        AtomicReference<Conversation.ConversationNotificationStatus> status = new AtomicReference<>();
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
    private static Dialog choiceDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bt_Ok) != null ? dialog : null;
    }

    private static void confirm() {
        waitFor("the confirm dialog", () -> choiceDialog() != null);
        choiceDialog().findViewById(R.id.bt_Ok).performClick();
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Waits until a TextView shows exactly text; returns the list row holding it (RecyclerView) or the view. */
    private static View waitForText(View root, String text) {
        AtomicReference<View> found = new AtomicReference<>();
        waitFor("\"" + text + "\" shown", () -> {
            found.set(find(root, text));
            return found.get() != null;
        });
        for (View view = found.get(); view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof RecyclerView) {
                return view;
            }
        }
        return found.get();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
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
