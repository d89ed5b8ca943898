/*
 * Robolectric tests walk the phone, QQ and WeChat login paths screen by screen against the stub
 * backend. Each test drives a screen by clicks, typed text and key events, waits for the next
 * intent the app starts, and, where the flow goes on, starts that screen from the captured intent.
 * Codes are read back from BackendServer after the app or the test has asked for them. The QQ
 * sign-in runs as a chain of activities started for results, whose results returnResult hands back
 * innermost first. WeChat's answer arrives through the SDK's own message call.
 */
package com.ralmeren.ui.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.http.BaseApi;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.login.applyPermission.ApplyPermissionActivity;
import com.ralmeren.ui.login.bindPhone.BindPhoneActivity;
import com.ralmeren.ui.login.inputName.InputNameActivity;
import com.ralmeren.ui.login.inputVCode.InputVCodeActivity;
import com.ralmeren.ui.login.loginOrRegister.LoginOrRegisterActivity;
import com.ralmeren.ui.login.loginSelect.LoginSelectActivity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.widget.VCodeInput;
import com.ralmeren.wxapi.WXEntryActivity;
import com.renvaren.loginSharePay.qq.QQActivity;
import com.tencent.connect.auth.LocalAccount;
import com.tencent.connect.common.AssistActivity;
import com.tencent.tauth.AuthActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import stubserver.BackendServer;

/**
 * Phone login, registration, QQ and WeChat login, binding a phone to a QQ / WeChat account.
 */
public class LoginTest extends LoginTestBase {

    /**
     * Backend client for setting up accounts and checking them directly, apart from the screens.
     */
    private final Api api = BaseApi.createApi_1(Api.class);

    /** Phone entry -> code screen (code sent, countdown) -> a wrong code turns red -> the right one, for a new phone, goes to registration. */
    @Test
    public void phoneLoginOfNewPhoneGoesToRegistration() {
        String phone = "13900000004";
        LoginSelectActivity login = start(LoginSelectActivity.class, new Intent(app(), LoginSelectActivity.class));
        click(login, R.id.tv_login);
        LoginOrRegisterActivity entry = startNext(LoginOrRegisterActivity.class);
        type(entry, R.id.edit_phone, phone);
        click(entry, R.id.bt_next);
        InputVCodeActivity codeScreen = startNext(InputVCodeActivity.class);
        // Reads the screen's private field named timer; renaming that field breaks this lookup.
        CountDownTimer countdown = ReflectionHelpers.getField(codeScreen, "timer");
        waitFor("the code sent and the countdown started", () -> BackendServer.lastCode(phone) != null
                && shadowOf(countdown).hasStarted());
        // One tick with 59000 ms left must show 59 in the label, and the resend button stays
        // disabled while counting.
        shadowOf(countdown).invokeTick(59_000);
        TextView resend = codeScreen.findViewById(R.id.tv_code);
        assertEquals("重新发送验证码（59）", resend.getText().toString());
        assertFalse(resend.isEnabled());

        String code = BackendServer.lastCode(phone);
        VCodeInput input = codeScreen.findViewById(R.id.vCodeInput);
        // Types a code sure to differ from the sent one: if the server sent 0000 the test types
        // 1111, otherwise 0000. Each digit becomes a key event counted from KEYCODE_0, e.g. '7'
        // gives KEYCODE_7.
        typeKeys(input, code.equals("0000") ? "1111" : "0000");
        waitForToast("验证码错误");
        // isErr is the input's private error flag, read by reflection.
        waitFor("the code boxes red", () -> ReflectionHelpers.<Boolean>getField(input, "isErr"));

        // A touch on the code boxes after the error, before the right code is typed again.
        input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        typeKeys(input, code);
        Intent register = started(InputNameActivity.class);
        // The name screen gets the phone and the verified code as extras, the same pair
        // registerWithNameAndAvatar builds by hand.
        assertEquals(phone, register.getStringExtra("phone"));
        assertEquals(code, register.getStringExtra("code"));
        // The user stays logged out, since the account is only made at the name screen.
        assertFalse(X.user().isLogin());
    }

    /** Nickname + avatar picked from the gallery; the avatar is uploaded to the server, then the account is made. */
    @Test
    public void registerWithNameAndAvatar() throws IOException {
        String phone = "13900000005";
        // Sends a code directly, so the name screen can be opened with the extras the code screen
        // would pass.
        api.sendCode(phone, "86").blockingFirst();
        InputNameActivity screen = start(InputNameActivity.class, new Intent(app(), InputNameActivity.class)
                .putExtra("phone", phone).putExtra("code", BackendServer.lastCode(phone)));

        click(screen, R.id.iv_head);
        // The picker the head click started for a result; its intent identifies the request when
        // the result comes back.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        File picked = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes a 64 by 64 ARGB PNG to the cache dir as the picked image.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns RESULT_OK with a file Uri to that image, as a gallery would.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        type(screen, R.id.edit_name, "小明");
        click(screen, R.id.bt_next);

        started(ApplyPermissionActivity.class);
        UserInfoEntity me = UserInfoUtils.getUserInfo();
        assertEquals(phone, me.getPhone());
        assertEquals("小明", me.getNickname());
        // A 200 answer and at least one byte from the stored head URL show that the picture
        // reached the server.
        HttpURLConnection avatar = (HttpURLConnection) new URL(me.getUserHead()).openConnection();
        try (InputStream in = avatar.getInputStream()) {
            assertEquals(200, avatar.getResponseCode());
            assertTrue(in.read() >= 0);
        }
    }

    /** QQ login through QQActivity and the QQ sign-in; an account bound to that QQ goes to the main screen. */
    @Test
    public void qqLoginOfBoundAccountGoesToMain() throws IOException {
        // The account is registered with LocalAccount's openId, which the test expects the QQ
        // sign-in to report, so the login finds a bound account.
        String openId = LocalAccount.get(app()).openId;
        api.sendCode("13900000006", "86").blockingFirst();
        api.registry("86", "13900000006", BackendServer.lastCode("13900000006"), "1", "1", "0", "", "QQ友", "QQ友", "QQ友",
                openId, null, null).blockingFirst();
        // With the permissions held, a bound login is expected to go to main rather than to the
        // permission screen.
        shadowOf(app()).grantPermissions(MyContext.permissions);

        LoginSelectActivity login = start(LoginSelectActivity.class, new Intent(app(), LoginSelectActivity.class));
        click(login, R.id.ll_qq);
        QQActivity qq = startNext(QQActivity.class);
        // QQActivity starts AssistActivity for a result, which in turn starts AuthActivity; each
        // is started from the intent its caller produced.
        AssistActivity assist = (AssistActivity) startForResult(qq, AssistActivity.class);
        // Results go back innermost first: AuthActivity's to AssistActivity, then AssistActivity's
        // to QQActivity. returnResult checks that each callee is finishing when its result is
        // handed back.
        returnResult(assist, startForResult(assist, AuthActivity.class));
        returnResult(qq, assist);

        started(MainActivity.class);
        assertEquals("QQ友", UserInfoUtils.getUserInfo().getNickname());
        // The login screen may finish after main is started, so this is polled.
        waitFor("the login screen closed", login::isFinishing);
    }

    /** QQ login of a new account -> bind a phone -> code -> name screen with the QQ name -> registered with the QQ picture as head. */
    @Test
    public void qqLoginOfNewAccountRegistersWithQQNameAndPicture() throws IOException {
        String phone = "13900000016";
        LoginSelectActivity login = start(LoginSelectActivity.class, new Intent(app(), LoginSelectActivity.class));
        click(login, R.id.ll_qq);
        QQActivity qq = startNext(QQActivity.class);
        AssistActivity assist = (AssistActivity) startForResult(qq, AssistActivity.class);
        returnResult(assist, startForResult(assist, AuthActivity.class));
        returnResult(qq, assist);

        // An account not bound yet is sent to phone binding first.
        BindPhoneActivity bind = startNext(BindPhoneActivity.class);
        type(bind, R.id.edit_phone, phone);
        click(bind, R.id.bt_next);
        InputVCodeActivity codeScreen = startNext(InputVCodeActivity.class);
        waitFor("the code sent", () -> BackendServer.lastCode(phone) != null);
        typeKeys(codeScreen.findViewById(R.id.vCodeInput), BackendServer.lastCode(phone));
        InputNameActivity name = startNext(InputNameActivity.class);
        // The name field must be prefilled with LocalAccount's nickname.
        assertEquals(LocalAccount.get(app()).nickname, ((TextView) name.findViewById(R.id.edit_name)).getText().toString());
        // Submitted without picking an avatar, so the head must come from the QQ picture.
        click(name, R.id.bt_next);

        started(ApplyPermissionActivity.class);
        try (InputStream head = new URL(UserInfoUtils.getUserInfo().getUserHead()).openStream()) {
            // The served head must equal the QQ picture file byte for byte.
            assertArrayEquals(Files.readAllBytes(LocalAccount.get(app()).picture.toPath()), head.readAllBytes());
        }
    }

    /** WeChat hands its auth answer to WXEntryActivity; an account not bound yet goes to BindPhoneActivity. */
    @Test
    public void weChatLoginOfUnboundAccountGoesToBindPhone() {
        start(LoginSelectActivity.class, new Intent(app(), LoginSelectActivity.class));
        // Sends the auth answer while the login screen exists; the intent it produces is captured
        // and started as a real activity.
        deliverWeChatAuth("wx-code-7");
        start(WXEntryActivity.class, started(WXEntryActivity.class));

        Intent bind = started(BindPhoneActivity.class);
        // Type 2 is the value the WeChat bind test passes too; access code and openid both carry
        // the code from the answer.
        assertEquals("2", bind.getStringExtra("type"));
        assertEquals("wx-code-7", bind.getStringExtra("accessCode"));
        assertEquals("wx-code-7", bind.getStringExtra("openid"));
    }

    /** An unbound WeChat account enters the phone of an existing account, confirms the code, and is bound to it. */
    @Test
    public void bindPhoneToWeChatAccount() {
        String phone = "13900000008";
        register(phone, "老用户");
        // Clears the stored user, so binding runs logged out, as after a WeChat sign-in.
        X.user().setUserInfo(null);
        BindPhoneActivity bind = start(BindPhoneActivity.class, new Intent(app(), BindPhoneActivity.class)
                .putExtra("type", "2").putExtra("openid", "wx-open-8").putExtra("accessCode", "wx-code-8")
                .putExtra("userName", "微信名"));
        type(bind, R.id.edit_phone, phone);
        click(bind, R.id.bt_next);
        InputVCodeActivity codeScreen = startNext(InputVCodeActivity.class);
        waitFor("the code sent", () -> BackendServer.lastCode(phone) != null);
        typeKeys(codeScreen.findViewById(R.id.vCodeInput), BackendServer.lastCode(phone));

        // Binding to an existing phone is expected to log in and end on the permission screen.
        started(ApplyPermissionActivity.class);
        waitFor("the bind screen closed", bind::isFinishing);
        assertEquals(phone, UserInfoUtils.getUserInfo().getPhone());
        // A WeChat login with the bound openid must now report exist 1.
        assertEquals("1", api.wxLogin("wx-open-8").blockingFirst().getData().getExist());
    }

    /** Starts the activity the caller started for a result. */
    private Activity startForResult(Activity caller, Class<? extends Activity> cls) {
        // Asserts that the next started-for-result intent targets cls, so an unexpected screen
        // fails here.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        return start(cls, request.intent);
    }

    /** Hands the finished activity's result back to its caller, as the system does. */
    private static void returnResult(Activity caller, Activity finished) {
        // The callee must already be finishing, having set its result.
        assertTrue(finished.isFinishing());
        ShadowActivity callee = shadowOf(finished);
        // The finished activity's own intent identifies which request of the caller it answers;
        // code and data are what the callee set.
        shadowOf(caller).receiveResult(finished.getIntent(), callee.getResultCode(), callee.getResultIntent());
    }

    /** Sends the SDK's auth answer to <package>.wxapi.WXEntryActivity the way WeChat does (code-only request). */
    private void deliverWeChatAuth(String code) {
        // errCode 0 marks success, and the code set here is what the bind screen later receives as
        // both openid and access code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        // The onlyCode prefix plus the current time gives each request a distinct state.
        resp.state = "onlyCode" + System.currentTimeMillis();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        // Addressed to the package's wxapi.WXEntryActivity; send is asserted true before any wait
        // for that screen.
        args.targetClassName = app().getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        args.content = "";
        assertTrue(MMessageActV2.send(app(), args));
    }
}
