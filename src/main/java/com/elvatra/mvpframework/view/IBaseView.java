package com.elvatra.mvpframework.view;

/**
 * MVP 的 View 基础接口
 */
public interface IBaseView {

    void showLoading(long total, long current);

    void onFinished();

    void onError(Throwable e);

    /**
     * 关闭页面
     */
    void callFinish();
}
