/*
 * Runs the chat screens end to end: group settings, private, group and room chats, and the prompts
 * raised by pushes and IM messages. Each test registers users, links them on the server through
 * ChatSupport, and opens the screen as the app would. It then acts on the UI and checks the
 * outcome on the server, in the IM state or in the next started intent.
 */
package com.ralmeren.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralmeren.R;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.chat.friendChat.ChatFriendActivity;
import com.ralmeren.ui.chat.groupChat.GroupChatActivity;
import com.ralmeren.ui.chat.roomChat.RoomChatActivity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.utils.rongIM.ChatUtils;

import org.junit.Test;

import java.time.Duration;

import io.rong.imlib.model.Conversation;

/**
 * Group settings, the chats with a friend, a group and a room, and the incoming prompts. The other users
 * act through the backend stand-in (their own tokens) and the IM stand-in's deliver entry.
 */
public class ChatTest extends ChatSupport {

    /** From the group chat's settings: members, a member's private chat, mute, rename, invite, leave. */
    @Test
    public void groupSettings() {
        UserInfoEntity b = register("13800000002", "小B");
        UserInfoEntity c = register("13800000003", "小C");
        UserInfoEntity me = register("13800000001", "小A");
        befriend(me, b);
        befriend(me, c);
        // Only b joins at first; c is left out so the invitation step later has someone to add.
        String groupId = makeGroup(me, "周末局", b);
        GroupChatActivity chat = open(GroupChatActivity.class, main(me), true, groupId, "周末局");

        chat.findViewById(R.id.iv_set).performClick();
        View settings = popup().getContentView();
        // Clicking b's row in the member list starts a private chat whose data carries b's uid as
        // targetId.
        View rowB = waitForText(settings, "小B");
        rowB.performClick();
        assertEquals(b.getUid(), shadowOf(chat).getNextStartedActivity().getData().getQueryParameter("targetId"));

        // The switch is checked through the IM's notification status for the group, not through
        // the UI.
        settings.findViewById(R.id.iv_state).performClick();
        waitFor("the group muted", () -> imStatus(groupId) == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);

        settings.findViewById(R.id.ll_changeName).performClick();
        // The rename popup is filled in from the server, so the test waits for the current name
        // before replacing it.
        PopupWindow rename = popup();
        waitFor("the current name", () -> "周末局".equals(text(rename.getContentView(), R.id.edit_name)));
        ((EditText) rename.getContentView().findViewById(R.id.edit_name)).setText("周日局");
        rename.getContentView().findViewById(R.id.bt_next).performClick();
        waitFor("the rename", () -> !rename.isShowing());
        // The new name is read back from the server with the owner's token.
        assertEquals("周日局", as(me, () -> api().getRoomNew(me.getUid(), groupId).blockingFirst().getData().getName()));

        settings.findViewById(R.id.ll_invitation).performClick();
        PopupWindow invite = popup();
        // The returned row is c's, so the click selects c before bt_next sends the invitation.
        waitForText(invite.getContentView(), "小C").findViewById(R.id.iv_state).performClick();
        invite.getContentView().findViewById(R.id.bt_next).performClick();
        waitFor("the invitation (300125 closes both pages)", () -> !invite.isShowing());
        assertTrue(memberIds(me, groupId).contains(c.getUid()));

        // The settings are opened again because the invitation closed them; bt_next on this page
        // leaves the group.
        chat.findViewById(R.id.iv_set).performClick();
        popup().getContentView().findViewById(R.id.bt_next).performClick();
        confirm();
        waitFor("leaving closes the chat (300117)", chat::isFinishing);
        // Membership is read with b's token, since me has just left.
        assertFalse(as(b, () -> memberIds(b, groupId)).contains(me.getUid()));
    }

    /** The private chat opened through the IM's conversation intent: details, messages, poke, delete. */
    @Test
    public void chatWithFriend() {
        UserInfoEntity friend = register("13800000002", "小B");
        UserInfoEntity me = register("13800000001", "小A");
        befriend(me, friend);
        ChatFriendActivity chat = open(ChatFriendActivity.class, main(me), false, friend.getUid(), "小B");

        waitFor("the friend's details", () -> "小B".equals(text(chat.getWindow().getDecorView(), R.id.tv_name)));
        // The friend chat shows the iv_close control, which this test uses below to poke.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_close).getVisibility());

        deliver(me, Conversation.ConversationType.PRIVATE, friend.getUid(), friend, "在吗");
        // The incoming text and then the one typed and sent must both show in the message list.
        waitForText(chat.getWindow().getDecorView(), "在吗");
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("来了");
        chat.findViewById(R.id.rc_send_toggle).performClick();
        waitForText(chat.getWindow().getDecorView(), "来了");

        chat.findViewById(R.id.iv_close).performClick();
        // One second of looper time passes before the push is polled for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the poke", () -> hasPush(friend, "touch"));

        chat.findViewById(R.id.iv_set).performClick();
        View menu = popup().getContentView();
        // ll_2 is clicked only while no confirmation is showing, and the click is repeated on
        // later polls, so an early click that the menu ignores is retried without opening a second
        // dialog.
        waitFor("the delete confirmation", () -> {
            if (choiceDialog() == null) {
                menu.findViewById(R.id.ll_2).performClick();
            }
            return choiceDialog() != null;
        });
        confirm();
        waitFor("deleting closes the chat (300108)", chat::isFinishing);
        // After the deletion the friend's own list is empty; the friendship was the only one that
        // user had.
        assertTrue(as(friend, () -> api().getFriendList(friend.getUid(), null).blockingFirst().getData()).isEmpty());
    }

    /** The group chat: title from the server, the last-companion line from the IM, poke, a portrait's private chat. */
    @Test
    public void groupChat() {
        UserInfoEntity b = register("13800000002", "小B");
        UserInfoEntity me = register("13800000001", "小A");
        befriend(me, b);
        String groupId = makeGroup(me, "周末局", b);
        // A different title is passed on purpose; the wait below checks that the server's name
        // replaces it.
        GroupChatActivity chat = open(GroupChatActivity.class, main(me), true, groupId, "旧标题");

        waitFor("the group's name", () -> "周末局".equals(text(chat.getWindow().getDecorView(), R.id.tv_name)));
        deliver(me, Conversation.ConversationType.GROUP, groupId, b, "出来玩");
        // Only the prefix is compared; the rest of the line is not checked.
        waitFor("the last-companion line", () -> text(chat.getWindow().getDecorView(), R.id.tv_info).startsWith("小B·最后陪伴在"));

        chat.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A poke from the group chat is recorded as kind "touch2", not the private chat's "touch".
        waitFor("the poke to the group", () -> hasPush(b, "touch2"));

        // b's name in the chat is clicked to open a private chat with b.
        waitForText(chat.getWindow().getDecorView(), "小B").performClick();
        Intent privateChat = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatFriendActivity.class.getName(), resolve(privateChat));
        assertEquals(b.getUid(), privateChat.getData().getQueryParameter("targetId"));
    }

    /** The room chat opened by ChatUtils.startChatRoom: members' names, the last-companion line. */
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

        // Both members' nicknames are shown on one view, me first, separated by a newline.
        waitFor("the members' names", () -> "小A\n小B".equals(text(chat.getWindow().getDecorView(), R.id.tv_name)));
        deliver(me, Conversation.ConversationType.CHATROOM, roomId, b, "大家好");
        waitFor("the last-companion line", () -> text(chat.getWindow().getDecorView(), R.id.tv_info).startsWith("小B·最后陪伴在"));
    }

    /** A friend request and a room invitation from pushes, a chat message from the IM, each prompt acted on. */
    @Test
    public void incomingPrompts() throws Exception {
        UserInfoEntity b = register("13800000002", "小B");
        UserInfoEntity c = register("13800000003", "小C");
        UserInfoEntity me = register("13800000001", "小A");
        befriend(me, c);
        MainActivity main = main(me);

        // b sends the request with b's token, then the push that BackendServer recorded for me is
        // brought in.
        as(b, () -> api().requestAddFriend(b.getUid(), me.getUid()).blockingFirst());
        push(me, "friend_req");
        View request = popup().getContentView();
        assertEquals("小B 想邀请你为好友", text(request, R.id.tv_msg));
        request.findViewById(R.id.tv_ok).performClick();
        // b had no friends before, so one entry in b's list shows the request was accepted.
        waitFor("the request agreed", () -> as(b, () -> api().getFriendList(b.getUid(), null).blockingFirst().getData()).size() == 1);

        String roomOfC = myRoom(c);
        // c invites me into c's own room; accepting the prompt should add me to its members.
        as(c, () -> api().inviteJoinRoomNew(c.getUid(), roomOfC, me.getUid()).blockingFirst());
        push(me, "inviteJoinRoom");
        View invitation = popup().getContentView();
        invitation.findViewById(R.id.tv_ok).performClick();
        waitFor("joining the inviter's room (300121)", () -> memberIds(me, roomOfC).contains(me.getUid()));

        deliver(me, Conversation.ConversationType.PRIVATE, c.getUid(), c, "快来");
        // An IM message from c while the main screen is open raises a prompt whose OK button opens
        // the private chat with c.
        waitFor("the message prompt", () -> "快来".equals(text(popup().getContentView(), R.id.tv_msg)));
        popup().getContentView().findViewById(R.id.tv_ok).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatFriendActivity.class.getName(), resolve(chat));
        assertEquals(c.getUid(), chat.getData().getQueryParameter("targetId"));
    }

}
