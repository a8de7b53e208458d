/*
 * Holds interpolator instances, each created once as a static field, and linear interpolation
 * helpers used for tab animations.
 */
package com.duowan.yytvbase.tablayout;

import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 通用动画插值类
 */
public class TabAnimationUtils {

    //匀速变换的时间进度，即线性插值器
    static final Interpolator linearInterpolator = new LinearInterpolator();

    //快进慢出插值器
    static final Interpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();

    static final Interpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();

    static final Interpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();

    static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * 插值函数
     *
     * @param startValue 起始值
     * @param endValue 结束值
     * @param fraction 插值比例
     */
    static float lerp(float startValue, float endValue, float fraction) {
        // For example, lerp(10, 30, 0.25) = 10 + 0.25 × 20 = 15. fraction is not clamped, so 1.5
        // gives 40 and -0.5 gives 0.
        return startValue + fraction * (endValue - startValue);
    }

    /**
     * 插值函数，结果取整
     *
     * @param startValue 起始值
     * @param endValue 结束值
     * @param fraction 插值比例
     */
    static int lerpRounded(int startValue, int endValue, float fraction) {
        // Only the scaled difference is rounded, so the result stays anchored at startValue. For
        // example, lerpRounded(10, 30, 0.33) = 10 + round(6.6) = 17, and lerpRounded(0, 5, 0.5) =
        // round(2.5) = 3 because Math.round rounds halves up.
        return startValue + Math.round(fraction * (endValue - startValue));
    }
}
