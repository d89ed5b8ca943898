/*
 * Wraps one piece of home-page prompt text in a single content field.
 */
package com.ralmeren.entity;

/**
 * 首页提示语
 */
public class WordsEntity {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
