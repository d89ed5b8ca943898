/*
 * Describes a saved group for list display and search: its id, name, member head images and last
 * event time. containsKey is the only logic; it matches a keyword against the group name.
 */
package com.ralmeren.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 常聊群
 */
public class GroupRoomEnity {
    private String id;
    private String name;
    /**
     * 群成员头像
     */
    private List<String> icons = new ArrayList<>();
    private String eventTime;//yyyy-MM-dd HH:mm:ss

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getIcons() {
        return icons;
    }

    /**
     * Stores the list exactly as given, so passing null replaces the empty default list and
     * getIcons then returns null.
     */
    public void setIcons(List<String> icons) {
        this.icons = icons;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * 搜索：群名含关键字
     */
    public boolean containsKey(String key) {
        // An empty or null key, or a null name, matches nothing. Otherwise it is a case-sensitive
        // substring test, so key "ab" matches name "xabc" but not "XAB".
        return !TextUtils.isEmpty(key) && name != null && name.contains(key);
    }
}
