/*
 * Robolectric tests drive the account screens against the stub backend. Each test registers a
 * user, starts screens with start or startNext, and clicks and types into them. It then checks the
 * intents the app starts, the stored user and what BackendServer recorded, such as sent codes and
 * pushes. Started screens are matched from the application's queue of started activities, so
 * leftover intents from earlier steps are skipped or drained before a later match. Permissions are
 * granted by hand where a step needs them.
 */
package com.ralmeren.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.utils.XAppUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralmeren.AddressBook;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.ShareSceneEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.guide.GuideActivity;
import com.ralmeren.ui.login.applyPermission.ApplyPermissionActivity;
import com.ralmeren.ui.login.applyPermissionCamera.ApplyPermissionCameraActivity;
import com.ralmeren.ui.login.inviteFriend.InviteFriendActivity;
import com.ralmeren.ui.login.loginSelect.LoginSelectActivity;
import com.ralmeren.ui.login.updatePhone.UpdatePhoneActivity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.RtmUtils;
import com.ralmeren.ui.popup.setting.SettingPopupPage;
import com.ralmeren.ui.popup.userInfoEdit.UserInfoEditPopupPage;
import com.ralmeren.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import stubserver.BackendServer;

/**
 * Permission screens, inviting friends from the address book, changing the phone, logging out, checking
 * for an update.
 */
public class AccountTest extends LoginTestBase {

    /**
     * Backend client for checking server state directly, apart from any screen, after a screen has
     * acted.
     */
    private final Api api = BaseApi.createApi_1(Api.class);

    /** A logged-in start without permissions opens the permission screen; granting them goes on to the main screen. */
    @Test
    public void permissionScreensAskAndGoOn() {
        // Registering leaves this user logged in but without permissions, so the guide screen is
        // expected to route to the permission screen.
        register("13700000009", "乙");
        // Records first-run privacy consent, so the guide does not stop at its consent dialog.
        XAppUtil.agreeFirstPrivacy(app(), app().getPackageName());
        start(GuideActivity.class, new Intent(app(), GuideActivity.class));
        ApplyPermissionActivity screen = startNext(ApplyPermissionActivity.class);
        click(screen, R.id.bt_next);
        // The request the screen made; Arrays.asList equality is ordered, so the permissions must
        // match MyContext.permissions in the same order.
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(MyContext.permissions), Arrays.asList(ask.requestedPermissions));
        grant(screen, ask);
        // Masks the flags with FLAG_ACTIVITY_CLEAR_TASK; a nonzero result means main replaces the
        // task instead of stacking on the permission screen.
        assertTrue((started(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());

        // the camera variant (from a room after a refusal) closes once granted
        ApplyPermissionCameraActivity camera = start(ApplyPermissionCameraActivity.class,
                new Intent(app(), ApplyPermissionCameraActivity.class));
        // Unlike the first screen, no permission result is delivered here; the click alone is
        // expected to close it.
        click(camera, R.id.bt_next);
        assertTrue(camera.isFinishing());
    }

    /** After registration the address book is uploaded; registered contacts are listed and asked (batch), others invited by SMS. */
    @Test
    public void inviteFriendsFromContacts() {
        UserInfoEntity friend = register("13700000101", "老朋友");
        register("13700000100", "新用户");
        // The first row is the friend's registered phone written with spaces, the second a number
        // never registered. The list check below expects only the first to match.
        AddressBook.rows = new String[][]{{"朋友甲", "137 0000 0101"}, {"没注册", "+8613700000199"}};
        // Registers the stub provider under the contacts authority, so the app's address-book
        // query reads these rows.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(app()).grantPermissions(MyContext.permissions);
        // Both permission sets are held up front; with them, the next button is expected to lead
        // to the invite screen.
        shadowOf(app()).grantPermissions(MyContext.permissions_contacts);

        // InputNamePresenter opens the permission screen this way after registration
        ApplyPermissionActivity screen = start(ApplyPermissionActivity.class, new Intent(app(), ApplyPermissionActivity.class));
        click(screen, R.id.bt_next);
        InviteFriendActivity invite = startNext(InviteFriendActivity.class);
        Button addAll = invite.findViewById(R.id.bt_add);
        waitFor("the registered contact listed", () -> addAll.getVisibility() == View.VISIBLE);
        // Section 0 of the list must hold exactly 1 entry, the friend; the unregistered number is
        // left to the SMS invite.
        assertEquals(1, invite.<com.renvaren.base.view.yRecyclerView.YRecyclerView>findViewById(R.id.yRecyclerView)
                .getAdapter().getData(0).size());

        click(invite, R.id.bt_add);
        // The button's text changes once the batch request returns. The push check then reads what
        // the stub server recorded for the friend's uid.
        waitFor("the batch request sent", () -> "已申请加好友".equals(addAll.getText().toString()));
        assertTrue(hasPush(friend.getUid(), "friend_req"));

        click(invite, R.id.tv_message);
        // Matched on the action rather than a component, since the SMS intent names no screen of
        // this app.
        Intent sms = started("SMS invite", i -> Intent.ACTION_SENDTO.equals(i.getAction()));
        assertTrue(sms.getStringExtra("sms_body").contains("invite?inviteId="));

        // Finishing the invite screen is expected to move on to main.
        invite.finish();
        started(MainActivity.class);
    }

    /** From the profile page: new phone + code -> updatePhone; the profile page shows the new number (300127). */
    @Test
    public void changePhoneFromProfile() {
        register("13700000011", "丙");
        // openMain reads the stored user's uid, so it must come after register.
        MainActivity main = openMain();
        UserInfoEditPopupPage profile = new UserInfoEditPopupPage(main);
        profile.show();
        TextView phoneRow = profile.getContentView().findViewById(R.id.edit_phone);
        phoneRow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_Ok).performClick();
        UpdatePhoneActivity update = startNext(UpdatePhoneActivity.class);

        String phone = "13700000012";
        type(update, R.id.edit_phone, phone);
        click(update, R.id.tv_code);
        // The code is sent asynchronously; the stub server keeps the last code per phone, which is
        // read back and typed.
        waitFor("the code sent", () -> BackendServer.lastCode(phone) != null);
        type(update, R.id.edit_code, BackendServer.lastCode(phone));
        click(update, R.id.bt_next);
        waitFor("the update screen closed", update::isFinishing);
        assertEquals(phone, UserInfoUtils.getUserInfo().getPhone());
        // Only the last four digits are compared, so the check holds however the rest of the
        // number is shown in the row.
        assertTrue(phoneRow.getText().toString().endsWith("0012"));
        // A fresh code and a login with the new phone must report exist 1, showing the server now
        // holds this phone as an account.
        api.sendCode(phone, "86").blockingFirst();
        assertEquals("1", api.login(phone, BackendServer.lastCode(phone)).blockingFirst().getData().getExist());
    }

    /** Logout from settings, and a 401 answer, both end at the login screen with the user cleared. */
    @Test
    public void logoutAndExpiredTokenEndAtLogin() {
        UserInfoEntity me = register("13700000012", "丁");
        MainActivity main = openMain();
        // Set non-null so that the null check after logout shows the logout cleared it.
        UserInfoUtils.shareSceneEntity = new ShareSceneEntity();
        SettingPopupPage settings = new SettingPopupPage(main);
        settings.show();
        settings.getContentView().findViewById(R.id.ll_lgout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_Ok).performClick();
        started(LoginSelectActivity.class);
        assertFalse(X.user().isLogin());
        assertEquals(null, UserInfoUtils.shareSceneEntity);

        // the old token was ended by the logout: any call with it is answered 401
        X.user().setUserInfo(me);
        // Drains the started-activity queue; otherwise the login-select intent from the first
        // logout would satisfy the final check.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the screens the first logout started are not this one's
        }
        // The observer does nothing with the answer; the test relies on the 401 alone to bring
        // about the logout it waits for.
        BaseApi.request(api.getUser(me.getUid()), new ObserverPack<>());
        waitFor("the logout after the 401", () -> !X.user().isLogin());
        started(LoginSelectActivity.class);
    }

    /** A newer version on the server shows the update dialog; the content file's own (the app's version), asked from settings, toasts. */
    @Test
    public void checkForUpdate() throws IOException {
        serveVersion("1.1", 0, "修复了一些问题");
        start(LoginSelectActivity.class, new Intent(app(), LoginSelectActivity.class));
        // Polls for a showing dialog that has the update content view; a dialog without tv_content
        // does not count.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("修复了一些问题", content.getText().toString());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.versionchecklib_version_dialog_commit));

        // Drops the patched content, so the served version is the content file's own again.
        BackendServer.reset();
        register("13700000013", "戊");
        SettingPopupPage settings = new SettingPopupPage(openMain());
        settings.show();
        settings.getContentView().findViewById(R.id.ll_5).performClick();
        // With served and app versions equal, the check ends in the up-to-date toast instead of a
        // dialog.
        waitForToast("已经是最新版本");
    }

    /**
     * Grants the main permissions and logs the stored user's uid into RTM before starting main; it
     * needs a registered user.
     */
    private MainActivity openMain() {
        shadowOf(app()).grantPermissions(MyContext.permissions);
        RtmUtils.getInstance().login(UserInfoUtils.getUserInfo().getUid());
        return start(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    /**
     * Grants the requested permissions on the application first, so later checks see them held. It
     * then hands the screen a result of the same length filled with PERMISSION_GRANTED, e.g. three
     * permissions give {0, 0, 0}.
     */
    private static void grant(Activity screen, ShadowActivity.PermissionsRequest ask) {
        shadowOf(screen.getApplication()).grantPermissions(ask.requestedPermissions);
        int[] granted = new int[ask.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
    }

    /**
     * Scans the recorded pushes for one to this uid of this kind; an empty list or no match yields
     * false.
     */
    private static boolean hasPush(String to, String kind) {
        for (Map<String, Object> push : BackendServer.pushes()) {
            if (to.equals(push.get("to")) && kind.equals(push.get("kind"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads content.json by a path relative to the working directory. putObject replaces any
     * existing appVersion with the given version, a download url on the stub server's port, an
     * upgrade type and a text. The whole JSON is then served.
     */
    private static void serveVersion(String version, int upgradeType, String text) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode content = (ObjectNode) mapper.readTree(Files.readAllBytes(Paths.get("stubs/stubserver/content.json")));
        ObjectNode appVersion = content.putObject("appVersion");
        appVersion.put("version", version);
        appVersion.put("url", "http://127.0.0.1:" + BackendServer.PORT + "/files/update.apk");
        appVersion.put("upgradeType", upgradeType);
        appVersion.put("upgradeContent", text);
        BackendServer.setContent(mapper.writeValueAsString(content));
    }
}
