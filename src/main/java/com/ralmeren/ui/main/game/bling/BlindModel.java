/*
 * A singleton model runs a turn-based party round for the people in a voice room. It keeps one
 * BlindMessage whose state holds progress, currentEvent and a player list. Each local action
 * changes that state, serializes it with Jackson and broadcasts it over the RTM channel. Incoming
 * snapshots go through handleMessage, which removes duplicate players, drops stale steps, replaces
 * the local copy and drives BlindGameView by progress. The order is startGame (progress 1),
 * selectRole and choose/drink (3), drinkOrNotDrink (4), a result (5 or 6) and the end (7).
 * syncPlayer keeps the list in step with RoomUserUtils.uidList.
 */
package com.ralmeren.ui.main.game.bling;

import com.elvatra.mvpframework.utils.XJsonUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.ralmeren.entity.RoomUserEntity;
import com.ralmeren.ui.main.RoomUserUtils;
import com.ralmeren.ui.main.chanel.RtmChanneManager;
import com.ralmeren.ui.main.game.GameRoomApi;
import com.ralmeren.ui.main.game.base.BaseGameModel;
import com.ralmeren.ui.main.game.message.BlindMessage;
import com.ralmeren.ui.main.game.message.BlindPlayer;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.log.YLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BlindModel extends BaseGameModel {
    /**
     * Eager singleton, so every caller shares this one model and its blind snapshot.
     */
    private static BlindModel instance = new BlindModel();
    /**
     * The current round snapshot. clear and handleMessage replace it wholesale, so a reference
     * kept by a caller can go stale.
     */
    public BlindMessage blind = new BlindMessage();


    public static BlindModel getInstance() {
        return instance;
    }

    /**
     * A flag of 2 does nothing. A flag of 1 marks a follow-up round and carries lastDrinker, which
     * selectRole reuses. Any other value starts a first round.
     */
    public void startGame(int flag, int lastDrinker) {
        if (flag == 2) {
            return;
        }
        // A new state is built and broadcast only when none exists yet. If a snapshot already
        // arrived from another client, only the view is started.
        if (blind.state == null) {
            blind = new BlindMessage();
            BlindMessage.Data data = new BlindMessage.Data();
            data.gameId = gameId;
            data.progress = 1;
            data.currentEvent = 2;
            if (flag == 1) {
                data.notFirst = 1;
                data.lastDrinker = lastDrinker;
            }
            blind.isNew = true;
            // The uid string is parsed to int, so a non-numeric uid throws NumberFormatException.
            blind.senderUid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
            data.gameCreater = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
            List<BlindPlayer> players = new ArrayList<>();
            int playerSize = RoomUserUtils.getInstance().uidList.size();
            for (int i = 0; i < playerSize; i++) {
                int uid = RoomUserUtils.getInstance().uidList.get(i);
                BlindPlayer player = new BlindPlayer();
                player.uid = uid;
                // Room uids are ints and the local uid is a String, hence the string comparison.
                // The local profile is used for self, friendDetails for others, and empty strings
                // when no details are known.
                if (UserInfoUtils.getUserInfo().getUid().equals("" + uid)) {
                    player.avatar = UserInfoUtils.getUserInfo().getUserHead();
                    player.name = UserInfoUtils.getUserInfo().getNickname();
                } else {
                    RoomUserEntity entity = RoomUserUtils.getInstance().friendDetails.get(uid);
                    if (entity != null) {
                        player.avatar = entity.icon;
                        player.name = entity.nickname;
                    } else {
                        player.avatar = "";
                        player.name = "";
                    }
                }
                // Every room member present at the start becomes role 1, a participant. Later
                // arrivals get role 2 in syncPlayer and sendVisterData.
                player.role = 1;
                players.add(player);
            }

            data.players = players;
            blind.state = data;

            String value = null;
            try {
                // A serialization failure skips the send, but the view is still started below.
                value = XJsonUtils.getObjectMapper().writeValueAsString(blind);
                RtmChanneManager.getInstance().sendChannelMessage(value);
            } catch (JsonProcessingException e) {
            }

        }
        ((BlindGameView) gameBaseView).start(flag);
    }

    /**
     * Only the game creator assigns roles. Other clients return and wait for the creator's
     * broadcast.
     */
    public void selectRole() {
        if (!UserInfoUtils.getUserInfo().getUid().equals("" + blind.state.gameCreater)) {
            return;
        }
        blind.isNew = null;
        blind.state.progress = 3;
        blind.state.currentEvent = 4;

        int playerSize = blind.state.players.size();
        Random random = new Random();
        int drinkerIndex;
        // In a follow-up round the previous drinker is picked again if still listed, otherwise a
        // random index is used. For example, players [11,22,33] with lastDrinker 22 gives
        // drinkerIndex 1.
        if (blind.state.lastDrinker != 0) {
            int lastDrinkerIndex = -1;
            for (int i = 0; i < playerSize; i++) {
                BlindPlayer player = blind.state.players.get(i);
                if (player.uid == blind.state.lastDrinker) {
                    lastDrinkerIndex = i;
                    break;
                }
            }
            if (lastDrinkerIndex == -1) {
                lastDrinkerIndex = random.nextInt(playerSize);
            }
            drinkerIndex = lastDrinkerIndex;
        } else {
            drinkerIndex = random.nextInt(playerSize);
        }

        int notDrinkIndex;
        // The index is redrawn until it differs from drinkerIndex, so the two special roles always
        // go to different players.
        while (true) {
            int index = random.nextInt(playerSize);
            if (index != drinkerIndex) {
                notDrinkIndex = index;
                break;
            }
        }
        // Example: with 4 players, drinkerIndex 1 and notDrinkIndex 2, blindRole becomes
        // [3,1,2,3].
        for (int i = 0; i < playerSize; i++) {
            BlindPlayer player = blind.state.players.get(i);
            if (i == notDrinkIndex) {
                //喝红酒的
                player.blindRole = 2;
            } else if (i == drinkerIndex) {
                //喝的
                player.blindRole = 1;
            } else {
                player.blindRole = 3;
            }
        }

        // The roles are set now but broadcast 3000 ms later on the UI thread. The JSON is built
        // when the task runs, so any change to blind before then is included.
        AppThreadUtils.getInstance().runOnUiThread(() -> {
            String value = null;
            try {
                value = XJsonUtils.getObjectMapper().writeValueAsString(blind);
                RtmChanneManager.getInstance().sendChannelMessage(value);
            } catch (JsonProcessingException e) {
            }
        }, 3000);

    }

    /**
     * True when exactly one participant (role 1) still has chosenState 0. For example, chosenState
     * [1,0,1] among three participants gives true.
     */
    public boolean isLastPlayer() {
        int count = 0;
        for (BlindPlayer player : blind.state.players) {
            if (player.role == 1 && player.chosenState == 0) {
                count++;
            }
        }

        return count == 1;
    }

    /**
     * Looks up currentChosenDrinker in the list and returns null when that uid is not present.
     */
    public BlindPlayer getChoosePlayer() {
        for (BlindPlayer player : blind.state.players) {
            if (player.uid == blind.state.currentChosenDrinker) {
                return player;
            }
        }
        return null;
    }

    /**
     * Returns the local user's blindRole, or 3, the ordinary role from selectRole, when the local
     * user is not listed.
     */
    public int getBlindRole() {
        for (BlindPlayer player : blind.state.players) {
            YLog.d("====getBlindRole:" + player.uid + "," + UserInfoUtils.getUserInfo().getUid());
            if (UserInfoUtils.getUserInfo().getUid().equals("" + player.uid)) {
                return player.blindRole;
            }
        }
        return 3;
    }


    /**
     * Returns the local user's role. An unlisted user gets 2, so they are treated like a later
     * arrival and skip round-start handling.
     */
    public int getRole() {
        for (BlindPlayer player : blind.state.players) {
            YLog.d("====getBlindRole:" + player.uid + "," + UserInfoUtils.getUserInfo().getUid());
            if (UserInfoUtils.getUserInfo().getUid().equals("" + player.uid)) {
                return player.role;
            }
        }
        return 2;
    }


    /**
     * Records the picked uid under event 5. Receivers react in handleMessage by calling
     * selectPlayer.
     */
    public void choose(BlindPlayer player) {
        blind.state.progress = 3;
        blind.state.currentEvent = 5;

        blind.state.currentChosenDrinker = player.uid;

        String value = null;
        try {
            value = XJsonUtils.getObjectMapper().writeValueAsString(blind);
            RtmChanneManager.getInstance().sendChannelMessage(value);
        } catch (Exception e) {
        }
    }

    /**
     * Progress 4 with event 6. Receivers call showDrink.
     */
    public void drinkOrNotDrink() {
        blind.state.progress = 4;
        blind.state.currentEvent = 6;

        String value = null;
        try {
            value = XJsonUtils.getObjectMapper().writeValueAsString(blind);
            RtmChanneManager.getInstance().sendChannelMessage(value);
        } catch (Exception e) {
        }
    }

    /**
     * When flag is false, the player is marked chosen and the game returns to progress 3 event 4.
     * Receivers then see a chosenState of 1 and call chooseUser. When flag is true, data becomes
     * howMuchWine: 0 leads to progress 5 (showDrinkRed), any other value to progress 6
     * (showResult).
     */
    public void drink(BlindPlayer player, boolean flag, int data) {

        if (!flag) {
            //真心话
            blind.state.progress = 3;
            blind.state.currentEvent = 4;
            //把人的状态设置已选择
            for (int i = 0; i < blind.state.players.size(); i++) {
                BlindPlayer p = blind.state.players.get(i);
                if (p.uid == player.uid && p.role == 1) {
                    p.chosenState = 1;
                    break;
                }
            }

            String value = null;
            try {
                value = XJsonUtils.getObjectMapper().writeValueAsString(blind);
                RtmChanneManager.getInstance().sendChannelMessage(value);
            } catch (Exception e) {
            }
            // Returning here keeps the shared broadcast below from sending the same snapshot a
            // second time.
            return;
        } else {
            //设置多少杯
            blind.state.howMuchWine = data;
            if (data == 0) {
                blind.state.progress = 5;
                blind.state.currentEvent = 7;
            } else {
                blind.state.progress = 6;
                blind.state.currentEvent = 8;
            }
        }

        String value = null;
        try {
            value = XJsonUtils.getObjectMapper().writeValueAsString(blind);
            RtmChanneManager.getInstance().sendChannelMessage(value);
        } catch (Exception e) {
        }
    }

    @Override
    public void exitUser(String uid) {
        // After a removal, i and count are both decremented, so the next entry is not skipped and
        // the loop stays within the shorter list.
        int count = blind.state.players.size();

        for (int i = 0; i < count; i++) {
            BlindPlayer player = blind.state.players.get(i);
            if (uid.equals("" + player.uid)) {
                // A departing participant ends the game for everyone. The end fields are set, the
                // server is told, and the view shows the exit without re-syncing the list.
                if (player.role == 1) {
                    blind.state.gameEndName = player.name;
                    blind.state.gameEndReason = "退出了房间导致游戏关闭";
                    blind.state.progress = 7;
                    finishGame();
                    ((BlindGameView) gameBaseView).notifyExit(player.name, "退出了房间导致游戏关闭", true);
                    return;
                } else {
                    // A departing non-participant is simply dropped from the list.
                    blind.state.players.remove(i);
                    i--;
                    count--;
                }
            }
        }

        syncPlayer();
        ((BlindGameView) gameBaseView).updateUser();
    }

    /**
     * 同步最新的房间情况
     */
    private void syncPlayer() {
        // Rebuilds the list in uidList order. Existing entries keep their role and chosenState,
        // new uids get role 2 with blindRole 0, and players no longer in the room disappear.
        // Example: uidList [5,7] with players [7(role 1), 9] gives [5(role 2), 7(role 1)].
        List<BlindPlayer> newUser = new ArrayList<>();
        ArrayList<Integer> uidList = RoomUserUtils.getInstance().uidList;
        List<BlindPlayer> players = blind.state.players;

        for (int i = 0; i < uidList.size(); i++) {
            boolean isHas = false;
            int uid = uidList.get(i);
            for (int j = 0; j < players.size(); j++) {
                BlindPlayer player = players.get(j);
                if (uid == player.uid) {
                    isHas = true;
                    newUser.add(player);
                    break;
                }
            }

            if (!isHas) {
                //建立新用户进行游戏
                BlindPlayer player = new BlindPlayer();
                player.uid = uid;
                player.role = 2;
                player.blindRole = 0;
                RoomUserEntity entity = RoomUserUtils.getInstance().friendDetails.get(uid);
                if (entity != null) {
                    player.avatar = entity.icon;
                    player.name = entity.nickname;
                } else {
                    player.avatar = "";
                    player.name = "";
                }
                newUser.add(player);
            }
        }


        blind.state.players = newUser;

    }


    @Override
    public void clear() {
        // The new message has no state, so the next startGame builds a fresh round.
        blind = new BlindMessage();
    }

    @Override
    public void endGame(boolean flag, String name, String reason) {
        ((BlindGameView) gameBaseView).stopIfAnimation();
        // Without a round state the view exits at once, with no server call or broadcast.
        if (blind.state == null) {
            //直接执行完
            YLog.d("endGame=====1");
            gameBaseView.exit();
            return;
        }
        // With flag set, the end reason is stored at progress 7 and the game is finished on the
        // server. Only inside that callback is the state broadcast and the view closed. Without
        // flag, the view exits locally and nothing is sent.
        if (flag) {
            YLog.d("endGame=====2");
            blind.state.progress = 7;
            blind.state.gameEndName = name;
            blind.state.gameEndReason = reason;
            GameRoomApi.getInstance().finishGame(blind.state.gameId, () -> {
                String value = null;
                try {
                    value = XJsonUtils.getObjectMapper().writeValueAsString(blind);
                    YLog.d("endGame=====3:" + value);
                    RtmChanneManager.getInstance().sendChannelMessage(value);
                    gameBaseView.exit();
                } catch (JsonProcessingException e) {
                }
            });
        } else {
            gameBaseView.exit();
        }
    }

    @Override
    public void sendVisterData(String uid) {
        // Existing entries for this uid are removed before it is added again as a role 2 player
        // with details from friendDetails.
        for (int i = 0; i < blind.state.players.size(); i++) {
            if (uid.equals("" + blind.state.players.get(i).uid)) {
                blind.state.players.remove(i);
            }
        }


        BlindPlayer player = new BlindPlayer();
        RoomUserEntity entity = RoomUserUtils.getInstance().friendDetails.get(Integer.parseInt(uid));
        if (entity != null) {
            player.avatar = entity.icon;
            player.name = entity.nickname;
        } else {
            player.avatar = "";
            player.name = "";
        }

        player.uid = Integer.parseInt(uid);
        player.role = 2;

        // senderUid is set to the local user before a possible broadcast below.
        blind.senderUid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
        blind.state.players.add(player);

        syncPlayer();
        ((BlindGameView) gameBaseView).updateUser();

        // Only the creator sends the current snapshot to a newcomer, and only while the game has
        // not reached progress 7.
        if (!UserInfoUtils.getUserInfo().getUid().equals("" + blind.state.gameCreater)) {
            return;
        }

        if (blind.state.progress >= 7) {
            return;
        }

        String value = null;
        try {
            value = XJsonUtils.getObjectMapper().writeValueAsString(blind);
            RtmChanneManager.getInstance().sendChannelMessage(value);
        } catch (JsonProcessingException e) {
        }
    }

    @Override
    public void visitGame() {
        // Once the game has ended at progress 7, the visitor view is not initialized.
        if (blind.state.progress == 7) {
            return;
        }
        ((BlindGameView) gameBaseView).initByVisiter();
    }

    @Override
    public void updateGameUser() {
        syncPlayer();
        ((BlindGameView) gameBaseView).updateUser();
    }

    public void showTip(String tip) {
        ((BlindGameView) gameBaseView).showTip(tip);
    }

    public void hideTip() {
        ((BlindGameView) gameBaseView).hideTip();
    }

    /**
     * Returns false only for a participant who already has chosenState 1. Unknown uids and role 2
     * players count as choosable.
     */
    public boolean isCanChoose(int uid) {
        List<BlindPlayer> players = blind.state.players;
        for (int i = 0; i < players.size(); i++) {
            BlindPlayer player = players.get(i);
            if (player.uid == uid && player.role == 1 && player.chosenState == 1) {
                return false;
            }
        }
        return true;
    }

    public void handleMessage(BlindMessage newBlind) {
        // Duplicate uids keep their first occurrence. i and count are adjusted after each removal,
        // just as in exitUser.
        int count = newBlind.state.players.size();
        //判断身上是否有重复
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (!uids.contains("" + newBlind.state.players.get(i).uid)) {
                uids.add("" + newBlind.state.players.get(i).uid);
            } else {
                newBlind.state.players.remove(i);
                i--;
                count--;
            }
        }

        //房间的人已不对
        if (blind.state != null && blind.state.players != null && RoomUserUtils.getInstance().uidList.size() != blind.state.players.size()) {
            // The old local snapshot is re-synced when its player count no longer matches the room
            // roster.
            syncPlayer();
            ((BlindGameView) gameBaseView).updateUser();
        }

        //新消息重复过滤
        if (blind.state.progress == 1
                && blind.state.currentEvent == 2
                && newBlind.state.progress == 1) {
            // Reached when the local state is still at the round start and another progress 1
            // message arrives. Ignoring it keeps the view from initializing twice.
            YLog.d("========00");
            return;
        }
        //新消息重复过滤
        if (blind.state.progress == 6
                && (
                (newBlind.state.progress == 3 && newBlind.state.currentEvent == 5)
                        || (newBlind.state.progress == 4)
                        || (newBlind.state.progress == 5)
                        || (newBlind.state.progress == 6)
        )) {
            // While the result is shown at progress 6, late event 5 messages and progress 4 to 6
            // messages are discarded. Progress 3 event 4 and progress 7 still get through.
            YLog.d("========01");
            return;
        }
        // The incoming snapshot replaces the local one entirely, including every player's role and
        // blindRole.
        blind = newBlind;
        // The adopted list is re-synced against this client's roster, so it can differ from the
        // list the sender broadcast.
        if (blind.state.players != null && RoomUserUtils.getInstance().uidList.size() != blind.state.players.size()) {
            syncPlayer();
            ((BlindGameView) gameBaseView).updateUser();
        }
        if (blind.state.progress == 1) {
            // Role 2 users do not react to a round start.
            if (getRole() == 2) {
                return;
            }
            YLog.d("========1");
            if (blind.state.currentEvent == 2) {
                // The sender's gameId is adopted so that finishGame reports the same game to the
                // server.
                this.gameId = blind.state.gameId;
                // A follow-up round calls init(1, 0) without the start notification that a first
                // round gets.
                if (blind.state.notFirst == 1) {
                    ((BlindGameView) gameBaseView).init(1, 0);
                } else {
                    YLog.d("========2");
                    ((BlindGameView) gameBaseView).init(0, 0);
                    ((BlindGameView) gameBaseView).notifyStart();
                }

            }
        } else if (blind.state.progress == 3) {
            if (blind.state.currentEvent == 5) {
                ((BlindGameView) gameBaseView).selectPlayer();
            } else if (blind.state.currentEvent == 4) {
                // nobody chosen yet: roles are being assigned
                int noneChosen = 1;
                // No player with chosenState 1 means this is the role broadcast from selectRole.
                // Otherwise it is a return from drink with flag false.
                for (BlindPlayer player : blind.state.players) {
                    if (player.chosenState == 1) {
                        noneChosen = 0;
                        break;
                    }
                }
                if (noneChosen == 1) {
                    ((BlindGameView) gameBaseView).notifyRoleSelect();
                } else {
                    ((BlindGameView) gameBaseView).chooseUser();
                }
            }
        } else if (blind.state.progress == 4) {
            ((BlindGameView) gameBaseView).showDrink();
        } else if (blind.state.progress == 5) {
            ((BlindGameView) gameBaseView).showDrinkRed();
        } else if (blind.state.progress == 6) {
            ((BlindGameView) gameBaseView).stopIfAnimation();
            ((BlindGameView) gameBaseView).showResult(blind.state.howMuchWine);
        } else if (blind.state.progress == 7) {
            ((BlindGameView) gameBaseView).stopIfAnimation();
            ((BlindGameView) gameBaseView).notifyExit(blind.state.gameEndName, blind.state.gameEndReason, true);
        }
    }


    public void finishGame() {
        // Reports the model's current gameId to the server with an empty completion callback.
        GameRoomApi.getInstance().finishGame(gameId, () -> {
        });
    }

    /**
     * Returns a new list holding the same BlindPlayer objects. Changing the list does not touch
     * the state, but changing a player does. The list is empty when there is no state.
     */
    public List<BlindPlayer> getAllUserList() {
        if (blind == null || blind.state == null) {
            return new ArrayList<>();
        }
        List<BlindPlayer> players = blind.state.players;
        List<BlindPlayer> newPlayers = new ArrayList<>();
        for (int i = 0; i < players.size(); i ++){
            newPlayers.add(players.get(i));
        }
        return newPlayers;
    }
}
