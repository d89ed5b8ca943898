/*
 * Robolectric tests follow the app from the launcher intent: the consent dialog, routing by login
 * and permission state, the agreement pages, and the login-select screen's video, entries and back
 * handling. Each test starts screens from the launcher or an explicit intent and checks the next
 * intent the app starts. startRoutesFromLauncher depends on its order: consent is first declined,
 * then given, then a user is registered without permissions, and only then are permissions
 * granted. Each launch sees the state the step before it left.
 */
package com.ralmeren.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvatra.mvpframework.utils.XAppUtil;
import com.ralmeren.MyApp;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.ui.guide.GuideActivity;
import com.ralmeren.ui.login.applyPermission.ApplyPermissionActivity;
import com.ralmeren.ui.login.loginOrRegister.LoginOrRegisterActivity;
import com.ralmeren.ui.login.loginSelect.LoginSelectActivity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.RtmUtils;
import com.renvaren.base.ui.loadWeb.LoadWebActivity;
import com.renvaren.loginSharePay.qq.QQActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

/**
 * The start from the launcher, the agreement pages, the login-select screen.
 */
public class StartTest extends LoginTestBase {

    /**
     * The intent the package manager launches, so the tests start the app the way the launcher
     * does.
     */
    private Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Consent on first run (decline closes, agree records it), then logged out -> login select; logged in -> RTM login and permission screen or main. */
    @Test
    public void startRoutesFromLauncher() {
        assertTrue(app() instanceof MyApp);
        assertEquals(GuideActivity.class.getName(), launcher().getComponent().getClassName());

        GuideActivity guide = start(GuideActivity.class, launcher());
        // Declining closes the guide and leaves first-run consent pending.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(XAppUtil.isFirstPrivacy(app(), app().getPackageName()));

        // A second launch shows the consent dialog again, because the decline recorded nothing.
        guide = start(GuideActivity.class, launcher());
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.bt_Ok).performClick();
        started(LoginSelectActivity.class);
        assertTrue(guide.isFinishing());
        assertFalse(XAppUtil.isFirstPrivacy(app(), app().getPackageName()));

        // The user is now logged in without permissions, so the guide is expected to route to the
        // permission screen.
        register("13800000001", "甲");
        guide = start(GuideActivity.class, launcher());
        started(ApplyPermissionActivity.class);
        assertTrue(guide.isFinishing());
        boolean[] rtmOnline = new boolean[1];
        // rtmOnline is set only by onSuccess; a failure leaves it false and the wait keeps
        // polling. A successful logout is taken as proof that the launch logged the user into RTM.
        RtmUtils.getInstance().getmRtmClient().logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                rtmOnline[0] = true;
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
            }
        });
        waitFor("the user's RTM session", () -> rtmOnline[0]);

        // Once the permissions are granted, the same launch goes to main.
        shadowOf(app()).grantPermissions(MyContext.permissions);
        guide = start(GuideActivity.class, launcher());
        started(MainActivity.class);
        assertTrue(guide.isFinishing());
    }

    /** The privacy page from the consent dialog and the user rules from the login screen, with the server's text. */
    @Test
    public void agreementPagesShowServerText() {
        start(GuideActivity.class, launcher());
        // The consent message holds the clickable privacy link.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.msdy_baseui_tv_msg);
        clickLink(message, "《隐私协议》");
        Intent page = started(LoadWebActivity.class);
        assertEquals("隐私协议", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("content").contains("<h3>隐私政策</h3>"));
        // Once started, the web page takes the title extra as its activity title.
        assertEquals("隐私协议", start(LoadWebActivity.class, page).getTitle().toString());

        LoginSelectActivity login = start(LoginSelectActivity.class, new Intent(app(), LoginSelectActivity.class));
        click(login, R.id.tv_xieyi);
        page = started(LoadWebActivity.class);
        assertEquals("用户协议", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("content").contains("<h3>用户协议</h3>"));
    }

    /** The login screen loops its raw video and offers phone, QQ and WeChat login; Back twice exits. */
    @Test
    public void loginSelectShowsVideoAndEntries() throws IOException {
        LoginSelectActivity login = start(LoginSelectActivity.class, new Intent(app(), LoginSelectActivity.class));
        VideoView video = (VideoView) ((LinearLayout) login.findViewById(R.id.ll_videoView)).getChildAt(0);
        ShadowVideoView shadowVideo = shadowOf(video);
        // The video URI ends in the raw resource's numeric id, which is mapped back to its type
        // and entry name.
        int raw = Integer.parseInt(Uri.parse(shadowVideo.getVideoURIString()).getLastPathSegment());
        assertEquals("raw/login_video", login.getResources().getResourceTypeName(raw) + "/" + login.getResources().getResourceEntryName(raw));
        try (InputStream in = login.getResources().openRawResource(raw)) {
            // ISO-8859-1 maps each byte to one char, so the file's bytes can be searched as text
            // for vide.
            assertTrue("a video track (hdlr vide)", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("vide"));
        }
        // Registers 5000 ms media info for that source, so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shadowVideo.getVideoURIString()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowVideo.getVideoURIString());
        player.prepare();
        // Runs the screen's own prepared listener, which must set looping and start playback.
        shadowVideo.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping() && player.isPlaying());
        // The completion listener must leave the view in the START state.
        shadowVideo.getOnCompletionListener().onCompletion(player);
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        click(login, R.id.tv_login);
        started(LoginOrRegisterActivity.class);
        click(login, R.id.ll_qq);
        // The QQ entry passes type 3.
        assertEquals("3", started(QQActivity.class).getStringExtra("type"));
        click(login, R.id.ll_wx);
        // The WeChat entry is expected to fail here, which shows as its failure toast.
        waitForToast("发起微信登录失败");

        // The first Back must not finish the screen; the second does.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    /**
     * Clicks the first ClickableSpan at the start of the link text. The text must contain the
     * link, because indexOf gives -1 otherwise.
     */
    private static void clickLink(TextView view, String link) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(link);
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
    }
}
