/*
 * Drives expressions, whisper and cheers end to end in my room. Each test opens the room with
 * members from RoomTestBase, then acts on views of the main or chat activity. It checks both what
 * the screen shows or plays and the JSON each member received through Member.got. Incoming events
 * come from Member.send, and asynchronous effects are awaited with settle rather than asserted at
 * once. The helpers read private SoundPool fields and the RTC engine's muted-audio set by
 * reflection, so renaming those fields breaks these tests.
 */
package com.ralmeren.ui.main.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.http.BaseApi;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.ui.chat.friendChat.ChatFriendActivity;
import com.ralmeren.ui.main.game.RoomTestBase;
import com.ralmeren.ui.main.game.model.ExpressionEntity;
import com.ralmeren.ui.main.room.AgoraVideoRoomUtils;
import com.ralmeren.utils.SoundPoolUtils;
import com.renvaren.base.utils.dbCache.YDBFileCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import io.agora.rtc.RtcEngine;
import pl.droidsonroids.gif.GifImageView;
import stubserver.BackendServer;

/** Expressions, whisper and cheers, each in my room with the other members played through the stand-ins. */
public class ExpressionTest extends RoomTestBase {

    /** The downloaded expression sent from a member's chat plays over their tile with its own sound; theirs over mine. */
    @Test
    public void expressionSentFromChatPlaysOverTileWithItsSound() throws Exception {
        // The backend's list holds two expressions; ids 21 and 22 are the ones the later steps
        // pick and look up again in voicePath.
        BackendServer.setContent("{\"expressions\":["
                + "{\"id\":21,\"name\":\"fish\",\"gif\":\"t_fish.gif\",\"img2\":\"t_fish.png\",\"voice\":\"t_fish.wav\"},"
                + "{\"id\":22,\"name\":\"egg\",\"gif\":\"t_egg.gif\",\"img2\":\"t_egg.png\",\"voice\":\"t_egg.wav\"}]}");
        Member bob = openRoomWith("bob")[0];
        // Expressions download asynchronously after the room opens, so both must be cached before
        // a click can find a local file to play.
        settle("expressions downloaded", () -> ExpressionCache.getInstance().getLocalExpression(22) != null
                && ExpressionCache.getInstance().getLocalExpression(21) != null);

        // A hold of 0 sends down and up with no app time between them, so the app sees a tap
        // rather than a long press.
        touch(tileOf(bob), 0); // a tap on bob's tile opens his chat
        pass(400);
        // Robolectric does not launch the started chat activity by itself, so the test builds it
        // from the intent the main activity started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ChatFriendActivity chat = Robolectric.buildActivity(ChatFriendActivity.class, intent).setup().get();
        settle("bob's details", () -> ((TextView) chat.findViewById(R.id.tv_name)).getText().length() > 0);
        ViewGroup row = chat.findViewById(R.id.qrl_expression);
        // The row holds one child per downloaded expression, in list order, so index 1 is the
        // second entry.
        assertEquals(2, row.getChildCount());
        row.getChildAt(1).performClick(); // egg, id 22
        ViewGroup gifOnBob = tileOf(bob).findViewById(R.id.rl_gif);
        assertTrue("the egg over bob's video", gifOnBob.getChildCount() > 0 && gifOnBob.getChildAt(0) instanceof GifImageView);
        // The expression sound plays on the second pool, and it is matched by the local path its
        // voice file was cached to.
        assertTrue("the egg's own sound", pool2().wasPathPlayed(voicePath(22)));
        // Bob's copy must carry dataType 3, his uid as toUid and id 22.
        bob.got("the expression", o -> o.optInt("dataType") == 3 && o.optInt("toUid") == bob.uid() && o.optInt("expressionId") == 22);

        Expression toMe = new Expression();
        toMe.senderUid = bob.uid();
        toMe.toUid = uid(me);
        toMe.expressionId = 21;
        // The listener is attached before bob sends, so the added view is recorded even if the
        // animation removes it again.
        List<View> shown = shownIn(find(R.id.rl_gif_big));
        bob.send(toMe);
        settle("bob's fish over my video", () -> shown.size() > 0 && shown.get(0) instanceof GifImageView);
        assertTrue(pool2().wasPathPlayed(voicePath(21)));
    }

    /** A whisper asked from bob's chat; once he agrees the others are muted for both; ending it ends it on the server. */
    @Test
    public void whisperMutesTheOthersUntilEnded() throws Exception {
        // Two members are needed so that carl can be the one left outside the whisper.
        Member[] others = openRoomWith("bob", "carl");
        Member bob = others[0], carl = others[1];
        touch(tileOf(bob), 0);
        pass(400);
        ChatFriendActivity chat = Robolectric.buildActivity(ChatFriendActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle("bob's details", () -> ((TextView) chat.findViewById(R.id.tv_name)).getText().length() > 0);
        chat.findViewById(R.id.qrl_whisper).performClick();

        Whisper asked = new Whisper();
        // The invite carries a whisperId, which bob's answer reuses so that it refers to the same
        // whisper.
        org.json.JSONObject invite = bob.got("the invite", o -> o.optInt("dataType") == 4 && o.optInt("currentEvent") == 1);
        assertEquals(bob.uid(), invite.optInt("toUid"));
        asked.whisperId = invite.optString("whisperId");
        asked.senderUid = uid(me);
        asked.toUid = bob.uid();
        asked.currentEvent = 2;
        // Bob's answer has currentEvent 2, where the invite had 1.
        bob.send(asked); // bob agrees
        TextView bobTip = tileOf(bob).findViewById(R.id.tv_friend_tip);
        settle("the whisper banner", () -> "悄悄话中，点击退出".contentEquals(bobTip.getText()));
        assertEquals(View.VISIBLE, tileOf(carl).findViewById(R.id.fl_whisper).getVisibility());
        // My engine mutes carl, who is outside the whisper, but not bob.
        assertTrue(mutedRemoteAudio().contains(carl.uid()));
        assertTrue(!mutedRemoteAudio().contains(bob.uid()));

        tileOf(bob).findViewById(R.id.ll_friend_tip).performClick();
        dialogView(R.id.qrb_ok).performClick(); // 确定关闭悄悄话
        // Ending is sent to bob with currentEvent 3.
        bob.got("the end", o -> o.optInt("dataType") == 4 && o.optInt("currentEvent") == 3);
        // Every remote uid must be unmuted again, not only carl.
        settle("everyone heard again", () -> mutedRemoteAudio().isEmpty());
        assertEquals(View.GONE, tileOf(carl).findViewById(R.id.fl_whisper).getVisibility());
        // the server holds no whisper in the room any more: a new one can be asked
        assertEquals(200, BaseApi.createApi_1(Api.class).createWhispered(me.getUid(), roomId, carl.user.getUid()).blockingFirst().getCode());
    }

    /** Bob holds the video area; when I long-press too, the cheers animation and sound play. */
    @Test
    public void cheersPlaysWhenEveryoneHolds() throws Exception {
        Member bob = openRoomWith("bob")[0];
        Cheers holding = new Cheers();
        holding.senderUid = bob.uid();
        holding.players = new java.util.ArrayList<>();
        for (int uid : new int[]{uid(me), bob.uid()}) {
            CheersPlayer p = new CheersPlayer();
            p.uid = uid;
            // Bob's entry gets state 1 and mine 0, so the message tells my app that only bob is
            // already holding.
            p.state = uid == bob.uid() ? 1 : 0;
            holding.players.add(p);
        }
        bob.send(holding);
        ImageView bobBorder = tileOf(bob).findViewById(R.id.iv_cheers);
        // The border drawable appears once my app has taken in bob's hold.
        settle("bob's cheers border", () -> bobBorder.getDrawable() != null);

        List<View> shown = shownIn(find(R.id.rl_gif_big));
        // An 800 ms hold makes this a long press; with bob already holding, my hold completes the
        // set.
        touch(tileOf(bob), 800); // a long press on the video
        assertTrue("the cheers animation", shown.size() > 0);
        // Cheers plays from the first pool by raw resource id, while expressions play from
        // mSoundPool2 by file path.
        assertTrue("the cheers sound", shadowOf(pool("mSoundPool")).wasResourcePlayed(R.raw.cheers));
        // My hold goes out as dataType 5 with my uid as senderUid.
        bob.got("my hold", o -> o.optInt("dataType") == 5 && o.optInt("senderUid") == uid(me));
    }

    /** The views added to the group from now on (animations remove theirs again when they end). */
    private static List<View> shownIn(ViewGroup group) {
        // Removals are ignored, so a short animation still counts after it has gone.
        List<View> shown = new java.util.ArrayList<>();
        // Setting this listener replaces any hierarchy listener the group already had.
        group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return shown;
    }

    private static ShadowSoundPool pool2() throws Exception {
        return shadowOf(pool("mSoundPool2"));
    }

    /**
     * Reads a private SoundPool field of the SoundPoolUtils singleton by name; a wrong name throws
     * NoSuchFieldException.
     */
    private static SoundPool pool(String name) throws Exception {
        Field f = SoundPoolUtils.class.getDeclaredField(name);
        f.setAccessible(true);
        return (SoundPool) f.get(SoundPoolUtils.getInstance());
    }

    /** Where the voice file of the expression was downloaded to. */
    private static String voicePath(int id) {
        // Asks the backend for the list again, then maps the matching entry's voiceUrl to a local
        // path through YDBFileCacheUtils.
        List<ExpressionEntity> list = BaseApi.createApi_1(Api.class).expressionList().blockingFirst().getData();
        for (ExpressionEntity e : list) {
            if (e.id == id) {
                return YDBFileCacheUtils.getCachePath(e.voiceUrl);
            }
        }
        // An id missing from the list fails the test.
        throw new AssertionError("no expression " + id);
    }

    @SuppressWarnings("unchecked")
    private static Set<Integer> mutedRemoteAudio() {
        // Reflective failures become AssertionError, so callers need no throws clause.
        try {
            Field f = RtcEngine.class.getDeclaredField("mutedRemoteAudio");
            f.setAccessible(true);
            return (Set<Integer>) f.get(AgoraVideoRoomUtils.getInstance().getRtcEngine());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
