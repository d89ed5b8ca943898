/*
 * Receives WeChat SDK callbacks for login authorization and message sharing, turns them into
 * UserInfoEntity or ShareEntity events on the default EventBus, and then closes itself. onResp
 * moves work onto a new background thread. A successful authorization either posts the raw code at
 * once or runs two chained OkHttp requests, access token and then user profile, whose callbacks
 * run on OkHttp threads. Both onReq and every branch of onResp reach callFinish, which hops to the
 * UI thread to finish the activity, and login failures post a FAIL entity before that.
 */
package com.renvaren.loginSharePay.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renvaren.loginSharePay.MSDYLoginSharePayModule;
import com.renvaren.loginSharePay.R;
import com.renvaren.loginSharePay.entity.ShareEntity;
import com.renvaren.loginSharePay.entity.UserInfoEntity;
import com.renvaren.loginSharePay.type.PlatformType;
import com.renvaren.loginSharePay.type.StateType;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msdy_login_activity_wechat);

        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // 获取屏幕高度
        int height = outMetrics.heightPixels;
        // Sizes the window to full width and to the display's pixel height taken from the metrics
        // above.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);

        // handleIntent dispatches the launching intent to onReq or onResp on this object, using
        // the module's app id.
        api = WXAPIFactory.createWXAPI(this, MSDYLoginSharePayModule.WECHAT_APP_ID);
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the running activity is reused for a new intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        Log.e("MSDY", "onReq:" + req);
        // Incoming requests are only logged before the activity closes.
        callFinish();
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    //app发送消息给微信，处理返回消息的回调
    @Override
    public void onResp(final BaseResp resp) {
        Log.e("MSDY", "onResp:" + resp);

        // A plain thread runs the dispatch, so finishing must go through callFinish's
        // runOnUiThread rather than calling finish directly.
        new Thread() {
            public void run() {

                if (resp instanceof SendAuth.Resp) {//授权回调
                    SendAuth.Resp respTemp = (SendAuth.Resp) resp;
                    UserInfoEntity userInfoEntity = new UserInfoEntity();
                    userInfoEntity.setPlatformType(PlatformType.WeChat);
                    // 0 starts the token exchange; -4 (denied) posts FAIL, -2 posts CANCEL, and
                    // any other code posts FAIL with an unknown-reason message.
                    switch (respTemp.errCode) {
                        case 0:
                            // getAccessToken only enqueues the HTTP call or posts the code, so the
                            // callFinish below runs right away. The network callbacks can arrive
                            // after the activity is closing; they only post events and call
                            // callFinish.
                            getAccessToken(respTemp);
                            break;
                        case -4:
                            userInfoEntity.setStateType(StateType.FAIL);
                            userInfoEntity.setInfo("登录失败,取消授权");
                            EventBus.getDefault().post(userInfoEntity);

                            break;
                        case -2:
                            userInfoEntity.setStateType(StateType.CANCEL);
                            userInfoEntity.setInfo("登录取消");
                            EventBus.getDefault().post(userInfoEntity);

                            break;
                        default:
                            userInfoEntity.setStateType(StateType.FAIL);
                            userInfoEntity.setInfo("登录失败,未知");
                            EventBus.getDefault().post(userInfoEntity);

                            break;
                    }
                    callFinish();
                } else if (resp instanceof SendMessageToWX.Resp) {
                    Log.e("MSDY","分享回调");
                    SendMessageToWX.Resp respTemp = (SendMessageToWX.Resp) resp;
                    ShareEntity shareEntity = new ShareEntity();
                    shareEntity.setPlatformType(PlatformType.WeChat);
                    // Any share response is reported as SUCCESS; the entity is not filled from
                    // respTemp.
                    shareEntity.setStateType(StateType.SUCCESS);
                    shareEntity.setInfo("微信分享成功发起");
                    EventBus.getDefault().post(shareEntity);
                    callFinish();
                } else {

                    // Responses of other types close the activity without posting an event.
                    callFinish();

                }
            }
        }.start();


    }

    private void callFinish() {
        Log.e("MSDY", "====>callFinish");
        // Several threads may reach here; once finish() has run, isFinishing is true and later
        // calls do nothing. The finish itself is posted to the UI thread because the callers are
        // background threads.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WXEntryActivity.this.finish();
                }
            });
        }
    }

    private void getAccessToken(final SendAuth.Resp respTemp) {
        // An auth state containing onlyCode skips both HTTP calls and posts SUCCESS carrying only
        // the authorization code, with the profile fields left null.
        if (!TextUtils.isEmpty(respTemp.state) && respTemp.state.contains("onlyCode")) {

            UserInfoEntity userInfoEntity = new UserInfoEntity();
            userInfoEntity.setPlatformType(PlatformType.WeChat);
            userInfoEntity.setStateType(StateType.SUCCESS);
            userInfoEntity.setInfo("onlyCode");
            userInfoEntity.setOpenId(null);
            userInfoEntity.setUserName(null);
            userInfoEntity.setUserHead(null);
            userInfoEntity.setGender(null);
            userInfoEntity.setAccessCode(respTemp.code);
            EventBus.getDefault().post(userInfoEntity);
            return;

        }

        String url = getAccessTokenUrl(respTemp);
        // A fresh client is built per request; enqueue runs the call asynchronously and delivers
        // the callback on an OkHttp worker thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("MSDY", "onFailure: " + e);
                postLoginFail();

                callFinish();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("MSDY", "onResponse: " + response);

                try {
                    if (response.code() == 200) {
                        // body().string() reads the whole body and closes it, so the success path
                        // returns without calling response.close().
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        // optString gives an empty string for a missing key, so absent fields are
                        // still passed on to getUserInfo.
                        String access_token = jsonObject.optString("access_token");
                        String openid = jsonObject.optString("openid");
                        String unionId = jsonObject.optString("unionid");
                        // The authorization code is carried along so the final entity holds both
                        // the profile and the code.
                        getUserInfo(access_token, openid, unionId, respTemp.code);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on a non-200 status or a parse exception: the response is closed, FAIL
                // is posted, and the activity is finished.
                response.close();
                postLoginFail();
                callFinish();

            }
        });


    }

    private void getUserInfo(String access_token, String openId, String unionId, String code) {
        String url = getUserInfoUrl(access_token, openId);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("MSDY", "onFailure: ");
                postLoginFail();

                callFinish();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("MSDY", "onResponse: " + response);
                try {
                    if (response.code() == 200) {
                        String result = response.body().string();
                        Log.d("MSDY", result);
                        JSONObject jsonObject = new JSONObject(result);
                        String openid = jsonObject.optString("openid");
                        String unionid = jsonObject.optString("unionid");
                        String nickname = jsonObject.optString("nickname");
                        String sex = jsonObject.optString("sex");
                        // A sex value of "1" maps to male, "2" to female, and any other value to
                        // null.
                        String gender = TextUtils.equals("1", sex) ? "男" : (TextUtils.equals("2", sex) ? "女" : null);
                        // getString throws when headimgurl is absent, which drops into the catch
                        // and reports the login as failed.
                        String headimgurl = jsonObject.getString("headimgurl");

                        UserInfoEntity userInfoEntity = new UserInfoEntity();
                        userInfoEntity.setPlatformType(PlatformType.WeChat);
                        userInfoEntity.setStateType(StateType.SUCCESS);
                        // info carries the whole profile JSON, including fields not copied into
                        // the setters below.
                        userInfoEntity.setInfo(jsonObject.toString());
                        userInfoEntity.setOpenId(openid);
                        userInfoEntity.setUserName(nickname);
                        userInfoEntity.setUserHead(headimgurl);
                        userInfoEntity.setGender(gender);
                        userInfoEntity.setAccessCode(code);
                        EventBus.getDefault().post(userInfoEntity);
                        callFinish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                response.close();
                postLoginFail();
                callFinish();

            }
        });
    }

    /**
     * Posts a WeChat FAIL entity with a generic login-failed message; every network and non-200
     * failure path of the two requests uses it.
     */
    private void postLoginFail() {
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setPlatformType(PlatformType.WeChat);
        userInfoEntity.setStateType(StateType.FAIL);
        userInfoEntity.setInfo("登录失败");
        EventBus.getDefault().post(userInfoEntity);
    }

    //通过appid,key及获取的code换取access_token
    private String getAccessTokenUrl(SendAuth.Resp resp) {
        // Builds the GET URL that exchanges the response code for a token, using the module's app
        // id and app key.
        return String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", MSDYLoginSharePayModule.WECHAT_APP_ID, MSDYLoginSharePayModule.WECHAT_APP_KEY, resp.code);
    }

    //通过基础access_token及获取的openid查看用户授权信息
    private String getUserInfoUrl(String access_token, String openid) {
        // Builds the profile request URL from the token and openid returned by the exchange step.
        return String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", access_token, openid);
    }
}
