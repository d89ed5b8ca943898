/*
 * Static helpers around the logged-in user held by X.user(): a getter that never returns null,
 * avatar loading, uid and phone checks, and account-age checks parsed from createTime. It also
 * holds the logout cleanup in lgoutExec, vibrates the device, and gates visitors behind a login
 * dialog on the top activity. newRegister is set only by initNewRegisterState and read by
 * isNewRegister.
 */
package com.ralmeren.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.ralmeren.R;
import com.ralmeren.entity.ShareSceneEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.utils.rongIM.RongIMUtils;
import com.renvaren.base.dialog.BaseUiDialog;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.MyTime;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;

public class UserInfoUtils {

    /**
     * Stays stale until initNewRegisterState runs, and is false before its first call.
     */
    private static boolean newRegister;
    public static ShareSceneEntity shareSceneEntity;

    /**
     * Resets push, logs out of IM, then clears shareSceneEntity.
     */
    public static RunnablePack lgoutExec = new RunnablePack() {
        @Override
        public void work() {

            JPushInterfaceUtils.resetByLoginBefore(X.app().getApplicationContext());
            RongIMUtils.getInstance().logout();


            shareSceneEntity = null;

        }
    };
    public static UserInfoEntity getUserInfo(){
        UserInfoEntity obj = (UserInfoEntity) X.user().getUserInfo();
        // Falls back to a fresh entity so callers can read fields without a null check.
        if (obj == null){
            obj = new UserInfoEntity();
        }
        return obj;
    }

    public static void loadHead(ImageView iv){
        loadHead(iv, UserInfoUtils.getUserInfo().getUserHead());
    }

    public static void loadHead(ImageView iv, String head){
        loadHead(iv, head, 18);
    }

    /**
     * round is in dp and is converted to px for the corner radius; loadHead(iv, head) passes 18.
     */
    public static void loadHead(ImageView iv, String head, int round){
        X.image().loadRoundImage(head, iv,R.mipmap.my_default_head, (int) YScreenUtils.dip2px(iv.getContext(), round));
    }

    public static boolean isMy(String uid){
        String pid = getUserInfo().getUid();
        return TextUtils.equals(pid, uid);
    }

    public static boolean isMyPhone(String phone){
        String pid = getUserInfo().getPhone();
        return TextUtils.equals(pid, phone);
    }

    public static long getCreateTime(){
        String createTime = UserInfoUtils.getUserInfo().getCreateTime();
        long time = 0;
        // An empty createTime leaves 0, so the age checks below see a very large age and return
        // false.
        if (!TextUtils.isEmpty(createTime)){
            time = MyTime.getDateToLong("yyyy-MM-dd HH:mm:ss",createTime);
        }
        return time;
    }

    public static void initNewRegisterState(){
        long createTime = getCreateTime();
        // True only if the account was created less than 60,000 ms ago; an account created 30 s
        // ago gives true.
        if (System.currentTimeMillis() - createTime < 1*60*1000){ //1分钟内
            newRegister = true;
        }else {
            newRegister = false;
        }
    }

    public static boolean isNewRegister() {
        return newRegister;
    }

    public static boolean isNewPeople(){
        long createTime = getCreateTime();
        // Uses an 86,400,000 ms window, so an account 25 hours old returns false.
        if (System.currentTimeMillis() - createTime < 24*60*60*1000){ //24小时内
            return true;
        }else {
            return false;
        }
    }

    public static void vibrate(Context context) {//震动
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }
    public static void logOutAndStartLogin() {
        X.user().logOutAndStartLogin();
    }

    private static Dialog dialog;
    private static Object lock = new Object();
    public static boolean isVisitorStateAndShowDialog() {
        // lock serialises callers so two threads can't each create and show a dialog.
        synchronized (lock) {
            boolean visitor = isVisitorState();
            if (!visitor) {
                return visitor;
            }
            Activity activity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(0);
            if (ActivityUtils.isAvailable(activity)) {
                // Dismissing the previous dialog first keeps at most one of these dialogs open
                // through this field.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                // The action listener sends the user to login through logOutAndStartLogin.
                dialog = BaseUiDialog.createBaseChoiceDialog(activity, true, true, true, true, false,
                        "提示", "请登录账号后继续浏览\n", R.color.color_33, R.color.color_33, "取消", "登录", R.color.color_66, R.color.color_33,
                        null, new BaseUiDialog.OnActionListener() {
                            @Override
                            public void OnClickCallBack() {
                                UserInfoUtils.logOutAndStartLogin();
                            }
                        });
                dialog.show();
            }
            // Returns the visitor flag even when no activity was available and no dialog was
            // shown.
            return visitor;
        }

    }

    public static boolean isVisitorState(){
        return true;
    }
}
