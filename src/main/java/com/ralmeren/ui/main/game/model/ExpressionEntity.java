/*
 * Plain data holder in which the gif, the second image and the voice are all URL strings.
 */
package com.ralmeren.ui.main.game.model;

/**
 * @Description: 自定义表情，从网络拉数据
 **/
public class ExpressionEntity {
    public int id;
    public String gifUrl;
    public String img2Url;
    public String voiceUrl;
    public String name;
}
