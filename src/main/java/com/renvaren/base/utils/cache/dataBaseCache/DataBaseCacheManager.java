/*
 * Hands out one database-backed cache helper per module name, creating it on first request from a
 * DbManager that DataBaseManager opens in its no-cache directory for DataBaseCacheEntity. The
 * shared instance is created eagerly, though the public constructor also allows separate managers
 * with their own maps.
 */
package com.renvaren.base.utils.cache.dataBaseCache;

import com.elvatra.db.DbManager;
import com.renvaren.base.utils.dataBase.DataBaseManager;

import java.util.LinkedHashMap;

/**
 * 数据库缓存管理类
 *
 */
public class DataBaseCacheManager {
    private LinkedHashMap<String, DataBaseCacheUtils> utilsMap;
    private static DataBaseCacheManager instance = new DataBaseCacheManager();
    private Object lock = new Object();

    public DataBaseCacheManager() {
        utilsMap = new LinkedHashMap<String, DataBaseCacheUtils>();
    }

    public static DataBaseCacheManager getInstance() {
        return instance;
    }

    /**
     * 根据模块名获得管理工具类
     *
     * @param moduleName
     * @return
     */
    public DataBaseCacheUtils getDataBaseCacheUtils(String moduleName) {
        // Lookup and insertion share one lock, so concurrent first calls for a module create a
        // single helper.
        synchronized (lock) {
            DataBaseCacheUtils utils = utilsMap.get(moduleName);
            if (utils == null) {
                com.elvatra.db.DbManager dbManager = DataBaseManager.getInstance().getDbManager(DataBaseManager.getInstance().getNoCacheDir(),moduleName,
                        DataBaseCacheEntity.class);
                utils = new DataBaseCacheUtils(dbManager);
                utilsMap.put(moduleName, utils);
            }
            return utils;
        }
    }
}
