/*
 * Game instructions: the content, plus a type field that says how to render it.
 */
package com.ralmeren.ui.main.game.model;

/**
 * 游戏说明
 */
public class GameIntro {
    /**
     * 1 纯文本，其他为 html
     */
    private int type;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
