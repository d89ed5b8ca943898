/*
 * A whisper record that carries only its id.
 */
package com.ralmeren.ui.main.game.model;

/**
 * 悄悄话
 */
public class WhisperEntity {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
