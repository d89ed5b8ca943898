/*
 * Application interceptor that fails a call up front when the device reports no network. Otherwise
 * it copies the request and adds an authorization header built from the user's token, a fixed host
 * header, and the DeviceInfo JSON from DeviceKey.
 */
package com.elvatra.mvpframework.http;

import android.text.TextUtils;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.utils.XNetworkUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MyInterceptor implements Interceptor {

    public static final String authorizationKey = "authorization";
    /**
     * Stores the value, with a "Bearer " prefix, in preferences under authorizationKey. intercept
     * builds its header from the user's token, not from this stored value.
     */
    public static void updateAuthorization(String authorization){
        X.prefer().setString(authorizationKey, "Bearer " + authorization);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Throwing before chain.proceed means nothing is sent, and the failure carries code 999.
        if (!XNetworkUtil.isNetworkConnected(X.app())) {
            //未连接网络
            throw new HttpException(999, "网络链接断开");
        }
        // addHeader appends rather than replaces, so a header already on the request is kept
        // alongside the new one.
        Request.Builder requestBuilder = request.newBuilder().method(request.method(), request.body());
        String token = X.user().getUserInfo().getToken();
        if (!TextUtils.isEmpty(token)) {
            String authorization = "Bearer " + token;
            requestBuilder.addHeader(authorizationKey, authorization);
        }
        requestBuilder.addHeader("host","api.example");
        requestBuilder.addHeader("DeviceInfo",DeviceKey.getInstance().getJson());
        Request requestNew = requestBuilder.build();
        //返回请求
        return chain.proceed(requestNew);
    }

}
