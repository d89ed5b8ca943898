package com.renvaren.base.utils.cloudFile;

import java.util.List;

/**
 * 文件上传结果回调
 */
public interface FileUploadCallBack {
    /**
     * @param urls 上传后的地址，与传入的本地路径一一对应
     */
    void callBack(List<String> urls);
}
