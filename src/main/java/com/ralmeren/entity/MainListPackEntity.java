/*
 * A list-item wrapper that holds one data object of any type, plus an optional second one. The
 * runtime type of that object chooses the view-holder subtype and how an event time is read from
 * it, so one list can mix online rooms, group rooms, friends and conversations.
 */
package com.ralmeren.entity;

import android.text.TextUtils;

import com.renvaren.base.utils.MyTime;
import com.renvaren.base.view.yRecyclerView.entity.YViewHolderSubTypeEntity;

import io.rong.imlib.model.Conversation;

public class MainListPackEntity extends YViewHolderSubTypeEntity {
    private Object itemData;//拿数据用的
    private Object itemDataOther;

    /**
     * The cast is unchecked: T is whatever the caller assigns to, and a wrong T throws
     * ClassCastException at the caller's assignment, not here.
     */
    public <T> T getItemData() {
        return (T) itemData;
    }

    public void setItemData(Object itemData) {
        this.itemData = itemData;
    }

    public <T> T getItemDataOther() {
        return (T) itemDataOther;
    }

    public void setItemDataOther(Object itemDataOther) {
        this.itemDataOther = itemDataOther;
    }


    /**
     * 拿到具体适配的viewholder类型
     *
     * @return
     */
    @Override
    public Object getYViewHolderSubType() {
        // Maps the held object's class to a subtype key: online room 0, group room 1, friend 2,
        // conversation 3; anything else, including null, gives -1.
        if(itemData instanceof OnlineRoomEnity){
            return 0;
        }else if(itemData instanceof GroupRoomEnity){
            return 1;
        }else if(itemData instanceof FriendEntity){
            return 2;
        }else if(itemData instanceof Conversation){
            return 3;
        }
        return -1;
    }

    /**
     * 除了服务器返回的群房间和好友 外 其他头普通群，私聊，会话均不多这几个变量
     * 拿事件时间
     * @return
     */
    public long getEventTime(){
        if(itemData instanceof OnlineRoomEnity){
            return 0;
        }else if(itemData instanceof GroupRoomEnity){
            GroupRoomEnity item = getItemData();
            // An empty or null event-time string gives 0; otherwise the string is turned into a
            // long by MyTime.getDateToLong.
            return !TextUtils.isEmpty(item.getEventTime())? MyTime.getDateToLong(item.getEventTime()):0;
        }else if(itemData instanceof FriendEntity){
            FriendEntity item = getItemData();
            return !TextUtils.isEmpty(item.getEventTime())? MyTime.getDateToLong(item.getEventTime()):0;

        }else if(itemData instanceof Conversation){
            Conversation item = getItemData();
            // Takes the later of the two timestamps, e.g. sent 1000 and received 1500 gives 1500.
            return Math.max(item.getSentTime(),item.getReceivedTime());
        }
        // Unknown types and null data have no event time and fall back to 0.
        return 0;
    }
}
