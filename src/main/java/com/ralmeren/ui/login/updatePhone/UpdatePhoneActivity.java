/*
 * Screen for changing the bound phone number. One tap asks the presenter to text a code to the
 * typed number, and another submits the number and the code. Validation and requests live in
 * UpdatePhonePresenter, which calls cbCode only after a code was sent. cbCode starts a 60-second
 * countdown that keeps the resend label disabled until it ends, and onDestroy cancels it.
 */
package com.ralmeren.ui.login.updatePhone;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.Toolbar;
import com.ralmeren.R;

/**
 * 修改绑定手机：新手机号 + 短信验证码
 */
@YContentView(R.layout.activity_update_phone)
public class UpdatePhoneActivity extends BaseActivity<UpdatePhonePresenter> implements UpdatePhoneView, View.OnClickListener {

    protected EditText editPhone;
    protected EditText editCode;
    protected TextView tvCode;
    protected Button btNext;

    @Override
    protected UpdatePhonePresenter createPresenter() {
        return new UpdatePhonePresenter();
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editPhone = findViewById(R.id.edit_phone);
        editCode = findViewById(R.id.edit_code);
        tvCode = findViewById(R.id.tv_code);
        tvCode.setOnClickListener(this);
        btNext = findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        toolbar.setTitle(getString(R.string.ent_update_phone_title));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_code) {
            // Passes the trimmed number even when it is empty; the presenter rejects empty input
            // with a toast.
            mPresenter.sendCode(editPhone.getText().toString().trim());
        } else if (v.getId() == R.id.bt_next) {
            mPresenter.updatePhone(editPhone.getText().toString().trim(), editCode.getText().toString().trim());
        }
    }

    @Override
    public void cbCode() {
        // 发送成功才开始倒计时，失败可以马上重发
        timer.start();
        // Moves the cursor to the code field so the code can be typed right away.
        editCode.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from updating tvCode after the page is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Created as a field initializer, so cbCode can start it at any time: 60 000 ms in total, with
     * a tick every 1 000 ms. The label shows whole seconds left; for example, 42 500 ms remaining
     * shows 42.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling the label on every tick keeps it from being tapped for another code while
            // the countdown runs.
            tvCode.setEnabled(false);
            tvCode.setTextColor(Color.parseColor("#999999"));
            tvCode.setText("重新发送（" + millisUntilFinished / 1000 + "）");
        }

        @Override
        public void onFinish() {
            tvCode.setEnabled(true);
            tvCode.setTextColor(Color.parseColor("#f54671"));
            tvCode.setText("获取验证码");
        }
    };
}
