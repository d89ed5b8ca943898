// Stand-in for MobLink: the result of an asynchronous MobLink call, called on the main thread.
package com.mob.moblink;

public interface ActionListener<T> {
    void onResult(T result);

    void onError(Throwable throwable);
}
