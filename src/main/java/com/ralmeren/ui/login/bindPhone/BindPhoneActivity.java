/*
 * Takes a phone number from a user who signed in through a third party but has no bound number,
 * and passes it on to the code page. The five extras are copied into fields in initListener, shown
 * in initData, and forwarded unchanged to InputVCodeActivity together with the typed phone and the
 * fixed area code. The screen stays open underneath and closes only when a login or register
 * finish event arrives on the event bus.
 */
package com.ralmeren.ui.login.bindPhone;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.Toolbar;
import com.ralmeren.R;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.login.inputVCode.InputVCodeActivity;
import com.ralmeren.ui.login.loginOrRegister.LoginOrRegisterActivity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;

/**
 * 绑定手机号：QQ/微信登录但未绑定时进入。
 * 输入手机号后到验证码页：手机号已注册则绑定（bindQq/bindWx），未注册则带着第三方信息去注册。
 * extras: type ("1" QQ, "2" 微信), openid, accessCode, userName, userHead
 */
@YContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity<BindPhonePresenter> implements BindPhoneView, View.OnClickListener {

    protected ImageView ivHead;
    protected TextView tvName;
    protected EditText editPhone;
    protected Button btNext;

    private String type;
    private String openid;
    private String accessCode;
    private String userName;
    private String userHead;

    @Override
    protected BindPhonePresenter createPresenter() {
        return new BindPhonePresenter();
    }

    @Override
    protected void initView() {
        // Assigns the toolbar field that the base class declares; initData then sets the title on
        // it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivHead = findViewById(R.id.iv_head);
        tvName = findViewById(R.id.tv_name);
        editPhone = findViewById(R.id.edit_phone);
        btNext = findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // initData shows userName and userHead, so it needs this method to have run first;
        // otherwise the name and head are empty.
        type = getIntent().getStringExtra("type");
        openid = getIntent().getStringExtra("openid");
        accessCode = getIntent().getStringExtra("accessCode");
        userName = getIntent().getStringExtra("userName");
        userHead = getIntent().getStringExtra("userHead");
    }

    @Override
    protected void initData() {
        toolbar.setTitle(getString(R.string.ent_bind_phone_title));
        tvName.setText(userName);
        // The head is loaded from the raw userHead string in the extras, which may be null if the
        // extra was missing.
        UserInfoUtils.loadHead(ivHead, userHead);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_next) {
            // Trimmed, so input of only spaces counts as empty and is refused. The number is not
            // checked for length or format, so for example "123" passes.
            String phone = editPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                YToastUtils.showError("请输入手机号");
                return;
            }
            // The area code is always LoginOrRegisterActivity.AREA_CODE, since this screen offers
            // no choice of country. Extras that were missing reach the next page as null.
            mContext.startActivity(new Intent(mContext, InputVCodeActivity.class)
                    .putExtra("phone", phone)
                    .putExtra("areaCode", LoginOrRegisterActivity.AREA_CODE)
                    .putExtra("type", type)
                    .putExtra("accessCode", accessCode)
                    .putExtra("openid", openid)
                    .putExtra("userName", userName)
                    .putExtra("userHead", userHead));
        }
    }

    /**
     * Both finish events close this page, because binding and registering both end the flow that
     * started here; all other event types are handled only by the base class.
     */
    @Override
    protected void onEventBus(MyEventEntity eventEntity) {
        // The base class handles every event first, before the finish checks below.
        super.onEventBus(eventEntity);
        // 300107 绑定/登录成功，300106 注册成功
        if (eventEntity.getType() == AppMyEventType.CALL_Finish_By_Login) {
            finish();
        } else if (eventEntity.getType() == AppMyEventType.CALL_Finish_By_Register) {
            finish();
        }
    }
}
