/*
 * Keeps one in-memory map per module name inside rootMap and hands out one MemoryMapCacheUtils per
 * module wrapping that map, both created on first request. The shared instance is created eagerly;
 * nothing in this class removes entries, so module maps stay for the manager's lifetime.
 */
package com.renvaren.base.utils.cache.memoryCache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存缓存管理类
 *
 */
public class MemoryMapCacheManager {
    private LinkedHashMap<String, LinkedHashMap<String, Object>> rootMap; //map里面放map
    private static MemoryMapCacheManager instance = new MemoryMapCacheManager();
    private Object lock = new Object();
    private LinkedHashMap<String, MemoryMapCacheUtils> utilsMap;

    public MemoryMapCacheManager() {
        rootMap = new LinkedHashMap<String, LinkedHashMap<String, Object>>();
        utilsMap = new LinkedHashMap<String, MemoryMapCacheUtils>();
    }

    public static MemoryMapCacheManager getInstance() {
        return instance;
    }

    /**
     * 根据模块名得到其独立的Map
     *
     * @param moduleName
     * @return
     */
    private Map getModuleCacheMap(String moduleName) {
        synchronized (lock) {
            LinkedHashMap<String, Object> map = rootMap.get(moduleName);
            if (map == null) {
                map = new LinkedHashMap<String, Object>();
                rootMap.put(moduleName, map);
            }

            return map;
        }
    }

    /**
     * 根据模块名得到工具类
     *
     * @param moduleName
     * @return
     */
    public MemoryMapCacheUtils getMemoryMapCacheUtils(String moduleName) {
        synchronized (lock) {
            MemoryMapCacheUtils utils = utilsMap.get(moduleName);
            if (utils == null) {
                // getModuleCacheMap takes the same lock again, which reentrancy allows; the helper
                // receives the live module map rather than a copy, so its writes stay in rootMap.
                utils = new MemoryMapCacheUtils(getModuleCacheMap(moduleName));
                utilsMap.put(moduleName, utils);
            }
            return utils;
        }
    }
}
