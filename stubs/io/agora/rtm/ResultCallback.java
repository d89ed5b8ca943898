// Stand-in for Agora RTM 1.x: the result of an asynchronous call (login, logout, join, send);
// called on the stand-in's RTM callback thread, as the real SDK calls back on its own thread.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
