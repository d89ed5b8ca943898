/*
 * Process-wide singleton that keeps the lobby's online room list, the user's own created room, and
 * a map from room id to bottom-bar sort position. Access to the list and the position map goes
 * through one lock object, and readers get a copy of the list. Positions are handed out in
 * first-seen order. When a join returns a temporary room id, setIndexCache gives that id the
 * original room's position, so the bar order stays put.
 */
package com.ralmeren.ui.main.room;

import android.text.TextUtils;

import com.ralmeren.entity.OnlineRoomTopEnity;
import com.renvaren.base.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomInfoUtils {

    private static RoomInfoUtils instance = new RoomInfoUtils();

    private RoomInfoUtils() {
    }

    public static RoomInfoUtils getInstance() {
        return instance;
    }


    /**
     * 房间列表
     */
    public OnlineRoomTopEnity createRoomEntity;//自己创建的
    private List<OnlineRoomTopEnity> onlineRoomEnityList = new ArrayList<>();

    /**
     * Maps a room id to its bottom-bar position. No code here removes entries, so an id keeps its
     * position once it has one.
     */
    private HashMap<String, Integer> hashMap = new HashMap<>();
    /**
     * The next position to hand out; it grows by one for each id not seen before.
     */
    private int index;

    private Object lock = new Object();

    /**
     * 房间列表（返回副本）
     *
     * @return
     */
    public List<OnlineRoomTopEnity> getOnlineRoomEnityList() {
        // The copy is taken under the lock, so callers can iterate over it while another thread
        // replaces the list.
        synchronized (lock) {
            List<OnlineRoomTopEnity> list = new ArrayList<>();
            list.addAll(onlineRoomEnityList);
            return list;
        }
    }

    public void setOnlineRoomEnityList(List<OnlineRoomTopEnity> onlineRoomEnityList) {
        synchronized (lock) {
            // Clearing first means a null or empty argument leaves the list empty instead of
            // keeping the old rooms. The nested lock is reentrant, so taking it again here does
            // not block.
            clearOnlineRoomEnityList();
            if (!EmptyUtils.isEmpty(onlineRoomEnityList)) {
                this.onlineRoomEnityList.addAll(onlineRoomEnityList);
            }
        }
    }

    public void clearOnlineRoomEnityList() {
        synchronized (lock) {
            this.onlineRoomEnityList.clear();
        }
    }

    /**
     * 底部房间排序位置
     *
     * @return
     */
    public int getIndex(String roomId) {
        synchronized (lock) {
            // First-seen numbering: with an empty map, "a" gets 0 and "b" gets 1. Asking for "a"
            // again returns 0 and does not advance index.
            Integer integer = hashMap.get(roomId);
            if (integer == null) {
                integer = index++;
            }
            hashMap.put(roomId, integer);
            return integer;
        }
    }

    /**
     * 底部房间排序位置
     */
    public void setIndex(String roomId, int index) {
        synchronized (lock) {
            hashMap.put(roomId, index);
        }
    }

    public String[] getCacheIds() {
        return cacheIds;
    }

    private String idMove;

    public String getIdMove() {
        return idMove;
    }

    public void setIdMove(String idMove) {
        this.idMove = idMove;
    }

    /**
     * 底部房间排序位置
     */
    public void setIndexCache(String roomId, String roomId_temp) {
        // Slot 0 holds the temporary id and slot 1 the original. The temporary id then takes the
        // original's position, so an original at 3 makes the temporary id 3 too. getIndex runs
        // first, so an original not seen before is given a new position.
        synchronized (lock) {
            cacheIds[0] = roomId_temp;
            cacheIds[1] = roomId;
            setIndex(roomId_temp, getIndex(roomId));
        }
    }

    private String[] cacheIds = new String[2];


    /**
     * 是否自己创建的房间
     *
     * @param roomId
     * @return
     */
    public boolean isMyCareate(String roomId) {
        return createRoomEntity != null && TextUtils.equals(roomId, createRoomEntity.getId());
    }

    /**
     * A linear scan, done without the lock, that returns the first entry with a matching id or
     * null. It reads whatever list it is given, such as the copy from getOnlineRoomEnityList.
     */
    public OnlineRoomTopEnity getCacheOnlineRoomEnity(List<OnlineRoomTopEnity> onlineRoomEnityList, String roomId) {
        for (OnlineRoomTopEnity onlineRoomEnity : onlineRoomEnityList) {
            if (TextUtils.equals(onlineRoomEnity.getId(), roomId)) {
                return onlineRoomEnity;
            }
        }
        return null;
    }

    /**
     * 列表为空或当前房间位于列表首位
     */
    public boolean isLeft() {
        synchronized (lock) {
            // The first entry's isNow check is made against the current room id held by
            // MainVideoUtils.
            return onlineRoomEnityList.size() == 0 || onlineRoomEnityList.get(0).isNow(MainVideoUtils.getInstance().roomId);
        }
    }

    /**
     * 获取当前房间
     *
     * @param onlineRoomEnityList
     * @return
     */
    public OnlineRoomTopEnity getNowOnlineRoomEnity(List<OnlineRoomTopEnity> onlineRoomEnityList) {
        OnlineRoomTopEnity cacheOnlineRoomEnity = RoomInfoUtils.getInstance().getCacheOnlineRoomEnity(onlineRoomEnityList, MainVideoUtils.getInstance().roomId);
        // The own-room fallback is used only when the current room is absent from the list and its
        // id equals createRoomEntity's id. In every other miss the result is null.
        if (cacheOnlineRoomEnity == null && RoomInfoUtils.getInstance().isMyCareate(MainVideoUtils.getInstance().roomId)) {//自己创建进入的房间
            return RoomInfoUtils.getInstance().createRoomEntity;
        }
        return cacheOnlineRoomEnity;
    }
}
