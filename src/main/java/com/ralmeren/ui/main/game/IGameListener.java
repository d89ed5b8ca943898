/*
 * Callbacks a game view raises to GameManager's inner listener.
 */
package com.ralmeren.ui.main.game;

public interface IGameListener {
    void start();

    void intro(int rule);

    void exit();

    void hide();
}
