/*
 * Caches the current user's beauty settings in memory and persists them in a per-user database
 * cache, named "FuLive" plus the uid, under the key "FuLiveParam". getFuLiveParamEntity loads the
 * entity lazily and reloads it whenever the logged-in uid differs from the uid recorded at the
 * last read. save writes the entity and then asks FuLiveUtils to push the settings into the SDK.
 * All three methods share one lock, so reads, saves and user switches are serialized.
 */
package com.ralmeren.utils.video;

import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.cache.dataBaseCache.DataBaseCacheManager;
import com.renvaren.base.utils.log.YLog;

public class FuLiveParamUtils {

    /**
     * Guards fuLiveParamEntity and uid, which are always updated together inside read.
     */
    private Object lock = new Object();
    private static FuLiveParamUtils instance = new FuLiveParamUtils();
    private FuLiveParamEntity fuLiveParamEntity;
    /** The user whose parameters fuLiveParamEntity holds. */
    private String uid;

    public static FuLiveParamUtils getInstance(){
        return instance;
    }

    /**
     * 读取数据到内存中
     */
    public FuLiveParamEntity read(){
        synchronized (lock) {
            FuLiveParamEntity fuLiveParamEntity = DataBaseCacheManager.getInstance().getDataBaseCacheUtils("FuLive"+ UserInfoUtils.getUserInfo().getUid()).getCache("FuLiveParam", FuLiveParamEntity.class);
            // No saved entry yields a default entity; it is kept only in memory until save writes
            // it.
            if (fuLiveParamEntity == null) {
                fuLiveParamEntity = new FuLiveParamEntity();
            }
            this.fuLiveParamEntity = fuLiveParamEntity;
            this.uid = UserInfoUtils.getUserInfo().getUid();
            return fuLiveParamEntity;
        }
    }

    /**
     * 保存数据入缓存
     */
    public void save(FuLiveParamEntity fuLiveParamEntity){
        synchronized (lock) {
            // Passing null writes the in-memory entity, so callers can edit the object returned by
            // getFuLiveParamEntity and then call save(null).
            DataBaseCacheManager.getInstance().getDataBaseCacheUtils("FuLive"+UserInfoUtils.getUserInfo().getUid()).setCache("FuLiveParam", fuLiveParamEntity==null?this.fuLiveParamEntity:fuLiveParamEntity);
            // initFuliveParam calls getFuLiveParamEntity, which takes the same lock again. Java
            // monitors are reentrant, so this thread does not block on itself.
            FuLiveUtils.getInstance().initFuliveParam();
            YLog.e("已保存美颜参数");
        }
    }

    /**
     * 获取美颜参数
     */
    public FuLiveParamEntity getFuLiveParamEntity() {
        synchronized (lock) {
            // Read again after another user has logged in.
            if(fuLiveParamEntity == null || !android.text.TextUtils.equals(uid, UserInfoUtils.getUserInfo().getUid())){
                // read takes the lock again (reentrant) and records the new uid, so the check
                // above stays false until the user changes.
                read();
            }
            return fuLiveParamEntity;
        }
    }
}
