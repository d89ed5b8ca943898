/*
 * Asks for the base runtime permissions in MyContext.permissions and then sends the user on. The
 * button calls applyPermission, which on the first tap after registration also adds the contacts
 * permissions, and the permission helper then answers through onNext or onCancel. goNext picks
 * where to go: home after login, a contacts upload through the presenter when contacts access was
 * granted, or otherwise the invite page. The presenter's callback cbUploadAddressBook always leads
 * to the invite page, and startClear opens each destination on a fresh task.
 */
package com.ralmeren.ui.login.applyPermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.utils.XPermissionUtilOld;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.ui.login.inviteFriend.InviteFriendActivity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.utils.YToastUtils;

/**
 * 申请权限：存储、相机、麦克风、音频设置、手机状态。
 * 登录进来（startActivityFromLogin）：授权后到首页。
 * 刚注册进来（不带 fromLogin）：同时申请通讯录，授权后上传通讯录，到邀请好友页（它关闭时再到首页）。
 */
@YContentView(R.layout.activity_apply_permission)
public class ApplyPermissionActivity extends BaseActivity<ApplyPermissionPresenter> implements ApplyPermissionView, View.OnClickListener {

    protected Button btNext;

    /**
     * true = 登录后进来；false = 注册后进来
     */
    private boolean fromLogin;
    /**
     * 通讯录权限只随第一次申请一起问，之后不再拦住用户
     */
    private boolean contactsAsked;

    /**
     * 登录后缺少权限时打开
     */
    public static void startActivityFromLogin(Context context) {
        // Sets the extra that initListener reads; without it, fromLogin stays false and the
        // registration path runs.
        context.startActivity(new Intent(context, ApplyPermissionActivity.class)
                .putExtra("fromLogin", true));
    }

    @Override
    protected ApplyPermissionPresenter createPresenter() {
        return new ApplyPermissionPresenter();
    }

    @Override
    protected void initView() {
        btNext = findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // Only read here; applyPermission runs on a button tap, after the screen has been set up,
        // so fromLogin already holds its value.
        fromLogin = getIntent().getBooleanExtra("fromLogin", false);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_next) {
            applyPermission();
        }
    }

    private void applyPermission() {
        String[] permissions = MyContext.permissions;
        // Contacts join the request only once, because contactsAsked is set before the request. A
        // second tap, for example after a refusal, asks only for the base list, so a user who
        // declined contacts is not held up again.
        if (!fromLogin && !contactsAsked) {
            contactsAsked = true;
            // Base permissions come first, followed by the contacts permissions, in one request.
            permissions = concat(MyContext.permissions, MyContext.permissions_contacts);
        }
        xPermissionUtil.checkRun(new XPermissionUtilOld.OnNext() {
            @Override
            public void onNext() {
                goNext();
            }

            // Checks the base list itself rather than what was just refused. Refusing only
            // contacts still moves on, while any missing base permission keeps the user here with
            // a toast.
            @Override
            public void onCancel() {
                // 只拒绝了通讯录也继续
                if (isGranted(MyContext.permissions)) {
                    goNext();
                } else {
                    YToastUtils.showError("请开启权限后使用");
                }
            }
        }, permissions);
    }

    private void goNext() {
        // After login, contacts are never asked for or uploaded. After registration, the contacts
        // state decides: if granted, the upload is sent and the screen waits for
        // cbUploadAddressBook; if not, it goes straight to the invite page.
        if (fromLogin) {
            startClear(MainActivity.class);
        } else if (isGranted(MyContext.permissions_contacts)) {
            mPresenter.uploadAddressBook();
        } else {
            startClear(InviteFriendActivity.class);
        }
    }

    @Override
    public void cbUploadAddressBook() {
        startClear(InviteFriendActivity.class);
    }

    /**
     * 打开下一页并清掉下面的引导页/登录页
     */
    private void startClear(Class<?> cls) {
        // NEW_TASK together with CLEAR_TASK drops every activity below, such as the login pages,
        // so back from the next page does not return to them; finish then closes this screen too.
        startActivity(new Intent(mContext, cls)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * True only if every listed permission is granted, and an empty array gives true. Each
     * permission is checked live through ContextCompat, so the result reflects the current grant
     * state rather than the helper's callback.
     */
    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the order of a, then b. For example, lengths 5 and 2 give a 7-element array with b at
     * indexes 5 and 6. Duplicates are not removed.
     */
    private static String[] concat(String[] a, String[] b) {
        String[] result = new String[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
