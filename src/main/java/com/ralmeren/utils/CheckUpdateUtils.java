/*
 * Asks the server for the latest app version and, if it is newer than the installed one, shows an
 * update dialog through AllenVersionChecker. check() stores whether an up-to-date toast is wanted,
 * then checkUpgrade() sends the request, and its result flows into setAppVersion, which compares
 * the remote version string with the installed versionName part by part. A newer version with
 * upgrade type 1 gets a dialog with no cancel button, type 0 gets one that can be dismissed, and
 * any other type shows nothing. The static getters fall back to fixed defaults when the package
 * lookup fails.
 */
package com.ralmeren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.XToastUtil;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.AppVersion;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.NumberUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.umeng.analytics.MobclickAgent;

public class CheckUpdateUtils {

    /**
     * Used for the request, the version lookup and the update dialog, and held for the object's
     * lifetime.
     */
    private Activity activity;
    /**
     * Written on each check() call but read only when the response arrives, so overlapping checks
     * both use the last caller's choice.
     */
    private boolean showToast;

    public CheckUpdateUtils(Activity activity) {
        this.activity = activity;
    }

    public void check() {
        check(false);
    }

    public void check(boolean showToast) {
        /**
         * 检查更新
         */
        this.showToast = showToast;
        checkUpgrade();
    }

    private void checkUpgrade() {
        Api api = BaseApi.createApi_1(Api.class);
        BaseApi.request(api.checkUpgrade("1"), new ObserverPack<CommonJEntity<AppVersion>>() {
            @Override
            public void onNext(CommonJEntity<AppVersion> data) {

                // Upgrade type -1 (or no data) ends here with no dialog and no up-to-date toast.
                if (data.getData() != null && data.getData().getUpgradeType() != -1) {
                    setAppVersion(data.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                // Failures surface only as a toast of the exception message, shown whether or not
                // showToast is set.
                XToastUtil.showToast(e.getMessage());
            }
        }, DialogUtils.getLoad(activity));
    }

    private void setAppVersion(AppVersion app_version) {
        if (app_version != null) {
            String version_name = app_version.getVersion();
            String path = app_version.getUrl();
            // Compares dot-separated parts as integers. "1.2.10" vs "1.2.9" offers an update (10 >
            // 9). A missing part counts as 0, so "1.3" vs "1.2.9" offers one too.
            String arr[] = version_name == null ? new String[0] : version_name.split("[.]");
            // The installed version comes from getVersionName, so its 1.0.0 fallback is what gets
            // compared when the package lookup fails.
            String localArr[] = getVersionName(activity).split("[.]");
            // Stays false unless the first differing part is larger on the server side; 1.2
            // against 1.2.0 never differs, so no update is offered.
            boolean isArrCheck = false;
            // A null server version skips the loop, leaving isArrCheck false, so the result is
            // treated as up to date.
            if (version_name != null) {
                for (int i = 0; i < Math.max(arr.length, localArr.length); i++) {
                    int a = i < arr.length ? NumberUtils.getIntFromString(arr[i]) : 0;
                    int b = i < localArr.length ? NumberUtils.getIntFromString(localArr[i]) : 0;
                    if (a != b) {
                        if (a < b) {
                            isArrCheck = false;
                        } else {
                            isArrCheck = true;
                        }
                        break;
                    }
                }
            }
            if (isArrCheck) {
                // Type 1 is the forced path: the dialog cannot be cancelled by the back key and
                // its cancel button is hidden.
                if (app_version.getUpgradeType() == 1) {
                    // Both branches build the same download-only request from the record's URL and
                    // differ only in how the cancel button behaves.
                    AllenVersionChecker.getInstance().downloadOnly(UIData.create().setDownloadUrl(app_version.getUrl()))
                            .setCustomVersionDialogListener((context, versionBundle) -> {
                                QMUIDialog dialog = new QMUIDialog(context);
                                dialog.setCancelable(false);
                                dialog.setContentView(R.layout.dialog_version_update);
                                dialog.findViewById(R.id.qrb_version_cancel).setVisibility(View.GONE);
                                TextView textView = dialog.findViewById(R.id.tv_content);
                                textView.setText(app_version.getUpgradeContent());
                                return dialog;
                            })
                            .setForceUpdateListener(() -> {
                                // Tells Umeng analytics the process is about to be killed, so it
                                // can save its session data first.
                                MobclickAgent.onKillProcess(activity);
                            })
                            .executeMission(activity);
                } else if (app_version.getUpgradeType() == 0) {
                    AllenVersionChecker.getInstance().downloadOnly(UIData.create().setDownloadUrl(app_version.getUrl()))
                            .setCustomVersionDialogListener((context, versionBundle) -> {
                                QMUIDialog dialog = new QMUIDialog(context);
                                dialog.setCancelable(false);
                                dialog.setContentView(R.layout.dialog_version_update);
                                // Type 0 is optional: the cancel button simply dismisses the
                                // dialog.
                                dialog.findViewById(R.id.qrb_version_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                TextView textView = dialog.findViewById(R.id.tv_content);
                                textView.setText(app_version.getUpgradeContent());
                                return dialog;
                            })
                            .setForceUpdateListener(() -> {
                                MobclickAgent.onKillProcess(activity);
                            })
                            .executeMission(activity);
                }

            } else {
                // Reached only when no newer version was found; a newer version with an upgrade
                // type other than 0 or 1 shows neither a dialog nor this toast.
                if (showToast) {
                    XToastUtil.showToast("已经是最新版本");
                }
            }
        }
    }

    public static String getVersionName(Context mContext) {
        // Returned unchanged when the lookup throws, so an unknown install compares as 1.0.0.
        String appVersionName = "1.0.0";
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    public static int getVersionCode(Context mContext) {
        int appVersionCode = 1;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            appVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionCode;
    }
}
