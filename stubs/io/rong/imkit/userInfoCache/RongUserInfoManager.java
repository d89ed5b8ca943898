package io.rong.imkit.userInfoCache;

import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for RongCloud IMKit 2.x RongUserInfoManager: a cache of user infos, filled by
 * RongIM.setCurrentUserInfo and by the user info that received messages carry.
 */
public class RongUserInfoManager {
    private static final RongUserInfoManager instance = new RongUserInfoManager();
    private final Map<String, UserInfo> cache = new HashMap<>();

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    /** The cached info of the user, or null when none is known. */
    public synchronized UserInfo getUserInfo(String userId) {
        return cache.get(userId);
    }

    public synchronized void put(UserInfo userInfo) {
        cache.put(userInfo.getUserId(), userInfo);
    }
}
