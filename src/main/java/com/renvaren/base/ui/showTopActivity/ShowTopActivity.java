/*
 * Brings the app back to the foreground when it is running in the background. startActivity
 * launches this screen only when the lifecycle tracker reports the app is in the background. On
 * showing, initListener checks whether a main screen or any other activity is still alive; if none
 * is, it opens the configured guide screen or shows a toast. It then always finishes itself. The
 * static mainActivity and guideActivity classes must be assigned before use, or the fallbacks
 * apply.
 */
package com.renvaren.base.ui.showTopActivity;

import android.content.Context;
import android.content.Intent;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.utils.XToastUtil;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;

/**
 * 当不以界面形式直接显示在最上层时，启动显示在最上层的界面
 *
 */

public class ShowTopActivity extends BaseActivity<ShowTopPresenter> implements ShowTopView {
    /**
     * Checked first in initListener; when null, only the count of live activities is used.
     */
    public static Class mainActivity;//主界面，启动

    /**
     * Opened when no main screen or other activity exists; when null, a toast is shown instead.
     */
    public static Class guideActivity;//引导界面，启动

    public static void startActivity(Context context) {
        // In the foreground nothing is launched, so this call is a no-op.
        if (ActivityLifecycleCallbacksUtils.getInstance().isRunInBackground()) {//是否在后台
            try {
                context.startActivity(new Intent(context, ShowTopActivity.class));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Retries with FLAG_ACTIVITY_NEW_TASK, which a non-Activity context needs; a
                // second failure is only logged.
                context.startActivity(new Intent(context, ShowTopActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }


    @Override
    protected int getLayout() {
        return R.layout.msdy_activity_show_top;
    }

    @Override
    protected ShowTopPresenter createPresenter() {
        return new ShowTopPresenter();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        boolean isMain = false;
        if (mainActivity != null && ActivityLifecycleCallbacksUtils.getInstance().existActivity(mainActivity)) {
            isMain = true;
        } else if (ActivityLifecycleCallbacksUtils.getInstance().getActivities().size() > 1) {
            isMain = true;
        }

        if (!isMain) {
            if (guideActivity != null) {
                mContext.startActivity(new Intent(mContext, guideActivity));
            } else {
                XToastUtil.showToast("ShowTopActivity未配置");
            }
        }

        // Finishes in every branch, so this screen only routes and never stays on the stack.
        finish();
    }
}
