/*
 * Serializable holder for guide images cached in the local database, keyed by id. imgs keeps all
 * the images in one string, whose format is up to the code that writes it.
 */
package com.ralmeren.entity;

import java.io.Serializable;

/**
 * 引导图（存入数据库缓存）
 */
public class GuideImgEntity implements Serializable {
    private String id;
    private String imgs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }
}
