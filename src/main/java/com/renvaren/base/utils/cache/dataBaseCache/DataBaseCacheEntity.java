package com.renvaren.base.utils.cache.dataBaseCache;

import com.elvatra.db.annotation.Column;
import com.elvatra.db.annotation.Table;

/**
 * 数据库缓存：key -> 文本（或 json）
 */
@Table(name = "DataBaseCacheEntity")
public class DataBaseCacheEntity {
    /**
     * 缓存 key，主键
     */
    @Column(name = "key", isId = true, autoGen = false)
    private String key;

    /**
     * 缓存内容
     */
    @Column(name = "value")
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
