// Stand-in for the QQ open SDK's UserInfo: getUserInfo answers, on the main thread, the nickname and
// picture address (figureurl_qq_1 / figureurl_qq_2) of this install's QQ account when the token is
// the one AuthActivity last issued for it; otherwise onError (token invalid). The work is done on a
// thread of its own, since the picture's address comes from the network.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.LocalAccount;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final Context context;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.context = context.getApplicationContext();
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener == null) {
            return;
        }
        String openId = token == null ? null : token.getOpenId();
        String accessToken = token == null ? null : token.getAccessToken();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                LocalAccount account = LocalAccount.get(context);
                if (!account.isValid(context, openId, accessToken)) {
                    main.post(() -> listener.onError(new UiError(100016, "access token invalid", null)));
                    return;
                }
                String picture = account.pictureUrl(context);
                JSONObject answer = new JSONObject()
                        .put("ret", 0)
                        .put("msg", "")
                        .put("nickname", account.nickname)
                        .put("figureurl_qq_1", picture)
                        .put("figureurl_qq_2", picture);
                main.post(() -> listener.onComplete(answer));
            } catch (Exception e) {
                main.post(() -> listener.onError(new UiError(-1, String.valueOf(e), null)));
            }
        }).start();
    }
}
