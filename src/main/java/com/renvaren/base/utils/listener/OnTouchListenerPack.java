/*
 * Turns raw touch events on a view into tap, double-tap, long-press and swipe callbacks. onTouch
 * stores the down time and raw screen position and arms a 700 ms handler message for the long
 * press. On up, checkSub measures the gesture: swipes go straight to onMove*, and taps go through
 * onClickSub, which holds a single click back 300 ms so a second tap can become onDoubleClick. The
 * callbacks only log, so overriding them is how a subclass receives gestures. The down and up
 * fields carry state across events, so one gesture's events must arrive in order.
 */
package com.renvaren.base.utils.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.log.YLog;

/**
 * 重写点击事件监听
 *
 */
public class OnTouchListenerPack implements View.OnTouchListener {
    private long time_down, time_up, time_last;
    private float x_down, y_down, x_up, y_up;
    /**
     * Bound to the Looper of the thread that builds the listener; message 0 reports the long-press
     * start unless a move, up or cancel removes it first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onLongClick(true);
        }
    };
    /**
     * Set from the screen size in the constructor, e.g. 384 px vertically on a 1920 px tall screen
     * and 360 px horizontally on a 1080 px wide one.
     */
    protected float FLIP_DISTANCE_VERTICAL;
    protected float FLIP_DISTANCE_HORIZONTAL;
    private int touchSlop;

    public OnTouchListenerPack(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        //上下滑动距离阈值
        FLIP_DISTANCE_VERTICAL = YScreenUtils.getScreenHeight(context) / 5;
        //左右滑动距离阈值
        FLIP_DISTANCE_HORIZONTAL = YScreenUtils.getScreenWidth(context) / 3;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == (MotionEvent.ACTION_DOWN)) {
            time_down = System.currentTimeMillis();
            x_down = event.getRawX();
            y_down = event.getRawY();
            handler.sendEmptyMessageDelayed(0, 700);
        } else if (event.getAction() == (MotionEvent.ACTION_MOVE)) {
            // Once 700 ms have passed, each further move event calls onLongClick(true) again, so
            // one press can report it several times.
            if (System.currentTimeMillis() - time_down >= 700) {
                handler.removeMessages(0);
                onLongClick(true);
            }
        } else if (event.getAction() == (MotionEvent.ACTION_UP)) {
            handler.removeMessages(0);
            time_up = System.currentTimeMillis();
            x_up = event.getRawX();
            y_up = event.getRawY();
            checkSub();
            // Called for every up, taps and swipes included.
            onLongClick(false);
        } else if (event.getAction() == (MotionEvent.ACTION_CANCEL)) {
            YLog.e("onTouch4");
            handler.removeMessages(0);
            onLongClick(false);
        }
        // Consuming every event, the down included, keeps the view receiving the rest of the
        // gesture.
        return true;
    }

    private void checkSub() {
        long lastTime = time_up - time_down;
        if (lastTime > 3000) {// 无效操作
            return;
        } else {
            // Deltas are down minus up, and screen y grows downward, so a positive ya means an
            // upward move and a positive xa a leftward one. For example, down (500,1500) and up
            // (520,900) on a 1920 px screen give xa -20 and ya 600 > 384, so onMoveUp fires. Ties
            // between the axes go horizontal, and a move past the slop but under its threshold
            // only logs.
            float xa = x_down - x_up;
            float ya = y_down - y_up;
            if (Math.abs(xa) > touchSlop || Math.abs(ya) > touchSlop) {
                YLog.e("滑动判断:" + xa + "\n" + ya);
                if (Math.abs(xa) < Math.abs(ya)) {
                    // y上下移动判断
                    if (Math.abs(ya) > FLIP_DISTANCE_VERTICAL) {
                        if (ya > 0) {
                            onMoveUp();
                        } else {
                            onMoveDown();
                        }
                        return;
                    }
                } else {
                    // x左右移动判断
                    if (Math.abs(xa) > FLIP_DISTANCE_HORIZONTAL) {
                        if (xa > 0) {
                            onMoveLeft();
                        } else {
                            onMoveRight();
                        }
                        return;
                    }
                }
                YLog.e("未知滑动:" + "x:" + xa + ",y:" + ya + " " + x_up + " " + y_up);
            } else {// 点击
                YLog.e("点击判断:" + xa + "\n" + ya);
                // A tap that stays inside the slop but is held 500 ms to 3 s yields no click.
                if (lastTime < 500) {
                    onClickSub(x_up, y_up);
                }
            }
        }
    }

    /**
     * Fires 300 ms after a lone tap unless a second tap cancels it, reading the shared x_up and
     * y_up at that moment.
     */
    private RunnablePack runnablePack = new RunnablePack() {
        @Override
        public void work() {
            time_last = 0;
            onClick(x_up, y_up);
        }
    };

    /**
     * 双击事件判断
     */
    private void onClickSub(float x, float y) {
        // The first tap always schedules, since time_last starts at 0. Taps at 0 and 250 ms cancel
        // the pending click and give onDoubleClick; clearing time_last makes a third tap start a
        // new pair.
        AppThreadUtils.getInstance().removeOnUiThread(runnablePack);
        if ((System.currentTimeMillis() - time_last) < 300) {
            time_last = 0;
            onDoubleClick(x, y);
        } else {
            time_last = System.currentTimeMillis();
            AppThreadUtils.getInstance().runOnUiThread(runnablePack, 300);//延时后执行runnablePack方法
        }
    }


    /**
     * 点击事件
     */
    public void onClick(float x, float y) {
        YLog.e("点击:" + x + " " + y);
    }

    /**
     * 双击事件
     */
    public void onDoubleClick(float x, float y) {
        YLog.e("点击:" + x + " " + y);
    }

    /**
     * 停止触摸,开始触摸
     */
    public void onLongClick(boolean isStart) {
        YLog.e("长按:");
    }

    public void onMoveUp() {
        YLog.e("向上滑动");
    }

    public void onMoveDown() {
        YLog.e("向下滑动");
    }

    public void onMoveLeft() {
        YLog.e("向左滑动");
    }

    public void onMoveRight() {
        YLog.e("向右滑动");
    }

}
