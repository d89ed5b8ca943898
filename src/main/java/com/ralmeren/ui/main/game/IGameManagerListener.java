/*
 * Host callbacks from GameManager; intro receives the view's rule value unchanged.
 */
package com.ralmeren.ui.main.game;

public interface IGameManagerListener {
    void start();

    void intro(int gameType);

    void exit();

    void show();

    void shrink();
}
