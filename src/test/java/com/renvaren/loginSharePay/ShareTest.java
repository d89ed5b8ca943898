package com.renvaren.loginSharePay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.ralmeren.wxapi.WXEntryActivity;
import com.ralmeren.wxapi.WXPayEntryActivity;
import com.renvaren.base.LibraryTestBase;
import com.renvaren.loginSharePay.entity.PayEntity;
import com.renvaren.loginSharePay.entity.ShareEntity;
import com.renvaren.loginSharePay.qq.QQActivity;
import com.renvaren.loginSharePay.type.PlatformType;
import com.renvaren.loginSharePay.type.StateType;
import com.renvaren.loginSharePay.wechat.WeChatUtils;
import com.tencent.connect.common.AssistActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * WeChat share / pay through the served WeChat SDK (WeChat itself played by the test: an installed package with
 * WeChat's signature, answering through the SDK's own channel to the app's wxapi activities), QQ share through
 * QQActivity and the QQ SDK stand-in. The results arrive on EventBus as the app's screens receive them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // files decoded as on a phone: a missing one gives no bitmap
public class ShareTest extends LibraryTestBase {

    private static final String WECHAT = "com.tencent.mm";

    /** Receives the library's result events, as MainActivity / LoginSelectActivity do. */
    public static class Results {
        final List<Object> events = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onShare(ShareEntity e) {
            events.add(e);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPay(PayEntity e) {
            events.add(e);
        }
    }

    private final Results results = new Results();

    @Before
    public void listen() {
        EventBus.getDefault().register(results);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(results);
    }

    /** A link share to WeChat carries title, text, link and the downloaded (or local) icon; WeChat's answer comes back as a share event. */
    @Test
    public void weChatShareReachesWeChatAndAnswers() throws Exception {
        installWeChat();
        String icon = serve("logo.png", noisePng(64, 7));
        ShareUtils.shareToWeChatFriend(host(), "来我房间", "快来一起玩", "http://127.0.0.1:18080/invite?inviteId=9", icon);

        Intent toWeChat = started("WeChat's entry", i -> i.getComponent() != null && WECHAT.equals(i.getComponent().getPackageName()));
        assertEquals("weixin://sendreq?appid=" + MSDYLoginSharePayModule.WECHAT_APP_ID, toWeChat.getStringExtra("_mmessage_content"));
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("来我房间", req.message.title);
        assertEquals("快来一起玩", req.message.description);
        assertEquals("http://127.0.0.1:18080/invite?inviteId=9", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;
        WXEntryActivity entry = start(WXEntryActivity.class, answerFromWeChat(resp, ".wxapi.WXEntryActivity"));
        waitFor("the share event", () -> !results.events.isEmpty());
        ShareEntity shared = (ShareEntity) results.events.get(0);
        assertEquals(PlatformType.WeChat, shared.getPlatformType());
        assertEquals(StateType.SUCCESS, shared.getStateType());
        waitFor("the entry screen closed", entry::isFinishing);

        // A picture on the phone as the icon: WeChat gets a thumbnail, the picture itself stays as it was.
        File picture = new File(app().getCacheDir(), "mine.png");
        byte[] png = noisePng(64, 8);
        Files.write(picture.toPath(), png);
        ShareUtils.shareToWeChatFriend(host(), "来我房间", "快来一起玩", "http://127.0.0.1:18080/invite?inviteId=9", picture.getPath());
        assertNotNull(new SendMessageToWX.Req(started("WeChat's entry", i -> i.getComponent() != null
                && WECHAT.equals(i.getComponent().getPackageName())).getExtras()).message.thumbData);
        assertArrayEquals(png, Files.readAllBytes(picture.toPath()));
        // A picture share of a file that is gone fails with a toast.
        ShareUtils.shareImageToWeChatFriend(host(), new File(app().getCacheDir(), "gone.png").getPath());
        assertEquals("发起微信分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** A pay order goes to WeChat's pay screen as a PayReq; WeChat's pay answer comes back as a pay event. */
    @Test
    public void weChatPayReachesWeChatAndAnswers() throws Exception {
        installWeChat();
        WeChatUtils.weChatPay(host(), "{\"appid\":\"wx-app-id\",\"partnerid\":\"p1\",\"prepayid\":\"wx-prepay-1\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}");

        Intent toWeChat = started("WeChat's pay screen", i -> i.getComponent() != null && WECHAT.equals(i.getComponent().getPackageName()));
        assertEquals(PAY_ENTRY, toWeChat.getComponent().getClassName());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        assertEquals("wx-prepay-1", req.prepayId);
        assertEquals("p1", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("s1", req.sign);

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.prepayId = req.prepayId;
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, answerFromWeChat(resp, ".wxapi.WXPayEntryActivity"));
        waitFor("the pay event", () -> !results.events.isEmpty());
        PayEntity paid = (PayEntity) results.events.get(0);
        assertEquals(PlatformType.WeChat, paid.getPlatformType());
        assertEquals(StateType.SUCCESS, paid.getStateType());
        assertTrue(entry.isFinishing());
    }

    /** A QQ share goes through QQActivity to the QQ SDK with the share's fields; its answer is a share event and QQActivity closes. */
    @Test
    public void qqShareGoesThroughQQActivity() {
        ShareUtils.shareToQQ(host(), "来我房间", "快来一起玩", "http://127.0.0.1:18080/invite?inviteId=9", "http://127.0.0.1:18080/files/logo.png");
        Intent intent = started(QQActivity.class);
        assertEquals("1", intent.getStringExtra("type"));
        QQActivity qq = start(QQActivity.class, intent);

        ShadowActivity.IntentForResult toQQ = shadowOf(qq).getNextStartedActivityForResult();
        assertEquals(AssistActivity.class.getName(), toQQ.intent.getComponent().getClassName());
        assertEquals(10103, toQQ.requestCode);
        Bundle params = toQQ.intent.getBundleExtra(Tencent.KEY_PARAMS);
        assertEquals("来我房间", params.getString("title"));
        assertEquals("快来一起玩", params.getString("summary"));
        assertEquals("http://127.0.0.1:18080/invite?inviteId=9", params.getString("targetUrl"));
        assertEquals("http://127.0.0.1:18080/files/logo.png", params.getString("imageUrl"));
        assertEquals(app().getApplicationInfo().loadLabel(app().getPackageManager()).toString(), params.getString("appName"));

        AssistActivity assist = start(AssistActivity.class, toQQ.intent);
        assertTrue(assist.isFinishing());
        shadowOf(qq).receiveResult(toQQ.intent, shadowOf(assist).getResultCode(), shadowOf(assist).getResultIntent());
        waitFor("the share event", () -> !results.events.isEmpty());
        ShareEntity shared = (ShareEntity) results.events.get(0);
        assertEquals(PlatformType.QQ, shared.getPlatformType());
        assertEquals(StateType.SUCCESS, shared.getStateType());
        assertTrue(qq.isFinishing());
    }

    private static final String PAY_ENTRY = "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI";

    /**
     * WeChat on the device: a package with the signature the SDK checks (taken from the SDK itself) and the pay entry
     * its meta-data names. Without it registerApp / sendReq refuse and the app toasts "发起微信分享失败".
     */
    private void installWeChat() throws Exception {
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        wechat.signatures = new Signature[]{new Signature((String) field.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WECHAT;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        shadowOf(app().getPackageManager()).installPackage(wechat);
    }

    /** WeChat's answer sent through the SDK's channel to <package><entry>, the way WeChat delivers it; returns the intent. */
    private Intent answerFromWeChat(BaseResp resp, String entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = app().getPackageName() + entry;
        args.bundle = bundle;
        args.content = "";
        assertTrue(MMessageActV2.send(app(), args));
        return started("WeChat's answer", i -> i.getComponent() != null && i.getComponent().getClassName().endsWith(entry));
    }
}
