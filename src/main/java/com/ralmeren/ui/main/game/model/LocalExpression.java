/*
 * Plain data holder with the gif and second image as path strings and the voice as an int id.
 */
package com.ralmeren.ui.main.game.model;

/**
 * @Description: 本地表情
 **/
public class LocalExpression {
    public int id;
    public String gifPath;
    public String img2Path;
    public int voiceId;
    public String name;
}
