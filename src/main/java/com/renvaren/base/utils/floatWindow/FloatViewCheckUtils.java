/*
 * Finds a system window type under which this app can add overlay windows, and stores the result
 * in shared preferences. runCheck posts checkOldState to the UI thread, which first tries a quick
 * add-and-remove probe of TYPE_SYSTEM_ALERT, then a stored type, and starts checkAllType only when
 * no full check has been recorded. That full check builds one full-screen TextView per type on a
 * worker thread, then adds them one by one on the UI thread behind a non-cancelable dialog, and
 * waits for the user to tap an overlay or the dialog button. checkAddOk then removes the overlays,
 * saves the outcome and reports it through Listener.
 */
package com.renvaren.base.utils.floatWindow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elvatra.mvpframework.R;
import com.renvaren.base.dialog.BaseUiDialog;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.NumberUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.storage.SharedPreferencesUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 <uses-permission android:name="android.permission.SYSTEM_ALERT_WINDOW" />
 */

public class FloatViewCheckUtils {
    private final String key_type = "type";
    private final String key_checkAll = "checkAll";
    private Context context;
    private Listener listener;
    private WindowManager wm;
    private Activity activity;
    private int screenWidth, screenHeight;
    /**
     * Entries built for each type but not yet added. addWindowView removes each key, so an empty
     * map means probing has finished. The maps and the list are synchronized because both the
     * worker thread and the UI thread touch them.
     */
    private Map<String, FloatViewPackEntity> hashMap_CheckShow = Collections.synchronizedMap(new LinkedHashMap<String, FloatViewPackEntity>());
    /**
     * Entries whose addView succeeded; removeWindowView detaches these and the completion task
     * relabels them.
     */
    private Map<String, FloatViewPackEntity> hashMap_AddShow = Collections.synchronizedMap(new LinkedHashMap<String, FloatViewPackEntity>());
    /**
     * Entries whose overlay the user tapped after probing; checkAddOk uses only the first one.
     */
    private List<FloatViewPackEntity> list_AddOk = Collections.synchronizedList(new LinkedList<FloatViewPackEntity>());
    private SharedPreferencesUtils sharedPreferencesUtils;
    /**
     * Inclusive bounds of the system window type range that checkAllType sweeps.
     */
    private int type_s, type_e;

    /**
     * 构造
     *
     * @param activity activity
     * @param listener 监听
     */
    public FloatViewCheckUtils(Activity activity, Listener listener) {
        this.activity = activity;
        // Probe views and the WindowManager use the application context, while the dialog is built
        // with the activity.
        this.context = activity.getApplicationContext();
        this.listener = listener;
        this.wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.screenHeight = YScreenUtils.getScreenHeight(activity);
        this.screenWidth = YScreenUtils.getScreenWidth(activity);
        type_s = WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;//系统窗口类型范围
        type_e = WindowManager.LayoutParams.LAST_SYSTEM_WINDOW;
        // The preferences are named after this class, so a saved result is shared by every
        // instance and survives restarts.
        sharedPreferencesUtils = SharedPreferencesUtils.getSharedPreferencesUtils(context, FloatViewCheckUtils.class.getName());
    }

    /**
     * 清除检测信息
     */
    public FloatViewCheckUtils clearCheckState() {
        // Stores checkAll=false, so the next runCheck falls through to the full check unless the
        // TYPE_SYSTEM_ALERT probe passes.
        saveCheckState(false, null);
        return this;
    }

    /**
     * 执行检测
     */
    public void runCheck() {
        // addView, removeView and the dialog all need the UI thread; 500 is passed as the delay
        // before the check starts.
        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
            @Override
            public void work() {
                checkOldState();
            }
        }, 500);
    }

    /**
     * 检测
     */
    private void checkOldState() {
        // Decision order: a passing TYPE_SYSTEM_ALERT probe wins. Otherwise a result saved by a
        // finished full check is re-probed; -1 (no parsable stored type) or a failed re-probe
        // gives onFail without starting a new full check.
        if (checkAddType(WindowTypeUtils.TYPE_SYSTEM_ALERT) && listener != null) {
            listener.onSuccess(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else if (sharedPreferencesUtils.readB(key_checkAll)) {
            int type = NumberUtils.getIntFromString(sharedPreferencesUtils.readS(key_type));
            if (type != -1 && checkAddType(type) && listener != null) {
                listener.onSuccess(type);
            } else if (listener != null) {
                listener.onFail();
            }
        } else {
            // Reached only when no full check has been recorded, for example after
            // clearCheckState.
            checkAllType();
        }
    }

    /**
     * 核心addView-检测指定类型
     */
    private boolean checkAddType(int type) {
        // Adding and then immediately removing the view tests whether the type is allowed without
        // leaving anything on screen. Any exception from building the params, addView or
        // removeView counts as not usable.
        try {
            WindowManager.LayoutParams params = WindowTypeUtils.getParamsByType(type, screenWidth, screenHeight);
            View view = getViewByType(type);
            wm.addView(view, params);
            wm.removeView(view);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 检查全部类型-Ui
     */
    AlertDialog dialog;
    /**
     * The dialog widgets are kept as fields so the worker's completion task can reveal the button
     * and change the message.
     */
    TextView dialog_tv_msg, dialog_bt_ok;
    View dialog_view_line1;

    private void showTipDialog() {
        // Only one tip dialog is kept; an earlier one that is still showing is dismissed first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MSDY_Dialog_Fillet);
        final View view = LayoutInflater.from(activity).inflate(R.layout.msdy_baseui_dialog_float_view_check, null);
        builder.setView(view);
        builder.setCancelable(false);
        dialog_view_line1 = view.findViewById(R.id.line1);
        TextView dialog_tv_title = view.findViewById(R.id.msdy_baseui_tv_title);
        dialog_tv_msg = view.findViewById(R.id.msdy_baseui_tv_msg);
        dialog_bt_ok = view.findViewById(R.id.bt_Ok);
        // The divider and the OK button stay hidden until every type has been probed.
        dialog_view_line1.setVisibility(View.GONE);
        dialog_bt_ok.setVisibility(View.GONE);
        dialog = builder.create();
        dialog_bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses are ignored until every queued type has been processed.
                if (hashMap_CheckShow.isEmpty()) {
                    checkAddOk();
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BaseUiDialog.setDialogParams(FloatViewCheckUtils.this.dialog);
            }
        });
        dialog.show();
    }

    /**
     * 检查全部类型
     */
    private void checkAllType() {
        // Drops taps recorded by an earlier run.
        list_AddOk.clear();
        showTipDialog();
        new Thread(new RunnablePack() {
            @Override
            public void work() {
                // First pass: build params and a tagged view for each type. A type whose setup
                // throws is left out of hashMap_CheckShow.
                for (int i = type_s; i <= type_e; i++) {
                    FloatViewPackEntity addType = new FloatViewPackEntity();
                    try {
                        WindowManager.LayoutParams params = WindowTypeUtils.getParamsByType(i, screenWidth, screenHeight);
                        View view = getViewByType(i);
                        addType.setLayoutParams(params);
                        addType.setView(view);
                        // The tag lets the click handler get the entity back from the tapped view,
                        // and with it the LayoutParams type.
                        view.setTag(addType);
                        hashMap_CheckShow.put(String.valueOf(i), addType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Second pass: each add is posted to the UI thread as its own task, from the
                // highest type to the lowest, with a 1 ms sleep between posts.
                for (int i = type_e; i >= type_s; i--) {//分步添加,从大到小
                    final String key = String.valueOf(i);
                    AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                        @Override
                        public void work() {
                            addWindowView(key);
                        }
                    });
                    SystemClock.sleep(1);
                }
                // Posted after all the add tasks. It shows the OK button and switches every added
                // overlay to the finished prompt.
                AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
                    @Override
                    public void work() {
                        Log.e("MSDY", "checkShow添加完成");
                        dialog_bt_ok.setVisibility(View.VISIBLE);
                        dialog_view_line1.setVisibility(View.VISIBLE);
                        dialog_tv_msg.setText("权限检测完成,请点击确定下一步");
                        for (Map.Entry<String, FloatViewPackEntity> entry : hashMap_AddShow.entrySet()) {
                            TextView textView = (TextView) entry.getValue().getView();
                            textView.setText("权限检测完成,请点击屏幕下一步");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * addWindow
     */
    private void addWindowView(String key) {
        // The key is removed before the add attempt, so it leaves hashMap_CheckShow whether or not
        // the add succeeds. A key that was never built gives null here, and the exception that
        // follows is swallowed.
        FloatViewPackEntity viewPackEntity = hashMap_CheckShow.remove(key);
        try {
            wm.addView(viewPackEntity.getView(), viewPackEntity.getLayoutParams());
            hashMap_AddShow.put(key, viewPackEntity);
        } catch (Exception e) {

        }
    }

    /**
     * 获得View
     */
    private View getViewByType(int type) {
        // Each probe view is a white label with centered black text, sized by its params to the
        // full screen.
        TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextColor(Color.BLACK);
        textView.setText("权限检测中,请稍后...");
        textView.setGravity(Gravity.CENTER);
        /** 检测完成后点击浮窗,记录该浮窗的type */
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made while probing is still running are ignored.
                if (hashMap_CheckShow.isEmpty()) {
                    Object tag = v.getTag();
                    if (tag instanceof FloatViewPackEntity) {
                        FloatViewPackEntity viewPackEntity = (FloatViewPackEntity) tag;
                        list_AddOk.add(viewPackEntity);
                        Log.e("MSDY", "type可用:" + viewPackEntity.getLayoutParams().type);
                        checkAddOk();
                    }
                }
            }
        });
        return textView;
    }

    /**
     * removeWindow
     */
    private void removeWindowView() {
        // Each removal has its own try, so one failure does not stop the others.
        for (Map.Entry<String, FloatViewPackEntity> entry : hashMap_AddShow.entrySet()) {
            try {
                FloatViewPackEntity viewPackEntity = entry.getValue();
                wm.removeView(viewPackEntity.getView());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查完成
     */
    private void checkAddOk() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        removeWindowView();
        // Example: tapping the overlay added with type t leaves one entry, so t is saved with
        // checkAll=true and onSuccess(t) fires. Pressing OK without tapping any overlay leaves the
        // list empty, clears the stored state and calls onFail.
        if (EmptyUtils.isEmpty(list_AddOk)) {
            saveCheckState(false, null);
            if (listener != null) {
                listener.onFail();
            }
        } else {
            int type = list_AddOk.get(0).getLayoutParams().type;
            saveCheckState(true, String.valueOf(type));
            if (listener != null) {
                listener.onSuccess(type);
            }
        }
    }

    /**
     * 核心监听
     */
    public interface Listener {
        /**
         * 成功回调
         *
         * @param type type
         */
        void onSuccess(int type);

        /**
         * 失败回调
         */
        void onFail();
    }

    /**
     * 保存检测结果
     */
    private void saveCheckState(boolean checkAll, String type) {
        // A null type is stored when a check fails or is cleared; checkOldState reads the type
        // only when checkAll is true.
        sharedPreferencesUtils.save(key_checkAll, checkAll);
        sharedPreferencesUtils.save(key_type, type);
    }
}
