/*
 * Plain data holder in which both gifPath and voiceId are int fields.
 */
package com.ralmeren.ui.main.game.model;

public class DefaultExpression {
    public int id;
    public int gifPath;
    public int voiceId;
    public String name;
}
