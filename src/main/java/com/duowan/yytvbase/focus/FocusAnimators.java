package com.duowan.yytvbase.focus;

/**
 * Static factories for the stock animators, so callers never name the concrete classes.
 */
public class FocusAnimators {
    /**
     * 缩放
     *
     * @param toX TargetView缩放因子
     * @param duration TargetView动画作用的时间
     */
    public static final FocusAnimator createScaleAnimator(float toX, float duration){
        return ScaleFocusAnimator.create(toX, duration);
    }

    /**
     * 旋转
     *
     * @param fromDegrees 开始角度
     * @param toDegrees 结束角度
     * @param duration TargetView动画作用的时间
     */
    public static final FocusAnimator createRotateAnimator(float fromDegrees, float toDegrees, float duration){
        return RotateFocusAnimator.create(fromDegrees, toDegrees, duration);
    }
}
