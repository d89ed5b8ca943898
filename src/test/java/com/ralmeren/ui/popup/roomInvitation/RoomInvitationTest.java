/*
 * Registers three users and befriends two of them. One of them joins my video room through a
 * second RtcEngine, so the app counts him as a member. The test then opens the title's add popup,
 * checks that only the friend outside the room is listed, and checks that the SMS intent carries
 * the room id and a mobId parameter. Finally it checks that inviting the listed friend closes the
 * popup and pushes an inviteJoinRoom message to him.
 */
package com.ralmeren.ui.popup.roomInvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;

import com.ralmeren.R;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.chat.ChatSupport;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.room.MainVideoUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * The title's add button on the main screen lists the friends not in my room, shares the room link (with
 * its MobLink id) by SMS and invites the chosen friend.
 */
public class RoomInvitationTest extends ChatSupport {

    @Test
    public void inviteFriendsIntoMyRoom() throws Exception {
        UserInfoEntity away = register("13800000002", "小B");
        UserInfoEntity inRoom = register("13800000003", "小C");
        UserInfoEntity me = register("13800000001", "小A");
        befriend(me, away);
        befriend(me, inRoom);
        MainActivity main = main(me);
        waitFor("my video room", () -> MainVideoUtils.getInstance().roomId != null);
        String roomId = MainVideoUtils.getInstance().roomId;
        // 小C is in my room: his engine joins the channel, so the app sees him as the RTC SDK reports members.
        RtcEngine.create(RuntimeEnvironment.getApplication(), "app", new IRtcEngineEventHandler() {
        }).joinChannel(null, roomId, null, Integer.parseInt(inRoom.getUid()));
        // Waits until MainVideoUtils's member list holds 小C's uid; only then is the popup expected
        // to leave him out.
        waitFor("小C in the room", () -> MainVideoUtils.getInstance().joinListVideoId.contains(inRoom.getUid()));

        main.findViewById(R.id.iv_title_add).performClick();
        PopupWindow page = popup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The list is read only after the loading dialog closes.
        waitFor("the share words", () -> !loading.isShowing());
        waitForText(page.getContentView(), "小B");
        assertNull(find(page.getContentView(), "小C"));
        page.getContentView().findViewById(R.id.iv_message).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("roomId=" + roomId) && body.contains("&mobId="));

        main.findViewById(R.id.iv_title_add).performClick();
        PopupWindow invite = popup();
        // waitForText returns the view showing the name, which is clicked to pick 小B.
        waitForText(invite.getContentView(), "小B").performClick();
        invite.getContentView().findViewById(R.id.bt_next).performClick();
        waitFor("the invitation sent", () -> !invite.isShowing());
        assertTrue(hasPush(away, "inviteJoinRoom"));
    }
}
