package com.renvaren.base.utils.cache.memoryCache;

import java.util.Map;

/**
 * 内存Map缓存工具类
 *
 */
public class MemoryMapCacheUtils {

    private Map cacheMap;//模块Map
    private Object lock = new Object();

    public MemoryMapCacheUtils(Map cacheMap) {
        this.cacheMap = cacheMap;
    }

    /**
     *  获得缓存对象数据
     * @param key
     * @param <T>
     * @return
     */
    public <T> T getCache(String key) {
        synchronized (lock) {
            // Unchecked cast: a wrong T fails with ClassCastException at the caller, not here.
            // Null means missing or a stored null.
            return (T) cacheMap.get(key);
        }
    }

    /**
     *  存储
     * @param key
     * @param value
     */
    public void setCache(String key, Object value) {
        synchronized (lock) {
            cacheMap.put(key, value);
        }
    }
}
