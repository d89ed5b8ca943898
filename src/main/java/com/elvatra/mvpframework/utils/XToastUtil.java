/*
 * Shows short toasts through the application context from X.app(), so callers need no Activity.
 * Text from any thread goes through showToastInThread, which packs it into a Message Bundle under
 * the key TEXT and hands it to a shared Handler. That Handler then calls showToast on its own
 * looper. showSuccess and showError inflate the same toast_image layout, differ only in the icon,
 * and are sized to two fifths of the screen width and centred.
 */
package com.elvatra.mvpframework.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.X;
import com.renvaren.base.utils.YScreenUtils;

/**
 * 类名称：XToastUtil
 * 类描述：Toast提示工具类
 */
public class XToastUtil {
    public static final int SHOW_TOAST = 0;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first loads this class. Messages posted from other threads are handled on that thread.
     */
    private static Handler baseHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    Bundle data = msg.getData();
                    String text = data.getString("TEXT");
                    showToast(text);
                    break;
            }
        }
    };

    public static void showToast(String text) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(X.app(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int id) {
        // Only the resources come from context; the toast itself uses the application context.
        // Appending "" turns the CharSequence into a String.
        Toast.makeText(X.app(), context.getResources().getText(id) + "", Toast.LENGTH_SHORT).show();
    }

    public static void showToastInThread(int text) {
        Message message = baseHandler.obtainMessage(SHOW_TOAST);
        Bundle bundle = new Bundle();
        // The string is resolved on the calling thread; only the display is handed to the handler.
        String toastStr = X.app().getResources().getString(text);
        bundle.putString("TEXT", toastStr);
        message.setData(bundle);
        baseHandler.sendMessage(message);
    }

    public static void showToastInThread(String text) {
        Message message = baseHandler.obtainMessage(SHOW_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("TEXT", text);
        message.setData(bundle);
        baseHandler.sendMessage(message);
    }

    public static void showSuccess(String text) {
        View view = LayoutInflater.from(X.app()).inflate(R.layout.toast_image, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // On a screen 1080 pixels wide this gives (int)(1080 * 2.0 / 5) = 432 px; the fraction is
        // computed in double and then truncated.
        layoutParams.width = (int) (YScreenUtils.getScreenWidth(X.app()) * 2.0 / 5);
        view.setLayoutParams(layoutParams);
        ImageView image_toast = (ImageView) view.findViewById(R.id.image_toast);
        image_toast.setImageResource(R.mipmap.pic_chenggong);
        TextView text_toast = (TextView) view.findViewById(R.id.text_toast);
        text_toast.setText(text);
        // Builds a custom-view toast. Gravity CENTER with zero offsets places it mid-screen.
        Toast toast = new Toast(X.app());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    public static void showError(String text) {
        View view = LayoutInflater.from(X.app()).inflate(R.layout.toast_image, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) (YScreenUtils.getScreenWidth(X.app()) * 2.0 / 5);
        view.setLayoutParams(layoutParams);
        ImageView image_toast = (ImageView) view.findViewById(R.id.image_toast);
        // Identical to showSuccess except for the failure icon.
        image_toast.setImageResource(R.mipmap.ic_sb);
        TextView text_toast = (TextView) view.findViewById(R.id.text_toast);
        text_toast.setText(text);
        Toast toast = new Toast(X.app());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
