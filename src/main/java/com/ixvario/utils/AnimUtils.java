/*
 * Builds view animations (fades, scales and translations) and returns them unstarted, so the
 * caller attaches each result to a view. Each kind has shorter overloads that pass a null listener
 * and no fill-after down to the longest overload, which does all the work. The fade builder also
 * writes its chosen start and end alpha into two public static fields, which every fade call
 * overwrites.
 */
package com.ixvario.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 动画工厂
 */
public class AnimUtils {
    /**
     * Last alpha values picked by the fade builder; every fade call overwrites them, and nothing
     * else in this class reads them.
     */
    public static float toAlpha;
    public static float fromAlpha;

    public static Animation aphlaAnimation(boolean fadeIn, long durationMillis) {
        return aphlaAnimation(fadeIn, durationMillis, null, false);
    }

    public static Animation aphlaAnimation(boolean fadeIn, long durationMillis, Animation.AnimationListener l) {
        return aphlaAnimation(fadeIn, durationMillis, l, false);
    }

    /**
     * 透明度渐变动画
     *
     * @param durationMillis
     * @return
     */
    public static Animation aphlaAnimation(boolean fadeIn, long durationMillis, Animation.AnimationListener l, boolean fillafter) {
        // fadeIn true gives 0 to 1, from invisible to fully visible; false gives 1 to 0.
        if (fadeIn) {
            fromAlpha = 0;
            toAlpha = 1;
        } else {
            fromAlpha = 1;
            toAlpha = 0;
        }
        Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(durationMillis);
        if (l != null) {
            animation.setAnimationListener(l);
        }
        // Fill-after is set only when true, so a false argument leaves the animation's default in
        // place instead of calling the setter.
        if (fillafter)
            animation.setFillAfter(fillafter);

        return animation;
    }

    /**
     * 缩放动画
     *
     * @param fromX
     * @param toX
     * @param fromY
     * @param toY
     * @param durationMillis
     * @return
     */
    public static Animation scaleAnimation(boolean isCenter, float fromX, float toX, float fromY, float toY, long durationMillis) {
        return scaleAnimation(isCenter, fromX, toX, fromY, toY, durationMillis, null);
    }

    public static Animation scaleAnimation(boolean isCenter, float fromX, float toX, float fromY, float toY, long durationMillis, Animation.AnimationListener l) {
        return scaleAnimation(isCenter, fromX, toX, fromY, toY, durationMillis, l, false);
    }

    public static Animation scaleAnimation(boolean isCenter, float fromX, float toX, float fromY, float toY, long durationMillis, Animation.AnimationListener l, boolean fillafter) {
        Animation animation;
        // With isCenter the pivot is half the view's own width and height, so scaling from 0 to 1
        // grows outward from the middle; otherwise the four-value constructor pivots at the view's
        // top-left corner.
        if (isCenter) {
            // 相对自己中心点缩放动画
            animation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new ScaleAnimation(fromX, toX, fromY, toY);
        }
        animation.setDuration(durationMillis);
        animation.setFillAfter(fillafter);
        if (l != null) {
            animation.setAnimationListener(l);
        }
        return animation;
    }

    /**
     * 平移动画
     *
     * @param fromX
     * @param toX
     * @param fromY
     * @param toY
     * @param durationMillis
     * @return
     */
    public static Animation translateAnimation(int type, float fromX, float toX, float fromY, float toY, long durationMillis) {
        return translateAnimation(type, fromX, toX, fromY, toY, durationMillis, null, false);
    }

    public static Animation translateAnimation(int type, float fromX, float toX, float fromY, float toY, long durationMillis, Animation.AnimationListener l) {
        return translateAnimation(type, fromX, toX, fromY, toY, durationMillis, l, false);
    }

    public static Animation translateAnimation(int type, float fromX, float toX, float fromY, float toY, long durationMillis, Animation.AnimationListener l, boolean fillafter) {
        Animation animation;
        // type picks the unit of the four values. RELATIVE_TO_SELF and RELATIVE_TO_PARENT treat
        // them as fractions of the view's or the parent's size, so fromX -1 to toX 0 slides the
        // view in from one view width to its left. Any other type uses them as absolute pixels.
        if (type == Animation.RELATIVE_TO_SELF) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                    Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        } else if (type == Animation.RELATIVE_TO_PARENT) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                    Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        } else {
            animation = new TranslateAnimation(fromX, toX, fromY, toY);
        }
        animation.setDuration(durationMillis);
        animation.setFillAfter(fillafter);
        if (l != null) {
            animation.setAnimationListener(l);
        }

        return animation;
    }
}
