/*
 * Exercises the friend hub popup and the pages it opens, through the real UI against the stub
 * backend. Each test first registers users and seeds server state through the API (requests, an
 * uploaded address book, friendships), then opens the hub, taps views, and waits with settle or
 * settleOn until the screen or the server shows the result. Outcomes are checked on both sides:
 * view text and drawables on the page, and server records through asked and friendOf. settleOn is
 * used where a time-out should report the texts the page was showing.
 */
package com.ralmeren.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvatra.mvpframework.X;
import com.ralmeren.R;
import com.ralmeren.entity.FriendReqEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.popup.addFriend.AddFriendPopupPage;
import com.ralmeren.ui.popup.myFriend.MyFriendPopupPage;
import com.ralmeren.ui.popup.queryAddFriend.QueryAddFriendPopupPage;
import com.ralmeren.ui.popup.settingNotice.SettingNoticePopupPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import stubserver.BackendServer;

/** The friend hub and the friend pages it opens. */
public class FriendsTest extends PopupPagesSupport {

    /**
     * Address book uploaded as JSON. Carl's and Dave's numbers match users that tests register,
     * while Nora's number belongs to no registered user, which makes her the unregistered contact.
     * Rows are looked up by exact text ("Carl", not "Carl C"), so the hub is expected to show the
     * registered nickname for matched contacts.
     */
    private static final String BOOK = "[{\"name\":\"Carl C\",\"phone\":\"13800000004\"},"
            + "{\"name\":\"Dave D\",\"phone\":\"13800000006\"},{\"name\":\"Nora\",\"phone\":\"13900000009\"}]";

    /**
     * Reads the friend request list of to, calling as to, and reports whether it holds an entry
     * from by with status 0. Entries with any other status do not count.
     */
    private static boolean asked(UserInfoEntity to, UserInfoEntity by) {
        // blockingFirst waits synchronously for the API answer. A null data list would make the
        // loop throw a NullPointerException.
        for (FriendReqEntity r : apiAs(to).getFriendReqList(to.getUid()).blockingFirst().getData()) {
            if (by.getUid().equals(r.getFriendUid()) && r.getStatus() == 0) {
                return true;
            }
        }
        return false;
    }

    /** Me, the last companion, the menu, the requests and the suggestions. */
    @Test
    public void hubShowsMeCompanionRequestsAndSuggestions() {
        UserInfoEntity amy = register("13800000002", "Amy");
        UserInfoEntity bob = register("13800000003", "Bob");
        register("13800000004", "Carl");
        UserInfoEntity me = register("13800000001", "Me");
        // Bob's request gives the hub a request row for Bob.
        apiAs(bob).requestAddFriend(bob.getUid(), me.getUid()).blockingFirst();
        // With this book, Carl (registered) and Nora (not registered) are expected as suggestions.
        apiAs(me).uploadAddressBook(me.getUid(), BOOK).blockingFirst();
        openMain(me);
        // The message below is addressed to me's uid, so the test waits until the IM client
        // reports me as its current user.
        settle("the IM login", () -> me.getUid().equals(RongIMClient.getInstance().getCurrentUserId()));
        // Amy's private message to me is what should make her the last companion, shown in tv_info
        // with the prefix "Amy·最后陪伴在".
        RongIMClient.deliver(me.getUid(), Conversation.ConversationType.PRIVATE, amy.getUid(), amy.getUid(), TextMessage.obtain("hi"));

        View hub = tapHub();
        // Waits for all sections at once: Bob from requests, Carl and Nora from suggestions, and
        // the companion line.
        settleOn(hub, "the hub's sections", () -> row(hub, "Bob") != null && row(hub, "Carl") != null && row(hub, "Nora") != null
                && text(hub.findViewById(R.id.tv_info)).startsWith("Amy·最后陪伴在"));
        assertNotNull(find(hub, "Me"));
        // ll_1 is the hub's entry that opens the add-friend page in
        // addFriendPageSharesAndSearches.
        assertNotNull(hub.findViewById(R.id.ll_1));
    }

    /** A request accepted (both sides friends) and one ignored, as the server keeps them. */
    @Test
    public void acceptAndIgnoreRequests() {
        UserInfoEntity bob = register("13800000003", "Bob");
        UserInfoEntity dan = register("13800000007", "Dan");
        UserInfoEntity me = register("13800000001", "Me");
        apiAs(bob).requestAddFriend(bob.getUid(), me.getUid()).blockingFirst();
        apiAs(dan).requestAddFriend(dan.getUid(), me.getUid()).blockingFirst();
        View hub = openHub(me);
        settleOn(hub, "the requests", () -> row(hub, "Bob") != null && row(hub, "Dan") != null);

        // tv_join on a request row accepts it, and the row's label is expected to change to "已添加".
        in(row(hub, "Bob"), R.id.tv_join).performClick();
        settleOn(hub, "Bob added", () -> "已添加".equals(text(in(row(hub, "Bob"), R.id.tv_join))));
        // tv_cancel ignores the request, and that same view is expected to read "已忽略" afterwards.
        in(row(hub, "Dan"), R.id.tv_cancel).performClick();
        settleOn(hub, "Dan ignored", () -> "已忽略".equals(text(in(row(hub, "Dan"), R.id.tv_cancel))));

        // Acceptance must produce a friend record on both sides, and ignoring Dan must produce
        // none.
        assertNotNull(friendOf(me, bob));
        assertNotNull(friendOf(bob, me));
        assertNull(friendOf(me, dan));
    }

    /** A registered contact added from the hub; another's profile card opened and a request sent from it. */
    @Test
    public void addRegisteredContactsAndFromProfileCard() {
        UserInfoEntity carl = register("13800000004", "Carl");
        UserInfoEntity dave = register("13800000006", "Dave");
        UserInfoEntity me = register("13800000001", "Me");
        apiAs(me).uploadAddressBook(me.getUid(), BOOK).blockingFirst();
        View hub = openHub(me);
        settleOn(hub, "the contacts", () -> row(hub, "Carl") != null && row(hub, "Dave") != null);

        // On a registered contact, tv_join sends a request directly. The condition also needs
        // Carl's row to leave the hub, not just the request to reach the server.
        in(row(hub, "Carl"), R.id.tv_join).performClick();
        settleOn(hub, "Carl asked", () -> asked(carl, me) && row(hub, "Carl") == null);

        // Tapping the row itself, not its button, opens Dave's profile card as a small popup.
        // popup() returns null for BasePopupPage windows, so it only sees such cards.
        row(hub, "Dave").performClick();
        settle("Dave's card", () -> popup() != null && find(popup(), "Dave") != null);
        popup().findViewById(R.id.ll_add).performClick();
        settle("Dave asked", () -> asked(dave, me));
    }

    /** The add-friend page shares an invite by SMS, and its search finds a user by phone for a request. */
    @Test
    public void addFriendPageSharesAndSearches() {
        UserInfoEntity eve = register("13800000005", "Eve");
        UserInfoEntity me = register("13800000001", "Me");
        View hub = openHub(me);
        // ll_1 opens the add-friend page on top of the hub.
        hub.findViewById(R.id.ll_1).performClick();
        View page = top(AddFriendPopupPage.class);
        // Empties the queue of started activities, so the next peek can only see what the SMS
        // button starts.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // what the main screen started before
        }

        // The click sits inside the condition, so it is repeated on every poll until some activity
        // has been started.
        settleOn(page, "the SMS composer", () -> {
            page.findViewById(R.id.iv_message).performClick();
            return shadowOf(main.get()).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity removes the SENDTO intent that peek only looked at.
        Intent sms = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The message body must carry an invite link with my uid as inviteId.
        assertTrue(sms.getStringExtra("sms_body").contains("invite?inviteId=" + me.getUid()));

        page.findViewById(R.id.edit_query).performClick();
        View query = top(QueryAddFriendPopupPage.class);
        ((EditText) query.findViewById(R.id.edit_query)).setText("138 0000 0005");
        query.findViewById(R.id.tv_query).performClick();
        settleOn(query, "Eve found", () -> row(query, "Eve") != null);
        // A search result row shows neither the ignore nor the added label that request rows use.
        assertNull(find(row(query, "Eve"), "忽略"));
        assertNull(find(row(query, "Eve"), "已添加"));
        // From a search result, tv_join opens Eve's card instead of sending a request. The request
        // comes from the card's ll_add.
        in(row(query, "Eve"), R.id.tv_join).performClick();
        settle("Eve's card", () -> popup() != null && find(popup(), "Eve") != null);
        popup().findViewById(R.id.ll_add).performClick();
        settle("Eve asked", () -> asked(eve, me));
    }

    /** An unregistered contact gets the server's SMS invite. */
    @Test
    public void inviteUnregisteredContactBySms() {
        UserInfoEntity me = register("13800000001", "Me");
        apiAs(me).uploadAddressBook(me.getUid(), BOOK).blockingFirst();
        View hub = openHub(me);
        settleOn(hub, "Nora", () -> row(hub, "Nora") != null);

        // On an unregistered contact, tv_join opens a share sheet rather than sending a request.
        in(row(hub, "Nora"), R.id.tv_join).performClick();
        settle("the share sheet", () -> popup() != null && popup().findViewById(R.id.iv_message) != null);
        popup().findViewById(R.id.iv_message).performClick();
        // Passes once the stub server has recorded an SMS push addressed to Nora's number.
        settle("the invite SMS", () -> {
            for (Map<String, Object> p : BackendServer.pushes()) {
                if ("sms".equals(p.get("kind")) && "13900000009".equals(p.get("to"))) {
                    return true;
                }
            }
            return false;
        });
        settle("the toast", () -> "邀请短信已发送".equals(toast()));
    }

    /** My friends listed and searched, a row opens the chat, the menu sets a remark, hides and deletes. */
    @Test
    public void myFriendsSearchChatAndMenu() {
        UserInfoEntity amy = register("13800000002", "Amy");
        UserInfoEntity bob = register("13800000003", "Bob");
        UserInfoEntity me = register("13800000001", "Me");
        befriend(amy, me);
        befriend(bob, me);
        View hub = openHub(me);
        // ll_2 opens the my-friends page.
        hub.findViewById(R.id.ll_2).performClick();
        View page = top(MyFriendPopupPage.class);
        settleOn(page, "my friends", () -> row(page, "Amy") != null && row(page, "Bob") != null);

        EditText search = page.findViewById(R.id.edit_query);
        search.setText("Am");
        // The search runs on the keyboard's search action; setting the text alone does not trigger
        // it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settleOn(page, "only Amy", () -> row(page, "Amy") != null && row(page, "Bob") == null);

        row(page, "Amy").performClick();
        // Tapping a row starts the chat activity, whose data URI carries Amy's uid as targetId.
        Intent chat = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(amy.getUid(), chat.getData().getQueryParameter("targetId"));

        in(row(page, "Amy"), R.id.iv_menu).performClick();
        // The menu's content is kept here, because popup() will later return the remark dialog
        // instead.
        View menu = popup();
        // Waits until the menu has drawn its hide switch as closed, i.e. loaded with Amy not
        // hidden. The tap below then turns hiding on.
        settle("the menu loaded", () -> ((ImageView) menu.findViewById(R.id.iv_state1)).getDrawable() != null
                && shadowOf(((ImageView) menu.findViewById(R.id.iv_state1)).getDrawable()).getCreatedFromResId() == R.mipmap.close);
        menu.findViewById(R.id.iv_state1).performClick();
        settle("Amy hidden", () -> friendOf(me, amy).isSetHide());

        menu.findViewById(R.id.ll_1).performClick();
        // ll_1 opens the remark editor, now the latest popup.
        View remark = popup();
        ((EditText) remark.findViewById(R.id.edit_name)).setText("Amy R");
        remark.findViewById(R.id.tv_ok).performClick();
        settle("the remark", () -> "Amy R".equals(friendOf(me, amy).getFriendRemark()));

        menu.findViewById(R.id.ll_2).performClick();
        // Deletion asks for confirmation in a dialog, and bt_Ok confirms it. The friendship must
        // then be gone on both sides.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_Ok).performClick();
        settle("Amy deleted", () -> friendOf(me, amy) == null && friendOf(amy, me) == null);
    }

    /** The global switch and a friend's mute switch saved on the server and redrawn. */
    @Test
    public void noticeAndVisibilitySettings() {
        UserInfoEntity amy = register("13800000002", "Amy");
        UserInfoEntity me = register("13800000001", "Me");
        befriend(amy, me);
        View hub = openHub(me);
        // ll_4 opens the notice settings page.
        hub.findViewById(R.id.ll_4).performClick();
        View page = top(SettingNoticePopupPage.class);
        settleOn(page, "Amy's row", () -> row(page, "Amy") != null);
        // The target value is derived from the server's current one, so the test holds for either
        // starting state. For example, "1" gives "0", and anything else, null included, gives "1".
        String before = apiAs(me).getUser(me.getUid()).blockingFirst().getData().getSendOther();
        String after = "1".equals(before) ? "0" : "1";

        page.findViewById(R.id.iv_set_1).performClick();
        settle("sendOther saved", () -> after.equals(apiAs(me).getUser(me.getUid()).blockingFirst().getData().getSendOther()));
        // The cached user and the switch icon must both follow: open for "1", close otherwise.
        settle("the switch redrawn", () -> after.equals(((UserInfoEntity) X.user().getUserInfo()).getSendOther())
                && shadowOf(((ImageView) page.findViewById(R.id.iv_set_1)).getDrawable()).getCreatedFromResId()
                == ("1".equals(after) ? R.mipmap.open : R.mipmap.close));

        // iv_state2 on Amy's row is her mute switch. Muting sets notify to false and draws close.
        in(row(page, "Amy"), R.id.iv_state2).performClick();
        settle("Amy muted", () -> !friendOf(me, amy).isNotify()
                && shadowOf(((ImageView) in(row(page, "Amy"), R.id.iv_state2)).getDrawable()).getCreatedFromResId() == R.mipmap.close);
        // Muting must leave the hide flag untouched.
        assertFalse(friendOf(me, amy).isSetHide());
    }
}
