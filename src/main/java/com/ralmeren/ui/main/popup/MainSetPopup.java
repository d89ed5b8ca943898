/*
 * A full-screen settings popup that slides up from the bottom and has three toggle rows: muted,
 * microphone and camera. Each row reads and changes the shared AgoraVideoRoomUtils instance.
 * showSelect first sets each row's label, colour and icon from that instance's muted, openMic and
 * openCamera flags, then shows the popup at the bottom of the given view. A tap on a row plays an
 * operation sound, flips that setting and dismisses the popup. Each dismiss passes the listener,
 * if one is set, a flag that is true when any feature is not fully on.
 */
package com.ralmeren.ui.main.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmeren.R;
import com.ralmeren.ui.main.room.AgoraVideoRoomUtils;
import com.ralmeren.utils.MusicPlayUtils;
import com.renvaren.base.popup.base.BasePopupWindow;

/**
 * @Description: 主界面设置
 **/
public class MainSetPopup extends BasePopupWindow implements View.OnClickListener {

    protected ImageView iv1;
    protected TextView tv1;
    protected ImageView iv2;
    protected TextView tv2;
    protected ImageView iv3;
    protected TextView tv3;
    protected LinearLayout ll1;
    protected LinearLayout ll2;
    protected LinearLayout ll3;
    protected LinearLayout LinearLayoutParent;

    private Listener listener;
    private View rootView;
    private Activity activity;

    public MainSetPopup(Activity activity,Listener listener) {
        this.activity = activity;
        this.listener = listener;
        rootView = LayoutInflater.from(activity).inflate(R.layout.popup_main_set, null);
        initView(rootView);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.MSDY_Anim_Bottom);
        setTouchable(true);
        // Touches outside the popup do not dismiss it; closing without a toggle goes through the
        // root view's click, which onClick handles.
        setOutsideTouchable(false);
        setFocusable(true);
    }


    private void initView(View view) {
        view.setOnClickListener(this);

        iv1 = view.findViewById(R.id.iv_1);
        tv1 = view.findViewById(R.id.tv_1);
        ll1 = view.findViewById(R.id.ll_1);
        ll1.setOnClickListener(this);

        iv2 = view.findViewById(R.id.iv_2);
        tv2 = view.findViewById(R.id.tv_2);
        ll2 = view.findViewById(R.id.ll_2);
        ll2.setOnClickListener(this);

        iv3 = view.findViewById(R.id.iv_3);
        tv3 = view.findViewById(R.id.tv_3);
        ll3 = view.findViewById(R.id.ll_3);
        ll3.setOnClickListener(this);

        LinearLayoutParent = view.findViewById(R.id.LinearLayout_parent);
        // The panel gets its own click listener so that taps on it are consumed and do not fall
        // through to the root view, whose click dismisses the popup.
        LinearLayoutParent.setOnClickListener(this);

        setOnDismissListener(() -> {
            AgoraVideoRoomUtils instance = AgoraVideoRoomUtils.getInstance();
            // True if the camera is off, the mic is off or muted is set. For example, camera on,
            // mic on and muted true gives true. It runs on every dismiss, including after a
            // toggle, so it reports the state after the change.
            boolean notAllOpen = !instance.openCamera || !instance.openMic || instance.muted;
            if (listener != null) {
                listener.callBack(notAllOpen);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each row plays the sound, then toggles, then dismisses, so the dismiss listener sees the
        // setting already changed.
        if(v.getId() == R.id.ll_1) {
            MusicPlayUtils.playOperation(activity);
            AgoraVideoRoomUtils.getInstance().changeAudio();
            dismiss();
        }else if(v.getId() == R.id.ll_2) {
            MusicPlayUtils.playOperation(activity);
            AgoraVideoRoomUtils.getInstance().changeMic();
            dismiss();
        }else if(v.getId() == R.id.ll_3) {
            MusicPlayUtils.playOperation(activity);

            AgoraVideoRoomUtils.getInstance().switchOpenCamera();
            dismiss();
        }else if(v.getId() != R.id.LinearLayout_parent){
            dismiss();
        }
    }

    /**
     * Each row shows the highlight colour 0xfff54671 and the open or exit label while its feature
     * is off (or, for row 1, while muted). It uses 0xff333333 with the close label otherwise.
     */
    private void initShowState() {
        AgoraVideoRoomUtils instance = AgoraVideoRoomUtils.getInstance();
        if (instance.muted) {
            tv1.setText("退出静默");
            tv1.setTextColor(0xfff54671);
            iv1.setImageResource(R.mipmap.icon_mute);
        }else {
            tv1.setText("静默模式");
            tv1.setTextColor(0xff333333);
            iv1.setImageResource(R.mipmap.icon_mute_close);
        }


        if (!instance.openMic) {
            tv2.setText("打开麦克风");
            tv2.setTextColor(0xfff54671);
            iv2.setImageResource(R.mipmap.icon_mic);
        }else {
            tv2.setText("关闭麦克风");
            tv2.setTextColor(0xff333333);
            iv2.setImageResource(R.mipmap.icon_mic_close);
        }


        if (!instance.openCamera) {
            tv3.setText("打开摄像头");
            tv3.setTextColor(0xfff54671);
            iv3.setImageResource(R.mipmap.icon_camera_1);
        }else {
            tv3.setText("关闭摄像头");
            tv3.setTextColor(0xff333333);
            iv3.setImageResource(R.mipmap.icon_camera_close);
        }

    }

    public void showSelect(View relativeLayoutRoot) {
        // The rows are refreshed on every show, so their labels match changes made since the last
        // time the popup was shown.
        initShowState();
        showAtLocation(relativeLayoutRoot, Gravity.BOTTOM, 0, 0);
    }



    public interface Listener {


        /**
         * Receives the flag computed in the dismiss listener: true when the camera or mic is off
         * or muted is set.
         */
        void callBack(boolean notAllOpen);
    }

}
