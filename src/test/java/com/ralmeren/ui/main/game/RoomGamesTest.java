/*
 * Plays the room's two games and joins another member's game through the game views of the main
 * activity, with bob's moves sent as channel messages. Each test acts on views under rl_game_root
 * and checks two things: the JSON bob receives, read through state and player, and the game the
 * backend holds for the room, read through serverGame. Many of bob's replies are built by reading
 * my last message into DiceMessage or BlindMessage with the app's object mapper and changing a few
 * fields. That way they keep the shape the app itself sends. Both the screen and the server change
 * asynchronously, so each step waits with settle or got.
 */
package com.ralmeren.ui.main.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.ui.main.game.message.BlindMessage;
import com.ralmeren.ui.main.game.message.BlindPlayer;
import com.ralmeren.ui.main.game.message.DiceMessage;
import com.ralmeren.ui.main.game.message.DicePlayer;
import com.ralmeren.ui.main.game.model.GameEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The dice game, the blind game, and joining a member's game (tip bar, intro, a member leaving), in my room. */
public class RoomGamesTest extends RoomTestBase {

    /** Start the dice game, choose, shake, open; bob opens; results; replay; end. */
    @Test
    public void diceGameStartPlayResultReplayEnd() throws Exception {
        Member bob = openRoomWith("bob")[0];
        // The returned id is kept to prove later that replay starts a new game on the server.
        String firstGame = chooseGame(R.id.layout_dice);
        // Bob must see gameType 1 at progress 1 as the first state of the dice game.
        bob.got("the dice game", o -> state(o).optInt("gameType") == 1 && state(o).optInt("progress") == 1);

        View game = find(R.id.rl_game_root);
        // Picking three dice before start is what makes numberOfDice 3 in the message bob
        // receives.
        game.findViewById(R.id.iv_dice_3).performClick();
        game.findViewById(R.id.qrb_start).performClick();
        bob.got("3 dice", o -> state(o).optInt("numberOfDice") == 3 && state(o).optInt("currentEvent") == 4);
        // Open is pressed only after this much app time has run on the main looper.
        pass(2500); // the shake
        game.findViewById(R.id.iv_open).performClick();
        // player returns null until my entry is present, so null is checked before rollingState 3
        // marks my dice as opened.
        JSONObject mine = bob.got("my dice", o -> player(o, uid(me)) != null && player(o, uid(me)).optInt("rollingState") == 3);
        JSONArray myDice = player(mine, uid(me)).getJSONArray("rollingResult");
        assertEquals(3, myDice.length());

        // Bob's move is my last message read back and changed, so every field the app expects is
        // present.
        DiceMessage bobOpens = XJsonUtils.getObjectMapper().readValue(mine.toString(), DiceMessage.class);
        bobOpens.senderUid = bob.uid();
        bobOpens.state.senderUid = bob.uid();
        for (DicePlayer p : bobOpens.state.players) {
            if (p.uid == bob.uid()) {
                p.rollingState = 3;
                // Bob opens three sixes, which fixes his part of the six count below.
                p.rollingResult = new int[]{6, 6, 6};
            }
        }
        bob.send(bobOpens);
        View replay = game.findViewById(R.id.iv_replay);
        settle("the results and the replay button", () -> replay.getVisibility() == View.VISIBLE);
        // The count starts at bob's three sixes and adds mine; for example, my dice 2, 6, 6 give 3
        // + 2 = 5 and the label "x5".
        int sixes = 3;
        for (int i = 0; i < myDice.length(); i++) {
            sixes += myDice.getInt(i) == 6 ? 1 : 0;
        }
        assertEquals("x" + sixes, ((TextView) game.findViewById(R.id.drv_result).findViewById(R.id.tv_dice_6)).getText().toString());
        // Once the results are shown, the room has no game on the server.
        settle("the game ended on the server", () -> serverGame() == null);

        replay.performClick();
        bob.got("the replay", o -> state(o).optInt("notFirst") == 1 && state(o).optInt("numberOfDice") == 3);
        // Replay creates a new game, so the server id differs from the first one.
        assertNotEquals(firstGame, serverGame());

        game.findViewById(R.id.iv_exit).performClick();
        game.findViewById(R.id.qrb_exit_ok).performClick();
        // The dice game ends at progress 4; the blind game below ends at 7.
        bob.got("the end", o -> state(o).optInt("progress") == 4);
        settle("back to the room", () -> game.getVisibility() == View.GONE && find(R.id.iv_game).getVisibility() == View.VISIBLE);
        assertNull(serverGame());
    }

    /** Start the blind game; roles; the questioner picks, the blind one drinks; result; replay; end. */
    @Test
    public void blindGameStartPlayResultReplayEnd() throws Exception {
        Member bob = openRoomWith("bob")[0];
        chooseGame(R.id.layout_blind);
        // The roles message is the first blind state with gameType 2, progress 3 and currentEvent
        // 4.
        JSONObject roles = bob.got("the roles", o -> state(o).optInt("gameType") == 2 && state(o).optInt("progress") == 3
                && state(o).optInt("currentEvent") == 4);
        TextView tip = find(R.id.rl_game_root).findViewById(R.id.qrb_tip);
        // Either tip text is accepted, because the role my app gave me decides which one is shown.
        settle("the choosing", () -> tip.getVisibility() == View.VISIBLE
                && ("请选择一位用户".contentEquals(tip.getText()) || "等待提问者选人".contentEquals(tip.getText())));
        // Bob's moves start from a copy of the roles message, so the players and the game id carry
        // over.
        BlindMessage play = XJsonUtils.getObjectMapper().readValue(roles.toString(), BlindMessage.class);
        View game = find(R.id.rl_game_root);
        String drinker;
        // The branch follows my blindRole in the roles message, and both paths end with one cup
        // drunk.
        if (player(roles, uid(me)).optInt("blindRole") == 2) {
            // I ask: I pick bob, confirm; bob, the blind one, drinks a cup
            seatOf(bob).performClick();
            // My seat pick reaches bob as currentEvent 5 with him as currentChosenDrinker.
            bob.got("my pick", o -> state(o).optInt("currentEvent") == 5 && state(o).optInt("currentChosenDrinker") == bob.uid());
            game.findViewById(R.id.iv_choose).performClick();
            bob.got("drink or not", o -> state(o).optInt("progress") == 4);
            play.state.currentChosenDrinker = bob.uid();
            play.state.progress = 6;
            play.state.currentEvent = 8;
            play.state.howMuchWine = 3;
            // Bob's answer as the blind one reuses the copy, changing the drinker, progress,
            // currentEvent and howMuchWine.
            bob.send(play);
            drinker = "bob";
        } else {
            // bob asks and picks me; I am the blind one: I drink a cup
            play.state.currentChosenDrinker = uid(me);
            play.state.progress = 3;
            play.state.currentEvent = 5;
            bob.send(play);
            play.state.progress = 4;
            play.state.currentEvent = 6;
            bob.send(play);
            View drink = game.findViewById(R.id.iv_drink);
            settle("drink or not", () -> game.findViewById(R.id.layout_drink).getVisibility() == View.VISIBLE);
            drink.performClick();
            // After the drink button, iv_one chooses the single cup that the result below checks.
            game.findViewById(R.id.iv_one).performClick();
            drinker = "me";
        }
        TextView cup = game.findViewById(R.id.tv_result_cup);
        settle("the result", () -> "一杯".contentEquals(cup.getText()));
        // The result name is the drinker's label followed by a space and the drink word.
        assertEquals(drinker + " 喝", ((TextView) game.findViewById(R.id.tv_result_name)).getText().toString());
        settle("the game ended on the server", () -> serverGame() == null);

        game.findViewById(R.id.iv_replay).performClick();
        bob.got("the replay", o -> state(o).optInt("progress") == 1 && state(o).optInt("notFirst") == 1);
        // Unlike the dice test, this only checks that a game exists again after replay.
        assertTrue(serverGame() != null);

        game.findViewById(R.id.iv_exit).performClick();
        game.findViewById(R.id.qrb_exit_ok).performClick();
        // The blind game ends at progress 7.
        bob.got("the end", o -> state(o).optInt("progress") == 7);
        settle("back to the room", () -> game.getVisibility() == View.GONE);
        assertNull(serverGame());
    }

    /** I join bob's dice game, fold it to the tip bar and back, read its introduction; carl leaves, the game goes on. */
    @Test
    public void joinMembersGameTipBarIntroAndMemberLeaving() throws Exception {
        Member[] others = openRoomWith("bob", "carl");
        Member bob = others[0], carl = others[1];
        DiceMessage start = new DiceMessage();
        start.senderUid = bob.uid();
        start.state = new DiceMessage.Data();
        // The game is created on the backend as bob, with his own token, so the room holds a real
        // game id before his start message arrives.
        start.state.gameId = bob.call("app/game/createGame", "userId", bob.user.getUid(), "groupId", roomId, "type", "2")
                .path("id").asText();
        start.state.senderUid = bob.uid();
        start.state.gameCreater = bob.uid();
        start.state.progress = 1;
        start.state.currentEvent = 1;
        start.state.players = new ArrayList<>();
        // All three players get role 1 and rollingState 2 in bob's starting state.
        for (Object[] who : new Object[][]{{uid(me), "me"}, {bob.uid(), "bob"}, {carl.uid(), "carl"}}) {
            DicePlayer p = new DicePlayer();
            p.uid = (Integer) who[0];
            p.name = (String) who[1];
            p.role = 1;
            p.rollingState = 2;
            start.state.players.add(p);
        }
        bob.send(start);
        View game = find(R.id.rl_game_root);
        // The tip names bob as the one choosing, which shows that my app treats him as the game's
        // starter.
        settle("bob's game on my screen", () -> game.getVisibility() == View.VISIBLE && game.findViewById(R.id.qrb_tip) != null
                && "bob正在选择骰子数量".contentEquals(((TextView) game.findViewById(R.id.qrb_tip)).getText()));

        // Shrinking hides the game and shows the tip bar, and a tap on the tip bar brings the game
        // back.
        game.findViewById(R.id.iv_shrink).performClick();
        assertEquals(View.GONE, game.getVisibility());
        assertEquals(View.VISIBLE, find(R.id.layout_game_tip).getVisibility());
        find(R.id.layout_game_tip).performClick();
        assertEquals(View.VISIBLE, game.getVisibility());

        game.findViewById(R.id.iv_intro).performClick();
        // The introduction is the latest popup window the app shows.
        PopupWindow intro = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        TextView content = intro.getContentView().findViewById(R.id.tv_content);
        settle("the dice introduction", () -> content.getText().toString().contains("骰子游戏"));
        intro.dismiss();

        carl.leave();
        // The toast comes from the app's own toast view, read through latestToast.
        settle("the game goes on", () -> "carl退出了房间，游戏继续".equals(latestToast()));
        assertEquals(View.VISIBLE, game.getVisibility());
        // The wait gives my app time to send any messages caused by carl leaving before bob's
        // inbox is checked.
        pass(1000);
        for (JSONObject o : bob.received) {
            assertNotEquals("bob stays the game's creator", uid(me), state(o).optInt("gameCreater"));
        }
    }

    /** Taps the game icon and the game in its chooser; returns the game id the server now holds for the room. */
    private String chooseGame(int option) {
        // The chooser is the latest popup window, and option is the id of the game's entry in it.
        find(R.id.iv_game).performClick();
        PopupWindow chooser = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        chooser.getContentView().findViewById(option).performClick();
        // The wait covers both the screen and the server, so the returned id is never null.
        settle("the game on screen", () -> find(R.id.rl_game_root).getVisibility() == View.VISIBLE && serverGame() != null);
        return serverGame();
    }

    /** The id of the room's running game, as the server tells it, or null. */
    private String serverGame() {
        // Makes a blocking backend call on the test thread; a missing data object means no running
        // game.
        GameEntity game = BaseApi.createApi_1(Api.class).queryGame(roomId).blockingFirst().getData();
        return game == null ? null : game.getId();
    }

    /** The seat of the blind game's board that holds the member. */
    private View seatOf(Member m) {
        // Seats are matched by their BlindPlayer tag rather than by name, and each of the eight
        // ids must exist on the board.
        int[] seats = {R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4, R.id.rl_5, R.id.rl_6, R.id.rl_7, R.id.rl_8};
        ViewGroup board = find(R.id.rl_game_root).findViewById(R.id.bv_main);
        for (int id : seats) {
            View seat = board.findViewById(id);
            if (seat.getTag() instanceof BlindPlayer && ((BlindPlayer) seat.getTag()).uid == m.uid()) {
                return seat;
            }
        }
        throw new AssertionError("no seat for " + m.user.getNickname());
    }

    /** The text of the app's latest toast (YToastUtils shows its own view). */
    private static String latestToast() {
        // Returns null when no toast has been shown; otherwise reads tv_msg, which only works for
        // the app's custom toast view.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_msg)).getText().toString();
    }

    private static JSONObject state(JSONObject message) {
        // An empty object is returned for a message without state, so chained optInt calls give 0
        // instead of failing on null.
        JSONObject state = message.optJSONObject("state");
        return state == null ? new JSONObject() : state;
    }

    private static JSONObject player(JSONObject message, int uid) {
        // Returns null when the state has no players array or when no entry has the uid.
        JSONArray players = state(message).optJSONArray("players");
        for (int i = 0; players != null && i < players.length(); i++) {
            if (players.optJSONObject(i).optInt("uid") == uid) {
                return players.optJSONObject(i);
            }
        }
        return null;
    }
}
