/*
 * Wraps Android runtime permission checks for one Activity. checkRun runs the OnNext callback at
 * once when every requested permission is held, and otherwise requests them under
 * PERMISSIONS_REQUEST_CODE. The host Activity must forward its own onRequestPermissionsResult to
 * this object, which reads back the permissions and callback saved by the last check or checkRun,
 * so each instance tracks one pending request at a time. On denial it either reports onCancel or,
 * when the system will no longer show its prompt, opens a dialog that names the denied groups and
 * links to the app's settings page. Shortcut methods bind common permissions, and a separate
 * helper asks for exemption from battery optimization.
 */
package com.elvatra.mvpframework.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvatra.mvpframework.R;
import com.renvaren.base.utils.log.YLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class XPermissionUtilOld {

    /**
     * Request code sent with every request. onRequestPermissionsResult ignores results with any
     * other code, so it must not clash with other request codes the Activity uses.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 0;

    /**
     * The permissions and callback from the latest check or checkRun. A later call overwrites
     * them, and both the result handler and the rationale text read them back.
     */
    private String[] permissions;
    private Activity activity;
    private OnNext onNext;

    public XPermissionUtilOld(Activity activity) {
        this.activity = activity;
    }

    public static XPermissionUtilOld build(Activity activity) {
        return new XPermissionUtilOld(activity);
    }

    /**
     * Stores the callback and permissions and runs onNext only when all of them are already
     * granted. Unlike checkRun, it never requests missing permissions and calls nothing when they
     * are absent.
     */
    public void check(OnNext onNext, String... permissions) {
        this.onNext = onNext;
        this.permissions = permissions;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {// 检查是否拥有权限
            if (onNext != null){
                onNext.onNext();
            }
        }
    }

    /**
     * 检查并且运行
     *
     * @param onNext
     * @param permissions
     */
    public void checkRun(OnNext onNext, String... permissions) {
        this.onNext = onNext;
        this.permissions = permissions;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {// 检查是否拥有权限
            if (onNext != null){
                onNext.onNext();
            }
        } else {
            // The result arrives later in the Activity's onRequestPermissionsResult, which must
            // call this class's handler for onNext or onCancel to fire.
            ActivityCompat.requestPermissions(activity, permissions, PERMISSIONS_REQUEST_CODE);// 申请权限
        }
    }

    // 显示缺失权限提示
    void showSingleRationale(final OnNext onNext) {
        final WeakReference<OnNext> weakReference = new WeakReference<OnNext>(onNext);
        // The message fills the permissionTips string with the names from getPermissionString. The
        // positive button opens this app's details page in system settings, scoped by the package:
        // URI, where the user can grant the permission by hand; the negative button only dismisses
        // the dialog.
        new AlertDialog.Builder(activity).setTitle(R.string.permissionApplication)
                .setMessage(activity.getString(R.string.permissionTips, getPermissionString(activity)))
                .setPositiveButton(R.string.goSetting, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    // 获取权限集合
    private String getPermissionString(Context context) {
        // Turns the stored permissions into a readable list of group names. permissionMap merges
        // repeats, so read and write storage, or fine and coarse location, appear only once.
        String s = "";
        String permissionName = "";

        HashMap<String, String> permissionMap = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            switch (permissions[i]) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionName = context.getString(R.string.permission_Storage);
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    permissionName = context.getString(R.string.permission_Location);
                    break;
                case Manifest.permission.CALL_PHONE:
                    permissionName = context.getString(R.string.permission_CallPhone);
                    break;
                case Manifest.permission.WRITE_CONTACTS:
                    permissionName = context.getString(R.string.permission_WriteContacts);
                    break;
                case Manifest.permission.READ_CONTACTS:
                    permissionName = context.getString(R.string.permission_ReadContacts);
                    break;
                case Manifest.permission.CAMERA:
                    permissionName = context.getString(R.string.permission_Camera);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    permissionName = context.getString(R.string.permission_Microphone);
                    break;
            }
            if (permissionMap.get(permissionName) == null) {
                permissionMap.put(permissionName, permissionName);
                // Each new name is prefixed with '、', except the final entry of a multi-permission
                // array, which gets the localized 'and' string instead. For example, CAMERA then
                // RECORD_AUDIO builds '、' + camera name + and + microphone name.
                if (permissions.length > 1 && i == permissions.length - 1) {
                    s += context.getString(R.string.and) + permissionName;
                } else {
                    s += "、" + permissionName;
                }
            }
        }

        // Drops the first character, which is always the '、' added before the first name. In the
        // example above, the result then starts directly with the camera name.
        if (!TextUtils.isEmpty(s)) {
            s = s.substring(1, s.length());
        }
        return s;
    }

    /**
     * 拨打电话
     *
     * @param phoneNum
     */
    public void callPhone(final String phoneNum) {
        // Requests CALL_PHONE if needed, then starts ACTION_CALL with a tel: URI. OnNextPack
        // leaves onCancel empty, so a refusal does nothing here.
        checkRun(new XPermissionUtilOld.OnNextPack() {
            @Override
            public void onNext() {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + phoneNum);
                intent.setData(data);
                activity.startActivity(intent);
            }
        }, Manifest.permission.CALL_PHONE);
    }

    /**
     * 发送短信
     */
    public void sendSMS(XPermissionUtilOld.OnNext onNext) {
    }

    /**
     * 读取联系人
     */
    public void readContacts(XPermissionUtilOld.OnNext onNext) {
        checkRun(onNext, Manifest.permission.READ_CONTACTS);
    }

    /**
     * 写入联系人
     */
    public void writeContacts(XPermissionUtilOld.OnNext onNext) {
        checkRun(onNext, Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * 打开相机
     */
    public void camera(XPermissionUtilOld.OnNext onNext) {
        checkRun(onNext, Manifest.permission.CAMERA);
    }

    /**
     * 录制声音
     */
    public void recordAudio(XPermissionUtilOld.OnNext onNext) {
        checkRun(onNext, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 定位GPS
     */
    public void locatton(XPermissionUtilOld.OnNext onNext) {
        // Asks for fine and coarse location together; the rationale text shows them as one
        // location group.
        checkRun(onNext, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 文件访问
     */
    public void storage(XPermissionUtilOld.OnNext onNext) {
        // Only WRITE_EXTERNAL_STORAGE is requested; the rationale text maps it to the storage
        // group name.
        checkRun(onNext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    // ------------------------------------------------------
    // 权限回调
    public void onRequestPermissionsResult(Activity context, int requestCode, int[] grantResults) {
        // Results with any other request code fall through untouched, leaving them to the
        // Activity's own handling.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // In this branch the outcome is judged by rechecking the granted state rather than by
            // grantResults. Any missing permission leads straight to the settings dialog, without
            // calling onCancel.
            if (PermissionUtils.getTargetSdkVersion(context) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(context, permissions)) {// 这一项适用于当targetSDKVersion<23时，需要自动判断，权限是否被拒绝。
                showSingleRationale(onNext);
                return;
            }
            // On a grant, the stored callback runs, the same path checkRun takes when the
            // permissions were already held.
            if (PermissionUtils.verifyPermissions(grantResults)) {// 用户同意了权限
                if (onNext != null) {
                    onNext.onNext();
                }
            } else {
                // When PermissionUtils reports that no rationale should be shown after a denial,
                // the system will not prompt again, so the user is sent toward settings. Otherwise
                // the denial is logged and reported through onCancel.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(context, permissions)) {// 当前没有ask直接denied
                    showSingleRationale(onNext);
                } else {
                    YLog.d("拒绝权限");
                    if (onNext != null) {
                        onNext.onCancel();
                    }
                }
            }
        }
    }

    // 检查是否有权限
    public boolean checkCurPermissionStatus(String permission) {
        // Single-permission check against the Activity; it does not touch the stored permissions
        // or callback.
        if (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    // ------------------------------------------------------

    /**
     * Android 6.0以上,显示权限申请窗口和忽略电池优化白名单功能
     * 需要权限 <uses-permission android:name="android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"/>
     */
    public void ignoreBatteryOptimization(Context context) {
        // The battery-optimization exemption exists only from API 23, so older versions do
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
                // Prompts only when the app is not already exempt, so repeated calls do not reopen
                // the screen.
                if (!hasIgnored) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                // Any failure, such as no activity handling the intent, is logged and swallowed so
                // the caller carries on.
                e.printStackTrace();
                YLog.e(e);
            }
        }
    }

    /**
     * Callback pair: onNext runs once the permissions are held or granted, and onCancel runs after
     * a denial the system can still prompt for again.
     */
    public interface OnNext {
        void onNext();

        void onCancel();
    }

    /**
     * No-op adapter, so callers override only the method they need, as callPhone does with onNext.
     */
    public static class OnNextPack implements OnNext {

        @Override
        public void onNext() {

        }

        @Override
        public void onCancel() {

        }
    }
}
