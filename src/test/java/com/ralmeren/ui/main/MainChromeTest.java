/*
 * Drives the chrome around MainActivity's video room through Robolectric. Each test registers
 * users on the backend through apiAs, opens the main screen as Al and waits in his own room, then
 * acts through views, broadcasts, RTM peer messages or delivered IM messages. It then polls with
 * settle until the screen shows the change. The activity field is set per test by open or
 * openMain, and the base class's @After tears it down together with any members. Time moves
 * through later, which advances both the main looper and the wall clock, since one list refresh
 * waits on wall time.
 */
package com.ralmeren.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.ralmeren.R;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.main.room.AgoraVideoRoomUtils;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.ui.popup.notice.showMessage.ShowMessagePopupPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * The top bar of rooms, the settings popup and title buttons, the rotating words, network
 * recovery and exit, chat pop-ups and system refreshes.
 */
public class MainChromeTest extends MainScreenSupport {

    /**
     * The screen under test, replaced in each test by open or openMain; the assertions read its
     * views directly.
     */
    private MainActivity activity;

    /**
     * Opens the screen as the given user and returns his own room id as the server reports it to
     * him; waitJoined blocks until RTC, MainVideoUtils and the RTM channel all sit on that id.
     */
    private String open(UserInfoEntity al) {
        activity = openMain(al);
        String room = apiAs(al).getRoomByUserId(al.getUid(), 0).blockingFirst().getData().getId();
        waitJoined(room);
        return room;
    }

    /**
     * Number of children in the top bar's point strip, which the tests read as the number of rooms
     * shown on top, e.g. 2 with Al's and Bo's rooms.
     */
    private int points() {
        return ((ViewGroup) activity.findViewById(R.id.ll_title_points)).getChildCount();
    }

    /**
     * Resource id the ImageView's drawable was created from, so icons can be compared with
     * R.mipmap constants; a view that is not an ImageView throws ClassCastException.
     */
    private static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void topBarShowsFriendsRoomsAndKeepsCurrent() {
        UserInfoEntity bo = register("13800000002", "Bo");
        UserInfoEntity cy = register("13800000003", "Cy");
        UserInfoEntity al = register("13800000001", "Al");
        befriend(al, bo);
        befriend(al, cy);
        // Only Bo asks for his room here, so the first list Al's screen loads holds two rooms and
        // Cy's comes later.
        apiAs(bo).getRoomByUserId(bo.getUid(), 0).blockingFirst();
        open(al);
        settle("Al's and Bo's rooms on top", () -> points() == 2);

        // a while later (the screen takes one list refresh in 900 ms of wall time) Cy comes online in his room;
        // his app tells the others that the rooms changed
        later(1000);
        apiAs(cy).getRoomByUserId(cy.getUid(), 0).blockingFirst();
        // The event 4 peer message goes straight to Al's RTM client and is the signal this test
        // relies on to make the screen reload its room list.
        member(cy).peer(al.getUid(), "{\"senderUid\":0,\"dataType\":6,\"event\":4}");
        settle("Cy's room on top too", () -> points() == 3);
    }

    @Test
    public void setPopupTogglesAndTitleButtons() {
        UserInfoEntity bo = register("13800000002", "Bo");
        UserInfoEntity al = register("13800000001", "Al");
        String room = open(al);

        // alone: the beauty button
        View beauty = activity.findViewById(R.id.iv_title_right);
        // The beauty button is checked while Al is alone; once Bo joins it must be hidden.
        settle("beauty button while alone", () -> beauty.getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.icon_beauty, imageOf(beauty));
        // One click flips the icon to the closed variant and turns AgoraVideoRoomUtils.isBeauty
        // off, both checked without idling the looper.
        beauty.performClick();
        assertEquals(R.mipmap.icon_beauty_close, imageOf(beauty));
        assertFalse(AgoraVideoRoomUtils.getInstance().isBeauty);

        // Bo's entry counts as seen once his uid is in joinListVideoId, which the later GONE check
        // depends on.
        Member m = member(bo);
        m.enter(room, 0);
        settle("Bo in the room", () -> MainVideoUtils.getInstance().joinListVideoId.contains(bo.getUid()));
        assertEquals(View.GONE, beauty.getVisibility());

        // the settings popup: microphone off
        m.channelMessages.clear();
        // channelMessages was cleared just before, so heard matches only what Al sends after this
        // click, not the state sent when Bo joined.
        activity.findViewById(R.id.iv_bottom_1).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup instanceof com.ralmeren.ui.main.popup.MainSetPopup && popup.isShowing());
        // The ll_2 item must make the screen broadcast the mic-off state on the channel, close the
        // popup and swap the bottom icon.
        popup.getContentView().findViewById(R.id.ll_2).performClick();
        settle("Bo hears the mic is off", () -> m.heard("\"openAudio\":false"));
        assertFalse(popup.isShowing());
        assertEquals(R.mipmap.more12, imageOf(activity.findViewById(R.id.iv_bottom_1)));

        // camera switch: the picture stops and comes back for Bo
        m.videoStates.clear();
        // videoStates was cleared first, so Bo's engine must report state 0 for Al's uid from this
        // switch and then a state 2 later in the list than that 0.
        activity.findViewById(R.id.iv_bottom_2).performClick();
        settle("Al's video restarts for Bo", () -> m.videoStates.indexOf(al.getUid() + ":0") >= 0
                && m.videoStates.lastIndexOf(al.getUid() + ":2") > m.videoStates.indexOf(al.getUid() + ":0"));
    }

    @Test
    public void hintWordsRotate() {
        UserInfoEntity al = register("13800000001", "Al");
        open(al);
        TextView words = activity.findViewById(R.id.tv_message);
        // The first word must appear; ten seconds of looper time then move it on once, and a tap
        // advances it again at once after a single idle.
        settle("first word", () -> "左右滑动可以切换好友的房间".contentEquals(words.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("点击上锁，房间就只有你邀请的好友能进来", words.getText().toString());
        words.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("在房间里可以和好友一起玩骰子", words.getText().toString());
    }

    @Test
    public void networkRecoveryAndDoubleBackToExit() {
        UserInfoEntity al = register("13800000001", "Al");
        // The active network is removed before the screen opens, keeping the original NetworkInfo
        // to restore it later.
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = openMain(al);
        // Two seconds of looper time let any join attempt run; with no network the screen must
        // still be outside a room.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(AgoraVideoRoomUtils.getInstance().isJoinRoom());

        // A connectivity broadcast while still offline is delivered and idled first; only the
        // second, after the network returns, must lead to the join.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // When the shadow had no active network to begin with, a connected Wi-Fi NetworkInfo is
        // built so the screen sees a usable network.
        shadowOf(cm).setActiveNetworkInfo(wifi != null ? wifi : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitJoined(apiAs(al).getRoomByUserId(al.getUid(), 0).blockingFirst().getData().getId());

        // The first back press only shows the toast; the second, with no time advanced in between,
        // finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chatPopupsAndSystemRefreshes() {
        UserInfoEntity bo = register("13800000002", "Bo");
        UserInfoEntity al = register("13800000001", "Al");
        open(al);
        // Waits until the IM client reports Al as its current user, since the delivered messages
        // below are addressed to him.
        settle("IM connected", () -> al.getUid().equals(RongIMClient.getInstance().getCurrentUserId()));

        // Bo writes to Al: the IM server hands the message to Al's phone
        RongIMClient.deliver(al.getUid(), Conversation.ConversationType.PRIVATE, bo.getUid(), bo.getUid(), TextMessage.obtain("你好"));
        // the pop-up closes itself 2.5 s later: the latest popup window shown is looked at
        waitFor("chat pop-up", () -> latestPopup() instanceof ShowMessagePopupPage
                && ((TextView) latestPopup().getContentView().findViewById(R.id.tv_msg)).getText().toString().contains("你好"));

        // Bo asks to be friends: the server's system message makes Al's badge count it
        apiAs(bo).requestAddFriend(bo.getUid(), al.getUid()).blockingFirst();
        // A SYSTEM conversation message from sender "0" follows the real request on the server;
        // the badge must then become visible showing 1 for Bo's single request.
        RongIMClient.deliver(al.getUid(), Conversation.ConversationType.SYSTEM, "0", "0", TextMessage.obtain("friend_req"));
        settle("request badge", () -> activity.findViewById(R.id.ll_msgNum).getVisibility() == View.VISIBLE
                && "1".contentEquals(((TextView) activity.findViewById(R.id.tv_msgNum)).getText()));
    }
}
