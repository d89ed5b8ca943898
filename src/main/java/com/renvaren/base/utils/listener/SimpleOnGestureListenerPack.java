/*
 * Sorts flings reported by a GestureDetector into four swipe callbacks by distance alone, ignoring
 * velocity. The Context constructor sets thresholds to a fifth of the screen height and half of
 * its width. The int constructors take the thresholds in pixels, one value serving both axes.
 */
package com.renvaren.base.utils.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.log.YLog;

/**
 * 重写点击事件监听
 */
public class SimpleOnGestureListenerPack extends GestureDetector.SimpleOnGestureListener {
    protected float FLIP_DISTANCE_VERTICAL;
    protected float FLIP_DISTANCE_HORIZONTAL;

    public SimpleOnGestureListenerPack(Context context) {
        this(YScreenUtils.getScreenHeight(context) / 5,YScreenUtils.getScreenWidth(context) / 2);
    }

    public SimpleOnGestureListenerPack(int value) {
        this(value,value);
    }

    public SimpleOnGestureListenerPack(int vertical, int horizontal) {
        FLIP_DISTANCE_VERTICAL = vertical;
        FLIP_DISTANCE_HORIZONTAL = horizontal;
    }

    @Deprecated
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Start minus end, so a positive ya means an upward swipe and a positive xa a leftward
        // one. For example, e1 y 1000 and e2 y 600 with a 300 threshold give ya 400, then
        // onMoveUp, then true. The larger delta picks the axis, and ties go horizontal.
        float xa = e1.getX() - e2.getX();
        float ya = e1.getY() - e2.getY();
        if (Math.abs(xa) < Math.abs(ya)) {
            // y上下移动判断
            if (Math.abs(ya) > FLIP_DISTANCE_VERTICAL) {
                if (ya > 0) {
                    onMoveUp();
                } else {
                    onMoveDown();
                }
                return true;
            }
        } else {
            // x左右移动判断
            if (Math.abs(xa) > FLIP_DISTANCE_HORIZONTAL) {
                if (xa > 0) {
                    onMoveLeft();
                } else {
                    onMoveRight();
                }
                return true;
            }
        }
        YLog.e("未知滑动:" + "x:" + xa + ",y:" + ya + " " + e2.getX() + " " + e2.getY());
        // A fling below both thresholds is reported as not handled.
        return false;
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
