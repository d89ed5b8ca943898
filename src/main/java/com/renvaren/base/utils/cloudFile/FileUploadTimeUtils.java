/*
 * Estimates an upload timeout from a local file's size, one unit per 50 KiB plus one; remote URLs
 * and non-files get 0.
 */
package com.renvaren.base.utils.cloudFile;

import java.io.File;

public class FileUploadTimeUtils {
    private static final long secondSize = 50 * 1024;//推荐最小上传速度

    /**
     * 根据文件大小获取TimeOut时间
     *
     * @param path
     * @return
     */
    public static long getUploadTimeOut(String path) {
        if (FileDownUtils.isHttp(path)) {
            return 0;
        }
        File file = new File(path);
        if (file.isFile()) {
            //预留一秒
            return file.length() / secondSize + 1;
        } else {
            return 0;
        }
    }
}
