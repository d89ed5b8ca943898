/*
 * Builds a short horizontal shake animation for click feedback.
 */
package com.ralmeren.utils;

import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    public static Animation getClickAnimation() {
        // Swings between -10 and 10 px horizontally; CycleInterpolator(4) gives four sine cycles
        // across the 1000 ms, one back-and-forth every 250 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
        /**
         * CycleInterpolator 里面的参数决定了动画重复的次数，如果是0.5f，则动画不会重复，再大一点则会重复多次。
         */
        animation.setInterpolator(new CycleInterpolator(4));
        animation.setDuration(1000); // 设置动画执行时间
        return animation;
    }
}
