/*
 * Static entry points for WeChat pay, share and login that forward to the pay, share and login
 * helper classes, supplying the module's WeChat app id wherever those helpers take one.
 */
package com.renvaren.loginSharePay.wechat;

import android.app.Activity;

import com.renvaren.loginSharePay.MSDYLoginSharePayModule;
import com.renvaren.loginSharePay.entity.WeXinEntity;
import com.renvaren.loginSharePay.wechat.utils.WeChatLoginUtils;
import com.renvaren.loginSharePay.wechat.utils.WeChatPayUtils;
import com.renvaren.loginSharePay.wechat.utils.WeChatShareUtils;

/**
 * 微信开发的相关api
 */
public class WeChatUtils {


    /**
     * 调起微信支付
     */
    public static void weChatPay(Activity activity, String orderInfo) {
        // Both pay overloads, one taking an order string and one taking a WeXinEntity, pass their
        // arguments straight through.
        WeChatPayUtils.weChatPay(activity, orderInfo);
    }

    public static void weChatPay(Activity activity, WeXinEntity weXinEntity) {
        WeChatPayUtils.weChatPay(activity, weXinEntity);
    }

    public static void shareToWeChat(Activity activity,String title, String content, String url,String imageData) {
       // The two text-share methods differ only in the third argument to startShare: 0 here and 1
       // in shareToWeChatFriend. The image-share pair below follows the same split.
       WeChatShareUtils.startShare(activity,MSDYLoginSharePayModule.WECHAT_APP_ID,0,title,content,url,imageData);
    }

    public static void shareToWeChatFriend(Activity activity,String title, String content, String url,String imageData) {
        WeChatShareUtils.startShare(activity,MSDYLoginSharePayModule.WECHAT_APP_ID,1,title,content,url,imageData);
    }
    /**
     * 分享图片至微信好友
     */
    public static void shareImageToWeChat(Activity activity,String imgPath) {
        WeChatShareUtils.startShare(activity,MSDYLoginSharePayModule.WECHAT_APP_ID,0,imgPath);
    }
    /**
     * 分享图片至微信好友
     */
    public static void shareImageToWeChatFriend(Activity activity,String imgPath) {
        WeChatShareUtils.startShare(activity,MSDYLoginSharePayModule.WECHAT_APP_ID,1,imgPath);
    }

    /**
     * 微信登录接口
     *
     * @param onlyCode  是否只获取accessCode(用户code),为false时获取个人信息
     */
    public static void loginWeChat(Activity mActivity, boolean onlyCode) {

        // onlyCode is forwarded unchanged to the login helper along with the module's app id.
        WeChatLoginUtils.loginWeChat(mActivity, MSDYLoginSharePayModule.WECHAT_APP_ID, onlyCode);

    }



}
