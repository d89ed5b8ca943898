/*
 * Keeps guide images in the GuideImg database cache and picks one at random. The cache holds a
 * comma-separated list of entity ids under the key ids, plus each GuideImgEntity stored under its
 * own id. getUrl splits that list, chooses an id and returns that entity's image field, so the ids
 * in the list must match the ids the entities were saved with.
 */
package com.ralmeren.utils;

import android.text.TextUtils;

import com.ralmeren.entity.GuideImgEntity;
import com.ralmeren.utils.video.FuLiveParamEntity;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.MyString;
import com.renvaren.base.utils.cache.dataBaseCache.DataBaseCacheManager;
import com.renvaren.base.utils.log.YLog;

import java.util.Random;

/**
 * 媒体文件相关资源
 */
public class GuideImgUtils {

    private static GuideImgUtils instance = new GuideImgUtils();

    private FuLiveParamEntity fuLiveParamEntity;

    public static GuideImgUtils getInstance() {
        return instance;
    }

    private Object lock = new Object();

    private String key = "ids";

    public String getKey() {
        synchronized (lock) {
            return DataBaseCacheManager.getInstance().getDataBaseCacheUtils("GuideImg").getCache(key);
        }
    }

    public void setKey(String ids) {
        synchronized (lock) {
            DataBaseCacheManager.getInstance().getDataBaseCacheUtils("GuideImg").setCache(key, ids);
        }
    }

    public String getUrl() {
        try {
            String ids = getKey();
            if (!TextUtils.isEmpty(ids)) {
                String[] a = MyString.SplitByStringBuilder(ids, ",");
                if (!EmptyUtils.isEmpty(a)) {
                    // For ids 3,8,12 the split gives three entries and nextInt(3) picks index 0, 1
                    // or 2 with equal chance.
                    Random random = new Random(System.currentTimeMillis());
                    int index = random.nextInt(a.length);
                    return getGuideImgEntity(a[index]).getImgs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }

        return null;
    }

    public GuideImgEntity getGuideImgEntity(String id) {
        return DataBaseCacheManager.getInstance().getDataBaseCacheUtils("GuideImg").getCache(id, GuideImgEntity.class);
    }

    public void setGuideImgEntity(GuideImgEntity entity) {
        DataBaseCacheManager.getInstance().getDataBaseCacheUtils("GuideImg").setCache(entity.getId(), entity);
    }
}
