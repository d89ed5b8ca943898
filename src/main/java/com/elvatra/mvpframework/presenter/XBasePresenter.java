/*
 * Presenter base class that holds its view through a weak reference, so a presenter that outlives
 * its screen does not keep that screen reachable. Because of this, callers must null-check
 * getView() even while attached.
 */
package com.elvatra.mvpframework.presenter;

import android.app.Activity;

import com.elvatra.mvpframework.view.IBaseView;

import java.lang.ref.WeakReference;

/**
 * Presenter 基类：attachView 后 getView() 返回视图，detachView 后返回 null
 */
public class XBasePresenter<V extends IBaseView> {

    /**
     * The referent can be garbage-collected before detachView runs, in which case getView()
     * returns null.
     */
    private WeakReference<V> viewRef;
    protected Activity mContext;

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * A second call does nothing, because viewRef is already null.
     */
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public void setContext(Activity context) {
        this.mContext = context;
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

}
