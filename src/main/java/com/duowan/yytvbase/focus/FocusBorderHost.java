/*
 * Declares the contract for a host that attaches a border to a focused View, shows or hides it,
 * reports whether it is showing, exposes the border view and takes an effect provider. The
 * provider builds a FocusBorderEffect from the focused view and a second view. FocusBorderFactory
 * and FocusBorderKit only forward to the option types of the concrete border classes.
 */
package com.duowan.yytvbase.focus;

import android.support.annotation.NonNull;
import android.view.View;

import com.duowan.yytvbase.R;

/**
 * 焦点接口标准类
 */

public interface FocusBorderHost {

    /**
     * 不跟随自身焦点状态的焦点Id
     */
    int focusBorderNoScaleId = R.id.view_focus_border_noscale;

    /* Widgets initialization */
    void attachBorder(@NonNull View view, FocusBorderEffect effect);

    void detachBorder();

    /* Set border visibility */
    void setVisible(boolean b);

    /* Return if it's currently visible */
    boolean isShowing();

    View getBorderView();

    void setEffectProvider(@NonNull FocusBorderEffectProvider provider);

    /**
     * The host receives the implementation through setEffectProvider. createEffect gets both the
     * focused view and toView.
     */
    interface FocusBorderEffectProvider {

        /**
         * 创建 FocusBorderEffect
         *
         * @param view 拥有焦点的那个View
         * @return FocusBorderEffect
         */
        FocusBorderEffect createEffect(View view,View toView);

    }

    /* Abstract controller */
    abstract class FocusBorderEffect {
        /**
         * This abstract method has package-private access. Only subclasses in this package can
         * implement it, so concrete effects can only be declared in this package.
         */
        abstract boolean isEffectRunning();

    }

    class FocusBorderFactory {

        /**
         * Whatever AbsFocusBorder.Options.get returns for this scale pair is passed back typed as
         * FocusBorderEffect.
         */
        public static final FocusBorderEffect createAbsFocusBorder(float scaleX, float scaleY) {
            return AbsFocusBorder.Options.get(scaleX, scaleY);
        }

        /**
         * This works the same way as createAbsFocusBorder, and also forwards the corner radius.
         */
        public static final FocusBorderEffect createColorFocusBorder(float scaleX, float scaleY, float radius) {
            return ColorFocusBorder.Options.get(scaleX, scaleY, radius);
        }

    }

    /**
     * Unlike the static factory, these methods are instance methods, so a kit instance is needed.
     * Each call returns a new options object.
     */
    class FocusBorderKit {

        public final ColorFocusBorder.ColorBorderOptions newColorBorder() {
            return new ColorFocusBorder.ColorBorderOptions();
        }

        public final DrawableFocusBorder.DrawableBorderOptions newDrawableBorder() {
            return new DrawableFocusBorder.DrawableBorderOptions();
        }
    }

}
