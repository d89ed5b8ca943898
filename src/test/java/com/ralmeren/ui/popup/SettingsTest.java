/*
 * Exercises the settings page, reached from the friend hub header's iv_set button, and the pages
 * it opens: profile editing, the city chooser, feedback, room rules, the privacy guide and the
 * update check. Every test enters through openSettings, acts on the views, and checks results in
 * up to three places: the server record via server, the copy kept in X.user(), and the text the
 * pages show. One test changes the stub server's content to offer a newer version. Another
 * installs XihuGeocoder and a last known GPS location so the current-location path has an address
 * to resolve.
 */
package com.ralmeren.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.elvatra.mvpframework.X;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.popup.chooseAddress.ChooseAddressPopupPage;
import com.ralmeren.ui.popup.feedBack.FeedBackPopupPage;
import com.ralmeren.ui.popup.privacyProtocol.PrivacyProtocolPopupPage;
import com.ralmeren.ui.popup.roomRules.RoomRulesPopupPage;
import com.ralmeren.ui.popup.setting.SettingPopupPage;
import com.ralmeren.ui.popup.userInfoEdit.UserInfoEditPopupPage;
import com.ralmeren.utils.CheckUpdateUtils;
import com.ralmeren.utils.map.AMapUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The settings page (from the friend hub's header) and the pages it opens. */
public class SettingsTest extends PopupPagesSupport {

    /**
     * Opens the hub as me, taps its header's iv_set button, and waits until SettingPopupPage is
     * the top page.
     */
    private View openSettings(UserInfoEntity me) {
        View hub = openHub(me);
        hub.findViewById(R.id.iv_set).performClick();
        return top(SettingPopupPage.class);
    }

    /**
     * The current user record as the server stores it, fetched while signed in as me.
     */
    private static UserInfoEntity server(UserInfoEntity me) {
        return apiAs(me).getUser(me.getUid()).blockingFirst().getData();
    }

    /** Turns the dialog's year wheel to a year, as the user's scroll does (the wheel tells its listener). */
    private static void turnYear(View dialogContent, int year) throws Exception {
        // The wheel is found by searching the dialog's views.
        NumberPicker picker = yearPicker(dialogContent);
        // setValueInternal is private. It is called with notify true so the wheel's value-change
        // listener fires as on a real scroll, which NumberPicker.setValue does not do.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, year, true);
    }

    private static NumberPicker yearPicker(View v) {
        // Only a year wheel has a maximum above 1000, since month and day wheels top out far
        // lower. That is how this one is told apart.
        if (v instanceof NumberPicker && ((NumberPicker) v).getMaxValue() > 1000) {
            return (NumberPicker) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = yearPicker(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        // Null when the dialog holds no such wheel. turnYear would then fail when it invokes the
        // method on null.
        return null;
    }

    /** The settings page shows me and the version; its rows open the profile page and check for updates. */
    @Test
    public void settingsPageAndRows() throws Exception {
        UserInfoEntity me = register("13800000001", "Me");
        View settings = openSettings(me);
        assertEquals("Me", text(settings.findViewById(R.id.tv_name)));
        // The version row must read "Version " followed by the app's version name.
        assertEquals("Version " + CheckUpdateUtils.getVersionName(main.get()), text(settings.findViewById(R.id.tv_version)));

        settings.findViewById(R.id.ll_head).performClick();
        top(UserInfoEditPopupPage.class).findViewById(R.id.iv_back).performClick();
        // Back on the profile page must leave the settings page on top again.
        top(SettingPopupPage.class);
        // Swaps the stub server's content for a copy whose version entry reads 99.0.0, with
        // upgrade text "新版本". The replace is literal, so the file must contain that exact 1.0.0
        // entry, spacing included, or nothing changes and the wait below times out.
        BackendServer.setContent(new String(Files.readAllBytes(Paths.get("stubs/stubserver/content.json")), StandardCharsets.UTF_8)
                .replace("\"version\": \"1.0.0\", \"url\": \"\", \"upgradeType\": 0, \"upgradeContent\": \"\"",
                        "\"version\": \"99.0.0\", \"url\": \"\", \"upgradeType\": 0, \"upgradeContent\": \"新版本\""));
        // ll_5 checks for updates. The offer dialog must show the upgrade text in tv_content.
        settings.findViewById(R.id.ll_5).performClick();
        settle("the update offered", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null
                && "新版本".equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content))));
    }

    /** Avatar picked and uploaded, nickname, birthday (no future date) and gender saved, kept in X.user() and shown in the header. */
    @Test
    public void editProfile() throws Exception {
        UserInfoEntity me = register("13800000001", "Me");
        openSettings(me).findViewById(R.id.ll_head).performClick();
        View edit = top(UserInfoEditPopupPage.class);

        // The avatar button must start an ACTION_GET_CONTENT picker.
        edit.findViewById(R.id.iv_head).performClick();
        Intent pick = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Writes a 40×40 red PNG into the cache directory to serve as the picked image.
        File face = new File(main.get().getCacheDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(face)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the picker's result back to the main activity with the file's URI as data.
        shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(face)));

        ((EditText) edit.findViewById(R.id.edit_name)).setText("Me Two");
        // iv_sex_1 is expected to be stored on the server as gender "2".
        edit.findViewById(R.id.iv_sex_1).performClick();
        edit.findViewById(R.id.tv_birthday).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Next year is a future date, so confirming must be refused with the toast "不能大于当前日期". The
        // dialog stays open, and the same wheel is turned again.
        turnYear(dialog, Calendar.getInstance().get(Calendar.YEAR) + 1);
        dialog.findViewById(R.id.text_sure).performClick();
        assertEquals("不能大于当前日期", toast());
        turnYear(dialog, 1990);
        dialog.findViewById(R.id.text_sure).performClick();
        // 1990 is accepted and shown on the page as a date starting "1990-".
        assertTrue(text(edit.findViewById(R.id.tv_birthday)).startsWith("1990-"));

        // Saving is asynchronous, so the test waits on the nickname in X.user() before reading the
        // server.
        edit.findViewById(R.id.bt_next).performClick();
        settle("the profile saved and kept", () -> "Me Two".equals(((UserInfoEntity) X.user().getUserInfo()).getNickname()));
        UserInfoEntity saved = server(me);
        // The avatar must have been uploaded, ending up as a URL on the stub server's files path.
        assertTrue(saved.getUserHead(), saved.getUserHead().startsWith("http://127.0.0.1:18080/files/"));
        assertEquals("2", saved.getGender());
        assertTrue(saved.getBirthday().startsWith("1990-"));
        UserInfoEntity kept = (UserInfoEntity) X.user().getUserInfo();
        assertEquals("Me Two", kept.getNickname());
        assertEquals(saved.getUserHead(), kept.getUserHead());
        // The settings header must show the new nickname after the save.
        assertEquals("Me Two", text(top(SettingPopupPage.class).findViewById(R.id.tv_name)));
    }

    /** The device's geocoder: every place is in Hangzhou's Xihu district. */
    @Implements(Geocoder.class)
    public static class XihuGeocoder {
        /**
         * Reports a geocoder as present, so the app can resolve the current location to an
         * address.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and max, and always returns one address in Xihu district,
         * Hangzhou, Zhejiang.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setCountryName("中国");
            a.setAdminArea("浙江省");
            a.setLocality("杭州市");
            a.setSubLocality("西湖区");
            return Collections.singletonList(a);
        }
    }

    /** The main screen's fix kept as a login address; the city taken from the most frequent one, then from here, and saved. */
    @Test
    @Config(shadows = XihuGeocoder.class)
    public void chooseCity() {
        UserInfoEntity me = register("13800000001", "Me");
        // Sets an avatar URL on the stub server for me; every other field argument is null.
        apiAs(me).updateUser(me.getUid(), null, null, null, null, null, null, null, null, null, null, null, null, null,
                "http://127.0.0.1:18080/files/face.png", null, null, null).blockingFirst();
        Application app = RuntimeEnvironment.getApplication();
        // Grants location permissions and gives the GPS provider a last known location stamped
        // with the current time.
        shadowOf(app).grantPermissions(MyContext.permissions_location);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // the process-wide location client an earlier test's app made
        ReflectionHelpers.setField(AMapUtils.getInstance(), "mLocationClient", null);
        openSettings(me).findViewById(R.id.ll_head).performClick();
        View edit = top(UserInfoEditPopupPage.class);
        // Opening the profile page follows the main screen's location being reported, so the test
        // waits until the server has a login address for me.
        settle("the login address", () -> apiAs(me).getMaxLoginAddress(me.getUid()).blockingFirst().getData() != null);
        // Two Shenzhen entries outnumber the single Xihu one, so Shenzhen becomes the most
        // frequent login address.
        for (int i = 0; i < 2; i++) {
            apiAs(me).addLoginAddress(me.getUid(), "中国", "广东省", "深圳市", "南山区").blockingFirst();
        }

        edit.findViewById(R.id.tv_city).performClick();
        // "最常登录地址" fills the city from the most frequent login address. tv_city then shows
        // country, province, city and district joined.
        find(top(ChooseAddressPopupPage.class), "最常登录地址").performClick();
        settle("the most frequent city", () -> "中国广东省深圳市南山区".equals(text(edit.findViewById(R.id.tv_city))));
        // Confirms the chooser closed and the profile page is on top again before the next tap.
        top(UserInfoEditPopupPage.class);
        edit.findViewById(R.id.tv_city).performClick();
        // "当前位置" resolves the current location through the geocoder, which gives the Xihu address.
        find(top(ChooseAddressPopupPage.class), "当前位置").performClick();
        settle("the city here", () -> "中国浙江省杭州市西湖区".equals(text(edit.findViewById(R.id.tv_city))));
        top(UserInfoEditPopupPage.class);

        edit.findViewById(R.id.bt_next).performClick();
        // Only the city part, "杭州市", is stored on the server and in X.user(), not the joined text.
        settleOn(edit, "the city saved", () -> "杭州市".equals(server(me).getCity()));
        assertEquals("杭州市", ((UserInfoEntity) X.user().getUserInfo()).getCity());
    }

    /** Feedback sent; the server's answer shown and the page closed. */
    @Test
    public void sendFeedback() {
        UserInfoEntity me = register("13800000001", "Me");
        openSettings(me).findViewById(R.id.ll_4).performClick();
        View page = top(FeedBackPopupPage.class);
        ((EditText) page.findViewById(R.id.edit_msg)).setText("视频有点卡");
        // Submitting must show the server's thank-you toast and close the page, leaving settings
        // on top.
        page.findViewById(R.id.bt_next).performClick();
        settle("the feedback answered", () -> "感谢您的反馈".equals(toast()));
        top(SettingPopupPage.class);
    }

    /** The room rules and the privacy guide pages show the server's content. */
    @Test
    public void roomRulesAndPrivacyPages() {
        UserInfoEntity me = register("13800000001", "Me");
        View settings = openSettings(me);

        // ll_1 opens the room rules page. Its WebView must receive content containing "房间规则"
        // through loadDataWithBaseURL.
        settings.findViewById(R.id.ll_1).performClick();
        View rulesPage = top(RoomRulesPopupPage.class);
        WebView rules = rulesPage.findViewById(R.id.webView);
        settle("the rules", () -> shadowOf(rules).getLastLoadDataWithBaseURL() != null
                && shadowOf(rules).getLastLoadDataWithBaseURL().data.contains("房间规则"));
        rulesPage.findViewById(R.id.iv_back).performClick();

        // ll_6 opens the privacy page, titled "隐私保护指引", whose WebView must receive content
        // containing "隐私政策".
        settings.findViewById(R.id.ll_6).performClick();
        View privacy = top(PrivacyProtocolPopupPage.class);
        assertEquals("隐私保护指引", text(privacy.findViewById(R.id.tv_title)));
        WebView web = privacy.findViewById(R.id.webView);
        settle("the privacy guide", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("隐私政策"));
    }
}
