/*
 * Keeps at most one in-room game, dice or blind, as a model plus its view inside a host
 * RelativeLayout, and routes incoming game messages to it. init must run first, because initGame,
 * dispatherMsg, replayGame and the inner listener use the activity, container and host listener it
 * stores. initGame picks the model singleton for a type, builds the matching view, attaches it and
 * starts it. dispatherMsg uses each message and the shared gameModel field to decide whether to
 * forward the message, open a game, or tear down one game type and open the other. The inner
 * listener passes view events to the host; on exit it clears the container and drops the model, so
 * hasGame turns false.
 */
package com.ralmeren.ui.main.game;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.RoomUserUtils;
import com.ralmeren.ui.main.game.base.BaseGameMessage;
import com.ralmeren.ui.main.game.base.BaseGameModel;
import com.ralmeren.ui.main.game.base.GameBaseView;
import com.ralmeren.ui.main.game.bling.BlindGameView;
import com.ralmeren.ui.main.game.bling.BlindModel;
import com.ralmeren.ui.main.game.dice.DiceGameView;
import com.ralmeren.ui.main.game.dice.DiceModel;
import com.ralmeren.ui.main.game.message.BlindMessage;
import com.ralmeren.ui.main.game.message.BlindPlayer;
import com.ralmeren.ui.main.game.message.DiceMessage;
import com.ralmeren.ui.main.game.message.DicePlayer;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.log.YLog;

import java.util.ArrayList;
import java.util.List;

public class GameManager {
    /**
     * Created eagerly; every field below is shared by all callers of getInstance.
     */
    private static GameManager instance = new GameManager();
    private Activity activity;
    private IGameManagerListener gameManagerListener;
    private RelativeLayout rlGameRoot;
    /**
     * The current game model, or null when no game runs; hasGame, dispatherMsg and the delegating
     * methods all branch on it, and setting it to null is how a game is torn down.
     */
    private BaseGameModel gameModel;
    /**
     * Id from the last initGame or successful replay; exitGame does not reset it, and replayGame
     * exits the host when it is still null.
     */
    private String gameId;

    public int getGameType() {
        return gameType;
    }

    /**
     * Type from the last initGame call, reused by replayGame when it asks the server for a new
     * game of the same kind.
     */
    private int gameType;

    public static GameManager getInstance() {
        return instance;
    }

    /**
     * Must run before initGame, dispatherMsg, replayGame or any listener callback, since those use
     * the container, activity and host listener stored here.
     */
    public void init(MainActivity activity, RelativeLayout rlGameRoot, IGameManagerListener gameManagerListener) {
        this.activity = activity;
        this.rlGameRoot = rlGameRoot;
        this.gameManagerListener = gameManagerListener;
    }


    // gameType: 2 = dice, 1 = blind
    public void initGame(String gameId, int gameType, BaseGameMessage baseGameMessage, int sta) {
        // Id and type are recorded before the checks below, so they are updated even when the
        // early return keeps the running game. If a model of the requested type already exists,
        // nothing is rebuilt; otherwise the type's singleton is taken, seeded with the message
        // when its class matches, and a fresh full-size view replaces whatever the container held.
        // Any other gameType only records the two fields.
        this.gameId = gameId;
        this.gameType = gameType;
        if (gameType == BaseGameModel.GAME_TYPE_DICE) {
            if (gameModel == null || !(gameModel instanceof DiceModel)) {
                YLog.d("GameManager====>initGame-2");
                gameModel = DiceModel.getInstance();
            } else {
                YLog.d("GameManager====>initGame-1");
                return;
            }
            // The cast holds because gameModel was just set to DiceModel; a null or non-dice
            // message leaves the singleton's earlier dice field as it was.
            DiceModel diceModel = (DiceModel) gameModel;
            if (baseGameMessage != null && baseGameMessage instanceof DiceMessage) {
                diceModel.dice = (DiceMessage) baseGameMessage;
            }
            DiceGameView diceGameView = new DiceGameView(activity);
            diceGameView.setListener(listener);
            gameModel.init(gameId, diceGameView);
            diceGameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Removing all views first keeps exactly one game view in the container.
            rlGameRoot.removeAllViews();
            rlGameRoot.addView(diceGameView);
            diceGameView.renderView(null);
            // Callers choose sta: 1 when a dice message with progress 1 opens the game, and 2 when
            // the local user joins as a visitor; replayGame skips initGame and calls the view's
            // init with 3 directly.
            diceGameView.init(sta);
        } else if (gameType == BaseGameModel.GAME_TYPE_HEJIU) {
            if (gameModel == null || !(gameModel instanceof BlindModel)) {
                YLog.d("GameManager====>initGame-4");
                gameModel = BlindModel.getInstance();
            } else {
                YLog.d("GameManager====>initGame-3");
                return;
            }
            BlindModel diceModel = (BlindModel) gameModel;
            if (baseGameMessage != null && baseGameMessage instanceof BlindMessage) {
                diceModel.blind = (BlindMessage) baseGameMessage;
            }
            BlindGameView diceGameView = new BlindGameView(activity);
            diceGameView.setListener(listener);
            gameModel.init(gameId, diceGameView);
            diceGameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            rlGameRoot.removeAllViews();
            rlGameRoot.addView(diceGameView);
            diceGameView.renderView(null);
            // Blind callers pass sta 0 for progress 1 and 2 for a visitor; replayGame instead
            // calls init(1, last) with the previous round's chosen drinker.
            diceGameView.init(sta, 0);
        }
    }


    /**
     * Asks the server for a new game of the same type in this room. On success the model gets the
     * new id and a fresh empty message, and the existing view is restarted in place rather than
     * rebuilt. With no game id there is nothing to replay, so the host is told to exit.
     */
    public void replayGame() {
        if (gameId == null) {
            gameManagerListener.exit();
            return;
        }
        GameRoomApi.getInstance().creatGame(gameType, new GameRoomApi.GameCreateListener() {
            @Override
            public void success(String gameId_) {
                if (gameModel != null) {
                    // A null id comes from creatGame's error path; for a blind game the room's
                    // current game is then looked up and finished.
                    if (gameId_ == null) {
                        if (!(gameModel instanceof DiceModel) && gameModel instanceof BlindModel) {
                            GameRoomApi.getInstance().queryAndfinishGame();
                        }
                    } else {
                        gameId = gameId_;
                        gameModel.setGameId(gameId_);
                        if (gameModel instanceof DiceModel) {
                            DiceModel diceModel = (DiceModel) gameModel;
                            diceModel.dice = new DiceMessage();
                            DiceGameView diceGameView = (DiceGameView) gameModel.getGameBaseView();
                            diceGameView.init(3);
                        } else if (gameModel instanceof BlindModel) {
                            BlindModel diceModel = (BlindModel) gameModel;
                            // Read before the message is replaced, so the new round starts with
                            // the previous round's chosen drinker.
                            int last = diceModel.blind.state.currentChosenDrinker;
                            diceModel.blind = new BlindMessage();
                            BlindGameView diceGameView = (BlindGameView) gameModel.getGameBaseView();
                            diceGameView.init(1, last);
                        }
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String error) {
                if (gameModel != null) {
                    if (gameModel instanceof DiceModel) {
                        // creatGame reports errorCode 1 when the error message contains its marker
                        // text; the game then ends with the local user's nickname and that server
                        // message.
                        if (errorCode == 1) {
                            gameModel.endGame(true, UserInfoUtils.getUserInfo().getNickname(), error);
                        }
                    } else if (gameModel instanceof BlindModel) {
                        if (errorCode == 1) {
                            gameModel.endGame(true, UserInfoUtils.getUserInfo().getNickname(), error);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each step is null-guarded, so calling this before init or after the game has ended does no
     * harm; the model is cleared before it is dropped.
     */
    public void exitGame() {
        if (rlGameRoot != null) {
            rlGameRoot.removeAllViews();
        }
        if (gameModel != null) {
            gameModel.clear();
            gameModel = null;
        }
        if (gameManagerListener != null) {
            gameManagerListener.exit();
        }

    }

    /**
     * Ends the running game on behalf of the local user's name, with a fixed message text; when no
     * game runs it does nothing.
     */
    public void notifyExit() {
        if (gameModel != null) {
            gameModel.endGame(true, UserInfoUtils.getUserInfo().getName(), "网络中断，结束游戏");
        }
    }

    public boolean hasGame() {
        return gameModel != null;
    }

    /**
     * Each message type has three cases: no model, so the message may open a game; a model of the
     * same type, which handles the message; or a model of the other type, which is cleared and
     * dropped before the message is treated as if no game ran. Messages of any other class are
     * ignored.
     */
    public void dispatherMsg(String gameId, BaseGameMessage message) {
        if (message instanceof DiceMessage) {
            DiceMessage diceMessage = (DiceMessage) message;
            //单例没有，走进游戏
            if (gameModel == null) {
                YLog.d("==========dispatherMsg:2");
                excuteDiceGameMessage(diceMessage);
            } else if (gameModel instanceof DiceModel) {
                YLog.d("==========dispatherMsg:3");
                DiceModel diceModel = (DiceModel) gameModel;
                int gameRole = diceModel.getRole();
                boolean giveUp = false;
                // role 1 = player, 2 = visitor: did the current user turn from player into visitor
                for (DicePlayer player : diceMessage.state.players) {
                    if (UserInfoUtils.getUserInfo().getUid().equals("" + player.uid)) {
                        if (gameRole == 1 && player.role == 2) {
                            giveUp = true;
                            break;
                        }
                    }
                }
                // A player who became a visitor gets a rebuilt view. The model is dropped first so
                // that initGame does not take its early return, then the game reopens in visitor
                // mode 2 and visitGame switches the new model.
                if (giveUp) {
                    rlGameRoot.removeAllViews();
                    gameModel.clear();
                    gameModel = null;
                    gameManagerListener.show();
                    initGame(diceMessage.state.gameId, BaseGameModel.GAME_TYPE_DICE, diceMessage, 2);
                    gameModel.visitGame();
                } else {
                    // Otherwise the running dice model processes the message itself.
                    diceModel.handleMessage(diceMessage);
                }
            } else {//已经有游戏，但游戏类型不一致
                YLog.d("==========dispatherMsg:4");
                //销毁原有游戏，创建新游戏
                rlGameRoot.removeAllViews();
                gameModel.clear();
                gameModel = null;
                excuteDiceGameMessage(diceMessage);
            }

        } else if (message instanceof BlindMessage) {
            BlindMessage blindMessage = (BlindMessage) message;
            //单例没有，走进游戏
            if (gameModel == null) {
                YLog.d("==========dispatherMsg:5");
                excuteBlindGameMessage(blindMessage);
            } else if (gameModel instanceof BlindModel) {
                YLog.d("==========dispatherMsg:6");
                BlindModel blindModel = (BlindModel) gameModel;
                // A blind game in progress has no player-to-visitor check; every message goes
                // straight to the model.
                blindModel.handleMessage(blindMessage);
            } else {//已经有游戏，但游戏类型不一致
                YLog.d("==========dispatherMsg:7");
                //销毁原有游戏，创建新游戏
                rlGameRoot.removeAllViews();
                gameModel.clear();
                gameModel = null;
                excuteBlindGameMessage(blindMessage);
            }
        }
    }

    /**
     * Called only when no model exists, so initGame always builds a new game here. With progress 1
     * the game opens in mode 1, and the local user is switched to visiting if listed with role 2;
     * otherwise the message is stored on the model.
     */
    private void excuteDiceGameMessage(DiceMessage diceMessage) {
        List<Integer> allUidList = new ArrayList<>();
        for (DicePlayer player : diceMessage.state.players) {
            if (RoomUserUtils.getInstance().uidList.contains(player.uid)) {
                allUidList.add(player.uid);
            }
        }
        if (diceMessage.state.progress == 1) {
            gameManagerListener.show();
            initGame(diceMessage.state.gameId, BaseGameModel.GAME_TYPE_DICE, diceMessage, 1);
            boolean giveUp = false;
            for (DicePlayer player : diceMessage.state.players) {
                if (UserInfoUtils.getUserInfo().getUid().equals("" + player.uid)) {
                    if (player.role == 2) {
                        giveUp = true;
                        gameModel.visitGame();
                        break;
                    }
                }
            }
            if (!giveUp) {
                DiceModel diceModel = (DiceModel) gameModel;
                diceModel.dice = diceMessage;
            }
        } else {
            // With any other progress the game opens only if at least two players have role 1 and
            // the local user is listed with role 2. For example, roles 1, 1, 2 with the local user
            // as the 2 opens it as a visitor, while roles 1, 2 leave playerNum at 1 and nothing
            // opens.
            int playerNum = 0;
            for (int i = 0; i < diceMessage.state.players.size(); i++) {
                if (diceMessage.state.players.get(i).role == 1) {
                    playerNum++;
                }
            }
            if (playerNum < 2) {
                return;
            }
            for (DicePlayer player : diceMessage.state.players) {
                if (UserInfoUtils.getUserInfo().getUid().equals("" + player.uid)) {
                    if (player.role == 2) {
                        gameManagerListener.show();
                        initGame(diceMessage.state.gameId, BaseGameModel.GAME_TYPE_DICE, diceMessage, 2);
                        gameModel.visitGame();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Follows the same rules as the dice path, except that outside progress 1 no minimum player
     * count is checked, and in progress 1 a visitor returns right after visitGame.
     */
    private void excuteBlindGameMessage(BlindMessage blindMessage) {
        List<Integer> allUidList = new ArrayList<>();
        for (BlindPlayer player : blindMessage.state.players) {
            if (RoomUserUtils.getInstance().uidList.contains(player.uid)) {
                allUidList.add(player.uid);
            }
        }
        if (blindMessage.state.progress == 1) {
            gameManagerListener.show();
            initGame(blindMessage.state.gameId, BaseGameModel.GAME_TYPE_HEJIU, blindMessage, 0);
            for (BlindPlayer player : blindMessage.state.players) {
                if (UserInfoUtils.getUserInfo().getUid().equals("" + player.uid)) {
                    if (player.role == 2) {
                        gameModel.visitGame();
                        return;
                    }
                }
            }
        } else {
            for (BlindPlayer player : blindMessage.state.players) {
                if (UserInfoUtils.getUserInfo().getUid().equals("" + player.uid)) {
                    if (player.role == 2) {
                        gameManagerListener.show();
                        initGame(blindMessage.state.gameId, BaseGameModel.GAME_TYPE_HEJIU, blindMessage, 2);
                        gameModel.visitGame();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reports the container's visibility, which nothing in this class changes; before init it
     * reports false.
     */
    public boolean isGameShow() {
        if (rlGameRoot == null) {
            return false;
        }
        return rlGameRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * Lets the game drop a user who left the room; ignored when no game runs.
     */
    public void userExit(String uid) {
        if (gameModel != null) {
            gameModel.exitUser(uid);
        }
    }

    /**
     * Sends the current game data to a newly added user, who joins as a visitor; ignored when no
     * game runs.
     */
    public void userAdd(String uid) {
        if (gameModel != null) {
            gameModel.sendVisterData(uid);
        }
    }

    /**
     * With no game, the given listener is never passed on, so it is never called from here.
     */
    public void exitGameConfirm(GameBaseView.ExitGameListener exitGameListener) {
        if (gameModel != null) {
            gameModel.getGameBaseView().exitConfirm(exitGameListener);
        }
    }

    /**
     * Passes the activity's resume on to the current game view.
     */
    public void onResume() {
        if (gameModel != null) {
            gameModel.getGameBaseView().onResume();
        }
    }

    public void updateGameUser() {
        if (gameModel != null) {
            gameModel.updateGameUser();
        }

    }

    /**
     * Set on every view built by initGame; it turns view events into host callbacks, with hide
     * mapped to the host's shrink.
     */
    public IGameListener listener = new IGameListener() {
        @Override
        public void start() {
            gameManagerListener.start();
        }

        @Override
        public void exit() {
            // The same teardown as exitGame: dropping the model lets a later message or initGame
            // build a new game.
            rlGameRoot.removeAllViews();
            gameModel.clear();
            gameModel = null;
            gameManagerListener.exit();
        }

        @Override
        public void intro(int rule) {
            gameManagerListener.intro(rule);
        }

        @Override
        public void hide() {
            gameManagerListener.shrink();
        }

    };

}
