/*
 * Splash entry screen that decides where a launch goes. Until the user agrees, it shows a privacy
 * consent dialog. After that, logged-in users go on to MainActivity or the permission screen, and
 * everyone else goes to LoginSelectActivity. onCreate starts an expression-list request and then
 * routes immediately, so navigation never waits for that response. Each route that opens another
 * screen then calls finish().
 */
package com.ralmeren.ui.guide;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.XAppUtil;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.ui.login.applyPermission.ApplyPermissionActivity;
import com.ralmeren.ui.login.loginSelect.LoginSelectActivity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.RtmUtils;
import com.ralmeren.ui.main.expression.ExpressionCache;
import com.ralmeren.ui.main.game.model.ExpressionEntity;
import com.renvaren.base.dialog.BaseUiDialog;
import com.renvaren.base.utils.TextViewUtils;
import com.renvaren.base.utils.log.YLog;

import java.util.List;

import me.weyye.hipermission.HiPermission;

@YContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity<GuidePresenter> {

    @Override
    protected GuidePresenter createPresenter() {
        return new GuidePresenter();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    /**
     * All the work happens here; the three init hooks above are left empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YLog.e("GuideActivity初始化");
        // setFlags takes the flag and the mask, so passing FLAG_FULLSCREEN twice switches on only
        // that flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The "newversion" preference is reset to false on every launch of this screen.
        X.prefer().setBoolean("newversion",false);
        requestExpressionList();
        goActivity();
    }

    /**
     * Fills ExpressionCache from the server; a null data list leaves the cache untouched, and
     * errors are ignored.
     */
    private void requestExpressionList() {
        BaseApi.request(BaseApi.createApi_1(Api.class).expressionList(), new ObserverPack<CommonJEntity<List<ExpressionEntity>>>() {
            @Override
            public void onNext(CommonJEntity<List<ExpressionEntity>> entity) {
                List<ExpressionEntity> list = entity.getData();
                if (list != null) {
                    ExpressionCache.getInstance().init(list);
                }
            }

            @Override
            public void onError(Throwable ex) {
            }

        });
    }

    /**
     * Also re-entered from the dialog's agree button, where it repeats the same check, so it moves
     * on only if the recorded agreement makes isFirstPrivacy return false.
     */
    private void goActivity() {
        if (XAppUtil.isFirstPrivacy(this, getPackageName())) {
            //首次安装
            showPrivacyDialog();
        }else{
            //如果已经登录
            if (X.user().isLogin()) {
                // getUid() is read without a null check, relying on a logged-in state always
                // having stored user info.
                RtmUtils.getInstance().login(X.user().getUserInfo().getUid());
                requestPermission();
            }else{
                startActivity(new Intent(mContext, LoginSelectActivity.class));
                finish();
            }
        }
    }

    /**
     * Opens MainActivity only when all five permissions are granted, otherwise
     * ApplyPermissionActivity; both paths finish this screen.
     */
    private void requestPermission() {
        boolean isPermissionOK = true;//权限是否都有

        boolean wes = HiPermission.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean cam = HiPermission.checkPermission(this,Manifest.permission.CAMERA);
        boolean ra = HiPermission.checkPermission(this,Manifest.permission.RECORD_AUDIO);
        boolean rps = HiPermission.checkPermission(this,Manifest.permission.READ_PHONE_STATE);
        boolean mas = HiPermission.checkPermission(this,Manifest.permission.MODIFY_AUDIO_SETTINGS);
        YLog.d("GuideActivity====>"+wes+","+cam+","+ra+","+rps+","+mas);
        // For example, with camera denied and the other four granted, cam is false, the flag
        // becomes false and the permission screen opens.
        if (wes&&cam&&ra&&rps&&mas) {
            isPermissionOK = true;
        }else{
            isPermissionOK = false;
        }
        if (isPermissionOK) {
            startActivity(new Intent(mContext,MainActivity.class));
            finish();
        }else{
            // Finished like the other branches, so Back from the permission screen does not land here.
            ApplyPermissionActivity.startActivityFromLogin(mContext);
            finish();
        }
    }

    /**
     * The activity stays open, doing nothing further, until one of the dialog's two buttons is
     * pressed.
     */
    private void showPrivacyDialog() {
        String showName = getResources().getString(R.string.app_name);
        String msg = "欢迎使用"+showName+"APP。"+showName+"可以让好友随时、随地、随性发起多人视频聊天。我们非常重视个人隐私保护和政策法规要求，在使用"+showName+"前，请你认真阅读《隐私协议》和《用户规范》，请同意并接受全部条款再使用"+showName+"。";
        // 0xff235CA9 is an opaque ARGB color; tapping the privacy-agreement span asks the
        // presenter to load that page.
        SpannableStringBuilder builder = TextViewUtils.setColor(0xff235CA9,msg,"《隐私协议》",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getYinshiXieyi();
            }
        });
        // Added to the same builder, so both spans stay clickable; this one opens the user-rules
        // page.
        builder = TextViewUtils.addColor(builder,0xff235CA9,msg,"《用户规范》", TextViewUtils.Range.START, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getRegisterpager();
            }
        });


        androidx.appcompat.app.AlertDialog dialog = BaseUiDialog.createBaseChoiceDialog(mContext,
                true,true,true,false,false,
                "温馨提示",
                builder,
                -1,
                R.color.color_33,
                "不同意并退出", "同意",
                R.color.color_99,
                R.color.color_33, new BaseUiDialog.OnActionListener() {
                    @Override
                    public void OnClickCallBack() {
                        // Disagree and exit: the activity finishes without recording consent.
                        finish();
                    }
                }, new BaseUiDialog.OnActionListener() {
                    @Override
                    public void OnClickCallBack() {
                        // Consent must be recorded before goActivity runs again, or the check
                        // would still report a first run and reopen this dialog.
                        XAppUtil.agreeFirstPrivacy(GuideActivity.this, getPackageName());
                        goActivity();
                    }
                });
        dialog.show();
    }
}
