/*
 * Builds two kinds of dialog. One is a loading dialog with an icon spinning endlessly and an
 * optional message. The other is a single-button alert sized to the screen width. getCommrotate
 * does the loading setup, and each named getter only chooses a string resource for
 * getLoadingDialog. The dialogs are returned without being shown.
 */
package com.renvaren.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.cloudFile.ProgressDialog;

public class DialogUtils {

    /**
     * miPmapid is set as the image's background drawable. A null or empty info keeps whatever text
     * the layout defines.
     */
    public static Dialog getCommrotate(Context context, int miPmapid, String info) {
        final Dialog loadingDialog = new ProgressDialog(context, R.style.DialogThemeNoTitle);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(R.layout.comm_rotate);
        TextView textView = (TextView) loadingDialog.findViewById(R.id.tv_content);
        ImageView imageView = (ImageView) loadingDialog.findViewById(R.id.img_lt);
        if (!TextUtils.isEmpty(info))
            textView.setText(info);
        imageView.setBackgroundResource(miPmapid);
        // Pivots at half the view's own width and height, so the icon spins about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        // One full turn every 1500 ms. The linear interpolator keeps the speed even, and INFINITE
        // repeats it until the view is gone.
        rotateAnimation.setDuration(1500);//设置动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        imageView.setAnimation(rotateAnimation);
        return loadingDialog;
    }

    /**
     * Uses the fixed loading icon, leaving callers to supply only the message.
     */
    public static Dialog getLoadingDialog(Context context, String info) {
        return getCommrotate(context, R.mipmap.ic_jiazaizhong, info);
    }

    public static Dialog getChange(Context context) {
        return getLoadingDialog(context, context.getString(R.string.m_dialog_change));
    }

    public static Dialog getVcode(Context context) {
        return getLoadingDialog(context, context.getString(R.string.m_dialog_vcode));
    }

    public static Dialog getWait(Context context) {
        return getLoadingDialog(context, context.getString(R.string.m_dialog_wait));
    }

    public static Dialog getHandle(Context context) {
        return getLoadingDialog(context, context.getString(R.string.m_dialog_handle));
    }

    public static Dialog getUpload(Context context) {
        return getLoadingDialog(context, context.getString(R.string.m_dialog_upload));
    }

    public static Dialog getLoad(Context context) {
        return getLoadingDialog(context, context.getString(R.string.m_dialog_load));
    }

    public static Dialog getDel(Context context) {
        return getLoadingDialog(context, context.getString(R.string.m_dialog_del));
    }

    /**
     * Touches outside the dialog do not cancel it, and only the OK button dismisses it. A null or
     * empty title or message keeps the layout's text.
     */
    public static Dialog getAlertDialog(Context context, String title, String msg) {
        final Dialog alertDialog = new Dialog(context, R.style.DialogThemeNoTitle);
        Window window = alertDialog.getWindow();
        alertDialog.setCanceledOnTouchOutside(false);
        if (window != null) {
            window.setContentView(R.layout.dialog_alert_mytip);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is the screen width less the pixel value that dip2px returns for 60,
            // leaving a margin around the dialog.
            lp.width = (int) (YScreenUtils.getScreenWidth(context) - YScreenUtils.dip2px(context, 60.0));
            window.setAttributes(lp);

            TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
            TextView tvMsg = (TextView) window.findViewById(R.id.tv_msg);
            TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);

            if (!TextUtils.isEmpty(title)) tvTitle.setText(title);
            if (!TextUtils.isEmpty(msg)) tvMsg.setText(msg);

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {
            // Without a window no content is set, and the dialog is dismissed before it is
            // returned.
            alertDialog.dismiss();
        }
        return alertDialog;
    }

    /**
     * Callback that receives a ListView.
     */
    public interface OnDialogOperationListener {
        void onDialogOperation(ListView listView);
    }

}
