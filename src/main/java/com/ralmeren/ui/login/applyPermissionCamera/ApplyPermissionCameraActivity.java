/*
 * Asks again for the base permissions in MyContext.permissions, from a screen with a close icon
 * and a button. The button hands the list to the permission helper: on success the screen
 * finishes, and on refusal it stays open with a toast, so the user can try again or close it. No
 * result is set for the activity that opened it.
 */
package com.ralmeren.ui.login.applyPermissionCamera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.utils.XPermissionUtilOld;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.utils.YToastUtils;

/**
 * 视频权限：在房间里拒绝了相机/麦克风等权限后打开，再次申请（已选不再询问时提示去设置），授权后关闭
 */
@YContentView(R.layout.activity_apply_permission_camera)
public class ApplyPermissionCameraActivity extends BaseActivity<ApplyPermissionCameraPresenter> implements ApplyPermissionCameraView, View.OnClickListener {

    protected ImageView ivClose;
    protected Button btNext;

    /**
     * Opens the screen with no extras, and nothing on it depends on how it was reached.
     */
    public static void startActivityFromLogin(Activity activity) {
        activity.startActivity(new Intent(activity, ApplyPermissionCameraActivity.class));
    }

    @Override
    protected ApplyPermissionCameraPresenter createPresenter() {
        return new ApplyPermissionCameraPresenter();
    }

    @Override
    protected void initView() {
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        btNext = findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            // Closing leaves the permissions as they are and reports nothing back.
            finish();
        } else if (v.getId() == R.id.bt_next) {
            // Only the base list is requested; contacts are never part of this screen.
            xPermissionUtil.checkRun(new XPermissionUtilOld.OnNext() {
                @Override
                public void onNext() {
                    finish();
                }

                @Override
                public void onCancel() {
                    YToastUtils.showError("请开启权限后使用");
                }
            }, MyContext.permissions);
        }
    }
}
