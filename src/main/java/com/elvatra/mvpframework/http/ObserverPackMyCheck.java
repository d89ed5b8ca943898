/*
 * Observer that passes each RxJava callback either to a wrapped ObserverPack or, when none is
 * given, to onMy* hooks that a subclass can override. It drops every callback once the Context's
 * Activity is finishing. If the Context cannot be turned into an Activity, activity stays null and
 * callbacks are always passed on. An HttpException is first offered to onHttpException or
 * onMyHttpException, and a true result there stops the general error handler.
 */
package com.elvatra.mvpframework.http;

import android.app.Activity;
import android.content.Context;

import com.renvaren.base.utils.ActivityUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 封装网络请求
 *
 * 可以检测页面是否关闭，如果关闭，就不执行请求事件
 *
 */
public class ObserverPackMyCheck<T> implements Observer<T> {

    private Activity activity;
    private ObserverPack<T> observer;

    public ObserverPackMyCheck(Context context, ObserverPack<T> observer) {
        super();
        try {
            this.activity = ActivityUtils.asActivity(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.observer = observer;
    }

    /**
     * With this constructor observer stays null, so a subclass receives events by overriding the
     * onMy* methods.
     */
    public ObserverPackMyCheck(Context context) {
        super();
        try {
            this.activity = ActivityUtils.asActivity(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Deprecated
    @Override
    public void onSubscribe(Disposable disposable) {
        // onSubscribe is also skipped while finishing, so the Disposable is never handed on.
        if(activity != null && activity.isFinishing()){
            return;
        }
        if (observer != null) {
            observer.onSubscribe(disposable);
        } else {
            onMySubscribe(disposable);
        }
    }

    @Deprecated
    @Override
    public void onNext(T t) {
        if(activity != null && activity.isFinishing()){
            return;
        }
        if (observer != null) {
            observer.onNext(t);
        } else {
            onMyNext(t);
        }
    }

    @Deprecated
    @Override
    public void onError(Throwable e) {
        // The stack trace is printed before the finishing check, so it appears even when the
        // callback is dropped.
        e.printStackTrace();
        if(activity != null && activity.isFinishing()){
            return;
        }
        // For example, an HttpException built from a failed entity reaches onHttpException first;
        // if that returns false, onError runs as well.
        if (e instanceof HttpException) {
            if (observer != null) {
                if (observer.onHttpException(((HttpException) e))) {
                    return;
                }
            } else {
                if (onMyHttpException(((HttpException) e))) {
                    return;
                }
            }
        }
        if (observer != null) {
            observer.onError(e);
        } else {
            onMyError(e);
        }
    }

    @Deprecated
    @Override
    public void onComplete() {
        if(activity != null && activity.isFinishing()){
            return;
        }
        if (observer != null) {
            observer.onComplete();
        } else {
            onMyComplete();
        }
    }

    public void onMySubscribe(Disposable disposable) {

    }

    public void onMyNext(T t) {

    }


    /**
     * @param e
     * @return true 表示不再执行onMyError
     */
    public boolean onMyHttpException(HttpException e) {
        // The default false means every HttpException also reaches onMyError unless a subclass
        // overrides this.
        return false;
    }

    public void onMyError(Throwable e) {

    }

    public void onMyComplete() {

    }

}
