package com.ralmeren.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.http.BaseApi;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.SharedEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.guide.GuideActivity;
import com.ralmeren.ui.login.inputName.InputNameActivity;
import com.ralmeren.ui.main.MainScreenSupport;
import com.ralmeren.ui.popup.roomInvitation.RoomInvitationPopupPage;
import com.ralmeren.ui.webRestoreSence.WebRestoreSenceActivity;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.popup.base.BasePopupPage;

import com.mob.moblink.SceneLinkProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.BackendServer;

/**
 * A shared link opens the app through MobLink's stand-in; the restored scene's invite id goes with the
 * registration and the invited room is joined from the main screen.
 */
public class SceneRestoreTest extends MainScreenSupport {

    @Test
    public void sharedLinkToRegistrationAndRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system creates the manifest's providers before the app runs; Robolectric makes them only when asked.
        Robolectric.setupContentProvider(SceneLinkProvider.class, "com.ralmeren.moblink");
        UserInfoEntity cy = register("13800000003", "Cy");
        UserInfoEntity bo = register("13800000002", "Bo");
        String bosRoom = apiAs(bo).getRoomByUserId(bo.getUid(), 0).blockingFirst().getData().getId();

        // Bo shares his room from the room invitation; the page of that link, opened as a browser does, answers with the
        // app link that carries the link id and the page's address (startPage with inviteId, type, roomId).
        openMain(bo);
        waitJoined(bosRoom);
        apiAs(cy).joinRoomNew(cy.getUid(), bosRoom, 0).blockingFirst(); // Cy keeps the room on while this phone becomes Al's
        main.get().findViewById(R.id.iv_title_add).performClick();
        settle("the room link", () -> String.valueOf(sharedUrl()).contains("&mobId="));
        HttpURLConnection page = (HttpURLConnection) new URL(sharedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        BasePopupPage.getTopBasePopupPage(0).dismiss();
        closeMain();
        X.user().setUserInfo(null);
        assertEquals(WebRestoreSenceActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<WebRestoreSenceActivity> restore = Robolectric.buildActivity(WebRestoreSenceActivity.class, link).setup();
        assertTrue(restore.get().isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(restore.get()).getNextStartedActivity().getComponent().getClassName());
        restore.pause().stop().destroy();

        // Registering on this phone (name + avatar) sends Bo's id as the inviter: the server makes them friends.
        String phone = "13800000001";
        BaseApi.createApi_1(Api.class).sendCode(phone, "86").blockingFirst();
        ActivityController<InputNameActivity> name = Robolectric.buildActivity(InputNameActivity.class,
                new Intent(app, InputNameActivity.class).putExtra("phone", phone).putExtra("code", BackendServer.lastCode(phone))).setup();
        Activity screen = name.get();
        screen.findViewById(R.id.iv_head).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ((TextView) screen.findViewById(R.id.edit_name)).setText("Al");
        screen.findViewById(R.id.bt_next).performClick();
        waitFor("registered", () -> X.user().isLogin());
        UserInfoEntity me = UserInfoUtils.getUserInfo();
        assertTrue(apiAs(bo).getFriendList(bo.getUid(), null).blockingFirst().getData().stream()
                .anyMatch(f -> me.getUid().equals(f.getFriendUid())));
        name.pause().stop().destroy();

        // The main screen takes the kept room invitation and joins Bo's room.
        openMain(me);
        waitJoined(bosRoom);
    }

    /** The link the room invitation on top shares, once it has it. */
    private static String sharedUrl() {
        SharedEntity shared = BasePopupPage.getTopBasePopupPage(0) instanceof RoomInvitationPopupPage
                ? ReflectionHelpers.getField(BasePopupPage.getTopBasePopupPage(0), "sharedEntity") : null;
        return shared == null ? null : shared.getUrl();
    }
}
