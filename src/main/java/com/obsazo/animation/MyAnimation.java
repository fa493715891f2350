/*
 * Static factories that each build a fresh AnimationSet from scale, translate or rotate steps.
 * Each set uses the platform decelerate interpolator and the caller's duration. No state is kept,
 * so callers can reuse or discard the results freely.
 */
package com.obsazo.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class MyAnimation {

    /**
     * 出现动画
     */
    public static Animation getInteractionShowAnimation(Context mContext, float transX, float transY, long duration) {
        // Passing true makes the children share the set's interpolator, so the decelerate curve
        // set below drives both the scale and the move.
        AnimationSet animationSet = new AnimationSet(true);
        // 第一个是缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f, 0.5f, 0.5f);
        animationSet.addAnimation(scaleAnimation);

        // 第二个是平移动画
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, transX, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, transY, Animation.RELATIVE_TO_SELF, 0f);
        animationSet.addAnimation(translateAnimation);

        // Decelerate makes both steps fast at first and slow near the end, matching for grow and
        // move because the set shares it.
        animationSet.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator));
        animationSet.setDuration(duration);
        return animationSet;
    }

    /**
     * 消失动画
     */
    public static Animation getInteractionCloseAnimation(Context mContext, float anchorX, float anchorY, long duration) {
        AnimationSet animationSet = new AnimationSet(true);
        // 第一个是缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, 0.5f, 0.5f);
        animationSet.addAnimation(scaleAnimation);

        // 第二个是平移动画
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, anchorX, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, anchorY);
        animationSet.addAnimation(translateAnimation);

        animationSet.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator));
        animationSet.setDuration(duration);
        return animationSet;
    }

    /**
     * 无限循环的旋转动画
     */
    public static Animation getRotateAnimation(Context mContext, float x, float y, long duration) {
        AnimationSet animationSet = new AnimationSet(true);
        // A negative end angle turns it counter-clockwise. The X pivot is x as a fraction of the
        // view's width, and the Y pivot is y as a fraction of the parent height.
        RotateAnimation rotateAnimation = new RotateAnimation(0, -359, Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_PARENT, y);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(rotateAnimation);
        // With infinite repeats the decelerate curve applies to each turn, so every revolution
        // slows near its end before the next one starts.
        animationSet.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator));
        animationSet.setDuration(duration);
        // Repeat is set on both the child and the set; the duration here is the time for one turn.
        animationSet.setRepeatCount(Animation.INFINITE);
        return animationSet;
    }

}
