/*
 * Receives WeChat SDK callbacks for payment, posts a PayEntity on the default EventBus for pay
 * responses, and finishes itself after every request or response. Unlike the login entry activity,
 * onResp runs on the calling thread and calls finish() directly.
 */
package com.renvaren.loginSharePay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renvaren.loginSharePay.MSDYLoginSharePayModule;
import com.renvaren.loginSharePay.entity.PayEntity;
import com.renvaren.loginSharePay.type.PlatformType;
import com.renvaren.loginSharePay.type.StateType;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this,  MSDYLoginSharePayModule.WECHAT_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-dispatching the new intent lets a running instance handle a later pay result too.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        Log.e("MSDY", "onReq:" + req);
        finish();
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    //app发送消息给微信，处理返回消息的回调
    @Override
    public void onResp(BaseResp resp) {
        Log.e("MSDY", "onResp:" + resp);



        // Only pay-type responses produce an event; responses of other types just close the
        // activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            PayEntity payEntity = new PayEntity();
            payEntity.setPlatformType(PlatformType.WeChat);
            // info holds the response's toString() text rather than its individual fields.
            payEntity.setInfo(String.valueOf(resp));
            Log.d("微信返回errCode  ", resp.errCode+" "+resp.errStr);
            // errCode 0 is reported as SUCCESS; every other code, including a user cancel, is
            // reported as FAIL.
            if (resp.errCode == 0) {
                Log.d("微信返回数据  ", "成功");
                payEntity.setStateType(StateType.SUCCESS);
            } else {
                payEntity.setStateType(StateType.FAIL);
            }
            EventBus.getDefault().post(payEntity);
        }


        finish();
    }
}
