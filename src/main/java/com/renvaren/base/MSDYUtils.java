/*
 * Initializes the library's helpers from one Application in a fixed sequence: the download-file
 * manager, the file cache, the database manager, then logging with both flags false and a null
 * third argument.
 */
package com.renvaren.base;

import android.app.Application;

import com.renvaren.base.utils.dataBase.DataBaseManager;
import com.renvaren.base.utils.dbCache.YDBFileCacheUtils;
import com.renvaren.base.utils.downloadFile.DownLoadFileManagerImpl;
import com.renvaren.base.utils.log.YLog;

/**
 * 工具包初始化
 */
public class MSDYUtils {
    /**
     * 初始化
     * @param application
     */
    public static void init(Application application){
        DownLoadFileManagerImpl.getInstance().init(application);
        YDBFileCacheUtils.init(application);
        DataBaseManager.getInstance().init(application);
        YLog.init(false,false,null);
    }
}
