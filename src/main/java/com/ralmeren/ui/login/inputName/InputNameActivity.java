/*
 * Registration's last step: the user picks an avatar and enters a nickname, and the presenter
 * registers with those plus everything passed in through the intent extras. initListener copies
 * the extras into fields. initData pre-fills the name and avatar that came from a QQ/WeChat login.
 * Tapping the avatar replaces headImg with a locally cropped image. The next button validates both
 * values and hands all seven to InputNamePresenter.registry, and the page closes itself when a
 * registration-success event arrives on the event bus.
 */
package com.ralmeren.ui.login.inputName;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.utils.camera.RxUtils;
import com.elvatra.mvpframework.view.Toolbar;
import com.ralmeren.R;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.EmptyUtils;

import java.util.List;

/**
 * 注册：头像 + 昵称。
 * 头像先上传（本地图片压缩后上传，QQ/微信头像地址直接使用），再注册。
 * extras: phone, code, type, accessCode, openid, userName, userHead
 */
@YContentView(R.layout.activity_input_name)
public class InputNameActivity extends BaseActivity<InputNamePresenter> implements InputNameView, View.OnClickListener {

    protected ImageView ivHead;
    protected EditText editName;
    protected Button btNext;

    /**
     * Copied from the intent in initListener and passed through unchanged to registry; each may be
     * null when the caller left that extra out.
     */
    private String phone;
    private String code;
    private String type;
    private String accessCode;
    private String openid;
    private String userName;
    private String userHead;

    /**
     * 头像：选的本地图片路径，或第三方头像地址
     */
    private String headImg;

    @Override
    protected InputNamePresenter createPresenter() {
        return new InputNamePresenter();
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivHead = findViewById(R.id.iv_head);
        ivHead.setOnClickListener(this);
        editName = findViewById(R.id.edit_name);
        btNext = findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // Every extra is read here; initData depends on userName and userHead having been set
        // before it runs.
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        type = getIntent().getStringExtra("type");
        accessCode = getIntent().getStringExtra("accessCode");
        openid = getIntent().getStringExtra("openid");
        userName = getIntent().getStringExtra("userName");
        userHead = getIntent().getStringExtra("userHead");
    }

    @Override
    protected void initData() {
        toolbar.setTitle(getString(R.string.ent_input_name_title));
        // QQ/微信注册时带入第三方的昵称和头像
        if (!TextUtils.isEmpty(userName)) {
            editName.setText(userName);
        }
        // Starts from the third-party avatar address; when none was passed, headImg stays empty
        // and the user must pick an image before continuing.
        headImg = userHead;
        UserInfoUtils.loadHead(ivHead, headImg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_head) {
            // Opens the single-image cropping picker; only the first returned path is used, and an
            // empty result keeps the current avatar.
            X.rx().selectRadioCropHead(mContext, new RxUtils.RxCallbackMultiple() {
                @Override
                public void selectImage(List<String> pathList) {
                    if (!EmptyUtils.isEmpty(pathList)) {
                        headImg = pathList.get(0);
                        UserInfoUtils.loadHead(ivHead, headImg);
                    }
                }
            });
        } else if (v.getId() == R.id.bt_next) {
            String name = editName.getText().toString().trim();
            // The avatar is checked before the name, so when both are missing only the avatar
            // prompt shows.
            if (TextUtils.isEmpty(headImg)) {
                YToastUtils.showError("请选择头像");
                return;
            }
            if (TextUtils.isEmpty(name)) {
                YToastUtils.showError("请输入昵称");
                return;
            }
            // The argument order matters: phone, code, nickname, avatar, type, accessCode, openid.
            mPresenter.registry(phone, code, name, headImg, type, accessCode, openid);
        }
    }

    @Override
    protected void onEventBus(MyEventEntity eventEntity) {
        super.onEventBus(eventEntity);
        // 300106 注册成功
        if (eventEntity.getType() == AppMyEventType.CALL_Finish_By_Register) {
            finish();
        }
    }
}
