/*
 * Picks one image from the album and decodes a QR code locally with QrcodeUtils. The decoded text
 * goes to ScanCodePresenter.decodeQr, which calls back setAddFriend with the user the server
 * resolved. A found user is shown in an AddFriendPopup whose callback finishes the activity. The
 * album opens as soon as the page loads, and the button reopens it for another try.
 */
package com.ralmeren.ui.scanCode;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.utils.YContentView;
import com.google.zxing.Result;
import com.ralmeren.R;
import com.ralmeren.entity.AddFriendEntity;
import com.ralmeren.ui.popup.queryAddFriend.popup.AddFriendPopup;
import com.ralmeren.utils.QrcodeUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.EmptyUtils;

/**
 * 扫一扫：从相册选一张二维码图片，本地解码（QrcodeUtils），内容交给服务器 decodeQr 解析成用户，弹出加好友卡片。
 * 加好友请求发出后关闭本页。（相机实时预览不在此实现）
 */
@YContentView(R.layout.activity_scan_code)
public class ScanCodeActivity extends BaseActivity<ScanCodePresenter> implements ScanCodeView, View.OnClickListener {

    protected ImageView ivBack;
    protected ImageView ivImage;
    protected TextView tvMsg;
    protected Button btAlbum;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ScanCodeActivity.class));
    }

    @Override
    protected ScanCodePresenter createPresenter() {
        return new ScanCodePresenter();
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivImage = findViewById(R.id.iv_image);
        tvMsg = findViewById(R.id.tv_msg);
        btAlbum = findViewById(R.id.bt_album);
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        btAlbum.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 进来直接打开相册
        selectImage();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.bt_album) {
            selectImage();
        }
    }

    /**
     * 选一张图片，结果经 BaseActivity.onActivityResult 回到这里
     */
    private void selectImage() {
        // At most one image is requested; a cancelled or empty pick does nothing, and only the
        // first path is used.
        X.rx().selectMultiple(mContext, 1, imgs -> {
            if (!EmptyUtils.isEmpty(imgs)) {
                decode(imgs.get(0));
            }
        });
    }

    private void decode(String path) {
        // The preview is loaded before decoding, so the chosen picture stays visible even when no
        // code is found.
        X.image().loadCenterInsideImage(path, ivImage);
        Result result = QrcodeUtils.parseQrcodeFromFile(path);
        // A null result or empty text ends here with a message and a toast, and the server is not
        // called.
        if (result == null || TextUtils.isEmpty(result.getText())) {
            tvMsg.setText("未识别到二维码");
            YToastUtils.showError("未识别到二维码");
            return;
        }
        tvMsg.setText(null);
        // The message is cleared first so an earlier error does not stay on screen while the
        // request runs.
        mPresenter.decodeQr(result.getText());
    }

    @Override
    public void setAddFriend(AddFriendEntity data) {
        // A null user from the presenter is reported as an invalid code, and the page stays open
        // for another pick.
        if (data == null) {
            tvMsg.setText("无效的二维码");
            YToastUtils.showError("无效的二维码");
            return;
        }
        // 发出请求（成功或失败）后关闭扫一扫
        new AddFriendPopup(mContext, () -> finish()).setData(data).showSelect(null);
    }
}
