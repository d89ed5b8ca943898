/*
 * Tests Al's own video room with the other users played by Member objects from MainScreenSupport.
 * Each test sets up users and a room with openAlsRoom or by hand, then has a member enter, send
 * channel or peer messages, or change the room on the server. It then polls the grid tiles, top
 * bar, lock tip and MainVideoUtils until they match. The helpers tile and showsVideo read one
 * tile's subviews, while joinButtonOf, count, collect and shows search popup view trees by id and
 * text. The fields bo, al and activity are set before any helper runs, so room and tile only work
 * after them.
 */
package com.ralmeren.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvatra.mvpframework.utils.XJsonUtils;
import com.ralmeren.R;
import com.ralmeren.entity.NotificationEntity;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.chat.friendChat.ChatFriendActivity;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.ui.main.room.RoomInfoUtils;
import com.ralmeren.ui.popup.notice.showInviteJoinRoom.ShowInviteJoinRoomPopupPage;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.popup.base.BasePopupPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/**
 * The own video room, members joining it, their states, rooms changed and locked.
 */
public class MainRoomTest extends MainScreenSupport {

    /**
     * Set at the start of each test; room reads al and tile reads activity, so neither helper may
     * run before these are filled.
     */
    private UserInfoEntity bo;
    private UserInfoEntity al;
    private MainActivity activity;

    /** Bo registers first, then Al, the user of this phone; Al opens the main screen and sits in his own room. */
    private String openAlsRoom(boolean friends) {
        bo = register("13800000002", "Bo");
        al = register("13800000001", "Al");
        // befriend runs before openMain, so the screen starts with the friendship already on the
        // server.
        if (friends) {
            befriend(al, bo);
        }
        activity = openMain(al);
        // Al's room id comes from the server as Al, and waitJoined returns only after RTC,
        // MainVideoUtils and the RTM channel all agree on it.
        String room = apiAs(al).getRoomByUserId(al.getUid(), 0).blockingFirst().getData().getId();
        waitJoined(room);
        return room;
    }

    /**
     * Fetches a room's current server state as Al, used to check its users and lock flag after
     * actions on the screen.
     */
    private OnlineRoomEnity room(String id) {
        return apiAs(al).getRoomNew(al.getUid(), id).blockingFirst().getData();
    }

    /**
     * The tiles reuse the same child ids, so the search starts at the tile container to pick one,
     * e.g. tile(R.id.rl_2, R.id.tv_name) is the second tile's name.
     */
    private View tile(int rl, int child) {
        return activity.findViewById(rl).findViewById(child);
    }

    /**
     * A frame shows live video only when it holds exactly one child and that child is a
     * SurfaceView; an empty frame or any other view counts as no video, and a non-ViewGroup throws
     * ClassCastException.
     */
    private static boolean showsVideo(View frame) {
        ViewGroup fl = (ViewGroup) frame;
        return fl.getChildCount() == 1 && fl.getChildAt(0) instanceof SurfaceView;
    }

    /** Bo enters Al's room: the server first, then the RTC and RTM channels; Al's grid gets his tile. */
    private Member boEnters(String room) {
        Member m = member(bo);
        m.enter(room, 0);
        settle("Bo's tile", () -> MainVideoUtils.getInstance().joinListVideoId.contains(bo.getUid())
                && activity.findViewById(R.id.rl_2).getVisibility() == View.VISIBLE
                && showsVideo(tile(R.id.rl_2, R.id.fl_video)));
        return m;
    }

    @Test
    public void opensInOwnRoomWithPreviewAndTellsFriends() {
        bo = register("13800000002", "Bo");
        al = register("13800000001", "Al");
        befriend(al, bo);
        // Bo's Member is built before Al opens the screen, so his RTM client is already logged in
        // to receive the peer message the screen sends.
        Member friend = member(bo);
        apiAs(bo).getRoomByUserId(bo.getUid(), 0).blockingFirst();

        activity = openMain(al);
        String room = apiAs(al).getRoomByUserId(al.getUid(), 0).blockingFirst().getData().getId();
        waitJoined(room);

        // With nobody else in the room the first tile holds the local preview and the second tile
        // stays gone.
        settle("local preview", () -> showsVideo(tile(R.id.rl_1, R.id.fl_video)));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_2).getVisibility());
        // Spaces are removed before matching, so the check holds whether the JSON has spaces after
        // colons or not.
        settle("room change sent to Bo", () -> friend.peerMessages.stream().anyMatch(m -> m.replace(" ", "").contains("\"event\":4")));
    }

    @Test
    public void gridFillsAsMembersJoinAndATileEnlarges() {
        String room = openAlsRoom(false);
        boEnters(room);
        // Al's own preview must stay in the first tile after Bo takes the second.
        assertTrue(showsVideo(tile(R.id.rl_1, R.id.fl_video)));
        // two people: two stacked tiles of the full width and half the height each
        View one = activity.findViewById(R.id.rl_1), two = activity.findViewById(R.id.rl_2);
        // Same width, second tile below the first, and twice one tile's height within 10 px of
        // ll_items_1, e.g. a 1000 px container with 497 px tiles gives |994 - 1000| = 6 and
        // passes.
        settle("two stacked tiles", () -> one.getWidth() > 0 && two.getWidth() == one.getWidth() && two.getTop() >= one.getBottom()
                && Math.abs(2 * one.getHeight() - activity.findViewById(R.id.ll_items_1).getHeight()) < 10);
        // a member refresh that the server answers with no list adds no tile
        RoomUserUtils.getInstance().updateUserList("no-such-room", 0);
        // Two half-second steps give the refresh for a room that does not exist time to be
        // answered and handled; the third tile must stay gone.
        later(500);
        later(500);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_3).getVisibility());

        // Two taps at the centre of Bo's tile, sent to the root view, act as a double tap; the
        // screen must then show him in the big frame and hide ll_user.
        View root = activity.findViewById(R.id.rl_video_root);
        float[] at = centre(activity.findViewById(R.id.rl_2));
        tap(root, at[0], at[1]);
        tap(root, at[0], at[1]);
        settle("Bo enlarged", () -> activity.findViewById(R.id.ll_big).getVisibility() == View.VISIBLE
                && showsVideo(activity.findViewById(R.id.fl_video_big)));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_user).getVisibility());
    }

    @Test
    public void statesAreBroadcastAndShown() {
        String room = openAlsRoom(false);
        Member m = boEnters(room);
        // On Bo's entry Al's screen sends its own state on the channel; heard must find both Al's
        // uid as senderUid and event 2.
        settle("Al's state to Bo", () -> m.heard("\"senderUid\":" + al.getUid()) && m.heard("\"event\":2"));

        // Bo's event 2 with camera, mic and speaker off must show all three off icons on his tile,
        // keep his name and drop the SurfaceView from his frame.
        m.send("{\"senderUid\":" + bo.getUid() + ",\"dataType\":6,\"event\":2,\"extra\":{\"openCamera\":false,\"openAudio\":false,\"openSlience\":false}}");
        settle("Bo's camera, mic and speaker off", () -> tile(R.id.rl_2, R.id.iv_video).getVisibility() == View.VISIBLE
                && tile(R.id.rl_2, R.id.iv_audio).getVisibility() == View.VISIBLE
                && tile(R.id.rl_2, R.id.iv_speaker).getVisibility() == View.VISIBLE);
        assertEquals("Bo", ((TextView) tile(R.id.rl_2, R.id.tv_name)).getText().toString());
        assertFalse(showsVideo(tile(R.id.rl_2, R.id.fl_video)));

        // Event 3 with background true must switch the tile's background label to the text checked
        // here.
        m.send("{\"senderUid\":" + bo.getUid() + ",\"dataType\":6,\"event\":3,\"extra\":{\"background\":true}}");
        settle("Bo in the background", () -> "切出透透".contentEquals(((TextView) tile(R.id.rl_2, R.id.tv_backgroud)).getText()));
    }

    @Test
    public void joinsARoomFromTheListAndSwipesBack() {
        String room = openAlsRoom(true);
        Member friend = member(bo);
        String bosRoom = apiAs(bo).getRoomByUserId(bo.getUid(), 0).blockingFirst().getData().getId();
        // Bo sits in the RTC and RTM channels of his own room without a server join call, so his
        // engine can report Al arriving.
        friend.joinChannels(bosRoom);

        View root = activity.findViewById(R.id.rl_video_root);
        float[] at = centre(root);
        // An upward 600 px swipe across the root opens the main panel popup, and the settle waits
        // for a visible join button in Bo's row.
        swipe(root, at[0], at[1] + 300, at[0], at[1] - 300);
        settle("main panel", () -> BasePopupPage.getTopBasePopupPage(0) != null && joinButtonOf(BasePopupPage.getTopBasePopupPage(0).getContentView(), "Bo") != null);
        later(1000); // the screen takes one list refresh in 900 ms of wall time
        // Looked up again after the refresh instead of reusing the view found by the settle check.
        joinButtonOf(BasePopupPage.getTopBasePopupPage(0).getContentView(), "Bo").performClick();

        waitJoined(bosRoom);
        // The server must list Al among the room's users, and Bo's engine must report Al's uid as
        // joined.
        assertTrue(room(bosRoom).getRoomUsers().stream().anyMatch(u -> al.getUid().equals(u.getUserId())));
        settle("Bo sees Al", () -> friend.rtcUsers.contains(Integer.parseInt(al.getUid())));

        // swiping left onto the empty point after Bo's room in the top bar goes back to a room of Al's own
        settle("top bar", () -> ((ViewGroup) activity.findViewById(R.id.ll_title_points)).getChildCount() == 2);
        // A leftward 400 px swipe moves to the next point of the top bar; the settle needs a
        // non-null room other than Bo's and Al gone from Bo's RTC users.
        swipe(root, at[0] + 200, at[1], at[0] - 200, at[1]);
        settle("back in a room of Al's own", () -> !bosRoom.equals(MainVideoUtils.getInstance().roomId)
                && MainVideoUtils.getInstance().roomId != null
                && !friend.rtcUsers.contains(Integer.parseInt(al.getUid())));
    }

    @Test
    public void aLockedRoomRefusesTheSwipeAndTheNextSwipeMoves() {
        String room = openAlsRoom(true);
        Member friend = member(bo);
        String bosRoom = apiAs(bo).getRoomByUserId(bo.getUid(), 0).blockingFirst().getData().getId();
        friend.joinChannels(bosRoom);
        // Bo locks with "1" on the server and a second later tells Al with the event 4 peer
        // message, so the next list Al loads carries the lock.
        friend.api.setLockNew(bo.getUid(), bosRoom, "1", null, null).blockingFirst();
        later(1000);
        friend.peer(al.getUid(), "{\"senderUid\":0,\"dataType\":6,\"event\":4}");
        View root = activity.findViewById(R.id.rl_video_root);
        float[] at = centre(root);
        settle("top bar", () -> ((ViewGroup) activity.findViewById(R.id.ll_title_points)).getChildCount() == 2);
        later(1000);
        // A rightward 400 px swipe toward Bo's room, which is locked at this point.
        swipe(root, at[0] - 200, at[1], at[0] + 200, at[1]);
        // settle acts as a plain timed wait here: its condition turns true only after three
        // seconds of wall time, letting the refusal and anything it triggers finish.
        long until = System.currentTimeMillis() + 3000;
        settle("the refusal and what follows it", () -> System.currentTimeMillis() > until);
        // The refusal toast's tv_msg must hold the locked text, and roomId must still be Al's own
        // room.
        assertEquals("房间已锁定，只有受邀请的朋友才能加入", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(room, MainVideoUtils.getInstance().roomId);

        // After unlocking with "0", the same swipe must now reach Bo's room.
        friend.api.setLockNew(bo.getUid(), bosRoom, "0", null, null).blockingFirst();
        swipe(root, at[0] - 200, at[1], at[0] + 200, at[1]);
        waitJoined(bosRoom);
    }

    /** The ll_join of the list row that names the given user. */
    private static View joinButtonOf(View view, String name) {
        List<View> joins = new ArrayList<>();
        collect(view, R.id.ll_join, joins);
        for (View join : joins) {
            // the row: the widest ancestor that holds this one join button only
            View row = join;
            // Climbs while the parent still holds exactly one ll_join; the first ancestor with two
            // or more stops the climb, so row ends as the largest subtree of this one item, or the
            // root if the tree has one button.
            while (row.getParent() instanceof ViewGroup && count((View) row.getParent(), R.id.ll_join) == 1) {
                row = (View) row.getParent();
            }
            // Hidden buttons are skipped; the name counts as shown when any TextView in the row
            // contains it as a substring.
            if (join.getVisibility() == View.VISIBLE && shows(row, name)) {
                return join;
            }
        }
        // null when no visible button sits in a row naming the user; callers poll on that.
        return null;
    }

    private static int count(View view, int id) {
        List<View> found = new ArrayList<>();
        collect(view, id, found);
        return found.size();
    }

    /**
     * Depth-first, adding a view before its children, so matches come in tree order; a view whose
     * own id matches still has its children searched.
     */
    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /**
     * True as soon as any TextView in the subtree contains the text; the search stops at the first
     * match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void leavesAndLandsInAFreshOwnRoom() {
        String room = openAlsRoom(false);
        Member m = boEnters(room);

        // iv_bottom_4 leaves the room; the screen must then hold a room id different from the old
        // one and not null.
        activity.findViewById(R.id.iv_bottom_4).performClick();
        settle("a new own room", () -> MainVideoUtils.getInstance().roomId != null && !room.equals(MainVideoUtils.getInstance().roomId));
        String fresh = MainVideoUtils.getInstance().roomId;
        waitJoined(fresh);
        // The new room must be the one the server now returns as Al's own, and the old room's
        // single user is Bo.
        assertEquals(fresh, apiAs(al).getRoomByUserId(al.getUid(), 0).blockingFirst().getData().getId());
        assertEquals(1, room(room).getRoomUsers().size());
        settle("Bo sees Al leave", () -> !m.rtcUsers.contains(Integer.parseInt(al.getUid())));
        settle("alone again", () -> MainVideoUtils.getInstance().joinListVideoId.isEmpty()
                && activity.findViewById(R.id.rl_2).getVisibility() == View.GONE);
    }

    @Test
    public void lockAndUnlockAreShownToTheMembers() {
        String room = openAlsRoom(false);
        Member m = boEnters(room);

        // Bo locks on his phone: the server, then the room message
        m.api.setLockNew(bo.getUid(), room, "1", null, null).blockingFirst();
        m.send("{\"senderUid\":" + bo.getUid() + ",\"dataType\":6,\"event\":1}");
        settle("lock tip", () -> activity.findViewById(R.id.ll_lock_tip).getVisibility() == View.VISIBLE);
        assertEquals("Bo 已将房间锁定，点击解锁", ((TextView) activity.findViewById(R.id.tv_lock_tip)).getText().toString());

        // Al taps the tip to unlock
        m.channelMessages.clear();
        // channelMessages was cleared just before, so heard sees only the unlock message Al sends
        // after tapping the tip.
        activity.findViewById(R.id.tv_lock_tip).performClick();
        settle("unlocked", () -> !room(room).isLock() && activity.findViewById(R.id.ll_lock_tip).getVisibility() == View.GONE);
        settle("Bo told", () -> m.heard("\"event\":1"));

        // and locks again with the lock button
        activity.findViewById(R.id.iv_bottom_3).performClick();
        // iv_bottom_3, clicked above, locks from Al's side; both the server flag and the tip must
        // then show locked.
        settle("locked", () -> room(room).isLock() && activity.findViewById(R.id.ll_lock_tip).getVisibility() == View.VISIBLE);
    }

    @Test
    public void backgroundAndForegroundAreTold() {
        String room = openAlsRoom(false);
        Member m = boEnters(room);
        m.channelMessages.clear();

        // Pausing and stopping through the controller must make the screen send background true
        // with camera off; starting and resuming must send the reverse.
        main.pause().stop();
        settle("Bo told of the background", () -> m.heard("\"background\":true") && m.heard("\"openCamera\":false"));
        // Cleared again so the return check cannot match openCamera from earlier messages.
        m.channelMessages.clear();
        main.start().resume();
        settle("Bo told of the return", () -> m.heard("\"background\":false") && m.heard("\"openCamera\":true"));
    }

    @Test
    public void acceptsARoomInvitation() {
        openAlsRoom(true);
        Member friend = member(bo);
        String bosRoom = apiAs(bo).getRoomByUserId(bo.getUid(), 0).blockingFirst().getData().getId();
        friend.joinChannels(bosRoom);
        // The invitation goes out before the lock, so it exists on the server while Bo's room is
        // locked.
        friend.api.inviteJoinRoomNew(bo.getUid(), bosRoom, al.getUid()).blockingFirst();
        friend.api.setLockNew(bo.getUid(), bosRoom, "1", null, null).blockingFirst();

        Map<String, Object> push = null;
        // Scans the server's recorded pushes for an inviteJoinRoom push to Al; without a break the
        // last match wins.
        for (Map<String, Object> p : BackendServer.pushes()) {
            if ("inviteJoinRoom".equals(p.get("kind")) && al.getUid().equals(p.get("to"))) {
                push = p;
            }
        }
        // The push map becomes a NotificationEntity through the app's ObjectMapper and is shown
        // the way the app shows a received invitation.
        YToastUtils.showInviteJoinRoom(XJsonUtils.getObjectMapper().convertValue(push, NotificationEntity.class));
        settle("invitation shown", () -> BasePopupPage.getTopBasePopupPage(0) instanceof ShowInviteJoinRoomPopupPage);
        later(1000); // the screen takes one list refresh in 900 ms of wall time
        // tv_ok in the invitation popup accepts it, which must take Al into Bo's room.
        BasePopupPage.getTopBasePopupPage(0).getContentView().findViewById(R.id.tv_ok).performClick();

        waitJoined(bosRoom);
        settle("Bo sees Al", () -> friend.rtcUsers.contains(Integer.parseInt(al.getUid())));
        // the locked room shows locked, and the tip unlocks it
        settle("lock tip", () -> activity.findViewById(R.id.ll_lock_tip).getVisibility() == View.VISIBLE);
        assertEquals("Bo 已将房间锁定，点击解锁", ((TextView) activity.findViewById(R.id.tv_lock_tip)).getText().toString());
        // Waits until RoomInfoUtils finds the current room in its online list before tapping the
        // tip to unlock.
        settle("Bo's room in the list", () -> RoomInfoUtils.getInstance().getNowOnlineRoomEnity(RoomInfoUtils.getInstance().getOnlineRoomEnityList()) != null);
        activity.findViewById(R.id.tv_lock_tip).performClick();
        settle("unlocked", () -> !room(bosRoom).isLock() && activity.findViewById(R.id.ll_lock_tip).getVisibility() == View.GONE);
    }

    @Test
    public void tileOpensChatAndFriendTipSendsRequest() {
        String room = openAlsRoom(false);
        boEnters(room);

        // Al and Bo are not friends here, so Bo's tile must show the friend tip with some text.
        settle("friend tip on Bo's tile", () -> tile(R.id.rl_2, R.id.ll_friend_tip).getVisibility() == View.VISIBLE
                && ((TextView) tile(R.id.rl_2, R.id.tv_friend_tip)).getText().length() > 0);
        tile(R.id.rl_2, R.id.ll_friend_tip).performClick();
        // findShown searches every window, since the add-friend card opens outside the activity's
        // own view tree.
        settle("add-friend card", () -> findShown(R.id.ll_add) != null);
        findShown(R.id.ll_add).performClick();
        // The request must reach the server and appear in Bo's list as coming from Al.
        settle("request on the server", () -> apiAs(bo).getFriendReqList(bo.getUid()).blockingFirst().getData().stream()
                .anyMatch(r -> al.getUid().equals(r.getFriendUid())));

        float[] at = centre(activity.findViewById(R.id.rl_2));
        // A single tap on Bo's tile; the settle drains all started intents on each poll and keeps
        // the last one with a rong scheme.
        tap(activity.findViewById(R.id.rl_video_root), at[0], at[1]);
        Intent[] chat = new Intent[1];
        settle("private chat", () -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getData() != null && "rong".equals(next.getData().getScheme())) {
                    chat[0] = next;
                }
            }
            return chat[0] != null;
        });
        // The chat intent must resolve through the manifest to ChatFriendActivity, with Bo's uid
        // as the targetId query parameter.
        assertEquals(ChatFriendActivity.class.getName(), activity.getPackageManager().resolveActivity(chat[0], 0).activityInfo.name);
        assertEquals(bo.getUid(), chat[0].getData().getQueryParameter("targetId"));
    }

}
