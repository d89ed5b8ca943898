/*
 * First login screen: takes a phone number and opens the verification-code page with that number
 * and the fixed area code, making no server call of its own. The number is only checked for being
 * non-empty. This page stays underneath the code page and finishes when either a login-success or
 * a registration-success event arrives.
 */
package com.ralmeren.ui.login.loginOrRegister;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.Toolbar;
import com.ralmeren.R;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.login.inputVCode.InputVCodeActivity;
import com.ralmeren.utils.YToastUtils;

/**
 * 登录/注册：输入手机号，下一步到验证码页（已注册则登录，未注册则去填写昵称注册）
 */
@YContentView(R.layout.activity_login_or_register)
public class LoginOrRegisterActivity extends BaseActivity<LoginOrRegisterPresenter> implements LoginOrRegisterView, View.OnClickListener {

    /**
     * 国家码（发送验证码时作为 type 传给服务器）
     */
    public static final String AREA_CODE = "86";

    /**
     * Bound in initView; only the next button gets a click listener.
     */
    protected EditText editPhone;
    protected Button btNext;

    @Override
    protected LoginOrRegisterPresenter createPresenter() {
        return new LoginOrRegisterPresenter();
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editPhone = findViewById(R.id.edit_phone);
        btNext = findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
    }

    /**
     * Nothing to wire here; the only listener is set in initView.
     */
    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        toolbar.setTitle(getString(R.string.ent_login_or_register_title));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_next) {
            // Surrounding spaces are trimmed, so an all-blank entry counts as empty.
            String phone = editPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                YToastUtils.showError("请输入手机号");
                return;
            }
            // 验证码页打开即发送验证码；登录或注册成功后它和本页都收到 300107/300106 关闭
            mContext.startActivity(new Intent(mContext, InputVCodeActivity.class)
                    .putExtra("phone", phone)
                    .putExtra("areaCode", AREA_CODE));
        }
    }

    @Override
    protected void onEventBus(MyEventEntity eventEntity) {
        super.onEventBus(eventEntity);
        // 300107 登录成功，300106 注册成功
        if (eventEntity.getType() == AppMyEventType.CALL_Finish_By_Login) {
            // Either event finishes the page, so it never stays behind the screen that follows a
            // successful login or registration.
            finish();
        } else if (eventEntity.getType() == AppMyEventType.CALL_Finish_By_Register) {
            finish();
        }
    }
}
