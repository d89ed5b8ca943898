/*
 * Static helpers that run short view animations: a two-axis bounce on a tapped view, and looping
 * frame-by-frame ring animations built from drawable resources. Each call builds and starts a
 * fresh animator or drawable, so calls share nothing. Both ring methods replace whatever image the
 * target ImageView held.
 */
package com.ralmeren.ui.main.game.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ralmeren.R;

public class GameAnimUtils {

    // 点击动画
    public static void playButtonAnim(View buttonView) {
        // The keyframes swing around 1 by a shrinking amount (0.3, 0.2, 0.1) and end at exactly 1,
        // so the view is left at normal size. Y uses the same values to keep the scaling uniform.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(buttonView, "scaleX", 0.7f, 1.3f, 0.8f, 1.2f, 0.9f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(buttonView, "scaleY", 0.7f, 1.3f, 0.8f, 1.2f, 0.9f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.playTogether(scaleXAnim, scaleYAnim);
        animatorSet.start();
    }

    // 播放光圈动画
    public static void playSenderBorderAnim(ImageView borderImageView) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        int[] borders = {
                R.mipmap.border_sender,R.mipmap.border_sender1,R.mipmap.border_sender2,R.mipmap.border_sender3,
                R.mipmap.border_sender4,R.mipmap.border_sender5,R.mipmap.border_sender6,R.mipmap.border_sender7,
        };
        for (int border : borders) {
            // Eight frames at 50 ms give a 400 ms cycle. AnimationDrawable is not one-shot by
            // default, so the cycle repeats until it is stopped.
            animationDrawable.addFrame(borderImageView.getResources().getDrawable(border, null), 50);
        }
        borderImageView.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    // 播放瞎子的光圈动画
    public static void playBlindBorderAnim(ImageView borderImageView) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        int[] borders = {
                R.mipmap.border_blind,R.mipmap.border_blind1,R.mipmap.border_blind2,R.mipmap.border_blind3,
                R.mipmap.border_blind4,R.mipmap.border_blind5,R.mipmap.border_blind6,R.mipmap.border_blind7,
        };
        for (int border : borders) {
            animationDrawable.addFrame(borderImageView.getResources().getDrawable(border, null), 50);
        }
        borderImageView.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }
}
