/*
 * Holds the device details sent with each request and renders them as JSON. init starts the
 * identifier lookup first and then stores the version and model strings. The id may be set later,
 * from the SDK callback, so getJson reads the fields when it is called. The one shared instance is
 * created when the class loads.
 */
package com.elvatra.mvpframework.http;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.core.ErrorCode;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.renvaren.base.utils.log.YLog;

import org.json.JSONObject;

public class DeviceKey {

    private String clientVersion; //客户端版本
    private String imei; //设备号
    private String phoneOSVersion; //手机OS版本
    private String phoneType; //手机型号

    private static DeviceKey instance = new DeviceKey();
    private String json;

    public static DeviceKey getInstance(){
        return instance;
    }

    /**
     * init must run before getJson. Otherwise every field stays null, the JSON is "{}", and that
     * result is never cached.
     */
    public void init(Context context, String clientVersion, String phoneOSVersion, String phoneType) {
        getDeviceId(context);
        this.clientVersion = clientVersion;
        this.phoneOSVersion = phoneOSVersion;
        this.phoneType = phoneType;
    }

    public String getJson(){
        // The JSON is cached once it holds an imei; until then it is rebuilt on each call, so a
        // late imei still shows up. A null field is left out, since JSONObject.put with a null
        // value removes the key.
        if(TextUtils.isEmpty(json) || !json.contains("\"imei\"")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("clientVersion", clientVersion);
                jsonObject.put("imei", imei);
                jsonObject.put("phoneOSVersion", phoneOSVersion);
                jsonObject.put("phoneType", phoneType);
                json = jsonObject.toString();
            } catch (Exception e) {
            }
        }
        return json;
    }

    public void getDeviceId(final Context context) {
        try {
            // imei is written from the OnSupport callback, so the value getJson sees depends on
            // when that callback runs.
            int errCode = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean support, IdSupplier idSupplier) {
                    // Order of fallbacks: with no supplier, ANDROID_ID is used directly. Otherwise
                    // the supplier's OAID is used, and ANDROID_ID only when the OAID is empty.
                    if(idSupplier==null){
                        DeviceKey.this.imei = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }else{
                        DeviceKey.this.imei = idSupplier.getOAID();
                        //兜底方案
                        if (TextUtils.isEmpty(DeviceKey.this.imei)) {
                            try {
                                DeviceKey.this.imei = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            } catch (Exception e) {
                                DeviceKey.this.imei = null;
                            }
                        }
                    }
                }
            });
            // The id arrives through OnSupport; if init failed and no id is set, ANDROID_ID is used.
            YLog.d("==>getDeviceIdError:" + errCode);
            // When InitSdk returns the delayed-result code, the callback is still expected. So
            // ANDROID_ID is not filled in here, and imei stays unset until OnSupport runs.
            if (errCode != ErrorCode.INIT_ERROR_RESULT_DELAY && TextUtils.isEmpty(this.imei)) {
                this.imei = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            // Any exception leaves imei null, and getJson then leaves it out.
            this.imei = null;
        }
    }

}
