// Stand-in for the QQ open SDK: the listener of login, user-info and share results (older form,
// without onWarning).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
