package com.renvaren.base.utils.dbCache;

import com.elvatra.db.annotation.Column;
import com.elvatra.db.annotation.Table;

/**
 * 文件缓存索引：网络地址 -> 本地文件
 */
@Table(name = "DBFileCacheEntity")
public class DBFileCacheEntity {
    /**
     * 网络地址，主键
     */
    @Column(name = "url", isId = true, autoGen = false)
    private String url;

    /**
     * 本地文件路径
     */
    @Column(name = "path")
    private String path;

    /**
     * 保存时间（毫秒）
     */
    @Column(name = "time")
    private long time;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * YDBFileCacheUtils.putCache fills this from System.currentTimeMillis; getCachePath doesn't
     * read it.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
