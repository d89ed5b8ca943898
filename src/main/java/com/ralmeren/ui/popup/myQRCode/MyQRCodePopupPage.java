/*
 * Shows a popup with the signed-in user's avatar, name and QR code, and can save a second layout
 * holding the same data as a PNG in the camera folder. initView binds both sets of views and
 * initListener fills them from the stored user info. onClick closes the popup on the backdrop or
 * the close icon, ignores taps on the centre panel, and saves on the download text. The presenter
 * and view interface add no behaviour, so all work happens in this class. Saving renders the
 * second layout's drawing cache into a bitmap, writes it to a file, then asks the media scanner to
 * index that file.
 */
package com.ralmeren.ui.popup.myQRCode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.utils.XToastUtil;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.popup.base.BasePopupPage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像、昵称、二维码
 */
@YContentView(R.layout.popup_page_my_qrcode)
public class MyQRCodePopupPage extends BasePopupPage<MyQRCodePresenter> implements MyQRCodeView, View.OnClickListener {

    /**
     * 注入控件
     */
    protected ImageView ivClose;
    protected ImageView ivHead;
    protected TextView tvName;
    protected ImageView ivQrCode;
    protected TextView tvDown;
    protected LinearLayout llCenter;
    protected LinearLayout llRoot;
    //下载用
    private RelativeLayout layoutQrcode;
    private ImageView ivHeadQR;
    private TextView tvNameQR;
    private ImageView ivQrCodeQR;
    private ImageView ivQrHeadQR;

    public MyQRCodePopupPage(Activity context) {
        super(context);
    }

    @Override
    protected MyQRCodePresenter createPresenter() {
        return new MyQRCodePresenter();
    }

    @Override
    protected void initView(View view) {
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        ivHead = (ImageView) view.findViewById(R.id.iv_head);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        ivQrCode = (ImageView) view.findViewById(R.id.iv_qrCode);
        tvDown = (TextView) view.findViewById(R.id.tv_down);
        tvDown.setOnClickListener(this);
        llCenter = (LinearLayout) view.findViewById(R.id.ll_center);
        llCenter.setOnClickListener(this);
        llRoot = (LinearLayout) view.findViewById(R.id.ll_root);
        llRoot.setOnClickListener(this);
        // layoutQrcode is the view captured by saveBitmapFile, not the one whose buttons the user
        // taps.
        layoutQrcode = (RelativeLayout) view.findViewById(R.id.layout_qrcode);
        ivHeadQR = (ImageView) view.findViewById(R.id.iv_head_qr);
        tvNameQR = (TextView) view.findViewById(R.id.tv_name_qr);
        ivQrCodeQR = (ImageView) view.findViewById(R.id.iv_qrCode_qr);
        ivQrHeadQR = (ImageView) view.findViewById(R.id.iv_qr_head_qr);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // Both layouts are filled from the same entity, so the saved image shows the same avatar,
        // name and QR code as the visible popup.
        final UserInfoEntity entity = UserInfoUtils.getUserInfo();
        //第一个页面
        UserInfoUtils.loadHead(ivHead);
        tvName.setText(entity.getUserName());
        X.image().loadCenterInsideImage(entity.getQrUrl(), ivQrCode);
        //第二个页面
        UserInfoUtils.loadHead(ivHeadQR);
        UserInfoUtils.loadHead(ivQrHeadQR);
        tvNameQR.setText(entity.getUserName());
        X.image().loadCenterInsideImage(entity.getQrUrl(), ivQrCodeQR);

    }

    @Override
    public void onClick(View v) {
        // ll_center has its own listener, so taps on the panel are consumed there and never reach
        // ll_root, whose branch dismisses.
        if (v.getId() == R.id.ll_center) {
            //点击内容区域不做处理，避免关闭弹窗
        } else if (v.getId() == R.id.ll_root) {
            dismiss();
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.tv_down) {
            saveBitmapFile(layoutQrcode);
        }
    }

    /**
     * Captures the view as currently drawn and writes it under a fixed name in DCIM/Camera, so
     * each save replaces the previous one. Any exception while creating or writing the file is
     * only printed, and no toast is shown.
     */
    public void saveBitmapFile(View view) {
        String mUrl = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";//图片保存路径
        File file = new File(mUrl, "tt_qrcode.png");
        // mkdirs creates the folder if it is missing. delete removes an earlier save, so
        // createNewFile below starts from a fresh file.
        file.getParentFile().mkdirs();
        file.delete();
        // The drawing cache has to be enabled before getDrawingCache can return the rendered
        // content.
        view.setDrawingCacheEnabled(true);
        //获取截图
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        //禁用DrawingCahce否则会影响性能
        view.setDrawingCacheEnabled(false);
        try {
            file.createNewFile();
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // PNG is lossless, so the quality value 100 does not change the output. The flush
                // pushes buffered bytes to the file before the finally block closes it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // 最后通知图库更新
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            // Reached only when the write and close finished without an exception.
            XToastUtil.showToast("已保存到:" + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
