/*
 * Verification-code screen. It reads the phone number and third-party login extras from the
 * intent, shows the masked number and asks the presenter to send a code. A successful send calls
 * cbCode, which starts a 60-second resend countdown and opens the code input. A finished code goes
 * to the presenter's login along with every extra. The screen closes on either finish event, and
 * the timer is cancelled on destroy.
 */
package com.ralmeren.ui.login.inputVCode;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.Toolbar;
import com.ralmeren.R;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.widget.VCodeInput;
import com.renvaren.base.utils.TextViewUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;

@YContentView(R.layout.activity_input_vcode)
public class InputVCodeActivity extends BaseActivity<InputVCodePresenter> implements InputVCodeView, View.OnClickListener {
    protected VCodeInput vCodeInput;
    protected TextView tvPhone;
    protected TextView tvCode;

    /**
     * These are copied from the launching intent in initListener and passed to the presenter
     * unchanged; any missing extra stays null.
     */
    private String phone;
    private String areaCode;
    private String type;
    private String accessCode;
    private String openid;
    private String userName;
    private String userHead;

    @Override
    protected InputVCodePresenter createPresenter() {
        return new InputVCodePresenter();
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvPhone = findViewById(R.id.tv_phone);
        vCodeInput = findViewById(R.id.vCodeInput);
        tvCode = findViewById(R.id.tv_code);
        tvCode.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // These must be read before sendCode runs and before any input can finish, because both
        // use them.
        phone = getIntent().getStringExtra("phone");
        areaCode = getIntent().getStringExtra("areaCode");
        type = getIntent().getStringExtra("type");
        accessCode = getIntent().getStringExtra("accessCode");
        openid = getIntent().getStringExtra("openid");
        userName = getIntent().getStringExtra("userName");
        userHead = getIntent().getStringExtra("userHead");

        vCodeInput.setOnInputFinished(new VCodeInput.OnInputFinished() {
            @Override
            public void onFinished(String vCode) {
                // Runs once the widget reports a complete code; login itself rejects an empty
                // phone or code.
                mPresenter.login(phone, vCode, type, accessCode, openid, userName, userHead);
            }
        });

        // The masked number is both part of the sentence and the substring that gets coloured, so
        // the colouring depends on it appearing verbatim in content.
        String showPhone = YStringUtils.getNewMobile(phone, false, true);
        String content = "输入 " + showPhone + " 的验证码";

        tvPhone.setText(TextViewUtils.setColor(Color.parseColor("#333333"), content, showPhone));

        // Calling onFinish directly puts the resend label into its enabled, underlined state
        // without running the timer.
        timer.onFinish();

        mPresenter.sendCode(phone, areaCode);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_code) {
            // A resend reuses sendCode; the countdown restarts only if the request succeeds and
            // cbCode is called.
            mPresenter.sendCode(phone, areaCode);
        }
    }


    @Override
    public void cbCode() {
        // start() restarts the count from 60 seconds, and onTick keeps the label disabled until
        // onFinish runs.
        timer.start();

        vCodeInput.postDelayed(new RunnablePack() {
            @Override
            public void work() {
                vCodeInput.showInput();
            }
        }, 500);
    }

    @Override
    public void setLoginErr() {
        // Marks the code input as wrong after a failed login or bind; the presenter also shows the
        // error message.
        vCodeInput.setIsErr(true);
    }

    @Override
    protected void onEventBus(MyEventEntity eventEntity) {
        super.onEventBus(eventEntity);
        // Both events close this screen: jumpMain posts CALL_Finish_By_Login and registration
        // posts CALL_Finish_By_Register.
        if (eventEntity.getType() == AppMyEventType.CALL_Finish_By_Login) {
            finish();
        } else if (eventEntity.getType() == AppMyEventType.CALL_Finish_By_Register) {
            finish();
        }
    }

    /**
     * Counts 60 000 ms in 1 000 ms steps. It writes to tvCode, which is only assigned in initView,
     * so it must not run before then.
     */
    CountDownTimer timer = new CountDownTimer(1 * 60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvCode.setEnabled(false);
            tvCode.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

            // Integer division truncates, so 59 400 ms left shows as "59", and only that number is
            // coloured.
            String str = String.valueOf(millisUntilFinished / 1000);
            String msg = "重新发送验证码（" + str + "）";
            tvCode.setText(TextViewUtils.setColor(Color.parseColor("#333333"), msg, str));
        }

        @Override
        public void onFinish() {
            tvCode.setEnabled(true);
            // Only the finished state adds an underline; onTick resets the flags to anti-alias
            // only, which removes it while the count runs.
            tvCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            String msg = "重新发送";
            tvCode.setText(TextViewUtils.setColor(Color.parseColor("#f54671"), msg, msg));
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to tvCode after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }


}
