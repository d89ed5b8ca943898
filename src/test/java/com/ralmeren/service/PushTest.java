package com.ralmeren.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralmeren.R;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.guide.GuideActivity;
import com.ralmeren.ui.jpushOpenClick.JpushOpenClickActivity;
import com.ralmeren.ui.main.MainScreenSupport;
import com.ralmeren.ui.popup.notice.showInviteJoinRoom.ShowInviteJoinRoomPopupPage;
import com.ralmeren.ui.popup.notice.showSendFriendReq.ShowSendFriendReqPopupPage;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.log.YLog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.LocalPushServer;
import io.rong.push.notification.PushMessageReceiver;
import stubserver.BackendServer;

/**
 * Pushes handed in through the JPush stand-in (as the push server would), tapped notifications and
 * the vendor channel's intent, and IM pushes to SealNotificationReceiver.
 */
public class PushTest extends MainScreenSupport {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The latest push of that kind the backend stand-in would have sent to the user, as JSON extras. */
    private static String extras(UserInfoEntity to, String kind) throws Exception {
        Map<String, Object> extras = null;
        for (Map<String, Object> p : BackendServer.pushes()) {
            if (to.getUid().equals(p.get("to")) && kind.equals(p.get("kind"))) {
                extras = p;
            }
        }
        assertNotNull("no " + kind + " push", extras);
        return new ObjectMapper().writeValueAsString(extras);
    }

    /** Hands the latest push of that kind to the JPush stand-in as a notification; returns its tray id. */
    private static int notify(UserInfoEntity to, String kind) throws Exception {
        int id = LocalPushServer.notifyMessage(app(), "", kind, extras(to, kind));
        assertTrue("push dropped", id > 0);
        return id;
    }

    private static List<Integer> tray() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getActiveNotifications().length == 0 ? List.of()
                : java.util.Arrays.stream(shadowOf(nm).getActiveNotifications()).map(n -> n.getId()).collect(Collectors.toList());
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView msg = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_msg);
        return msg == null ? null : msg.getText().toString();
    }

    private static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    private static void waitForPrompt(Class<? extends BasePopupPage> page) {
        settle(page.getSimpleName(), () -> page.isInstance(BasePopupPage.getTopBasePopupPage(0))
                && BasePopupPage.getTopBasePopupPage(0).isShowing());
    }

    /** The alias is bound when the SDK reports the registration id; each kind of extras gets its prompt or toast. */
    @Test
    public void pushReceive() throws Exception {
        UserInfoEntity cy = register("13800000003", "Cy");
        UserInfoEntity bo = register("13800000002", "Bo");
        UserInfoEntity al = register("13800000001", "Al");
        String regId = JPushInterface.getRegistrationID(app());
        app().sendBroadcast(new Intent(LocalPushServer.ACTION_RECEIVE_MESSAGE).addCategory(app().getPackageName())
                .setPackage(app().getPackageName()).putExtra(LocalPushServer.EXTRA_TYPE, LocalPushServer.TYPE_REGISTER)
                .putExtra(LocalPushServer.EXTRA_REGISTRATION_ID, regId));
        waitFor("the alias bound", () -> regId.equals(BackendServer.registrationId(al.getUid())));
        assertEquals(XService.class.getName(), app().getPackageManager().queryIntentServices(
                new Intent(LocalPushServer.ACTION_USER_SERVICE).setPackage(app().getPackageName()), 0).get(0).serviceInfo.name);

        // In the foreground: toasts and prompts, the tray entry removed.
        befriend(al, bo);
        openMain(al);
        String alsRoom = apiAs(al).getRoomByUserId(al.getUid(), 0).blockingFirst().getData().getId();
        waitJoined(alsRoom);
        notify(al, "friend_acc");
        waitForToast("Bo 已通过你的好友申请");
        apiAs(bo).sendTouch(bo.getUid(), al.getUid(), "1").blockingFirst();
        notify(al, "touch");
        waitForToast("Bo戳了你1下");
        apiAs(bo).joinRoomNew(bo.getUid(), alsRoom, 0).blockingFirst();
        apiAs(bo).sendTouch2(bo.getUid(), alsRoom, "2").blockingFirst();
        notify(al, "touch2");
        waitForToast("Bo戳了大家2下");
        apiAs(bo).upOnline(bo.getUid(), "0").blockingFirst();
        notify(al, "pop");
        waitForToast("Bo 冒泡了");
        apiAs(cy).requestAddFriend(cy.getUid(), al.getUid()).blockingFirst();
        notify(al, "friend_req");
        waitForPrompt(ShowSendFriendReqPopupPage.class);
        String bosRoom = apiAs(bo).getRoomByUserId(bo.getUid(), 0).blockingFirst().getData().getId();
        apiAs(bo).inviteJoinRoomNew(bo.getUid(), bosRoom, al.getUid()).blockingFirst();
        notify(al, "inviteJoinRoom");
        waitForPrompt(ShowInviteJoinRoomPopupPage.class);
        assertEquals(List.of(), tray());

        // In the background: no toast, the notifications stay in the tray, only the last pop of them.
        main.pause().stop();
        int toasts = ShadowToast.shownToastCount();
        int touch = notify(al, "touch");
        notify(al, "pop");
        int lastPop = notify(al, "pop");
        settle("the older pop cleared", () -> tray().equals(List.of(touch, lastPop)));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** A vendor channel's intent opens JpushOpenClickActivity (prompt after 8 s); a tap in the background reopens the app and joins the invited room. */
    @Test
    public void pushClickRouting() throws Exception {
        UserInfoEntity bo = register("13800000002", "Bo");
        UserInfoEntity al = register("13800000001", "Al");
        String bosRoom = apiAs(bo).getRoomByUserId(bo.getUid(), 0).blockingFirst().getData().getId();
        apiAs(bo).inviteJoinRoomNew(bo.getUid(), bosRoom, al.getUid()).blockingFirst();

        Intent vendor = new Intent(Intent.ACTION_VIEW).setPackage(app().getPackageName()).putExtra("JMessageExtra",
                new JSONObject().put("msg_id", "m1").put("rom_type", 1).put("n_extras", extras(al, "inviteJoinRoom")).toString());
        ResolveInfo target = app().getPackageManager().resolveActivity(vendor, 0);
        assertEquals(JpushOpenClickActivity.class.getName(), target.activityInfo.name);
        ActivityController<JpushOpenClickActivity> opened = Robolectric.buildActivity(JpushOpenClickActivity.class, vendor).setup();
        assertTrue(opened.get().isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(opened.get()).getNextStartedActivity().getComponent().getClassName());
        opened.pause().stop().destroy();
        openMain(al);
        waitForPrompt(ShowInviteJoinRoomPopupPage.class);
        BasePopupPage.getTopBasePopupPage(0).dismiss();

        main.pause().stop();
        LocalPushServer.openNotification(app(), notify(al, "inviteJoinRoom"));
        Intent[] guide = new Intent[1];
        waitFor("GuideActivity started", () -> {
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
                    guide[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertTrue((guide[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        waitJoined(bosRoom);
    }

    /** IM pushes reach SealNotificationReceiver, which takes them over (true) and only logs them. */
    @Test
    public void imPushReceiver() {
        YLog.init(true, false, null);
        Intent arrived = new Intent(PushMessageReceiver.ACTION_ARRIVED).setPackage(app().getPackageName())
                .putExtra("conversationType", "PRIVATE").putExtra("targetId", "2").putExtra("pushContent", "Bo: 在吗");
        assertEquals(SealNotificationReceiver.class.getName(),
                app().getPackageManager().queryBroadcastReceivers(arrived, 0).get(0).activityInfo.name);
        app().sendBroadcast(arrived);
        app().sendBroadcast(new Intent(arrived).setAction(PushMessageReceiver.ACTION_CLICKED));
        waitFor("both pushes logged", () -> ShadowLog.getLogs().stream().filter(l -> l.msg.contains("PushNotificationMessage{PRIVATE/2: Bo: 在吗}")).count() == 2);
        assertEquals(List.of(), tray());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
