/*
 * Abstract base for a game's logic, holding the game id and the view it drives. init sets both,
 * while setGameId swaps only the id and keeps the view. Subclasses implement clearing, user
 * updates, visitor data, visits, user exit and ending the game.
 */
package com.ralmeren.ui.main.game.base;

public abstract class BaseGameModel {
    protected GameBaseView gameBaseView;
    protected  String gameId;

    public static final int GAME_TYPE_HEJIU = 1;
    public static final int GAME_TYPE_DICE = 2;
    public GameBaseView getGameBaseView() {
        return gameBaseView;
    }
    public void init(String gameId, GameBaseView gameBaseView){
        this.gameId = gameId;
        this.gameBaseView = gameBaseView;
    }

    /**
     * 设置新的gameId
     */
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public abstract void clear();

    // 更新游戏人员信息
    public abstract void updateGameUser();

    // 发送访客数据
    public abstract void  sendVisterData(String json);

    // 访问Game
    public abstract void visitGame();

    // 用户退出
    public abstract void exitUser(String name);

    // 结束
    public abstract void endGame(boolean isClose, String name, String msg);
}
