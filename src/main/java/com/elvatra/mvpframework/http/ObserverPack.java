/*
 * An RxJava Observer whose callbacks do nothing except onError, which logs. Subclasses override
 * only the callbacks they need.
 */
package com.elvatra.mvpframework.http;

import com.renvaren.base.utils.log.YLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 请求回调：按需重写 onNext / onError，默认只记录日志
 */
public class ObserverPack<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        // By default the error is only logged, so the user sees nothing unless a subclass
        // overrides this.
        YLog.e("ObserverPack onError", e);
    }

    @Override
    public void onComplete() {
    }

    /**
     * @return true 表示已处理，不再执行 onError
     */
    public boolean onHttpException(HttpException e) {
        // The default false means an HttpException is not treated as handled.
        return false;
    }
}
