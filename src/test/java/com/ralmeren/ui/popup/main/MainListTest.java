/*
 * Drives MainActivity under Robolectric as one logged-in user, while the other users act through
 * their own Retrofit Api clients against the local BackendServer and through RongIMClient.deliver.
 * Each test registers users, sets up server state (friends, rooms, groups, locks), then calls
 * openList to start the activity and swipe up the list. It then acts on views and polls with
 * settle until the list or the server shows the result. Row and view lookups walk only the visible
 * view tree, because one row holds a hidden layout for each other sub-type. The main and lastChat
 * fields tie openList, chat and closeMain together, and closeMain tears the screen down after each
 * test.
 */
package com.ralmeren.ui.popup.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.http.gson.JacksonConverterFactory;
import com.ralmeren.AddressBook;
import com.ralmeren.Api;
import com.ralmeren.AppTestBase;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.FriendReqEntity;
import com.ralmeren.entity.GroupRoomEnity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.RtmUtils;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.ui.popup.myQRCode.MyQRCodePopupPage;
import com.ralmeren.ui.popup.queryMain.QueryMainPopupPage;
import com.ralmeren.ui.scanCode.ScanCodeActivity;
import com.renvaren.base.popup.base.BasePopupPage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import stubserver.BackendServer;

/**
 * The main list that swipes up over the main screen, opened from the main screen's up arrow, with the
 * other users played through the backend stand-in (their own token) and the IM stand-in.
 */
@Config(qualifiers = "w400dp-h1800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainListTest extends AppTestBase {

    /**
     * Set by openList and read by chat() and closeMain; it stays null in a test that never opens
     * the list, and closeMain checks for that.
     */
    private ActivityController<MainActivity> main;
    /**
     * chat() drains the queue of started activities, so the last rong-scheme intent it saw is kept
     * here and returned again by later calls that find nothing new.
     */
    private Intent lastChat;

    /** Rooms, groups, bubbled friends and conversations all show as rows. */
    @Test
    public void listShowsRoomsGroupsFriendsAndConversations() {
        UserInfoEntity fan = register("13800000011", "Fan");
        UserInfoEntity gus = register("13800000012", "Gus");
        UserInfoEntity me = register("13800000010", "Me");
        befriend(me, fan);
        String fanRoom = room(fan);
        // Me joins Fan's room first, so Fan can save that room as the group "Team" while it has
        // another member.
        apiAs(me).joinRoomNew(me.getUid(), fanRoom, 0).blockingFirst();
        apiAs(fan).saveIntoGroup(fan.getUid(), fanRoom, "Team").blockingFirst();
        // Me now gets a room of his own, which by room()'s rule takes him out of Fan's room; Fan's
        // room still reaches the list as a row.
        room(me);
        apiAs(fan).upOnline(fan.getUid(), "0").blockingFirst();

        View list = openList(me).getContentView();
        // Gus is not my friend, so his name and text can only appear in a conversation row created
        // by this private message.
        RongIMClient.deliver(me.getUid(), Conversation.ConversationType.PRIVATE, gus.getUid(), gus.getUid(),
                TextMessage.obtain("hello from gus"));
        // texts(list) is computed again on every poll because rows load late. Fan must appear at
        // least twice, so one row naming him is not enough.
        settle("all rows", () -> texts(list).contains("Team") && texts(list).contains("Gus")
                && texts(list).contains("hello from gus") && count(texts(list), "Fan") >= 2);
        // The "加入" text is checked only after the rows have settled.
        assertTrue(texts(list).contains("加入"));
    }

    /** Poke the owner of a locked room, then join a friend's open room. */
    @Test
    public void pokeLockedRoomAndJoinFriendsRoom() {
        UserInfoEntity fan = register("13800000021", "Fan");
        UserInfoEntity lin = register("13800000022", "Lin");
        UserInfoEntity me = register("13800000020", "Me");
        befriend(me, fan);
        befriend(me, lin);
        String fanRoom = room(fan);
        String linRoom = room(lin);
        // Locking Lin's room is what gives his row the visible tv_dian view that is clicked below.
        apiAs(lin).setLockNew(lin.getUid(), linRoom, "1", null, null).blockingFirst();

        MainPopupPage page = openList(me);
        View list = page.getContentView();
        // Both parts are checked because the row can exist before its locked sub-layout is
        // visible; shown returns null for any hidden view.
        settle("Lin's locked room", () -> row(list, "Lin") != null && shown(row(list, "Lin"), R.id.tv_dian) != null);
        shown(row(list, "Lin"), R.id.tv_dian).performClick();
        // Matches a push of kind "touch" addressed to Lin's uid in BackendServer.pushes. Polling
        // is needed because pokes are sent in 1 s batches.
        settle("the poke", () -> hasPush(lin.getUid(), "touch"));

        settle("Fan's room", () -> row(list, "Fan") != null);
        shown(row(list, "Fan"), R.id.ll_join).performClick();
        // A join both switches MainVideoUtils.roomId and dismisses the list page, so one poll
        // waits for both.
        settle("joined Fan's room", () -> fanRoom.equals(MainVideoUtils.getInstance().roomId) && !page.isShowing());
        assertTrue(memberIds(me, fanRoom).contains(me.getUid()));
    }

    /** Name a group from my room (room id and name in their own fields), then open its chat. */
    @Test
    public void nameGroupFromMyRoomThenOpenItsChat() {
        UserInfoEntity fan = register("13800000031", "Fan");
        UserInfoEntity me = register("13800000030", "Me");
        befriend(me, fan);
        MainPopupPage page = openList(me);
        // openList has already waited for this to be set, so it holds the room the app made for me
        // on start.
        String myRoom = MainVideoUtils.getInstance().roomId;
        apiAs(fan).joinRoomNew(fan.getUid(), myRoom, 0).blockingFirst();
        // the server's system message that my room changed
        RongIMClient.deliver(me.getUid(), Conversation.ConversationType.SYSTEM, "0", "0", TextMessage.obtain("temp_room"));
        View list = page.getContentView();
        // The edit_name view only shows in my room's row once Fan is in it, hence the wait on the
        // shown view and not only on the row.
        settle("my room with Fan", () -> row(list, "Fan") != null && shown(row(list, "Fan"), R.id.edit_name) != null);

        shown(row(list, "Fan"), R.id.edit_name).performClick();
        // The name input is a plain PopupWindow, taken as the latest one the Robolectric shadow
        // recorded.
        PopupWindow input = latestPopup();
        ((EditText) input.getContentView().findViewById(R.id.edit_name)).setText("Hikers");
        input.getContentView().findViewById(R.id.bt_next).performClick();
        settle("the group on the server", () -> groupNamed(me, "Hikers") != null);
        // The new group's id is my room's id, not a fresh one.
        assertEquals(myRoom, groupNamed(me, "Hikers").getId());

        settle("the row shows the group", () -> row(list, "Hikers") != null);
        // The same edit_name view, now on a named group row, opens the group chat instead of the
        // name input.
        shown(row(list, "Hikers"), R.id.edit_name).performClick();
        // The rong link's last path segment gives the conversation type; its targetId query
        // parameter gives the group id.
        assertEquals("group", chat().getData().getLastPathSegment());
        assertEquals(myRoom, chat().getData().getQueryParameter("targetId"));
    }

    /** In a friend's room, a friend's name opens the chat, a stranger's name the add card that sends a request. */
    @Test
    public void memberNameOpensChatOrAddsStranger() {
        UserInfoEntity fan = register("13800000041", "Fan");
        UserInfoEntity sam = register("13800000042", "Sam");
        UserInfoEntity me = register("13800000040", "Me");
        befriend(me, fan);
        String fanRoom = room(fan);
        // Sam and three users registered inline join Fan's room in this order.
        for (UserInfoEntity member : new UserInfoEntity[]{sam, register("13800000043", "Tobias"),
                register("13800000044", "Ursula"), register("13800000045", "Vera")}) {
            apiAs(member).joinRoomNew(member.getUid(), fanRoom, 0).blockingFirst();
        }

        View list = openList(me).getContentView();
        // Vera joins last, so once her name shows the other members have loaded too.
        settle("Fan's room with Sam", () -> find(list, "Vera") != null);
        // member() climbs to a child of ll_names, and that child's parent holds every name, so
        // texts returns them in the order shown: the owner, then the joiners in order.
        assertEquals(List.of("Fan", "Sam", "Tobias", "Ursula", "Vera"), texts((View) member(list, "Fan").getParent()));
        // Fan is my friend, so his name opens a chat.
        member(list, "Fan").performClick();
        settle("the chat with Fan", () -> chat() != null);
        assertEquals(fan.getUid(), chat().getData().getQueryParameter("targetId"));

        member(list, "Sam").performClick();
        // The main list is itself a BasePopupPage, so it is excluded. The card must be a
        // different, showing popup that contains Sam's name.
        settle("the add card", () -> latestPopup() != null && !(latestPopup() instanceof BasePopupPage) && latestPopup().isShowing()
                && find(latestPopup().getContentView(), "Sam") != null);
        latestPopup().getContentView().findViewById(R.id.ll_add).performClick();
        // Polls Sam's request list on the server for one coming from my uid.
        settle("the request to Sam", () -> hasRequest(sam, me));
    }

    /** The search box finds people on the server and rooms in my list. */
    @Test
    public void searchFindsPeopleAndRooms() {
        UserInfoEntity fan = register("13800000051", "Fanny");
        // Fanta is registered but is not my friend and has no room; Fanny is a friend with a room.
        register("13800000052", "Fanta");
        UserInfoEntity me = register("13800000050", "Me");
        befriend(me, fan);
        room(fan);

        View list = openList(me).getContentView();
        settle("Fanny's room", () -> find(list, "Fanny") != null);
        list.findViewById(R.id.edit_query).performClick();
        // Clicking the query box opens a new page; getTopBasePopupPage(0) returns the one now on
        // top.
        BasePopupPage search = BasePopupPage.getTopBasePopupPage(0);
        assertTrue(search instanceof QueryMainPopupPage);
        ((EditText) search.getContentView().findViewById(R.id.edit_query)).setText("Fan");
        settle("the results", () -> find(search.getContentView(), "Fanta") != null);
        // Fanny must show twice in the results: once as a person found on the server and once as a
        // room from my list.
        assertEquals(2, count(texts(search.getContentView()), "Fanny"));
    }

    /** My QR code shows and saves (and scans back as mine); scanning someone's QR code picture sends him a friend request. */
    @Test
    public void myQrCodeSavesAndScannedCodeAddsFriend() throws Exception {
        UserInfoEntity ann = register("13800000061", "Ann");
        UserInfoEntity me = register("13800000060", "Me");
        View list = openList(me).getContentView();

        list.findViewById(R.id.iv_left).performClick();
        BasePopupPage qr = BasePopupPage.getTopBasePopupPage(0);
        assertTrue(qr instanceof MyQRCodePopupPage);
        ImageView code = qr.getContentView().findViewById(R.id.iv_qrCode);
        // Waits for both code images to hold bitmaps and for layout_qrcode to have a non-zero
        // width before the save is clicked.
        settle("my QR code", () -> code.getDrawable() instanceof BitmapDrawable
                && ((ImageView) qr.getContentView().findViewById(R.id.iv_qrCode_qr)).getDrawable() instanceof BitmapDrawable
                && qr.getContentView().findViewById(R.id.layout_qrcode).getWidth() > 0);
        qr.getContentView().findViewById(R.id.tv_down).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存到"));
        // The saved file's path is the toast text after the prefix and its colon.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("已保存到:".length()));
        // A PNG file starts with one non-ASCII byte followed by the ASCII letters P, N, G. Reading
        // bytes 1 to 3 checks that a real PNG was written.
        assertEquals("PNG", new String(Files.readAllBytes(saved.toPath()), 1, 3, "ISO-8859-1"));
        qr.dismiss();

        list.findViewById(R.id.iv_right).performClick();
        // Robolectric records the intent but does not launch it, so the scanner is built from that
        // intent on the next line.
        Intent scan = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, scan).setup().get();
        // my own saved code (the head picture over its centre) reads back as my own card
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(saved)));
        settle("my own card", () -> latestPopup() != null && latestPopup().isShowing()
                && find(latestPopup().getContentView(), "Me") != null);
        // My own card must be closed first, so that the next latestPopup() can only match Ann's
        // card.
        latestPopup().dismiss();
        scanner.findViewById(R.id.bt_album).performClick();
        Intent picker = shadowOf(scanner).getNextStartedActivityForResult().intent;
        // Ann's QR image is fetched from the server into a temp file, which is then returned as
        // the picker's chosen picture.
        File picture = download(ann.getQrUrl());
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle("Ann's card", () -> latestPopup() != null && latestPopup().isShowing()
                && find(latestPopup().getContentView(), "Ann") != null);
        latestPopup().getContentView().findViewById(R.id.ll_add).performClick();
        settle("the request to Ann", () -> hasRequest(ann, me));
    }

    /** With no friends the share panel shows; the contact cards add a registered contact and invite another by SMS. */
    @Test
    public void promptsAndContactCardsAddAndInvite() throws Exception {
        UserInfoEntity me = register("13800000070", "Me");
        // The contact provider below serves these rows. The numbers are written with spaces and a
        // country prefix, and later checks expect Bob's to match his registered phone and Zoe's
        // SMS to reach her bare number.
        AddressBook.rows = new String[][]{{"Bobby", "138 0000 0071"}, {"Zoe", "+8613900000079"}};
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

        View list = openList(me).getContentView();
        // With no friends and Bob not yet registered, the contact cards show Zoe.
        settle("Zoe's card", () -> find(list, "Zoe") != null);
        // Bob registers; the list reloads (2 s on) after a page over it closes: his card takes one that invited
        UserInfoEntity bob = register("13800000071", "Bob");
        X.user().setUserInfo(me);
        Thread.sleep(2000);
        // Opening and closing the QR page over the list triggers the list reload that the comment
        // above describes.
        list.findViewById(R.id.iv_left).performClick();
        BasePopupPage.getTopBasePopupPage(0).dismiss();
        settle("the contact cards", () -> shown(row(list, "Bob"), R.id.tv_ok) != null && find(list, "Zoe") != null);
        // Bob's card, now a registered user, reads "添加", and clicking it sends a request rather
        // than an invite.
        assertEquals("添加", ((TextView) shown(row(list, "Bob"), R.id.tv_ok)).getText().toString());
        assertNotNull(shown(row(list, "Bob"), R.id.tv_address));
        // With no friends, the share panel text is shown.
        assertNotNull(find(list, "邀请微信好友"));

        shown(row(list, "Bob"), R.id.tv_ok).performClick();
        settle("the request to Bob", () -> hasRequest(bob, me));

        shown(row(list, "Zoe"), R.id.tv_ok).performClick();
        settle("the invite popup", () -> latestPopup() != null && latestPopup().isShowing()
                && latestPopup().getContentView().findViewById(R.id.iv_message) != null);
        latestPopup().getContentView().findViewById(R.id.iv_message).performClick();
        // The SMS push is recorded against Zoe's number without its country prefix.
        settle("the invite SMS to Zoe", () -> hasPush("13900000079", "sms"));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the main screen as the logged-in user and swipes up the main list from its up arrow. */
    private MainPopupPage openList(UserInfoEntity me) {
        Application app = ApplicationProvider.getApplicationContext();
        // Permissions are granted before the activity is built. READ_CONTACTS lets the app query
        // the AddressBook provider.
        shadowOf(app).grantPermissions(MyContext.permissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // The user and the RTM login must be set before setup(), because setup runs the activity's
        // onCreate.
        X.user().setUserInfo(me);
        RtmUtils.getInstance().login(me.getUid());
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // An empty room id also counts as not ready yet.
        settle("my own room", () -> MainVideoUtils.getInstance().roomId != null && !MainVideoUtils.getInstance().roomId.isEmpty());
        // a moment on the main screen before swiping up (the contact cards take no second load within 2 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.get().findViewById(R.id.iv_up).performClick();
        settle("the main list", () -> BasePopupPage.getTopBasePopupPage(0) instanceof MainPopupPage
                && BasePopupPage.getTopBasePopupPage(0).isShowing());
        // The cast matches the type that the settle condition checked.
        return (MainPopupPage) BasePopupPage.getTopBasePopupPage(0);
    }

    /**
     * After each test, dismisses popup pages from the top while the top one is showing, then takes
     * the activity through pause, stop and destroy. It then runs 2 s of main-looper time so that
     * delayed tasks fire before the next test.
     */
    @After
    public void closeMain() {
        BasePopupPage top;
        while ((top = BasePopupPage.getTopBasePopupPage(0)) != null && top.isShowing()) {
            top.dismiss();
        }
        if (main != null) {
            main.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    /** The user's own room on the server (he leaves any other). */
    private static String room(UserInfoEntity user) {
        // Blocks on the first emission and returns the id of the room the server created.
        return apiAs(user).createRoomNew(user.getUid(), "0", null).blockingFirst().getData().getId();
    }

    private static List<String> memberIds(UserInfoEntity asUser, String roomId) {
        List<String> ids = new ArrayList<>();
        // getRoomUsers yields untyped elements, and each one is cast to RoomUsers to read its user
        // id.
        for (Object u : apiAs(asUser).getRoomNew(asUser.getUid(), roomId).blockingFirst().getData().getRoomUsers()) {
            ids.add(((com.ralmeren.entity.OnlineRoomEnity.RoomUsers) u).getUserId());
        }
        return ids;
    }

    private static GroupRoomEnity groupNamed(UserInfoEntity user, String name) {
        // Returns the first group with that exact name, or null, so settle can poll it until the
        // server has it.
        for (GroupRoomEnity g : apiAs(user).listGroupAndUser(user.getUid()).blockingFirst().getData()) {
            if (name.equals(g.getName())) {
                return g;
            }
        }
        return null;
    }

    private static boolean hasRequest(UserInfoEntity to, UserInfoEntity from) {
        // Looks in the recipient's list for any request whose friend uid is the sender's.
        for (FriendReqEntity req : apiAs(to).getFriendReqList(to.getUid()).blockingFirst().getData()) {
            if (from.getUid().equals(req.getFriendUid())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the server pushed (IM / push / SMS) a message of this kind to this user id or phone. */
    private static boolean hasPush(String to, String kind) {
        // Each recorded push is a map; only its "to" and "kind" entries are compared.
        for (Map<String, Object> p : BackendServer.pushes()) {
            if (to.equals(p.get("to")) && kind.equals(p.get("kind"))) {
                return true;
            }
        }
        return false;
    }

    /** a asks b to be friends, b agrees. */
    private static void befriend(UserInfoEntity a, UserInfoEntity b) {
        apiAs(a).requestAddFriend(a.getUid(), b.getUid()).blockingFirst();
        // Every request from a that b holds is agreed, including duplicates.
        for (FriendReqEntity req : apiAs(b).getFriendReqList(b.getUid()).blockingFirst().getData()) {
            if (a.getUid().equals(req.getFriendUid())) {
                apiAs(b).agreeFriendReq(req.getId()).blockingFirst();
            }
        }
    }

    /** The app's Api as a given user (his token), as his own phone would call it. */
    private static Api apiAs(UserInfoEntity user) {
        // A new client is built per call. Its interceptor adds the user's bearer token to every
        // request, so calls run as that user regardless of the logged-in user.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .addHeader("authorization", "Bearer " + user.getToken()).build())).build();
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:" + BackendServer.PORT + "/").client(client)
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(Api.class);
    }

    private static File download(String url) throws Exception {
        // The file gets a png suffix so it is handled as a picture; it is not deleted.
        File file = File.createTempFile("qrcode", ".png");
        try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
            out.write(in.readAllBytes());
        }
        return file;
    }

    /** The latest conversation screen the main screen started (RongIM's rong://…/conversation/<type> link). */
    private Intent chat() {
        Intent started;
        // Drains every queued started activity and keeps the last one with a rong-scheme link.
        while ((started = shadowOf(main.get()).getNextStartedActivity()) != null) {
            if (started.getData() != null && "rong".equals(started.getData().getScheme())) {
                lastChat = started;
            }
        }
        return lastChat;
    }

    private static PopupWindow latestPopup() {
        // The most recent PopupWindow the application shadow recorded, whether or not it is still
        // showing.
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
    }

    /** AppTestBase.settle, telling on a time-out what the page on top showed (the list's 500 ms reload, 1 s poke batching run). */
    protected static void settle(String what, BooleanSupplier condition) {
        // On a time-out, the rethrown error adds the top page's class and visible texts, and keeps
        // the original as its cause.
        try {
            AppTestBase.settle(what, condition);
        } catch (AssertionError e) {
            BasePopupPage top = BasePopupPage.getTopBasePopupPage(0);
            throw new AssertionError("timed out waiting for " + what + (top == null ? ""
                    : "; " + top.getClass().getSimpleName() + " shows " + texts(top.getContentView())), e);
        }
    }

    /** The texts of the shown TextViews under a view. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view ends the walk for its whole subtree, so texts inside a hidden parent are
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so placeholders do not add entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            // Counts exact matches only; "Fanny" does not count toward "Fan".
            if (t.equals(text)) {
                n++;
            }
        }
        return n;
    }

    /** The first shown TextView with this text. */
    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the text as a CharSequence, so styled text still matches. The
        // walk is depth-first, and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with this id under a view (a row holds one hidden layout per sub-type). */
    private static View shown(View view, int id) {
        // Null input gives null, so row()'s result can be passed in directly.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A member's name in a room row (one child of ll_names). */
    private static View member(View list, String name) {
        // The name must be shown inside an ll_names layout; the loop climbs from its text view to
        // the child of ll_names that holds it.
        View v = find(list, name);
        while (((View) v.getParent()).getId() != R.id.ll_names) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The list row (a child of the RecyclerView, or a card of the contact banner) that shows this text. */
    private static View row(View list, String text) {
        TextView found = find(list, text);
        View v = found;
        // Climbs from the text until the parent is a RecyclerView or ll_items, and returns the
        // view just below it. It gives null when the text is absent or has neither ancestor.
        while (v != null && v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            if (parent instanceof androidx.recyclerview.widget.RecyclerView || parent.getId() == R.id.ll_items) {
                return v;
            }
            v = parent;
        }
        return null;
    }
}
