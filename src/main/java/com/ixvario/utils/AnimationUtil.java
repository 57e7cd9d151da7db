/*
 * Plays view animations: a short downward slide, a slide combined with a fade, and a curved flight
 * of a product image onto a cart icon. The first returns an unstarted animation, while the other
 * two start at once. The cart flight copies the product image into a temporary view inside the
 * given RelativeLayout and moves it along a quadratic Bézier path measured with PathMeasure. It
 * removes that view from the layout when the animator ends.
 */
package com.ixvario.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AnimationUtil {
    /**
     * 上下
     *
     * @param duration
     * @return
     */
    public Animation fromOutTopBottom(long duration) {
        // The four-float constructor takes absolute pixel offsets, so the view moves from one
        // pixel above its place down to it.
        Animation a = new TranslateAnimation(0.0f, 0.0f, -1.0f, 0.0f);
        a.setDuration(duration);

        return a;
    }

    /**
     * 透明
     */
    public void fromOutTopBottomAlpha(View view) {
        // Passing true makes both children share the set's interpolator. Both start together; the
        // slide finishes at 500 ms while the fade from opaque to transparent runs for 1000 ms.
        AnimationSet animationSet = new AnimationSet(true);
        // 上下
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -1.0f, 0.0f);
        animation.setDuration(500);
        // 透明
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0f);
        alphaAnimation.setDuration(1000);
        // 加入同时执行
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        view.startAnimation(animationSet);
    }

    /**
     * 抛物线动画加入购物车
     */
    public static void AnimationAddToShopCart(Context context, final View shopCarLocation, final ImageView goods_grid, final RelativeLayout rlContent) {

        // 将商品IMAGEVIEW添加到布局上
        final ImageView mPointView = new ImageView(context);
        mPointView.setImageDrawable(goods_grid.getDrawable());
        // Added with no layout rules, the 100 by 100 pixel copy sits at the layout's top-left, so
        // the translations set later act as its coordinates within rlContent.
        rlContent.addView(mPointView, new RelativeLayout.LayoutParams(100, 100));

        // 得到根布局的位置
        int rootLocation[] = new int[2];
        rlContent.getLocationInWindow(rootLocation);

        // 得到商品图片的坐标（用于计算动画开始的坐标）
        int startLoc[] = new int[2];
        goods_grid.getLocationInWindow(startLoc);

        // 得到商品购物车图片的坐标（用于计算动画结束后的坐标）
        int endLoc[] = new int[2];
        shopCarLocation.getLocationInWindow(endLoc);

        // 开始掉落的商品的起始点：商品起始点-布局起始点+该商品图片的一半
        float startX = startLoc[0] - rootLocation[0] + goods_grid.getWidth() / 2;
        float startY = startLoc[1] - rootLocation[1] + goods_grid.getHeight() / 2;

        // 商品掉落后的终点坐标：购物车起始点-布局起始点+购物车图片的1/5
        float toX = endLoc[0] - rootLocation[0] + shopCarLocation.getWidth() / 5;
        float toY = endLoc[1] - rootLocation[1];

        // 二次贝塞尔曲线
        Path path = new Path();
        path.moveTo(startX, startY);
        // 使用二次萨贝尔曲线：注意第一个起始坐标越大，贝塞尔曲线的横向距离就会越大，一般按照下面的式子取即可
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        // mPathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，
        // 如果是true，path会形成一个闭环
        final PathMeasure mPathMeasure = new PathMeasure(path, false);

        // 属性动画实现（从0到贝塞尔曲线的长度之间进行插值计算，获取中间过程的距离值）
        final float[] mCurrentPosition = new float[2];
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距
                // 离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                // mCurrentPosition此时就是中间距离点的坐标值
                float value = (Float) animation.getAnimatedValue();
                // The animated value is a distance along the curve that rises linearly from 0 to
                // the curve's length over 1000 ms. getPosTan turns it into the point at that
                // distance, which becomes the copy's top-left position.
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                mPointView.setTranslationX(mCurrentPosition[0]);
                mPointView.setTranslationY(mCurrentPosition[1]);

            }
        });
        // 开始执行动画
        valueAnimator.start();

        // 动画结束后的处理
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 把移动的图片imageview从父布局里移除
                rlContent.removeView(mPointView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

    }

}
