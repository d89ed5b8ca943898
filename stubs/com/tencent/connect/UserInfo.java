// Stand-in for the QQ open SDK's UserInfo: getUserInfo answers, on the main thread, the nickname and
// picture (figureurl_qq_1 / figureurl_qq_2) of this install's QQ account when the token is the one
// AuthActivity last issued for it; otherwise onError (token invalid).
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
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                LocalAccount account = LocalAccount.get(context);
                if (!account.isValid(context, openId, accessToken)) {
                    listener.onError(new UiError(100016, "access token invalid", null));
                    return;
                }
                listener.onComplete(new JSONObject()
                        .put("ret", 0)
                        .put("msg", "")
                        .put("nickname", account.nickname)
                        .put("figureurl_qq_1", account.pictureUrl)
                        .put("figureurl_qq_2", account.pictureUrl));
            } catch (Exception e) {
                listener.onError(new UiError(-1, String.valueOf(e), null));
            }
        });
    }
}
