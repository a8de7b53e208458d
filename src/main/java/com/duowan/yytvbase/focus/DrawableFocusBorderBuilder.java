/*
 * Builds a drawable-backed focus border. Callers set either a ready drawable or a drawable
 * resource id, then call one of the attach methods. attach(Activity) checks its input and hands
 * the activity's content frame to attach(ViewGroup), which resolves the drawable, wraps it in a
 * DrawableFocusBorder with the shimmer and bounce settings from the base builder, and adds that
 * view to the parent. An explicit drawable wins over the resource id.
 */
package com.duowan.yytvbase.focus;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;

public final class DrawableFocusBorderBuilder extends FocusBorderBuilder {

    /**
     * Zero means no resource id was set.
     */
    private int borderRes = 0;
    private Drawable borderDrawable = null;

    public DrawableFocusBorderBuilder setBorderRes(int borderRes) {
        this.borderRes = borderRes;
        return this;
    }

    public DrawableFocusBorderBuilder setBorderDrawable(Drawable border) {
        this.borderDrawable = border;
        return this;
    }

    @Override
    public FocusBorder attach(Activity activity) {
        if (activity == null)
            throw new NullPointerException("The activity cannot be null");
        // attach(Activity) refuses to build when neither a drawable nor a resource id has been
        // given.
        if (borderDrawable == null && borderRes == 0)
            throw new RuntimeException("The activity cannot be null");

        // The border is placed under the activity's content frame (android.R.id.content), so it
        // can overlay the whole content area.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        return attach(root);
    }

    @SuppressWarnings("deprecation")
    @Override
    public FocusBorder attach(ViewGroup parent) {
        if (parent == null)
            throw new NullPointerException("The FocusBorder parent cannot be null");

        Drawable border;

        if (borderDrawable != null) {
            border = borderDrawable;
        } else {
            // API 21 and newer use Context.getDrawable, and older versions use the Resources call,
            // which is why the deprecation warning is suppressed.
            if (Build.VERSION.SDK_INT >= 21) {
                border = parent.getContext().getDrawable(borderRes);
            } else {
                border = parent.getContext().getResources().getDrawable(borderRes);
            }
        }

        DrawableFocusBorder dBorder = new DrawableFocusBorder(
                parent.getContext(),
                shimmerColor,
                shimmerDuration,
                isShimmerAnim,
                animDuration,
                isBounceAnim,
                bounceDuration,
                border);
        // The border view is added at 1×1 pixels.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(1, 1);
        parent.addView(dBorder, lp);

        return dBorder;
    }

}
