/*
 * Stores and reads string values keyed by a string in one module's database, as
 * DataBaseCacheEntity rows through the given DbManager. Objects are written as raw strings, JSON
 * or toString text, and read back as text or parsed from JSON into a requested class. Every access
 * runs under the same per-instance lock; because Java monitors are reentrant, the public methods
 * can hold it while calling the private query and insert.
 */
package com.renvaren.base.utils.cache.dataBaseCache;

import android.text.TextUtils;

import com.elvatra.db.DbException;
import com.elvatra.db.DbManager;
import com.elvatra.mvpframework.utils.XJsonUtils;

import java.io.Serializable;

/**
 * 指定模块的的数据库缓存工具类
 *
 */
public class DataBaseCacheUtils {
    /**
     * Access to it goes only through the private query, insert and delete, each holding lock.
     */
    private com.elvatra.db.DbManager dbManager;
    private Object lock = new Object();

    public DataBaseCacheUtils(com.elvatra.db.DbManager dbManager) {
        this.dbManager = dbManager;
    }

    /**
     * 查询缓存
     * @param key
     * @return
     */
    private DataBaseCacheEntity query(String key) {
        synchronized (lock) {
            DataBaseCacheEntity entity = null;
            try {
                // A DbException is printed and reported as null, the same as a missing key.
                entity = dbManager.findById(DataBaseCacheEntity.class, key);
            } catch (DbException e) {
                e.printStackTrace();
                return null;
            }
            return entity;
        }
    }

    /**
     * 插入缓存
     * @param entity
     * @return
     */
    private boolean insert(DataBaseCacheEntity entity) {
        synchronized (lock) {
            try {
                dbManager.saveOrUpdate(entity);
            } catch (DbException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * 删除
     * @param key
     * @return
     */
    private boolean delete(String key){
        synchronized (lock){
            try {
                dbManager.deleteById(DataBaseCacheEntity.class,key);
            } catch (DbException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * 获得文本类型的缓存
     * @param key
     * @return
     */
    public String getCache(String key) {
        synchronized (lock) {
            DataBaseCacheEntity entity = query(key);
            if (entity == null) {
                return null;
            }

            return entity.getValue();
        }
    }

    /**
     * 保存数据，可序列化的对象转为json保存，其它类型toString后保存
     * @param key
     * @param value
     */
    public void setCache(String key, Object value) {
        // A null value returns without touching storage, so it neither stores nor clears an
        // existing entry.
        if (value == null) {
            return;
        }
        synchronized (lock) {
            DataBaseCacheEntity entity = new DataBaseCacheEntity();
            entity.setKey(key);
            // Strings are stored unchanged rather than JSON-encoded; if JSON conversion throws,
            // nothing is saved.
            if (value instanceof String) {
                entity.setValue((String) value);
            } else if (value instanceof Serializable) {
                try {
                    entity.setValue(XJsonUtils.getObjectMapper().writeValueAsString(value));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                entity.setValue(value.toString());
            }

            insert(entity);
        }
    }

    /**
     * 获得指定类型的缓存对象，通过json反序列化
     * @param key
     * @param cls
     * @param <T>
     * @return
     */
    public <T> T getCache(String key, Class<T> cls) {
        String json = getCache(key);
        // Missing, empty or unparsable text all yield null, so callers cannot tell these cases
        // apart.
        if (!TextUtils.isEmpty(json)) {
            try {
                return XJsonUtils.getObjectMapper().readValue(json, cls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
