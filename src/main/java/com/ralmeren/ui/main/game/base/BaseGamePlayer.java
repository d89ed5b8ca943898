/*
 * Plain data holder for one game player's identity and role.
 */
package com.ralmeren.ui.main.game.base;

public class BaseGamePlayer {
    public String avatar;
    public String name;
    public int uid;
    public int role;
}
