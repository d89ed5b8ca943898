/*
 * Holds the shared state of a multiplayer dice game as one DiceMessage and keeps it in step with
 * other clients over the RTM channel. Local actions such as startGame, selectCount, shark, open
 * and endGame change dice.state, serialize the whole message with Jackson and broadcast it.
 * handleMessage takes incoming messages and either replaces the local state outright or merges
 * only the sender's own player entry, then tells the DiceGameView to redraw. Room membership
 * changes go through syncPlayer, which rebuilds the player list from the room's uid list; role 1
 * entries take part and role 2 entries only watch. Most methods dereference dice.state, so they
 * need a started game or a received message first.
 */
package com.ralmeren.ui.main.game.dice;

import android.text.TextUtils;

import com.elvatra.mvpframework.utils.XJsonUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.ralmeren.entity.RoomUserEntity;
import com.ralmeren.ui.main.RoomUserUtils;
import com.ralmeren.ui.main.chanel.RtmChanneManager;
import com.ralmeren.ui.main.game.GameRoomApi;
import com.ralmeren.ui.main.game.base.BaseGameModel;
import com.ralmeren.ui.main.game.message.DiceMessage;
import com.ralmeren.ui.main.game.message.DicePlayer;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiceModel extends BaseGameModel {
    /**
     * Eagerly created single instance; DiceView and handleMessage reach the model through
     * getInstance, so they all share this one game state.
     */
    private static DiceModel instance = new DiceModel();
    public static DiceModel getInstance(){
        return instance;
    }

    /**
     * The whole message sent on the channel; its state stays null until startGame builds one or
     * handleMessage adopts one, and clear() returns it to that empty form.
     */
    public DiceMessage dice = new DiceMessage();

    /**
     * True once every role 1 player has rollingState 3, the value open() sets; role 2 entries are
     * ignored, and a list with no players also gives true.
     */
    public boolean isGameOver() {
        boolean result = true;
        for (DicePlayer player : dice.state.players) {
            if (player.role == 1) {
                if (player.rollingState != 3) {
                    result = false;
                }
            }
        }
        return result;
    }

    /*
    开始游戏
     */
    public void startGame(int gameStateCurrent,int lastCount) {

        //现在游戏存在，直接进入不处理
        if (gameStateCurrent == 2)
            return;

        // A fresh state is built and broadcast only when none exists yet; if one already arrived
        // from another client, this step is skipped and only the view is updated below.
        if (dice.state == null) {
            dice = new DiceMessage();

            DiceMessage.Data data = new DiceMessage.Data();
            // The local uid must be numeric, or parseInt throws NumberFormatException.
            data.senderUid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());

            //重开游戏，直接加载到选颗子点
            if (gameStateCurrent == 3){
                // Restart case: reuses the previous dice count and sends progress 2 with
                // currentEvent 4, the same pair selectCount sends, so receivers adopt the whole
                // state and go straight to notifyStart.
                data.notFirst =1;
                data.numberOfDice = lastCount;
                data.progress = 2;
                data.currentEvent = 4;
            }else{
                // First game: progress 1 makes receivers take the handleMessage branch that adopts
                // the state and calls init(1).
                data.currentEvent = 1;
                data.notFirst =0;
                data.progress = 1;
            }



            data.gameId = gameId;
            data.gameCreater = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());

            List<DicePlayer> list = new ArrayList<>();
            // Every uid now in the room becomes a role 1 player with rollingState 2; the local
            // user's name and avatar come from its own profile, others from friendDetails, and
            // both are left blank when no entry is found.
            for (Integer uid : RoomUserUtils.getInstance().uidList) {
                DicePlayer player = new DicePlayer();
                player.uid = uid;
                //获取用户的信息
                if (UserInfoUtils.getUserInfo().getUid().equals(uid + "")) {
                    player.avatar = UserInfoUtils.getUserInfo().getUserHead();
                    player.name = UserInfoUtils.getUserInfo().getNickname();
                } else {
                    RoomUserEntity userEntity = RoomUserUtils.getInstance().friendDetails.get(uid);
                    if (userEntity != null) {
                        player.avatar = userEntity.icon;
                        player.name = userEntity.nickname;
                    } else {
                        player.avatar = "";
                        player.name = "";
                    }
                }
                player.rollingState = 2;
                player.role = 1;
                list.add(player);
            }


            data.players = list;
            dice.state = data;

            // A JsonProcessingException is caught and ignored, and the view is still updated
            // below.
            try {
                String content = XJsonUtils.getObjectMapper().writeValueAsString(dice);
                RtmChanneManager.getInstance().sendChannelMessage(content);
            } catch (JsonProcessingException e) {

            }
        }
        // A restart moves the view directly to the count-selected stage with lastCount; otherwise
        // the view starts with the given state code.
        if (gameStateCurrent == 3){
            ((DiceGameView)gameBaseView).notifyStart();
            ((DiceGameView)gameBaseView).notifySelcetCount(lastCount);
        }else {
            ((DiceGameView)gameBaseView).start(gameStateCurrent);
        }

    }

    /*
    选择颗数
     */
    public void selectCount(int count) {
        // Moving to progress 2 with currentEvent 4 makes every receiver replace its whole state
        // with this one, which carries the new count.
        dice.state.numberOfDice = count;
        dice.state.progress = 2;
        dice.state.currentEvent = 4;
        try {
            String content = XJsonUtils.getObjectMapper().writeValueAsString(dice);
            RtmChanneManager.getInstance().sendChannelMessage(content);
        } catch (JsonProcessingException e) {

        }
        ((DiceGameView)gameBaseView).notifySelcetCount(count);
    }

    /*
    获取玩家列表
     */
    public List<DicePlayer> getUserList(){
        // Returns a new list holding only role 1 players; the DicePlayer objects are the same ones
        // in dice.state, so changing them changes the shared state.
        List<DicePlayer> players = dice.state.players;
        List<DicePlayer> player1 = new ArrayList<>();
        for (int i = 0; i < players.size(); i++) {
            DicePlayer player = players.get(i);
            if (player.role == 1)
                player1.add(player);
        }
        return player1;
    }

    /**
     * A new list with every entry, spectators included, holding the same player objects.
     */
    public List<DicePlayer> getAllUserList(){
        List<DicePlayer> players = dice.state.players;
        List<DicePlayer> player1 = new ArrayList<>();
        for (int i = 0; i < players.size(); i++) {
            DicePlayer player = players.get(i);
            player1.add(player);
        }
        return player1;
    }

    /*
     打开结果
      */
    public void open(int uid, int[] rollingResult,boolean useChannel) {
        //修改房间数据，把自己的状态变成已开
        dice.state.progress = 2;
        // currentEvent 0 makes receivers take the merge path in handleMessage, which updates only
        // the sender's entry instead of replacing the state; senderUid is the local user even when
        // this replays a remote open.
        dice.state.currentEvent = 0;
        dice.state.senderUid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
        List<DicePlayer> players = dice.state.players;
        // Only the first role 1 entry with this uid is marked opened (rollingState 3) and given
        // the result; a uid not found changes no player but the view is still refreshed.
        for (int i = 0; i < players.size(); i++) {
            DicePlayer player = players.get(i);
            if (player.uid == uid && player.role==1) {
                player.rollingState = 3;
                player.rollingResult = rollingResult;
                dice.state.players.set(i,player);
                break;
            }
        }

        //是否同步频道
        if (useChannel){
            try {
                String content = XJsonUtils.getObjectMapper().writeValueAsString(dice);
                RtmChanneManager.getInstance().sendChannelMessage(content);
            } catch (Exception e) {

            }
        }



        ((DiceGameView)gameBaseView).updataResult();
    }

    //摇颗子
    public void shark(boolean needSync) {
        // DiceView calls this with true when shaking starts, setting the local player's
        // rollingState to 2, and with false when its two-second timer fires, setting 1; each
        // change is broadcast.
        if (dice == null || dice.state==null)
            return;

        dice.state.progress = 2;
        dice.state.currentEvent = 0;
        dice.state.senderUid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
        int uid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
        for (DicePlayer player : dice.state.players) {
            if (player.uid == uid && player.role == 1) {
                if (needSync) {
                    player.rollingState = 2;
                } else {
                    player.rollingState = 1;
                }

            }
        }
        ((DiceGameView)gameBaseView).updataMask();
        try {
            String content = XJsonUtils.getObjectMapper().writeValueAsString(dice);
            RtmChanneManager.getInstance().sendChannelMessage(content);
        } catch (Exception e) {

        }
    }

    /**
     * Tallies faces over opened players, with slot face minus 1, so every value must be 1 to 6;
     * for example results {2,2} and {5} give [0,2,0,0,1,0].
     */
    public int[] getResultCount(){
        int[] resultCount = new int[6];
        for (DicePlayer player : dice.state.players) {
            int[] rollingResult = player.rollingResult;
            if (rollingResult != null && player.rollingState == 3){
                for (int i = 0; i < rollingResult.length; i++) {
                    resultCount[rollingResult[i] - 1]++ ;
                }
            }
        }
        return resultCount;
    }



    /**
     * Rebuilds the list in the room's uid order: existing entries keep their role and roll, uids
     * with no entry are added as role 2 spectators, and entries whose uid left the room are
     * dropped. For example uids [7,3,9] with old entries 3 and 7 give old 7, old 3, new spectator
     * 9.
     */
    private void syncPlayer(){
        List<DicePlayer> newPlayers = new ArrayList<>();
        ArrayList<Integer> uids = RoomUserUtils.getInstance().uidList;
        List<DicePlayer> oldPlayers = dice.state.players;
        for (int i = 0; i < uids.size(); i++) {
            int uid = uids.get(i);
            boolean isFind = false;
            for (int i1 = 0; i1 < oldPlayers.size(); i1++) {
                DicePlayer dicePlayer = oldPlayers.get(i1);
                if (uid == dicePlayer.uid){
                    isFind = true;
                    newPlayers.add(dicePlayer);
                   break;
                }
            }

            if (!isFind){
                DicePlayer player = new DicePlayer();
                player.uid = uid;
                player.role = 2;
                RoomUserEntity userEntity = RoomUserUtils.getInstance().friendDetails.get(uid);
                if (userEntity != null) {
                    player.avatar = userEntity.icon;
                    player.name = userEntity.nickname;
                } else {
                    player.avatar = "";
                    player.name = "";
                }
                newPlayers.add(player);
            }

        }


        dice.state.players = newPlayers;
    }


    @Override
    public void exitUser(String uid) {
       // Removes every entry for the leaving uid; i-- keeps the index correct after each removal
       // so the next entry is not skipped.
       DicePlayer exitPlayer = null;
        for (int i = 0; i < dice.state.players.size(); i++) {
            DicePlayer dicePlayer = dice.state.players.get(i);
            if (uid.equals(dicePlayer.uid+"")){
                exitPlayer = dicePlayer;
                dice.state.players.remove(i);
                i--;
            }
        }
        //计算当前游戏人数
        int gameCount = 0;
        for (int i = 0; i < dice.state.players.size(); i++) {
            if (dice.state.players.get(i).role == 1){
                gameCount++;
            }
        }
        String nickname = "";
        if (exitPlayer != null){
            nickname = exitPlayer.name;
        }

        // With fewer than two role 1 players left the game cannot go on, so it is marked ended
        // locally, reported to the server and the view is closed.
        if (gameCount < 2){
            dice.state.progress = 4;
            finishGame();
            ((DiceGameView)gameBaseView).notifyExit(nickname,"退出了房间导致游戏关闭",true);
        }else {
            // Otherwise the local list is realigned with the room and the board redrawn; a uid
            // with no entry stops here with no further notice.
            syncPlayer();
            ((DiceGameView)gameBaseView).updataResult();



            if (exitPlayer == null)
                return;
            if (exitPlayer.role == 1){
                //退出的是玩家时提示
                YToastUtils.showNext(nickname+"退出了房间，游戏继续");
            }

            //退出的不是管理员,自己是管理员，进行通知
            if (!uid.equals(dice.state.gameCreater+"") && UserInfoUtils.getUserInfo().getUid().equals(dice.state.gameCreater+"")){
                dice.state.currentEvent = 0;
                dice.state.senderUid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
                try {
                    String content = XJsonUtils.getObjectMapper().writeValueAsString(dice);
                    RtmChanneManager.getInstance().sendChannelMessage(content);
                } catch (JsonProcessingException e) {

                }
            }else if (uid.equals(dice.state.gameCreater+"")) {

                //更换管理权限的条件给自己
                //更换管理权限的事情需要自己处理，因为原来的管理员不能认定管理权限已经到了自己的身上
                int id = Integer.MAX_VALUE;
                for (int i = 0; i < dice.state.players.size(); i++) {
                    DicePlayer dicePlayer = dice.state.players.get(i);
                    if (dicePlayer.uid < id){
                        id = dicePlayer.uid;
                    }
                }
                if (UserInfoUtils.getUserInfo().getUid().equals(""+id)){
                    dice.state.currentEvent = 0;
                    dice.state.gameCreater = id;
                    dice.state.senderUid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
                    try {
                        String content = XJsonUtils.getObjectMapper().writeValueAsString(dice);
                        RtmChanneManager.getInstance().sendChannelMessage(content);
                    } catch (JsonProcessingException e) {

                    }
                }

            }



        }
    }

    @Override
    public void clear() {
        // A message with a null state, so the next startGame builds a new game.
        dice = new DiceMessage();
    }

    @Override
    public void endGame(boolean isConfirm,String nickanme,String reason) {
        ((DiceGameView)gameBaseView).stopIfAnimation();
        // With no game state there is nothing to report, so the view is only closed.
        if (dice.state == null){
            if (gameBaseView != null) {
                gameBaseView.exit();
            }
            return;
        }

        // The reason text picks currentEvent: the exact cancel text gives 3, the creation-failure
        // text or text containing the new-version phrase gives 2, and any other reason gives 5.
        if (isConfirm){
            if (reason.equals("取消了游戏")){
                dice.state.currentEvent = 3;
            }else if (reason.equals("游戏创建失败,关闭游戏") || reason.contains("使用新版")){
                dice.state.currentEvent = 2;
            }else {
                dice.state.currentEvent = 5;
            }
            dice.state.senderUid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
            dice.state.progress = 4;
            dice.state.gameEndName = nickanme;
            dice.state.gameEndReason = reason;
            // The end state is broadcast and the view closed only inside the server callback, so
            // after finishGame has answered.
            GameRoomApi.getInstance().finishGame(dice.state.gameId,()->{
                try {
                    String content = XJsonUtils.getObjectMapper().writeValueAsString(dice);
                    RtmChanneManager.getInstance().sendChannelMessage(content);
                    gameBaseView.exit();
                } catch (JsonProcessingException e) {

                }
            });
        }else{
            // Not confirmed: the view closes locally with no broadcast and no server call.
            gameBaseView.exit();
        }
    }

    @Override
    public void sendVisterData(String toUid) {
        // Drops the existing entry for toUid and appends a fresh role 2 spectator for it;
        // syncPlayer then reorders by room uid order and keeps this entry. toUid must be numeric.
        for (int i = 0; i < dice.state.players.size(); i++) {
            if (toUid.equals("" + dice.state.players.get(i).uid)){
                dice.state.players.remove(i);
            }

        }
        DicePlayer player = new DicePlayer();
        RoomUserEntity userEntity = RoomUserUtils.getInstance().friendDetails.get(Integer.parseInt(toUid));
        if (userEntity != null) {
            player.avatar = userEntity.icon;
            player.name = userEntity.nickname;
        } else {
            player.avatar = "";
            player.name = "";
        }
        player.uid = Integer.parseInt(toUid);
        player.role = 2;
        dice.state.senderUid = Integer.parseInt(UserInfoUtils.getUserInfo().getUid());
        dice.state.players.add(player);
        syncPlayer();
        ((DiceGameView)gameBaseView).updataResult();
        // Only the creator broadcasts, so a newcomer receives one full copy of the current state.
        if (UserInfoUtils.getUserInfo().getUid().equals(dice.state.gameCreater +"")){
            try {
                String content = XJsonUtils.getObjectMapper().writeValueAsString(dice);
                RtmChanneManager.getInstance().sendChannelMessage(content);
            } catch (JsonProcessingException e) {

            }
        }
    }

    @Override
    public void visitGame() {
        // A state with progress 5 gets no visitor setup.
        if (dice.state.progress == 5)
            return;

        ((DiceGameView)gameBaseView).initByVisiter();
    }

    @Override
    public void updateGameUser() {
        // Realigns the player list with the room's uid list and redraws.
        syncPlayer();
        ((DiceGameView)gameBaseView).updataResult();
    }


    /*
   消息消费
    */
    public void handleMessage(DiceMessage message) {
      //计算当前游戏人数
        int gameCount = 0;
        // Messages with fewer than two role 1 players are ignored entirely.
        for (int i = 0; i < message.state.players.size(); i++) {
            if (message.state.players.get(i).role == 1){
                gameCount++;
            }
        }


        if (gameCount < 2){
            return;
        }
        if (dice.state != null) {
            if (dice.state.players != null){
                // When the incoming list size differs from the room's, the local list is realigned
                // with the room; the incoming message itself is left as received.
                if (message.state.players.size() != RoomUserUtils.getInstance().uidList.size()){
                    syncPlayer();
                    ((DiceGameView)gameBaseView).updataResult();
                }
            }
        }


        // A setup message while already in setup, or an end message after already ending, is
        // dropped so the view is not set up or closed twice.
        if (dice.state != null) {
            if (dice.state.progress == 1 && message.state.progress == 1) {
                return;
            }
        }

        if (dice.state != null) {
            if (dice.state.progress == 4 && message.state.progress == 4) {
                return;
            }
        }


        // Setup message: the local state is replaced by the message, gameId taken from it, and the
        // list realigned with the room if the sizes differ.
        if (message.state.progress == 1) {
            //游戏开始
            dice = message;
            gameId = message.state.gameId;
            if (RoomUserUtils.getInstance().uidList.size() != dice.state.players.size()) {
                syncPlayer();
            }
            ((DiceGameView)gameBaseView).init(1);

        } else if (message.state.progress == 2) {
            // currentEvent 4, the count-chosen signal from selectCount or a restart, also replaces
            // the whole local state.
            if (message.state.currentEvent == 4){
                dice = message;
                gameId = message.state.gameId;
                if (RoomUserUtils.getInstance().uidList.size() != dice.state.players.size()) {
                    syncPlayer();
                }
                ((DiceGameView)gameBaseView).notifyStart();
                return;
            }
            //房间正在进行
            if (dice.state.progress == 4){
                return;
            }

            // Play update: only the sender's own entry is merged in; if it shows rollingState 3
            // the open is replayed locally without rebroadcast, else the board is only redrawn.
            for (int i = 0; i < message.state.players.size(); i++) {
                DicePlayer player = message.state.players.get(i);
                if (player.uid == message.state.senderUid) {
                    updatePlayer(player);
                    // 判断游戏结束和中断产生游戏结果
                    if (player.rollingState == 3) {
                        open(player.uid,player.rollingResult,false);
                        ((DiceGameView)gameBaseView).showResult();
                    } else {
                        ((DiceGameView)gameBaseView).updataResult();
                    }
                    return;
                }
            }
        } else if (message.state.progress == 4) {
            //房间结束
            if (dice.state.progress == 1){
                dice.state.progress = 4;
                DicePlayer dicePlayer = null;
                for (DicePlayer player : dice.state.players) {
                    if (player.uid == message.state.senderUid){
                        dicePlayer = player;
                        break;
                    }
                }
                if (dicePlayer == null)
                    return;
                ((DiceGameView)gameBaseView).stopIfAnimation();
                DiceModel.getInstance().finishGame();
                ((DiceGameView)gameBaseView).notifyExit(dicePlayer.name,"关闭了游戏",true);
                return;
            }

            dice.state.progress = 4;
            // With no end name in the message the sender's name is taken from the message's list;
            // otherwise the name and reason sent by endGame are shown.
            if (TextUtils.isEmpty(message.state.gameEndName)){
                DicePlayer dicePlayer = null;
                for (DicePlayer player : message.state.players) {
                    if (player.uid == message.state.senderUid){
                        dicePlayer = player;
                        break;
                    }
                }
                if (dicePlayer == null)
                    return;
                ((DiceGameView)gameBaseView).stopIfAnimation();
                DiceModel.getInstance().finishGame();
                ((DiceGameView)gameBaseView).notifyExit(dicePlayer.name,"关闭了游戏",true);
                return;
            }else {
                ((DiceGameView)gameBaseView).stopIfAnimation();
                DiceModel.getInstance().finishGame();
                ((DiceGameView)gameBaseView).notifyExit(message.state.gameEndName,message.state.gameEndReason,true);
            }
        }
    }



    /*
    更新单个用户
     */
    private void updatePlayer(DicePlayer player) {
        // Replaces the first entry with the same uid by the incoming object; a uid not in the list
        // is not added.
        List<DicePlayer> list = dice.state.players;
        for (int j = 0; j < list.size(); j++) {
            DicePlayer player1 = list.get(j);
            if (player1.uid == player.uid) {
                list.set(j, player);
                break;
            }
        }
        dice.state.players = list;

    }

    /**
     * The local user's role, or 2 when no entry matches.
     */
    public int getRole(){
        List<DicePlayer> players = dice.state.players;
        for (DicePlayer player : players) {
            if (UserInfoUtils.getUserInfo().getUid().equals(player.uid+""))
                return player.role;
        }
        return 2;
    }

    public void showResult(){
        ((DiceGameView)gameBaseView).showResult();
    }

    /**
     * Reports the end of gameId to the server with an empty callback; gameId is taken from
     * received messages in handleMessage.
     */
    public void finishGame(){
        GameRoomApi.getInstance().finishGame(gameId,()->{
        });
    }

}
