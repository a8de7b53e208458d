/*
 * A focus border that paints two rounded stroke rectangles: an outer, translucent shadow stroke
 * and an inner border stroke. Both lie within mOutset, which is the border width plus the shadow
 * width, rounded to whole pixels. ColorBorderOptions collects colours and widths with their units,
 * and build converts the widths to pixels before it constructs the view; because the constructor
 * is private, build is the only way in. The corner radius comes with each focus change from a
 * ColorFocusBorder.Options effect, and is 0 for any other effect.
 */
package com.duowan.yytvbase.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.ViewGroup;

/**
 * A border drawn in one colour with a wider, fainter shadow line around it, its corners rounded by
 * the effect's radius.
 */
public class ColorFocusBorder extends AbsFocusBorder {
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mRadius;

    private ColorFocusBorder(Context context, ViewGroup root, ColorBorderOptions options) {
        // The widths here are already in pixels, because build converted them before calling this
        // constructor.
        super(context, root, Math.round(options.borderWidth + options.shadowWidth));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(options.borderColor);
        mBorderPaint.setStrokeWidth(options.borderWidth);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setColor(options.shadowColor);
        // Calling setAlpha after setColor replaces whatever alpha the shadow colour had.
        mShadowPaint.setAlpha(0x60);
        mShadowPaint.setStrokeWidth(options.shadowWidth);
    }

    @Override
    protected void onAttach(AbsFocusBorder.Options options) {
        // The radius is read here because AbsFocusBorder calls onAttach before it resizes the
        // border; invalidate then redraws with the new radius.
        mRadius = options instanceof Options ? ((Options) options).radius : 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half the shadow width keeps the whole
        // shadow stroke inside the view's edge.
        float shadowInset = mShadowPaint.getStrokeWidth() / 2;
        mRect.set(shadowInset, shadowInset, getWidth() - shadowInset, getHeight() - shadowInset);
        // The radius grows by mOutset so that the outer rounded rectangle stays concentric with
        // the inner one.
        canvas.drawRoundRect(mRect, mRadius + mOutset, mRadius + mOutset, mShadowPaint);
        // Example: a border of 4 and a shadow of 6 give mOutset 10. The border path sits at
        // 10-2=8, so its stroke covers 6 to 10 and meets the target's scaled edge, while the
        // shadow covers 0 to 6.
        float borderInset = mOutset - mBorderPaint.getStrokeWidth() / 2;
        mRect.set(borderInset, borderInset, getWidth() - borderInset, getHeight() - borderInset);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mBorderPaint);
    }

    public static class Options extends AbsFocusBorder.Options {
        float radius;

        public static Options get(float scaleX, float scaleY, float radius) {
            Options options = new Options();
            options.scaleX = scaleX;
            options.scaleY = scaleY;
            options.radius = radius;
            return options;
        }
    }

    public static class ColorBorderOptions {
        private int borderColor;
        private float borderWidth;
        private int shadowColor;
        private float shadowWidth;
        /**
         * Widths are taken as pixels unless a unit is given.
         */
        private int borderWidthUnit = TypedValue.COMPLEX_UNIT_PX;
        private int shadowWidthUnit = TypedValue.COMPLEX_UNIT_PX;

        public ColorBorderOptions borderColor(int color) {
            borderColor = color;
            return this;
        }

        public ColorBorderOptions borderWidth(int unit, float width) {
            borderWidthUnit = unit;
            borderWidth = width;
            return this;
        }

        public ColorBorderOptions shadowColor(int color) {
            shadowColor = color;
            return this;
        }

        public ColorBorderOptions shadowWidth(int unit, float width) {
            shadowWidthUnit = unit;
            shadowWidth = width;
            return this;
        }

        /**
         * Adds the border to root; it follows focus inside root from then on.
         */
        public FocusBorderHost build(ViewGroup root) {
            Context context = root.getContext();
            // The widths are converted in place, so the constructor reads pixel values from the
            // same fields.
            borderWidth = TypedValue.applyDimension(borderWidthUnit, borderWidth, context.getResources().getDisplayMetrics());
            shadowWidth = TypedValue.applyDimension(shadowWidthUnit, shadowWidth, context.getResources().getDisplayMetrics());
            return new ColorFocusBorder(context, root, this);
        }
    }
}
