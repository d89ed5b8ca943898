/*
 * Starts a WeChat payment from order data. The string overload parses a JSON object into a
 * WeXinEntity and hands it to the entity overload, which registers the entity's app ID with the
 * WeChat SDK, copies each field into a PayReq and sends it. Any failure before sending (empty
 * input, bad JSON, null entity, failed registration) logs and shows the same toast and returns
 * without sending.
 */
package com.renvaren.loginSharePay.wechat.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renvaren.loginSharePay.entity.WeXinEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信功能
 */
public class WeChatPayUtils {

    /**
     * 微信支付
     *
     * @param activity  activity
     * @param payDataStr 支付数据json 对象数据
     */
    public static void weChatPay(Activity activity, String payDataStr) {

        if (TextUtils.isEmpty(payDataStr)) {
            Log.e("MSDY", "发起微信支付失败");
            Toast.makeText(activity, "发起微信支付失败", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            WeXinEntity weXinEntity = new WeXinEntity();
            // Malformed JSON throws here and lands in the catch below; optString turns a missing
            // key into an empty string, so a partial object still reaches the send path.
            JSONObject object = new JSONObject(payDataStr);
            weXinEntity.setAppid(object.optString("appid"));
            weXinEntity.setPartnerid(object.optString("partnerid"));
            weXinEntity.setNoncestr(object.optString("noncestr"));
            // The JSON key "package" is stored as packageValue, matching the PayReq field it later
            // fills.
            weXinEntity.setPackageValue(object.optString("package"));
            weXinEntity.setPrepayid(object.optString("prepayid"));
            weXinEntity.setSign(object.optString("sign"));
            weXinEntity.setTimestamp(object.optString("timestamp"));
            weChatPay(activity, weXinEntity);
        } catch (Exception e) {
            Log.e("MSDY", "发起微信支付失败");
            e.printStackTrace();
            Toast.makeText(activity, "发起微信支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微信支付
     *
     * @param activity    activity
     * @param weXinEntity 支付数据接收实体
     */
    public static void weChatPay(Activity activity, WeXinEntity weXinEntity) {

        if (weXinEntity == null) {
            Log.e("MSDY", "发起微信支付失败");
            Toast.makeText(activity, "发起微信支付失败", Toast.LENGTH_SHORT).show();
            return;
        }

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, weXinEntity.getAppid());
        boolean isReg = iwxapi.registerApp(weXinEntity.getAppid());

        if (!isReg) {
            Log.e("MSDY", "发起微信支付失败");
            Toast.makeText(activity, "发起微信支付失败", Toast.LENGTH_SHORT).show();
            return;
        }

        PayReq req = new PayReq();
        req.appId = weXinEntity.getAppid();
        req.partnerId = weXinEntity.getPartnerid();
        req.prepayId = weXinEntity.getPrepayid();
        req.packageValue = weXinEntity.getPackageValue();
        req.nonceStr = weXinEntity.getNoncestr();
        req.sign = weXinEntity.getSign();
        req.timeStamp = weXinEntity.getTimestamp();
        // The boolean only says whether the request was handed to WeChat; it is logged, not
        // returned, so callers cannot see it.
        boolean statusCode = iwxapi.sendReq(req);
        Log.e("MSDY", "iwxapi.sendReq:" + statusCode);
    }

}
