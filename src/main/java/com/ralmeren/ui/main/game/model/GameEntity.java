/*
 * One game in a room, identified only by its id.
 */
package com.ralmeren.ui.main.game.model;

/**
 * 房间里的游戏
 */
public class GameEntity {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
