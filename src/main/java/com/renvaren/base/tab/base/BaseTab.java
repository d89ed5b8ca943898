/*
 * Provides a base for tab pages driven by a presenter. The constructor gets a presenter from
 * createPresenter, or an empty anonymous XBasePresenter if it returns null, then attaches this
 * view and sets the context. getView inflates getLayout, then calls initView and then initData, so
 * initData can rely on views already being bound. onDestroy detaches the presenter.
 */
package com.renvaren.base.tab.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.elvatra.mvpframework.presenter.XBasePresenter;
import com.elvatra.mvpframework.view.IBaseView;

public abstract class BaseTab<T extends XBasePresenter> implements IBaseView {

    protected Activity mContext;
    protected T mPresenter;
    protected View view;

    public abstract int getLayout();

    public abstract void initView(View v);

    public abstract void initData();

    protected abstract T createPresenter();

    public abstract void UpdateView();

    public BaseTab(Activity mContext) {
        this.mContext = mContext;
        // createPresenter runs inside the superclass constructor, before the subclass's own field
        // initialisers, so it must not depend on subclass fields.
        mPresenter = createPresenter();
        if (mPresenter == null) {
            mPresenter = (T) new XBasePresenter() {
            };
        }
        mPresenter.attachView(this);
        mPresenter.setContext(mContext);
    }

    public View getView() {
        // Every call inflates a fresh view and replaces the view field, so call getView once per
        // tab.
        view = LayoutInflater.from(mContext).inflate(getLayout(), null);
        initView(view);
        initData();
        return view;
    }

    public void invalidateView() {

    }

    public void onDestroy() {
        mPresenter.detachView();
        System.gc();
    }

    @Override
    public void showLoading(long total, long current) {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onError(Throwable ex) {
    }

    @Override
    public void callFinish() {
        mContext.finish();
    }

}
