package com.elvatra.mvpframework.activity.base;

import com.elvatra.mvpframework.presenter.XBasePresenter;
import com.elvatra.mvpframework.view.IBaseView;

/**
 * 页面和弹窗页面共用的 Presenter 基类
 */
public class BasePresenter<V extends IBaseView> extends XBasePresenter<V> {
}
