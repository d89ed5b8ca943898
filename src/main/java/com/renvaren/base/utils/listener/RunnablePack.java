/*
 * Wraps a Runnable so that run() skips work() when the linked Activity is finishing or when
 * checkTaskSignOb rejects the task sign. It logs anything work() throws instead of letting it
 * propagate. Callers attach data with setData or run(Object) and read it back through getData.
 */
package com.renvaren.base.utils.listener;

import android.app.Activity;
import android.content.Context;

import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.log.YLog;

/**
 * 任务专用
 * 优势：在各种管理类中的自动判断Activity状态、设定tag标识、正常获得任务结束状态
 */
public abstract class RunnablePack implements Runnable {
    private Activity activity;// 当前方法相关的Activity,只用来判断Activity的状态,为null则不判断
    protected Object taskSignOb;// 任务签名，用于在管理程序中管理任务
    private Object data;

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        // Unchecked cast: a wrong T fails with ClassCastException only where the caller assigns
        // the result.
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public RunnablePack() {
        this.activity = null;
    }

    public RunnablePack(Activity activity) {
        this.activity = activity;
    }

    public RunnablePack(Context context) {
        try {
            this.activity = ActivityUtils.asActivity(context);
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    public RunnablePack(Object taskSignOb) {
        this.taskSignOb = taskSignOb;
    }

    public RunnablePack(Activity activity, Object taskSignOb) {
        this.activity = activity;
        this.taskSignOb = taskSignOb;
    }

    @Override
    public void run() {
        try {// 防止异常
            if (activity != null && activity.isFinishing()) {// 当前关联的Activity为要结束的状态，则不执行
                return;
            } else if (taskSignOb != null && !checkTaskSignOb(taskSignOb)) {// 当前任务非存活任务
                return;
            }
            work();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            YLog.e(throwable);
        }
    }

    /**
     * Accepts every sign by default; overriding it is how a task gets dropped.
     */
    protected boolean checkTaskSignOb(Object taskSign) {
        return true;
    }

    public void run(Object data) {
        this.data = data;
        run();
    }

    public abstract void work();

}
