package com.ralmeren.ui.popup.roomInvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.http.BaseApi;
import com.ralmeren.Api;
import com.ralmeren.AppTestBase;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.room.MainVideoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import stubserver.BackendServer;

/**
 * Job F1: the title's add button on the main screen lists the friends not in my room, invites the chosen one and
 * shares the room link (MobLink id) by SMS.
 */
public class RoomInvitationTest extends AppTestBase {

    @Test
    public void inviteFriendsIntoMyRoom() throws Exception {
        UserInfoEntity away = register("13800000002", "小B");
        UserInfoEntity inRoom = register("13800000003", "小C");
        UserInfoEntity me = register("13800000001", "小A");
        for (UserInfoEntity friend : new UserInfoEntity[]{away, inRoom}) {
            X.user().setUserInfo(friend);
            BaseApi.createApi_1(Api.class).beFriends(friend.getUid(), me.getUid()).blockingFirst();
        }
        X.user().setUserInfo(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyContext.permissions);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor("my video room", () -> MainVideoUtils.getInstance().roomId != null);
        String roomId = MainVideoUtils.getInstance().roomId;
        // 小C is in my room: its engine joins the channel as the real SDK reports a member.
        RtcEngine.create(RuntimeEnvironment.getApplication(), "app", new IRtcEngineEventHandler() {
        }).joinChannel(null, roomId, null, Integer.parseInt(inRoom.getUid()));
        waitFor("小C in the room", () -> MainVideoUtils.getInstance().joinListVideoId.contains(inRoom.getUid()));

        main.findViewById(R.id.iv_title_add).performClick();
        PopupWindow page = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the share words", () -> !loading.isShowing());
        View row = waitForRow(page.getContentView(), "小B");
        assertNull(find(page.getContentView(), "小C"));

        // The share link: the server's invite words with my room and the MobLink id appended.
        page.getContentView().findViewById(R.id.iv_message).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("roomId=" + roomId) && body.contains("&mobId="));
        main.findViewById(R.id.iv_title_add).performClick();
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row = waitForRow(second.getContentView(), "小B");

        row.performClick();
        second.getContentView().findViewById(R.id.bt_next).performClick();
        waitFor("the invitation sent", () -> !second.isShowing());
        Map<String, Object> push = BackendServer.pushes().stream()
                .filter(p -> "inviteJoinRoom".equals(p.get("kind"))).findFirst().orElseThrow(AssertionError::new);
        assertEquals(away.getUid(), push.get("to"));
        assertEquals(roomId, push.get("group_id"));
        assertFalse(BackendServer.pushes().stream().anyMatch(p -> "inviteJoinRoom".equals(p.get("kind")) && inRoom.getUid().equals(p.get("to"))));
        controller.pause().stop().destroy();
    }

    private static View waitForRow(View root, String text) {
        View[] found = new View[1];
        waitFor("\"" + text + "\" listed", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            found[0] = find(root, text);
            return found[0] != null;
        });
        View view = found[0];
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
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
